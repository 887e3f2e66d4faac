/*
 * Runs a four-tab home screen: a bottom menu of four layouts drives a pager whose pages are the
 * search, web browser, downloads and settings fragments. MENU_STATE holds the chosen tab, and
 * changeMenuState is the one place that syncs the menu highlight and the pager page. The pager's
 * page listener writes the position back and sets download flags on the shared application object.
 * At launch the intent decides the work: a VIEW data string goes to playXG, which starts a P2P
 * task and opens the video player, while an http URI opens in the browser tab. The activity also
 * holds a Wi-Fi multicast lock for its lifetime and asks a server whether a newer version exists.
 */
package tv.danmaku.ijk.media.vr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.flurry.android.FlurryAgent;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belrovia.Service.UpdateService;
import com.belrovia.Util.MyRequestCallBack;
import com.belrovia.Util.Tools;
import com.belrovia.Util.XGUtil;
import com.belrovia.cache.Cache;
import com.belrovia.entity.VersionInfo;
import com.belrovia.entity.VersionResult;
import com.belrovia.views.MyViewPager;

import java.net.URLDecoder;

public class MainActivity extends FragmentActivity implements View.OnClickListener, MyRequestCallBack.SuccessResult {
	private TextView tv_new, tv_net, tv_down, tv_set;
	private LinearLayout layout_new, layout_net, layout_down, layout_set;
	/**
	 * Index of the selected tab, 0 to 3, in the same order as the STATE_ constants and the pager
	 * pages; changeMenuState switches on these literal values.
	 */
	private int MENU_STATE = 0;
	private int STATE_NEW = 0, STATE_NET = 1, STATE_DOWN = 2, STATE_SET = 3;
	private WebView mWebView;
	private String mVideoPath;

	private static final int MSG_SHOW_UPDATE_DIALOG = 1;
	private static final int MSG_SHOW_TOAST = 2;
	private static final int MSG_UPDATE_AVAIL = 3;
	private static final int MSG_UPDATE_TASK = 4;
	private static volatile boolean firstChecked = false;
	private Thread currentThread;
	public TextView speed_info;
	private long totalsize = 0;
	private String currentUri;

	/**
	 * Set only by the page listener; onKeyDown reads it to decide whether back navigates the
	 * browser tab.
	 */
	private int currentTab = 0;
	/**
	 * These four fragment fields stay null until MyPagerAdapter.getItem first builds the matching
	 * page.
	 */
	public DownFragment frag_down = null;
	private IeFragment frag_ie = null;
	private SearchFragment frag_search = null;
	private ConfigFragment frag_config = null;

	private String TAG = "MainActivity";
	private long ttsize = 0;
	public TextView info;
	private MyViewPager mViewPager;
	private static XGApplication mApplication;
	/**
	 * Time of the last back press that did not exit; onKeyDown compares against it.
	 */
	private long exitTime;
	private int iconHeight;
	/**
	 * Acquired in onCreate and released in onDestroy.
	 */
	private WifiManager.MulticastLock lock;
	public boolean isInit = false;
	public boolean isLoad = false;

	/**
	 * The no-argument Handler binds to the thread that builds the activity, so these cases run on
	 * the UI thread; for MSG_UPDATE_AVAIL any exception, including a null frag_down, is ignored
	 * and the message does nothing.
	 */
	private Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_UPDATE_DIALOG:
				showUpdateDia();
				break;
			case MSG_SHOW_TOAST:
				Toast.makeText(getApplicationContext(), "您已更新至最新版本",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_UPDATE_AVAIL:
				try {
					long free = XGApplication.getp2p().P2PGetFree();
					frag_down.setAvail(totalsize, free);
				} catch (Exception e) {
				}
				break;
			case MSG_UPDATE_TASK:
				msg.getData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Adds a wrap-content layer over the content set in onCreate, holding a full-width banner 200
	 * pixels below the top, so this must run after setContentView.
	 */
	private void initBannerBaidu() {
		RelativeLayout welcomeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		AdSettings.setKey(new String[] { "baidu", "中 国 " });
		// 创建广告View
		AdView adBannerView = new AdView(this, "YOUR_AD_PLACE_ID");

		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.setMargins(0, 200, 0, 0);
		// 将adView添加到父控件中(注：该父控件不一定为您的根控件，只要该控件能通过addView能添加广告视图即可)
		welcomeLayout.addView(adBannerView, rllp);

		// 将父控件添加到您的activity当中用于展示广告
		addContentView(welcomeLayout, relLayoutParams);
	}

	private void initZh() {
	}

	private void initZhTUI() {
	}

	public void goIE(String uri) {
		if (uri != null && uri.startsWith("http://")) {
			mViewPager.setCurrentItem(STATE_NET);
			frag_ie.wvLoad(uri);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate()");
		mApplication = ((XGApplication) getApplication());
		setContentView(R.layout.activity_mainhome);
		initZh();
		initBannerBaidu();
		findViewId();
		initPager();
		Intent intent = getIntent();
		String intentAction = intent.getAction();

		// For a VIEW intent the whole data string becomes the video path, played further down.
		if (!TextUtils.isEmpty(intentAction)
				&& intentAction.equals(Intent.ACTION_VIEW)) {
			mVideoPath = intent.getDataString();
			mVideoPath.replaceAll("xg://", "ftp://");
			Log.v("URL", mVideoPath);
		} else {
			// Other intents with data either open an http link in the browser tab or, for the home
			// URI, select the first tab.
			Uri intentUri = intent.getData();
			if (intentUri != null) {
				Log.e(TAG, intentUri.toString());
				String uri = intentUri.toString();
				if (uri.startsWith("http://")) {
					mViewPager.setCurrentItem(STATE_NET, false);
					// the pager makes the tab's fragment when it first lays out
					mViewPager.post(new Runnable() {
						public void run() {
							frag_ie.wvLoad(uri);
						}
					});
				} else if (uri.equals("xghome://home")) {
					mViewPager.setCurrentItem(STATE_NEW, false);
				}

			}
		}

		// A non-empty path first stops running tasks, then plays with request code 0 and the path
		// as title.
		if (!TextUtils.isEmpty(mVideoPath)) {
			XGUtil.stopTask(this);
			playXG(mVideoPath, 0, mVideoPath);
		}
		// A multicast lock lets the Wi-Fi radio pass multicast packets to the app; it stays held
		// until onDestroy.
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		lock = wifi.createMulticastLock("xgwifi");
		lock.acquire();
		// Asynchronous; the answer comes back through onSuccessResult or onFaileResult.
		updateVersion();

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v(TAG, "onStart()");

		// The session opened here is closed in onStop, so each start/stop pair forms one session.
		FlurryAgent.setCaptureUncaughtExceptions(true);
		FlurryAgent.onStartSession(this, XGConstant.flurryKey);

	}

	public void playXG(String url, int code, String title) {
		try {
			String allurl = URLDecoder.decode(url, "UTF-8");
			Log.v("chuifeng", "allurl---" + allurl);

			String adurl = XGConstant.AdUrl;
			String referurl = "xghome://home";
			String[] urls = allurl.split("\\|");
			if (urls.length == 3) {
				adurl = urls[1];
			  referurl=urls[2];
			}
			String newurl = urls[0].replace("xg://", "ftp://");
			// The P2P start call takes the GBK bytes of the URL, and its task id is kept in the
			// static XGApplication.tid.
			int tid = XGApplication.getp2p().P2Pdoxstart(
					newurl.getBytes("GBK"));
			XGApplication.tid = tid;
			Log.v("XGUtil", "playXG tid==" + tid);

			// The player reads the file over a loopback HTTP address named by the URL's last path
			// segment.
			String currentUri = "http://127.0.0.1:8083/"
					+ Uri.parse(newurl).getLastPathSegment();
			Intent vintent = new Intent(this, VideoPlayerActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("uri", currentUri);
			mBundle.putString("refer", referurl);
			mBundle.putString("ad", adurl);
			mBundle.putString("newurl", newurl);
			mBundle.putString("title", title);
			Log.v("XGUtil", currentUri + "..." + referurl + "..." + adurl);
			vintent.putExtras(mBundle);
			vintent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			// The code argument becomes the request code, so a result from the player returns to
			// this activity.
			startActivityForResult(vintent, code);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("NewApi")
	private void loadWebView() {
		mWebView.setWebViewClient(new webViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setBackgroundColor(0);
		mWebView.getBackground().setAlpha(0);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.loadUrl("");

	}

	/**
	 * Every tab layout reports to onClick; the closing changeMenuState call marks the initial tab,
	 * 0.
	 */
	private void findViewId() {
		mWebView = (WebView) findViewById(R.id.activity_mainhome_webview);
		mViewPager = (MyViewPager) findViewById(R.id.activity_mainhome_viewpager);
		layout_new = (LinearLayout) findViewById(R.id.activity_mainhome_ll_new);
		layout_net = (LinearLayout) findViewById(R.id.activity_mainhome_ll_net);
		layout_down = (LinearLayout) findViewById(R.id.activity_mainhome_ll_down);
		layout_set = (LinearLayout) findViewById(R.id.activity_mainhome_ll_set);

		tv_new = (TextView) findViewById(R.id.activity_mainhome_tv_new);
		tv_net = (TextView) findViewById(R.id.activity_mainhome_tv_net);
		tv_down = (TextView) findViewById(R.id.activity_mainhome_tv_down);
		tv_set = (TextView) findViewById(R.id.activity_mainhome_tv_set);

		layout_new.setOnClickListener(this);
		layout_net.setOnClickListener(this);
		layout_down.setOnClickListener(this);
		layout_set.setOnClickListener(this);

		changeMenuState();
	}

	/**
	 * Swiping is off, so pages change only through the menu or code. An offscreen limit of 4, at
	 * least the page count, keeps every fragment alive, so the fragment fields stay valid once
	 * set.
	 */
	private void initPager() {
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		mViewPager.setCanScroll(false);
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setPrepareNumber(0);
		mViewPager
				.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						MENU_STATE = position;
						currentTab = position;
						if (position == STATE_DOWN) {
							if (XGApplication.isInit) {
								if (XGApplication.isLoad) {
									sendBroadcast(new Intent(
											Cache.broad_history));
									Intent intent = new Intent(
											Cache.broad_offLine);
									intent.putExtra("type", 1);
									sendBroadcast(intent);
									XGApplication.isLoad = false;
								}
							} else {
								XGApplication.isInit = true;
							}
							if (XGApplication.isDownTask) {
								XGApplication.threadRun = true;
							} else {
								XGApplication.threadRun = false;
							}
						} else {
							XGApplication.threadRun = false;
						}
						changeMenuState();
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_mainhome_ll_new:
			if (MENU_STATE != STATE_NEW) {
				MENU_STATE = STATE_NEW;
				changeMenuState();
			}
			break;
		case R.id.activity_mainhome_ll_net:
			if (MENU_STATE != STATE_NET) {
				MENU_STATE = STATE_NET;
				changeMenuState();
			}
			break;
		case R.id.activity_mainhome_ll_down:
			if (MENU_STATE != STATE_DOWN) {
				MENU_STATE = STATE_DOWN;
				changeMenuState();
			}
			break;
		case R.id.activity_mainhome_ll_set:
			if (MENU_STATE != STATE_SET) {
				MENU_STATE = STATE_SET;
				changeMenuState();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Exactly one menu TextView is marked selected, then the pager jumps to that page without
	 * animation.
	 */
	private void changeMenuState() {
		switch (MENU_STATE) {
		case 0:
			tv_new.setSelected(true);
			tv_net.setSelected(false);
			tv_down.setSelected(false);
			tv_set.setSelected(false);
			break;
		case 1:
			tv_new.setSelected(false);
			tv_net.setSelected(true);
			tv_down.setSelected(false);
			tv_set.setSelected(false);
			break;
		case 2:
			tv_new.setSelected(false);
			tv_net.setSelected(false);
			tv_down.setSelected(true);
			tv_set.setSelected(false);
			break;
		case 3:
			tv_new.setSelected(false);
			tv_net.setSelected(false);
			tv_down.setSelected(false);
			tv_set.setSelected(true);
			break;
		default:
			break;
		}
		mViewPager.setCurrentItem(MENU_STATE, false);
	}

	/**
	 * Only calls the default onPageFinished, so page loads behave as in a plain WebViewClient.
	 */
	public class webViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - exitTime > 1000) {
				if(currentTab!=1){
					Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
					initZhTUI();
				}else{
					frag_ie.wvGoBack();
				}
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("xigua", "onResume");
		// Paired with JPushInterface.onPause in onPause.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		XGApplication.stopPush();
		Log.e("HomeActivity", "onDestroy()");
		lock.release();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("HomeActivity", "onStop()");
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("HomeActivity", "onRestart()");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * FragmentPagerAdapter calls getItem only for a position with no existing fragment, and each
	 * call overwrites the matching field. The default branch cannot be reached while getCount
	 * returns 4.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				frag_search = new SearchFragment();
				return frag_search;
			case 1:
				frag_ie = new IeFragment();
				return frag_ie;
			case 2:
				frag_down = new DownFragment();
				return frag_down;
			case 3:
				frag_config = new ConfigFragment();
				return frag_config;
			default:
				frag_search = new SearchFragment();
				return frag_search;
			}
		}
	}

	/**
	 * Shown for MSG_SHOW_UPDATE_DIALOG. Confirming starts UpdateService with the app name, and
	 * cancelling just dismisses the dialog.
	 */
	private void showUpdateDia() {
		AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
		normalDia.setIcon(R.drawable.ic_launcher);
		normalDia.setTitle("发现最新版本！");
		normalDia.setMessage("是否更新最新版？");
		normalDia.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent updateIntent = new Intent(MainActivity.this,
								UpdateService.class);
						updateIntent.putExtra("app_name",
								getResources().getString(R.string.app_name));
						startService(updateIntent);
					}
				});
		normalDia.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// 显示
		normalDia.create().show();
	}

	/**
	 * @return positive num if more than, 0 if equal, negative num if less than
	 */
	public static int compareVersion(String version1, String version2)
			throws Exception {
		// Segments are compared first by length and then as strings. "1.10" against "1.9" gives 2
		// - 1 = 1, so the first is higher. "1.2" against "1.2.0" ties on shared segments, then 2 -
		// 3 = -1.
		if (version1 == null || version2 == null)
			return 0;

		int result = 0;

		// step 1. compare the dot-separated segments one by one
		String[] versionArray1 = version1.split("\\.");
		String[] versionArray2 = version2.split("\\.");
		int minLen = Math.min(versionArray1.length, versionArray2.length);
		int diff = 0;
		for (int i = 0; i < minLen; i++) {
			diff = versionArray1[i].length() - versionArray2[i].length();
			if (diff != 0) {
				// diff > 0 , version1 is higher than version2
				// diff < 0 , version1 is lower than version2
				break;
			}
			diff = versionArray1[i].compareTo(versionArray2[i]);

			if (diff != 0) {
				// diff > 0 , version1 is higher than version2
				// diff < 0 , version1 is lower than version2
				break;
			}
		}

		result = diff;
		// step 2. when all shared segments are equal, the version with more
		// segments is higher
		if (result == 0) {
			diff = versionArray1.length - versionArray2.length;
			result = diff;
		}

		return result;
	}

	/**
	 * The GET is sent through the shared HttpUtils. MyRequestCallBack gets this activity as its
	 * result listener and XGConstant.first as its flag.
	 */
	private void updateVersion() {
		XGApplication
				.getHttpUtilsInstance()
				.send(HttpRequest.HttpMethod.GET,
						"http://android.videoapp.example/v3/version.asp",
						null,
						new MyRequestCallBack(
                                this,
                                XGConstant.first));

	}

	/**
	 * Only a remote versionCode strictly greater than the installed one stores the download URL in
	 * XGConstant.UpdateUrl and shows the Tools dialog. Errors such as a failed package lookup are
	 * printed.
	 */
	public void getVersion(VersionInfo vi) {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			int code = info.versionCode;
			if (vi.versionCode > code) {
				XGConstant.UpdateUrl = vi.url;
				Tools.showUpdateDia(this, vi.content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccessResult(String result, int flag) {
		VersionResult vr = VersionResult.parseToT(result, VersionResult.class);
		if (XGConstant.objectNotNull(vr)) {
			if (vr.getCode().intValue() == 0) {
				if (vr.data != null) {
					VersionInfo vi = vr.data;
					getVersion(vi);
				}
			}
		}
	}

	@Override
	public void onFaileResult(String result, int flag) {

	}

}
