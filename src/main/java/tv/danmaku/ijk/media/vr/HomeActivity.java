/*
 * Hosts a four-tab screen (download manager, web view, film navigation, settings) and keeps a
 * saved list of P2P download tasks in step with the native p2p engine reached through
 * XGApplication.getp2p(). Each task is a Map of string fields (url, tid, title, info, speed_info,
 * percent, running, finished), and the whole list is serialized into SharedPreferences. Every task
 * operation follows the same cycle: load the list, change it, save it back, then ask frag_down to
 * redraw. A background thread started in onCreate posts two messages every 500 ms, and
 * mUpdateHandler handles them on the UI thread to refresh free space and per-task progress. playXG
 * turns an incoming link into a local HTTP stream for VideoPlayerActivity, and checkUpdate
 * compares a remote version string to decide whether to offer an update.
 */
package tv.danmaku.ijk.media.vr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.belrovia.Service.UpdateService;
import com.belrovia.Util.FileUtil;
import com.belrovia.p2p.P2PClass;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HomeActivity extends FragmentActivity implements
		TabHost.OnTabChangeListener {
	private static final String TAG = "HomeActivity";
	private TabHost mTabHost;
	/**
	 * Sum of the file sizes of all tasks, recomputed by MSG_UPDATE_TASK and passed with the free
	 * space to frag_down.setAvail by MSG_UPDATE_AVAIL.
	 */
	private long totalsize = 0;
	/**
	 * Time of the last handled back press, used by onKeyDown to detect a second press within 800
	 * ms.
	 */
	private long exitTime;
	private String mVideoPath;
	/**
	 * Pixel size of the tab icons, set in onCreate before setupTabs uses it.
	 */
	private int iconHeight;
	private String currentUri;
	/**
	 * Index of the highlighted tab, written by selectTab and read by onKeyDown to choose between a
	 * toast and back navigation in the web view.
	 */
	private int currentTab = 0;
	private static XGApplication mApplication;
	/**
	 * The fragments are created with the activity; setupTabs adds these same instances to the tab
	 * containers and onTabChanged reuses them.
	 */
	private DownFragment frag_down = new DownFragment();
	private IeFragment frag_ie = new IeFragment();
	private SearchFragment frag_search = new SearchFragment();
	private ConfigFragment frag_config = new ConfigFragment();
	/**
	 * Static, so the tasks are registered with the engine once per process rather than each time
	 * the activity is recreated.
	 */
	private static volatile boolean firstChecked = false;
	private HomeActivity mHomeActivity;
	/**
	 * What codes for mUpdateHandler; the first two come from checkUpdate's thread and the last two
	 * from the polling thread.
	 */
	private static final int MSG_SHOW_UPDATE_DIALOG = 1;
	private static final int MSG_SHOW_TOAST = 2;
	private static final int MSG_UPDATE_AVAIL = 3;
	private static final int MSG_UPDATE_TASK = 4;

	public void goIE(String uri) {
		if (uri != null && uri.startsWith("http://")) {
			mTabHost.setCurrentTab(1);
			frag_ie.wvLoad(uri);
		}
	}

	/**
	 * Order matters here: iconHeight must be set before setupTabs sizes the icons, and mTabHost
	 * must exist before the intent handling below calls setCurrentTab.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (XGApplication) this.getApplication();
		iconHeight = (int) (40 * XGConstant.getRate(this.getWindowManager()));
		mHomeActivity = this;
		setContentView(R.layout.activity_main);
		setupTabs();
		Log.v("xigua", "on create");
		// init task list
		if (firstChecked == false) {
			// Each saved task is registered with P2Pdoxadd. A returned tid of -1 is treated as
			// already downloaded, so the entry shows size/size and a percent of 1000 (per-mille).
			// Any other tid leaves the task stopped, so no download resumes on its own.
			firstChecked = true;
			List<Map<String, String>> tmpData = loadList();
			for (Map<String, String> m : tmpData) {
				try {
					int tid = XGApplication.getp2p().P2Pdoxadd(
							m.get("url").getBytes("GBK"));
					if (tid == -1) {
						m.put("tid", String.valueOf(tid));
						long finalsize = XGApplication.getp2p()
								.P2Pgetlocalfilesize(
										m.get("url").getBytes("GBK"));
						m.put("info", FileUtil.getSize(finalsize) + "/"
								+ FileUtil.getSize(finalsize));
						m.put("speed_info", "下载完成");
						m.put("percent", "1000");
						m.put("finished", "true");
					} else {
						m.put("tid", String.valueOf(tid));
						m.put("speed_info", "-- KB/s");
						m.put("running", "stopped");
						m.put("finished", "false");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Saved so that the new tids are the ones the polling handler reads.
			saveList(tmpData);
		}
		else
		{
			// On later creations the list is only read and written back, keeping the tids from the
			// first pass.
			List<Map<String, String>> tmpData = loadList();
			saveList(tmpData);
		}

		// Waits 2 s, then every 500 ms asks the handler to refresh free space and task progress,
		// and pauses every task whenever Wi-Fi is not connected. The loop ends only when an
		// exception, such as an interrupt, escapes it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					while (true) {
						mUpdateHandler.obtainMessage(MSG_UPDATE_AVAIL)
								.sendToTarget();
						mUpdateHandler.obtainMessage(MSG_UPDATE_TASK)
								.sendToTarget();
						if (!P2PClass.isWifiConnected(getApplicationContext())) {
							stopAll();
						}
						Thread.sleep(500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
		Intent intent = getIntent();
		String intentAction = intent.getAction();
		if (!TextUtils.isEmpty(intentAction)
				&& intentAction.equals(Intent.ACTION_VIEW)) {
			mVideoPath = intent.getDataString();
			mVideoPath.replaceAll("xg://", "ftp://");
			Log.v("URL", mVideoPath);
		} else {
			Uri mIntentUri = intent.getData();
			if (mIntentUri != null) {
				Log.e("HomeActivity", mIntentUri.toString());
				String uris = mIntentUri.toString();
				if (uris.startsWith("http://")) {
					mTabHost.setCurrentTab(1);
					frag_ie.wvLoad(uris);
				} else if (uris.equals("xghome://home"))
					mTabHost.setCurrentTab(2);
			}
		}
		// Playback only happens for the VIEW case, because that is the only branch that sets
		// mVideoPath.
		if (!TextUtils.isEmpty(mVideoPath)) {
			playXG(mVideoPath);
		}
	}

	/**
	 * Back is always consumed. If more than 800 ms have passed since the last handled press, it
	 * shows the exit toast (or goes back in the web view on tab 1) and records the time. A quicker
	 * second press moves the task to the background instead of finishing the activity. Example:
	 * presses at t=0 and t=500 ms send the app to the background, while presses at t=0 and t=900
	 * ms both count as first presses.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - exitTime) > 800) {
				// 在800毫秒内连续按返回键才退出
				if (currentTab != 1)
					Toast.makeText(getApplicationContext(), "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
				else
					frag_ie.wvGoBack();
				exitTime = System.currentTimeMillis();
			} else {
				moveTaskToBack(true);
			}
			return true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}

	public void onResume() {
		super.onResume();
		Log.v("xigua", "onResume");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("HomeActivity", "onDestroy()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("HomeActivity", "onStop()");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("HomeActivity", "onRestart()");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 检测屏幕的方向：纵向或横向
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 当前为横屏
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 当前为竖屏
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * 采用TabHost方式加载各个自定义Fragment，从而实现底部tab切换
	 */
	@SuppressLint("NewApi")
	private void setupTabs() {
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		mTabHost.setup();

		String ts[] = { "下载管理", "网络播放", "影片导航", "设置" };
		int tids[] = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4 };
		for (int i = 0; i < ts.length; i++) {
			Button b = new Button(this);
			b.setSoundEffectsEnabled(false);
			b.setText(ts[i]);
			switch (i) {
			case 0:
				Drawable icon_down = this.getResources().getDrawable(
						R.drawable.icon_down);
				icon_down.setBounds(0, 0, iconHeight, iconHeight);
				b.setCompoundDrawables(null, icon_down, null, null);
				break;
			case 1:
				Drawable icon_ie = this.getResources().getDrawable(
						R.drawable.icon_ie);
				icon_ie.setBounds(0, 0, iconHeight, iconHeight);
				b.setCompoundDrawables(null, icon_ie, null, null);
				break;
			case 2:
				Drawable icon_search = this.getResources().getDrawable(
						R.drawable.icon_search);
				icon_search.setBounds(0, 0, iconHeight, iconHeight);
				b.setCompoundDrawables(null, icon_search, null, null);
				break;
			case 3:
				Drawable icon_setting = this.getResources().getDrawable(
						R.drawable.icon_setting);
				icon_setting.setBounds(0, 0, iconHeight, iconHeight);
				b.setCompoundDrawables(null, icon_setting, null, null);
				break;
			}
			b.setPadding(12, 12, 12, 12);
			b.setTextColor(0xff5c5c5c);
			b.setTextSize(12);
			b.setBackground(this.getResources()
					.getDrawable(R.drawable.tab_table));
			mTabHost.addTab(mTabHost.newTabSpec(ts[i]).setIndicator(b)
					.setContent(tids[i]));
		}
		// Called before the listener is attached, so highlighting the first tab does not trigger
		// onTabChanged.
		selectTab(0);
		mTabHost.setOnTabChangedListener(this);
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		trans.add(R.id.tab1, frag_down, "下载管理");
		trans.add(R.id.tab2, frag_ie, "网络播放");
		trans.add(R.id.tab3, frag_search, "影片导航");
		trans.add(R.id.tab4, frag_config, "设置");
		trans.commitAllowingStateLoss();
		manager.executePendingTransactions();
		trans = manager.beginTransaction();
		trans.replace(R.id.tab1, frag_down, "下载管理");
		trans.commit();
	}

	/**
	 * Uses the same encoding as saveList but stores under the "HistoryList" preferences; in this
	 * class it is called only with an empty map, to clear the history.
	 */
	private void saveHistoryList(Map<String, Number> list) {// 保存的是数据
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream;
			objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(list);
			// ISO-8859-1 maps every byte to one char, so the serialized bytes survive the trip
			// into a String. URL-encoding then turns them into plain ASCII for the preference
			// value.
			String serStr = byteArrayOutputStream.toString("ISO-8859-1");
			serStr = URLEncoder.encode(serStr, "UTF-8");
			objectOutputStream.close();
			byteArrayOutputStream.close();
			SharedPreferences sp = getApplicationContext()
					.getSharedPreferences("HistoryList", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("HistoryList", serStr);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the whole stored list in one synchronous commit, so a later loadList sees exactly
	 * this content.
	 */
	private void saveList(List<Map<String, String>> list) {// 保存的是数据
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					byteArrayOutputStream);
			objectOutputStream.writeObject(list);
			String serStr = byteArrayOutputStream.toString("ISO-8859-1");
			serStr = URLEncoder.encode(serStr, "UTF-8");
			objectOutputStream.close();
			byteArrayOutputStream.close();
			SharedPreferences sp = getApplicationContext()
					.getSharedPreferences("List", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("List", serStr);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reverse of saveList. A missing key (the "none" default), a null result or any failure
	 * such as corrupt data returns an empty list, so callers never get null. Each call returns a
	 * fresh copy, so changes persist only if they are saved again.
	 */
	private List<Map<String, String>> loadList() {
		// 读取
		List<Map<String, String>> list = null;
		try {
			SharedPreferences sp = getApplicationContext()
					.getSharedPreferences("List", Context.MODE_PRIVATE);
			String serStr = sp.getString("List", "none");
			if (serStr.equals("none")) {
				list = new ArrayList<>();
			} else {
				String redStr = URLDecoder.decode(serStr, "UTF-8");
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
						redStr.getBytes("ISO-8859-1"));
				ObjectInputStream objectInputStream = new ObjectInputStream(
						byteArrayInputStream);
				list = (List) objectInputStream.readObject();
				objectInputStream.close();
				byteArrayInputStream.close();
				if (list == null)
					list = new ArrayList<>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<>();
		}
		return list;
	}

	public List<Map<String, String>> getData() {
		return loadList();
	}

	/**
	 * Created on the thread that builds the activity, so messages posted from the worker threads
	 * run on the UI thread and may touch fragments and dialogs.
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
					// Errors from the engine here are ignored, so a failed query just skips one
					// refresh.
					long free = XGApplication.getp2p().P2PGetFree();
					frag_down.setAvail(totalsize, free);
				} catch (Exception e) {
				}
				break;
			case MSG_UPDATE_TASK:
				{
					// Every entry must hold a numeric tid, or Integer.valueOf throws. The onCreate
					// pass, playXG and startXG always set one.
					List<Map<String, String>> tmpData = loadList();
					long ttsize = 0;
					for (Map<String, String> m : tmpData) {
						int tid = Integer.valueOf(m.get("tid"));
						// A tid of -1 means the file is complete, so only its local size is added
						// to the total.
						if (tid == -1) {
							// 完成
							try {
								ttsize += XGApplication.getp2p()
										.P2Pgetlocalfilesize(
												m.get("url").getBytes("GBK"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							long dsize = XGApplication.getp2p().P2Pgetdownsize(
									tid);
							long fsize = XGApplication.getp2p().P2Pgetfilesize(
									tid);
							ttsize += fsize;
							if (fsize > 0 && dsize == fsize) {
								m.put("speed_info", "下载完成");
								m.put("finished", "true");
							} else
								m.put("speed_info", FileUtil.getSize(XGApplication.getp2p()
										.P2Pgetspeed(tid))
										+ "/s");
							m.put("info", FileUtil.getSize(dsize) + "/"
									+ FileUtil.getSize(fsize));
							// Percent is per-mille, and a zero total size gives 0 to avoid
							// dividing by zero. Example: 512 downloaded of 2048 gives
							// 1000*512/2048 = 250.
							if (fsize == 0)
								m.put("percent", "0");
							else
								m.put("percent", String.valueOf(1000 * dsize
										/ fsize));
						}
					}
					// Stored for the next MSG_UPDATE_AVAIL, which reports it next to the engine's
					// free space.
					totalsize = ttsize;
					saveList(tmpData);
					frag_down.updateList();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Choosing to update starts UpdateService with the app name; cancelling only closes the
	 * dialog.
	 */
	private void showUpdateDia() {
		AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
		normalDia.setIcon(R.drawable.ic_launcher);
		normalDia.setTitle("发现最新版本！");
		normalDia.setMessage("是否更新最新版？");
		normalDia.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent updateIntent = new Intent(HomeActivity.this,
								UpdateService.class);
						updateIntent.putExtra("app_name", getResources()
								.getString(R.string.app_name));
						startService(updateIntent);
					}
				});
		normalDia.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// 显示
		normalDia.create().show();
	}

	/**
	 * On confirmation it empties both saved lists, reinitializes the engine through P2PClass, then
	 * relaunches the app's launch activity with CLEAR_TOP.
	 */
	public void showReinitDia() {
		AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
		normalDia.setIcon(R.drawable.ic_launcher);
		normalDia.setTitle("警告");
		normalDia.setMessage("重新初始化会清空您的所有缓存并重启，是否重新初始化清空缓存？");
		normalDia.setPositiveButton("重新初始化",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveList(new ArrayList<Map<String, String>>());
						saveHistoryList(new HashMap<String, Number>());
						P2PClass.ReinitXigua();
						Intent intent = getPackageManager()
								.getLaunchIntentForPackage(getPackageName());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
		normalDia.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// 显示
		normalDia.create().show();
	}

	/**
	 * Splits both strings on dots and compares segment by segment, first by length and then
	 * lexicographically, so segments without leading zeros compare as numbers. For "1.10" vs "1.9"
	 * the second segments differ in length (2-1), giving 1. If all shared segments match, the
	 * version with more segments wins: "1.2.1" vs "1.2" gives 1. Either argument being null gives
	 * 0. Only the sign of the result is meaningful.
	 */
	public static int compareVersion(String version1, String version2)
			throws Exception {
		if (version1 == null || version2 == null) {
			return 0;
		}
		String[] versionArray1 = version1.split("\\.");
		String[] versionArray2 = version2.split("\\.");
		int idx = 0;
		int minLength = Math.min(versionArray1.length, versionArray2.length);
		int diff = 0;
		while (idx < minLength
				&& (diff = versionArray1[idx].length()
						- versionArray2[idx].length()) == 0
				&& (diff = versionArray1[idx].compareTo(versionArray2[idx])) == 0) {
			++idx;
		}
		diff = (diff != 0) ? diff : versionArray1.length - versionArray2.length;
		return diff;
	}

	/**
	 * Runs off the UI thread with 2 s connect and read timeouts. The body is read as
	 * "version|url". A newer version stores the optional url in XGConstant.UpdateUrl, posts the
	 * dialog, and returns before the toast. Any other outcome, including a non-200 status or a
	 * network error, posts the "already latest" toast unless silent is set.
	 */
	public void checkUpdate(final boolean silent) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String baseUrl = XGConstant.VersionUrl;
					HttpGet get = new HttpGet(baseUrl);
					HttpClient vclient = new DefaultHttpClient();
					vclient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);// 连接超时
					vclient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 2000);// 读取超时
					try {
						HttpResponse vre = vclient.execute(get);
						if (vre.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							// 响应内容只能读取一次
							String body = EntityUtils.toString(vre.getEntity(), "utf-8");
							Log.v(TAG, body);
							String versions[] = body.split("\\|");

							if (compareVersion(versions[0],
									XGConstant.CurrentVersion) > 0) {
								if (versions.length == 2) {
									XGConstant.UpdateUrl = versions[1];
								}
								mUpdateHandler.obtainMessage(
										MSG_SHOW_UPDATE_DIALOG).sendToTarget();
								return;
							}
						}
					} catch (ClientProtocolException e) {
					} catch (IOException e) {
					} finally {
						// Runs on every exit from the request, including the early return, so the
						// client's connections are released.
						vclient.getConnectionManager().shutdown();
					}
					if (!silent) {
						mUpdateHandler.obtainMessage(MSG_SHOW_TOAST)
								.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Pauses every task in the engine and marks it stopped. The list redraws on the next
	 * MSG_UPDATE_TASK, not here.
	 */
	public void stopAll() {
		List<Map<String, String>> tmpData = loadList();
		for (Map<String, String> m : tmpData) {
			try {
				XGApplication.getp2p().P2Pdoxpause(m.get("url").getBytes("GBK"));
				m.put("running", "stopped");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		saveList(tmpData);
	}

	/**
	 * uri must not be null; it is compared with each entry's url field.
	 */
	public void stopAllExcept(String uri) {
		List<Map<String, String>> tmpData = loadList();
		for (Map<String, String> m : tmpData) {
			if (!uri.equals(m.get("url")))
				try {
					XGApplication.getp2p().P2Pdoxpause(m.get("url").getBytes("GBK"));
					m.put("running", "stopped");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		}
		saveList(tmpData);
	}

	/**
	 * Only the first entry with a matching url is paused.
	 */
	public void pauseXG(String strUrl) {
		List<Map<String, String>> tmpData = loadList();
		for (Map<String, String> m : tmpData) {
			if (m.get("url").equals(strUrl)) {
				try {
					XGApplication.getp2p().P2Pdoxpause(m.get("url").getBytes("GBK"));
					m.put("running", "stopped");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		saveList(tmpData);
		frag_down.updateList();
	}

	/**
	 * P2Pdoxdownload returns a task id, which is stored so the polling handler reads progress for
	 * this download.
	 */
	public void startXG(String strUrl) {
		List<Map<String, String>> tmpData = loadList();
		for (Map<String, String> m : tmpData) {
			if (m.get("url").equals(strUrl)) {
				try {
					m.put("tid", String.valueOf(XGApplication.getp2p()
							.P2Pdoxdownload(m.get("url").getBytes("GBK"))));
					m.put("running", "started");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		saveList(tmpData);
		frag_down.updateList();
	}

	/**
	 * The task is paused in the engine before it is deleted. The entry is removed inside the
	 * for-each and the loop exits right away with break, which keeps the iterator from being used
	 * after the change.
	 */
	public void delXG(String strUrl) {
		List<Map<String, String>> tmpData = loadList();
		for (Map<String, String> m : tmpData) {
			if (m.get("url").equals(strUrl)) {
				try {
					XGApplication.getp2p().P2Pdoxpause(m.get("url").getBytes("GBK"));
					XGApplication.getp2p().P2Pdoxdel(m.get("url").getBytes("GBK"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				tmpData.remove(m);
				break;
			}
		}
		saveList(tmpData);
		frag_down.updateList();
	}

	public void playXG(String strUrl) {
		try {
			frag_ie.wvSaveState();
			String allurl = URLDecoder.decode(strUrl, "UTF-8");
			String adurl = XGConstant.AdUrl;
			String referurl = "xghome://home";
			String[] ss = allurl.split("\\|");
			if (ss.length == 3) {
				adurl = ss[1];
				referurl = ss[2];
			}
			final String newurl = ss[0].replace("xg://", "ftp://");
			// Sends a GET on a separate thread with 2 s timeouts and ignores the response and any
			// failure.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String baseUrl = "";
						Log.e(TAG, "baseUrl:" + baseUrl);
						HttpGet get = new HttpGet(baseUrl);
						HttpClient vclient = new DefaultHttpClient();
						vclient.getParams().setParameter(
								CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);// 连接超时
						vclient.getParams().setParameter(
								CoreConnectionPNames.SO_TIMEOUT, 2000);// 读取超时
						try {
							vclient.execute(get);
						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			// 查询是否有相同任务
			try {
				Log.e(TAG, newurl);
				// The player streams from a local HTTP server on port 8083, addressed by the
				// link's last path segment.
				int tid = XGApplication.getp2p().P2Pdoxstart(newurl.getBytes("GBK"));
				currentUri = "http://127.0.0.1:8083/"
						+ Uri.parse(newurl).getLastPathSegment();
				boolean foundsame = false, finished = false;
				List<Map<String, String>> tmpData = loadList();
				for (Map<String, String> m : tmpData) {
					// An existing task gets the new tid and is marked started; its finished flag
					// decides below whether other tasks are paused.
					if (m.get("url").equals(newurl)) {
						foundsame = true;
						m.put("tid", String.valueOf(tid));
						m.put("running", "started");
						if (m.get("finished").equals("true"))
							finished = true;
						break;
					}
				}
				Intent vintent = new Intent(this, VideoPlayerActivity.class);
				// 创建Bundle对象
				Bundle mBundle = new Bundle();
				// 装载数据
				mBundle.putString("uri", currentUri);
				mBundle.putString("refer", referurl);
				mBundle.putString("ad", adurl);
				Log.e(TAG, "ad:" + adurl);
				vintent.putExtras(mBundle);
				vintent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				if (foundsame) {
					// Saved before stopAllExcept because that method reloads the list from
					// preferences, so the new tid and running state must already be stored or its
					// save would overwrite them.
					saveList(tmpData);
					if (!finished)
						stopAllExcept(newurl);
					frag_down.updateList();
					startActivity(vintent);
				} else {
					// A new task starts with placeholder text. A tid of -1 marks it complete at
					// once, but the local finished variable stays false in this branch, so other
					// tasks are always paused here.
					Map<String, String> map = new HashMap<>();
					map.put("title", Uri.parse(newurl).getLastPathSegment());
					map.put("info", "-- KB/ -- KB");
					map.put("speed_info", "-- KB/s");
					map.put("percent", "0"); // 1000 based
					map.put("running", "started");
					map.put("finished", "false");
					map.put("url", newurl);
					map.put("tid", String.valueOf(tid));
					if (tid == -1) {
						long finalsize = XGApplication.getp2p()
								.P2Pgetlocalfilesize(
										map.get("url").getBytes("GBK"));
						map.put("info", FileUtil.getSize(finalsize) + "/"
								+ FileUtil.getSize(finalsize));
						map.put("speed_info", "下载完成");
						map.put("percent", "1000");
						map.put("finished", "true");
					}
					tmpData.add(map);
					// Saved before stopAllExcept for the same reason as the existing-task branch.
					saveList(tmpData);
					if (!finished)
						stopAllExcept(newurl);
					try {
						frag_down.updateList();
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivity(vintent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Records i, paints every other tab grey with its normal icon, then paints tab i blue with its
	 * active icon. i must be a valid child index of the tab widget (0 to 3).
	 */
	private void selectTab(int i) {
		currentTab = i;
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		TabWidget tw = mTabHost.getTabWidget();
		for (int n = 0; n < tw.getChildCount(); n++) {
			if (n != i) {
				Button b = (Button) tw.getChildAt(n);
				b.setTextColor(0xff5c5c5c);
				switch (n) {
				case 0:
					Drawable icon_down = this.getResources().getDrawable(
							R.drawable.icon_down);
					icon_down.setBounds(0, 0, iconHeight, iconHeight);
					b.setCompoundDrawables(null, icon_down, null, null);
					break;
				case 1:
					Drawable icon_ie = this.getResources().getDrawable(
							R.drawable.icon_ie);
					icon_ie.setBounds(0, 0, iconHeight, iconHeight);
					b.setCompoundDrawables(null, icon_ie, null, null);
					break;
				case 2:
					Drawable icon_search = this.getResources().getDrawable(
							R.drawable.icon_search);
					icon_search.setBounds(0, 0, iconHeight, iconHeight);
					b.setCompoundDrawables(null, icon_search, null, null);
					break;
				case 3:
					Drawable icon_setting = this.getResources().getDrawable(
							R.drawable.icon_setting);
					icon_setting.setBounds(0, 0, iconHeight, iconHeight);
					b.setCompoundDrawables(null, icon_setting, null, null);
					break;
				}
			}
		}
		Button b = (Button) tw.getChildAt(i);
		b.setTextColor(0xff12a7ed);
		switch (i) {
		case 0:
			Drawable icon_down = this.getResources().getDrawable(
					R.drawable.icon_down_a);
			icon_down.setBounds(0, 0, iconHeight, iconHeight);
			b.setCompoundDrawables(null, icon_down, null, null);
			break;
		case 1:
			Drawable icon_ie = this.getResources().getDrawable(
					R.drawable.icon_ie_a);
			icon_ie.setBounds(0, 0, iconHeight, iconHeight);
			b.setCompoundDrawables(null, icon_ie, null, null);
			break;
		case 2:
			Drawable icon_search = this.getResources().getDrawable(
					R.drawable.icon_search_a);
			icon_search.setBounds(0, 0, iconHeight, iconHeight);
			b.setCompoundDrawables(null, icon_search, null, null);
			break;
		case 3:
			Drawable icon_setting = this.getResources().getDrawable(
					R.drawable.icon_setting_a);
			icon_setting.setBounds(0, 0, iconHeight, iconHeight);
			b.setCompoundDrawables(null, icon_setting, null, null);
			break;
		}
	}

	/**
	 * Maps the tab title to its fragment and container and highlights the tab. setupTabs already
	 * added each fragment under its title as tag, so findFragmentByTag normally finds it and the
	 * replace runs only when that fragment is missing from the manager.
	 */
	@Override
	public void onTabChanged(String tabId) {
		Fragment frag = null;
		int contentViewID = 0;
		if (tabId.equals("下载管理")) {
			frag = frag_down;
			contentViewID = R.id.tab1;
			selectTab(0);
		} else if (tabId.equals("网络播放")) {
			frag = frag_ie;
			contentViewID = R.id.tab2;
			selectTab(1);
		} else if (tabId.equals("影片导航")) {
			frag = frag_search;
			contentViewID = R.id.tab3;
			selectTab(2);
		} else if (tabId.equals("设置")) {
			frag = frag_config;
			contentViewID = R.id.tab4;
			selectTab(3);
		}

		if (frag != null) {
			FragmentManager manager = this.getSupportFragmentManager();
			if (manager.findFragmentByTag(tabId) == null) {
				FragmentTransaction trans = manager.beginTransaction();
				trans.replace(contentViewID, frag, tabId);
				trans.commit();
			}
		}
	}
}
