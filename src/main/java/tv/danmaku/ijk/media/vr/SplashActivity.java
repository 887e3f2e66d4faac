/*
 * Start-up screen that shows a splash ad, resets the shared download and playback flags in
 * XGApplication, and after a short delay moves to MainActivity. Its handler runs initData, which
 * creates the P2P engine, re-registers each saved download and moves finished ones into the cache
 * list, then opens MainActivity and finishes. onStart and onStop open and close an analytics
 * session, and onResume and onPause forward to the push library.
 */
package tv.danmaku.ijk.media.vr;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobads.SplashAd;
import com.flurry.android.FlurryAgent;
import com.belrovia.Util.FileUtil;
import com.belrovia.Util.XGUtil;
import com.belrovia.p2p.P2PClass;
import com.belrovia.views.matchview.MatchTextView;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class SplashActivity extends Activity {

	private SeekBar mSeekBar;
	private TextView tv1, tv2, tv3;
	/**
	 * Any message triggers the switch; its what value is never checked.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			initData();
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	};

	private MatchTextView mTextView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initWelcomeBaidu();
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		
		// These static fields outlive any activity, so values left by an earlier screen in the
		// same process are cleared here.
		XGApplication.isDownTask=false;
		XGApplication.downTaskPosition=-1;
		XGApplication.downTaskUrl=null;
		XGApplication.threadRun=false;
		XGApplication.isInit=false;
		XGApplication.isLoad=false;
		XGApplication.resumePush();
		Log.v("SplashActivity", "onCreate()");
	}
	/**
	 * The ad container is added with wrap-content size on top of the inflated layout.
	 */
	private void initWelcomeBaidu() {
        RelativeLayout welcomeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams relLayoutParams = new     RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        new SplashAd(this, welcomeLayout, null, "YOUR_BAIDU_AD_PLACE_ID",true);
        addContentView(welcomeLayout, relLayoutParams);
    }

	private void propertyAnim(final View view) {
		ObjectAnimator oa = new ObjectAnimator();
		oa.setDuration(2000);
		ObjectAnimator.ofFloat(view, "zhy", 1.0f, 0.0f);
		oa.start();
		oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator va) {
				float cVal = va.getAnimatedFraction();
				view.setAlpha(cVal);
				view.setScaleX(cVal);
				view.setScaleY(cVal);
			}
		});

	}
	@Override
	protected void onResume() {
		
		super.onResume();
		JPushInterface.onResume(this);
		// Each resume schedules the switch 1000 ms later; onPause drops it.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		}, 1000);
	}
	@Override
	protected void onStop() {
		
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onPause() {
	
		super.onPause();
		JPushInterface.onPause(this);
		// the switch scheduled by onResume waits for the next resume
		mHandler.removeCallbacksAndMessages(null);
	}
	/**
	 * Runs on the main thread inside the handler. Each saved download is re-added to a new
	 * P2PClass, which also becomes XGApplication.p. An add that returns -1 counts as complete: the
	 * local file size fills the info text as size/size, the entry joins the cache list and leaves
	 * tmpData. Every other entry gets its new tid and is marked stopped. The remaining list is
	 * saved after the loop.
	 */
	private void initData(){
		P2PClass p = new P2PClass();
		XGApplication.p = p;
		List<Map<String, String>> tmpData = XGUtil
				.loadList(this);
		List<Map<String, String>> mCacheData = XGUtil
				.loadCacheList(this);
		for (int i = 0; i < tmpData.size(); i++) {
			Map<String, String> m = tmpData.get(i);
			try {
				int tid = p.P2Pdoxadd(m.get("url").getBytes("GBK"));
				if (tid == -1) {
					m.put("tid", String.valueOf(tid));
					long finalsize = p.P2Pgetlocalfilesize(m.get("url")
							.getBytes("GBK"));
					m.put("info", FileUtil.getSize(finalsize) + "/"
							+ FileUtil.getSize(finalsize));
					m.put("speed_info", "下载完成");
					m.put("percent", "1000");
					m.put("running", "finished");
					mCacheData.add(m);
					// The cache list is written again after each moved entry, not once at the end.
					XGUtil.saveCacheList(mCacheData,
							this);
					tmpData.remove(m);
					// the next entry has moved into slot i
					i--;
				} else {
					m.put("tid", String.valueOf(tid));
					m.put("speed_info", "-- KB/s");
					m.put("running", "stopped");
				}
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
		}
		XGUtil.saveList(tmpData,
				this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Uncaught exceptions are reported for sessions started from here on.
		FlurryAgent.setCaptureUncaughtExceptions(true);
		FlurryAgent.onStartSession(this, XGConstant.flurryKey);
	}
}
