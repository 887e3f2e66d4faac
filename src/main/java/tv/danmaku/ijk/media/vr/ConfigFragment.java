/*
 * Settings screen. onCreateView inflates the layout and routes its rows to onClick; a checkbox
 * toggles a feature after the user confirms a warning dialog. The update row shows a progress
 * dialog and sends a GET request, with this fragment as the callback target. The success and
 * failure overrides dismiss that dialog, and on a valid reply getVersion compares the server's
 * versionCode with the installed one.
 */
package tv.danmaku.ijk.media.vr;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.lidroid.xutils.http.client.HttpRequest;
import com.belrovia.Util.MyRequestCallBack;
import com.belrovia.Util.Tools;
import com.belrovia.Util.UIHelper;
import com.belrovia.entity.VersionInfo;
import com.belrovia.entity.VersionResult;
import com.belrovia.fragments.BaseFragment;
import com.belrovia.views.ControllerProgressDialog;
import com.belrovia.views.RemindDialog;

/**
 * 
 * 设置fragment
 *
 */
public class ConfigFragment extends BaseFragment {
	private static final String TAG = "ConfigFragment";
	/**
	 * Set in onCreateView; every handler uses it, so they depend on the view having been created.
	 */
	private MainActivity mMainActivity;
	private RelativeLayout layout_update;
	private RelativeLayout layout_clear;
	private RelativeLayout layout_about;
	private RelativeLayout layout_question;
	private RelativeLayout layout_help;
	/**
	 * Created by updateVersion and dismissed in both result callbacks, which therefore rely on
	 * updateVersion having run first.
	 */
	private CustomProgressDialog cpd;
	private View mView;
	private CheckBox cb;

	/**
	 * The tag argument is not used; each call returns a new fragment with no arguments.
	 */
	static ConfigFragment newInstance(String tag) {
		ConfigFragment newFragment = new ConfigFragment();
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainActivity = (MainActivity) getActivity();
		mView = inflater.inflate(R.layout.layout_config, container, false);
		layout_clear = (RelativeLayout) mView
				.findViewById(R.id.activity_set_clear);
		layout_about = (RelativeLayout) mView
				.findViewById(R.id.activity_set_about);
		layout_question = (RelativeLayout) mView
				.findViewById(R.id.activity_set_question);
		layout_help = (RelativeLayout) mView.findViewById(R.id.activity_set_help);
		layout_update = (RelativeLayout) mView
				.findViewById(R.id.activity_set_update);
		cb = (CheckBox) mView.findViewById(R.id.layout_config_check);
		// Checking shows a confirmation dialog. Choosing cancel unchecks the box, which runs this
		// listener again with flag false, so the "closed" toast also appears.
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton sb, boolean flag) {
				if (flag) {
					// IS无自动连载开启手机数据费用大提示
					new RemindDialog.Builder(mMainActivity)
							.setTitle("警告")
							.setMessage("此功能非常耗手机数据流量,确认开启吗?")
							.setPositive("确认开启",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											UIHelper.ToastMessage(mMainActivity,
													"开启成功");
										}
									})
							.setNegtive("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											cb.setChecked(false);
										}

									}).createDialog().show();
				} else {
					UIHelper.ToastMessage(mMainActivity, "已关闭");
				}
			}

		});
		// These rows dispatch to this fragment's onClick.
		layout_clear.setOnClickListener(this);
		layout_about.setOnClickListener(this);
		layout_question.setOnClickListener(this);
		layout_help.setOnClickListener(this);
		layout_update.setOnClickListener(this);

		return mView;
	}

	private void updateVersion() {
		// The dialog is shown before the request so that it covers the whole round trip.
		cpd = ControllerProgressDialog.show(mMainActivity);
		XGApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				"http://android.videoapp.example/v3/version.asp", null,
				new MyRequestCallBack(this, XGConstant.first));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The about and help rows both open WebViewActivity; only the title and flag differ (0 for
		// about, 1 for help).
		switch (v.getId()) {
		case R.id.activity_set_clear:
			Tools.showReinitDia(mMainActivity);
			break;
		case R.id.activity_set_update:
			updateVersion();
			break;
		case R.id.activity_set_about:
			// intent is declared in this case but reused by later cases, because a switch body
			// shares one scope; each later case assigns it before use.
			Intent intent = new Intent(mMainActivity, WebViewActivity.class);
			intent.putExtra("title", "关于我们");
			intent.putExtra("flag", 0);
			startActivity(intent);
			break;
		case R.id.activity_set_question:
			intent = new Intent(mMainActivity, QuestionActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_set_help:
			intent = new Intent(mMainActivity, WebViewActivity.class);
			intent.putExtra("title", "使用帮助");
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		}

	}

	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);

		// Dismissed before parsing, so the dialog closes even when the reply is invalid or has no
		// data.
		cpd.dismiss();
		VersionResult vr = VersionResult.parseToT(str, VersionResult.class);

		// Continues only when parsing succeeded, the code is 0 and data is present; otherwise
		// nothing is shown to the user.
		if (XGConstant.objectNotNull(vr) && vr.getCode() == 0) {
			if (null != vr.data) {
				VersionInfo vi = vr.data;
				getVersion(vi);
			}
		}
	}

	@Override
	public void onFaileResult(String str, int flag) {
		super.onFaileResult(str, flag);
		cpd.dismiss();
	}

	/**
	 * Example: a server versionCode of 12 against an installed 10 stores the url in
	 * XGConstant.UpdateUrl and shows the update dialog with content. Equal codes show a toast that
	 * includes the installed versionName.
	 */
	public void getVersion(VersionInfo vi) {
		try {
			PackageManager manager = mMainActivity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					mMainActivity.getPackageName(), 0);
			int code = info.versionCode;
			if (vi.versionCode > code) {
				XGConstant.UpdateUrl = vi.url;
				Tools.showUpdateDia(mMainActivity, vi.content);
			} else {
				UIHelper.ToastMessage(mMainActivity, "当前已经是最新版本" + info.versionName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returning true tells the WebView that the host handled the URL, so the WebView does not
	 * navigate to it.
	 */
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}
	}

}
