/*
 * Shows the download screen: a pager with three tabs (unfinished, finished, play history) under a
 * tab strip, plus a free-space label and a used-space bar. onCreate reads total storage once and
 * starts a background thread that posts to mHandler every 3 s while flag is true. The handler asks
 * the P2P layer for free bytes, warns below 512 MB and calls setAvail. flag follows visibility,
 * pause and resume, and threadRun ends the thread in onDestroy. The add button opens
 * AddDownUrlActivity, and updateList sends three Cache broadcasts.
 */
package tv.danmaku.ijk.media.vr;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrovia.Util.FileUtil;
import com.belrovia.Util.SDUtils;
import com.belrovia.Util.UIHelper;
import com.belrovia.adapter.OtherPagerSlidingTabAdapter;
import com.belrovia.cache.Cache;
import com.belrovia.fragments.AlreadyDownFragment;
import com.belrovia.fragments.BaseFragment;
import com.belrovia.fragments.HistoryRecordFragment;
import com.belrovia.fragments.OffLineDownFragment;
import com.belrovia.views.MyViewPager;
import com.belrovia.views.PagerSlidingTabStrip;
import com.belrovia.views.RemindDialog;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class DownFragment extends BaseFragment {

	private static final String TAG = "DownFragment";
	private View mView;
	private MainActivity mMainActivity;
	private ListView mListView;

	/**
	 * Total storage in bytes from SDUtils, read once in onCreate and used by the handler as the
	 * denominator of the used-space bar; a value of zero makes that division throw.
	 */
	public long totalSize = 0;
	/**
	 * Gates the polling thread. Visibility sets it, and resume sets it again while the tab is shown.
	 * Pause and the low-space warning clear it, so the warning shows once until the next resume or
	 * visibility change.
	 */
	public volatile boolean flag = false;
	private ProgressBar mProgressBar;
	private TextView spaceavail;
	private List<Map<String, String>> mData;
	private LinearLayout layout_option,layout_add;

	private MyViewPager mViewPager;

	private PagerSlidingTabStrip indicator;
	private int iconHeight;
	private OtherPagerSlidingTabAdapter tabAdapter;

	public HistoryRecordFragment hrf;
	public OffLineDownFragment odf;
	public AlreadyDownFragment adf;


	public volatile boolean threadRun = true;
	/**
	 * Created without a looper argument, so it runs on the looper of the thread that builds the
	 * fragment; every message, whatever its what value, triggers one storage check.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			long free = XGApplication.getp2p().P2PGetFree();// byte
			// The threshold is in KB: 512 * 1024 KB is 512 MB. free arrives in bytes and is
			// divided by 1024 before the compare, so 400 MB free gives 409600 KB, below 524288,
			// and the dialog shows.
			long limitFree = 512 * 1024;// KB
			Log.v(TAG, "free--" + free + "...." + limitFree);
			if (free / 1024 < limitFree) {
				flag = false;
				RemindDialog.Builder builder = new RemindDialog.Builder(
						mMainActivity);
				builder.setTitle("警告");
				builder.setMessage("你的手机存储空间不足500MB,会影响影片的观看，请先清除内存空间,退出后重新进入");
				builder.setPositive("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.createDialog().show();
			}
			// Runs whether or not the warning fired, so the label and bar refresh on every poll.
			setAvail(totalSize, free);
		};
	};

	static DownFragment newInstance(String s) {
		DownFragment newFragment = new DownFragment();
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast means this fragment only works inside MainActivity; mMainActivity is later the
		// context for the dialog, the pager adapter and the broadcasts.
		mMainActivity = (MainActivity) getActivity();
		// Tab icon height is 40 times XGConstant's screen rate, truncated to int.
		iconHeight = (int) (40f * XGConstant.getRate(mMainActivity
				.getWindowManager()));
		totalSize = SDUtils.getSDTotalSize(mMainActivity);
		// Poller sleeps 3 s and then posts one message, only while flag is still true. A message
		// already sent can still arrive after flag is cleared.
		new Thread() {
			public void run() {
				// threadRun is checked only at the top of each pass, so after onDestroy the thread
				// exits once any 3 s sleep in progress has finished.
				while (threadRun) {
					if (flag) {
						try {
							sleep(3000);
							if (flag)
								mHandler.sendEmptyMessage(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
		}.start();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.layout_down, container, false);

		layout_option = (LinearLayout) mView.findViewById(R.id.layout_ib_option);
		spaceavail = (TextView) mView.findViewById(R.id.space_available);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_free);
		indicator = (PagerSlidingTabStrip) mView.findViewById(R.id.fragment_down_pagerstrip);
		mViewPager = (MyViewPager) mView.findViewById(R.id.fragment_down_viewpager);
		layout_add = (LinearLayout) mView.findViewById(R.id.layout_ib_add);

		layout_add.setOnClickListener(this);
		layout_option.setOnClickListener(this);
		initPager();
		return mView;
	}

	@SuppressLint("ResourceAsColor")
	private void initPager() {
		// Index i of this array and of the fragments list built below describe the same tab.
		String[] cateList = { "未完成", "已完成 ", "播放记录" };
		// An offscreen limit equal to the tab count keeps all three child fragments alive while
		// the user switches tabs.
		mViewPager.setOffscreenPageLimit(cateList.length);
		LinkedList<Fragment> fragments = new LinkedList<Fragment>();
		for (int i = 0; i < cateList.length; i++) {
			if (i == 0) {
				odf = new OffLineDownFragment();
				fragments.add(odf);
			} else if (i == 1) {
				adf = new AlreadyDownFragment();
				fragments.add(adf);
			} else if (i == 2) {
				hrf = new HistoryRecordFragment();
				fragments.add(hrf);
			}
		}

		// Uses the activity's fragment manager rather than a child one, so the three pages are
		// added to MainActivity's manager.
		tabAdapter = new OtherPagerSlidingTabAdapter(mMainActivity,
				mMainActivity.getSupportFragmentManager(), cateList, fragments);
		mViewPager.setAdapter(tabAdapter);

		indicator.setIndicatorHeight(3);
		indicator.setTabPaddingLeftRight(18);

		indicator.setIndicatorColor(Color.parseColor("#4dc892"));
		indicator.setUnderlineColorResource(R.color.color_tab_underline);
		indicator.setUnderlineHeight(1);
		indicator.setTextSize(16);

		indicator.setSelectTextColor(Color.parseColor("#4dc892"));
		indicator.setShouldExpand(true);

		indicator.setViewPager(mViewPager);
	}



	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Add opens AddDownUrlActivity; the option button only shows a not-yet-available toast.
		switch (v.getId()) {
		case R.id.layout_ib_add:
			Intent intent = new Intent(mMainActivity, AddDownUrlActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_ib_option:
			UIHelper.ToastMessage(mMainActivity,"开发中，敬请期待...");
			break;
		}
	}

	public void setAvail(long all, long free) {
		// FileUtil.getSize turns the free byte count into the label text.
		String availstr = FileUtil.getSize(free);
		spaceavail.setText(availstr);

		// Progress is used space in thousandths of all: with all at 32 GB and 8 GB free,
		// 1000*24/32 = 750. The long division truncates before Math.round, and all == 0 throws
		// ArithmeticException.
		mProgressBar.setProgress( Math.round( 1000 * (all - free) / all));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.flag= isVisibleToUser;
	}

	@Override
	public void onPause() {
		this.flag = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		this.flag = getUserVisibleHint();
		super.onResume();
	}

	public final class ViewHolder {
		public TextView title;
		public TextView info;
		public TextView speed_info;
		public Button runBtn, playBtn, deleteBtn;
		public ProgressBar percent;
		public boolean running;
		public String address;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the polling loop; until it ends, the anonymous thread keeps this fragment and its
		// handler referenced.
		threadRun = false;
	}

	public void updateList() {
		// Three broadcasts, one for each Cache action; sendBroadcast returns at once, so receivers
		// run after this method returns.
		mMainActivity.sendBroadcast(new Intent(Cache.broad_alreadyDown));
		mMainActivity.sendBroadcast(new Intent(Cache.broad_history));
		mMainActivity.sendBroadcast(new Intent(Cache.broad_offLine));
	}
}
