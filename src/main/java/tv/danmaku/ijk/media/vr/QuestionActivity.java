/*
 * A feedback screen: it reads a message, an optional email and a qq value, checks them, and sends
 * all three in one GET request through the application's shared HTTP client. A successful reply
 * shows a thank-you toast and closes the screen, and the back row closes it at once. The activity
 * itself is the click listener for both controls.
 */
package tv.danmaku.ijk.media.vr;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lidroid.xutils.http.client.HttpRequest;
import com.belrovia.Util.CommonUtil;
import com.belrovia.Util.MyRequestCallBack;
import com.belrovia.Util.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 
 * 意见反馈页面
 *
 */
public class QuestionActivity extends BaseActivity {

	private EditText et_content, et_email, et_qq;
	private Button btn_submit;
	private LinearLayout layout_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		findViewId();
	}

	private void findViewId() {
		et_content = (EditText) findViewById(R.id.activity_question_content);
		et_email = (EditText) findViewById(R.id.activity_question_email);
		et_qq = (EditText) findViewById(R.id.activity_question_qq);
		btn_submit = (Button) findViewById(R.id.activity_question_submit);
		layout_back = (LinearLayout) findViewById(R.id.layout_ib_back);
		// Both controls use the activity as their listener, and onClick below tells them apart by
		// view id.
		btn_submit.setOnClickListener(this);
		layout_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The base class sees every click first, then the switch handles this screen's two ids.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.layout_ib_back:
			finish();
			break;
		case R.id.activity_question_submit:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Content is required; an email, when given, must be well formed. The three values go GBK
	 * encoded in the query, and the reply arrives in onSuccessResult or onFaileResult.
	 */
	private void submit() {
		String content = et_content.getText().toString().trim();
		String email = et_email.getText().toString().trim();
		String qq = et_qq.getText().toString().trim();
		// The text is trimmed before this check, so content made only of spaces counts as empty
		// and nothing is sent.
		if (TextUtils.isEmpty(content)) {
			UIHelper.ToastMessage(this, "请输入反馈内容");
			return;
		}
		// An empty email passes this check, and the qq field is never checked at all.
		if (!TextUtils.isEmpty(email) && !CommonUtil.isEmail(email)) {
			UIHelper.ToastMessage(this, "邮箱格式不正确");
			return;
		}
		try {
			// Each value is URL-encoded, so a space becomes "+", and an empty qq still leaves the
			// key "&qq=" in the query.
			String url = XGConstant.BaseUrl + "question.asp?content="
					+ URLEncoder.encode(content, "GBK") + "&email="
					+ URLEncoder.encode(email, "GBK") + "&qq="
					+ URLEncoder.encode(qq, "GBK");
			// XGConstant.first is the flag that is handed back to onSuccessResult along with the
			// reply.
			XGApplication
					.getHttpUtilsInstance()
					.send(HttpRequest.HttpMethod.GET, url, null,
							new MyRequestCallBack(this, XGConstant.first));
		} catch (UnsupportedEncodingException e) {
			// This is thrown only if GBK is unavailable; then no request goes out and the user
			// sees no message.
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccessResult(String response, int flag) {
		// The flag is not checked here, since this screen sends only the one request.
		super.onSuccessResult(response, flag);
		UIHelper.ToastMessage(this, "提交成功，感谢您的反馈");
		finish();
	}

}
