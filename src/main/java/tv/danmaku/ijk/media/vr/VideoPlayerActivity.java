/*
 * Plays a stream in a full-screen VideoView with swipe gestures and three seek bars for position,
 * volume and brightness, a drawer listing other titles fetched over HTTP, and an overlaid WebView.
 * onCreate reads the intent extras, wires the views in findViewId, and starts background threads:
 * one hides the top and bottom bars after an idle period, one polls the p2p engine each second for
 * the buffering text, and one sends a single GET. The static isVisible flag is shared by the touch
 * and slider handlers and the hide thread: a press sets it false and a release sets it true.
 * Switching titles goes through playXG, which starts a new task, relaunches this activity with
 * fresh extras and finishes the current one. Leaving by the back button or the back key writes the
 * position to the history list, updates the download list in saveRecord and returns newUrl as the
 * result.
 */
package tv.danmaku.ijk.media.vr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belrovia.Util.AnimUtil;
import com.belrovia.Util.DensityUtil;
import com.belrovia.Util.FileUtil;
import com.belrovia.Util.MyRequestCallBack;
import com.belrovia.Util.UIHelper;
import com.belrovia.Util.XGUtil;
import com.belrovia.entity.MovieInfoEntity;
import com.belrovia.entity.TVEntity;
import com.belrovia.entity.TVResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import tv.danmaku.ijk.media.widget.VideoView;

public class VideoPlayerActivity extends BaseActivity {

	private static String TAG = "VideoPlayerActivity";
	private static XGApplication mApplication;
	/**
	 * Static timer for the overlay page's load timeout. It is shared by webViewClient and
	 * mHandler, and each of them cancels it.
	 */
	private static Timer mTimer;
	private TextView tv_fileName;
	private SeekBar movieBar, volumeBar, brightBar;
	private LinearLayout anim_drawerLayout, layout_back, layout_xuanji;
	private RelativeLayout layout_top;
	private ImageView volumeImg, brightImg;
	private ListView drawer_lv;
	private DrawerLayout mDrawerLayout;
	private volatile boolean isUpdate = true;
	private TextView startTime, endTime;

	private MyAdapter mAdapter;

	private VideoView mVideoView;
	private WebView mWebView;

	private AudioManager am;
	/**
	 * volumeProgress and brightProgress are the committed 0–100 slider values. The current* pair
	 * holds the values during a swipe and is copied back on release. maxVolume is the stream's top
	 * index.
	 */
	private int maxVolume, currentVolume, volumeProgress, currentVolumeProgress,
			brightProgress, currentBrightProgress;
	/**
	 * Raw screen coordinates in pixels, taken from the press and from the latest move of a
	 * gesture.
	 */
	private int downX = 0, downY = 0, moveX = 0, moveY = 0;
	/**
	 * Is true after a press and is cleared once a vertical swipe is recognized, so the release of
	 * a swipe does not toggle the bars.
	 */
	private boolean isShowTab = true;
	/**
	 * Set once per swipe. A press on the right half picks volume and a press on the left half
	 * picks brightness.
	 */
	private int seekType = 0;// 0声音 1亮度
	private int screenWidth, screenHeight;
	/**
	 * System brightness scaled to 0..1 by dividing the 0–255 setting by 255. For example, a
	 * setting of 153 gives 0.6.
	 */
	private float brightScreen;

	/**
	 * These are loop conditions for the background threads. onDestroy sets all three to false.
	 */
	public volatile boolean stopMessageThread = true, visibleThread = true,
			updateThread = true;
	private Thread messageThread;
	/**
	 * Is true while the bars should count down to hiding. The hide thread resets it to false when
	 * it hides them.
	 */
	public static volatile boolean isVisible = false;

	private Window window;
	private WindowManager.LayoutParams lp;

	PowerManager powerManager;
	PowerManager.WakeLock wakeLock;

	private ImageButton ib_start;
	private static String mVideoPath;
	private String filename;
	/**
	 * Time in ms of the last back-key press, used for the double-press exit.
	 */
	private long exitTime;
	/**
	 * Written by the polling thread and shown on the main thread through mUpdateHandler.
	 */
	private String bufmsg = "正在缓冲...";
	private TextView mBufferingMsg;

	private ImageView progressBar_iv, anim_drawerIv;
	private TextView progressBar_tv;

	private View mBufferingIndicator;

	/**
	 * mXuanji holds the "refer" extra and mAdUrl the "ad" extra. Both are put into the bundle by
	 * playXG.
	 */
	private String newUrl, mVideoUri, mXuanji, mAdUrl;

	private LinearLayout layout_bottom, layout_progressBar;

	private boolean durationSet = false;

	/**
	 * Starts empty, so the drawer shows no rows until onSuccessResult replaces it.
	 */
	private List<MovieInfoEntity> tvList = Collections.emptyList();

	Timer timer;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen at full brightness while the lock is held. onResume
		// acquires it and onPause releases it.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");
		// onResume may acquire repeatedly; a single release in onPause must free it
		wakeLock.setReferenceCounted(false);

		// screenWidth splits swipes into the volume and brightness halves. The screen width also
		// sizes the drawer list to half the screen.
		screenHeight = DensityUtil.getScreenHeight(this);
		mApplication = (XGApplication) this.getApplication();

		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		setContentView(R.layout.activity_player);

		screenWidth = DensityUtil.getScreenWidth(this);

		Intent intent = getIntent();
		String intentAction = intent.getAction();

		// Only an ACTION_VIEW launch sets mVideoPath. Otherwise the static field keeps whatever
		// value it already had.
		if (!TextUtils.isEmpty(intentAction)
				&& intentAction.equals(Intent.ACTION_VIEW)) {
			mVideoPath = intent.getDataString();
			mVideoPath = mVideoPath.replaceAll("xg://", "ftp://");
			Log.v("URL", mVideoPath);
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			// a bare link: start its task and reopen with the extras, as a drawer title does
			playXG(mVideoPath, 0);
			return;
		}
		mVideoUri = bundle.getString("uri");
		mXuanji = bundle.getString("refer");
		mAdUrl = bundle.getString("ad");
		newUrl = bundle.getString("newurl");

		// mVideoUri (the "uri" extra) is the address handed to the VideoView. newUrl (the "newurl"
		// extra) is the source address: it keys the history and task lists and is returned as the
		// result.
		Log.v(TAG, "newurl==" + mVideoUri + "..newUrl==" + newUrl);

		// Must run after the extras are read, because it hands mVideoUri to the VideoView and
		// derives filename from it.
		findViewId();

		// Hides both bars once they have been left alone for 4 s after the last touch or slider release.
		messageThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Counts consecutive one-second ticks on which isVisible was true. A false value
				// resets it to 0. On the fourth such tick the bars are hidden and isVisible goes
				// false, which restarts the count.
				int idle = 0;
				try {
					while (stopMessageThread) {
						Thread.sleep(1000);
						idle = isVisible ? idle + 1 : 0;
						if (idle >= 4) {
							isVisible = false;
							// The handler was created on the main thread, so the views are changed
							// there and not on this worker.
							mMessageHandler.sendEmptyMessage(1);
						}
					}
				} catch (InterruptedException e) {
				}
			}
		});
		messageThread.start();

		// Waits 1 s, then once a second reads the speed and the percent from the p2p engine. With
		// percent 35 the text is "35 % ", then the size string, then "/s".
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Thread.sleep(1 * 1000);

					while (updateThread) {
						// 取当前缓冲的进度和速度

						String speed = FileUtil.getSize(XGApplication.getp2p()
								.P2Pgetspeed(-1));

						int percent = XGApplication.getp2p().P2Pgetpercent();
						Log.v(TAG, "getPercent==" + percent + "...getSpeed=="
								+ speed);
						bufmsg = String.valueOf(percent) + " % " + speed + "/s";

						// A zero percent or the "-- KB" placeholder speed falls back to the plain
						// buffering text.
						if (percent == 0 || speed.equals("-- KB")) {
							bufmsg = "正在缓冲";
						}

						// obtainMessage(1) is delivered to mUpdateHandler on the main thread,
						// which copies bufmsg into mBufferingMsg.
						mUpdateHandler.obtainMessage(1).sendToTarget();

						Thread.sleep(1 * 1000);// 每隔1秒取一次数值
					}
				} catch (Exception e) {
					// Any exception, an interrupt included, ends the polling for the rest of the
					// activity's life. The text keeps its last value.
					e.printStackTrace();
				}
			}
		}).start();

		// Sends one GET to the address XGConstant.getFavor builds for newUrl, with 2 s connect and
		// socket timeouts. The response is not read.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					String baseUrl = XGConstant.getFavor(VideoPlayerActivity.this, newUrl);
					HttpGet getMethod = new HttpGet(baseUrl);
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter("http.connection.timeout",
							2000);
					client.getParams().setParameter("http.socket.timeout", 2000);

					try {
						client.execute(getMethod);

					} catch (ClientProtocolException e) {
					} catch (IOException e) {

					}
					// The inner catches absorb protocol and I/O errors, so the connection manager
					// is shut down whether or not the request succeeded.
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Binds the views, syncs the volume and brightness sliders with the system, installs the
	 * listeners, starts playback at the saved position and finally calls refreshWeb.
	 */
	private void findViewId() {

		tv_fileName = (TextView) findViewById(R.id.mediacontroller_file_name);
		layout_progressBar = (LinearLayout) findViewById(R.id.progressbar_ll);

		progressBar_iv = (ImageView) findViewById(R.id.progressbar_iv);
		progressBar_tv = (TextView) findViewById(R.id.progressbar_tv);
		movieBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		volumeBar = (SeekBar) findViewById(R.id.volume_seekbar);
		brightBar = (SeekBar) findViewById(R.id.brightness_seekbar);

		volumeImg = (ImageView) findViewById(R.id.sound_img);
		brightImg = (ImageView) findViewById(R.id.brightness_img);

		startTime = (TextView) findViewById(R.id.mediacontroller_time_current);
		endTime = (TextView) findViewById(R.id.mediacontroller_time_total);

		layout_back = (LinearLayout) findViewById(R.id.layout_ib_back);
		layout_xuanji = (LinearLayout) findViewById(R.id.activity_player_xuanji);

		layout_top = (RelativeLayout) findViewById(R.id.activity_player_toplayout);
		layout_bottom = (LinearLayout) findViewById(R.id.activity_player_bottomlayout);

		ib_start = (ImageButton) findViewById(R.id.mediacontroller_play_pause);

		// Unmutes the music stream and routes the hardware volume keys to it, the same stream the
		// volume slider drives.
		am.setStreamMute(AudioManager.STREAM_MUSIC, false);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Integer math: with maxVolume 15 and currentVolume 7 this gives 700/15 = 46.
		volumeProgress = currentVolume * 100 / maxVolume;
		if (currentVolume == 0) {
			volumeImg.setBackgroundResource(R.drawable.soundoff);
		} else {
			volumeImg.setBackgroundResource(R.drawable.soundon);
		}
		volumeBar.setProgress(volumeProgress);

		try {
			// If the setting is missing, brightScreen keeps its default of 0.
			brightScreen = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS) / 255f;
			Log.v(TAG, "brightScreen == " + brightScreen);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		window = getWindow();
		lp = window.getAttributes();
		// lp is the window's attribute object. The brightness listener is installed further down,
		// so this value and the setProgress below are applied only when that listener later calls
		// window.setAttributes.
		lp.screenBrightness = brightScreen;
		brightProgress = (int) (brightScreen * 100f);
		brightBar.setProgress(brightProgress);

		layout_back.setOnClickListener(this);
		ib_start.setOnClickListener(this);
		layout_xuanji.setOnClickListener(this);
		volumeImg.setOnClickListener(this);
		brightImg.setOnClickListener(this);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.activity_player_drawerlayout);
		anim_drawerLayout = (LinearLayout) findViewById(R.id.activity_player_animlayout);
		anim_drawerIv = (ImageView) findViewById(R.id.activity_player_animimg);
		drawer_lv = (ListView) findViewById(R.id.activity_player_lv);

		// The drawer list takes half the screen width and the full height.
		FrameLayout.LayoutParams lv_params = new FrameLayout.LayoutParams(
				DensityUtil.getScreenWidth(this) / 2, FrameLayout.LayoutParams.MATCH_PARENT);
		drawer_lv.setLayoutParams(lv_params);
		mAdapter = new MyAdapter();
		drawer_lv.setAdapter(mAdapter);
		// Position and download record are saved before playXG, because playXG finishes this
		// activity when it switches titles.
		drawer_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				updateHistory(filename, mVideoView.getCurrentPosition());
				saveRecord();
				String url = tvList.get(position).url;
				playXG(url, 0);

			}
		});

		mBufferingIndicator = findViewById(R.id.buffering_indicator);
		mBufferingMsg = (TextView) findViewById(R.id.buffering_msg);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mWebView = (WebView) findViewById(R.id.adview);

		mVideoView.setIsUpdate(isUpdate);
		mVideoView.setMediaBufferingIndicator(mBufferingIndicator, movieBar,
				startTime, endTime);
		mVideoView.setVideoURI(Uri.parse(mVideoUri));

		// The last path segment, such as "movie.mp4" from ".../movie.mp4", is the key that
		// loadHistory matches against titles.
		filename = Uri.parse(mVideoUri).getLastPathSegment();
		tv_fileName.setText(filename);

		Log.v(TAG, "filename---" + filename);

		mVideoView.setFileName(filename);
		// Resumes from the saved position in ms. When no history title matches, this is 0 and
		// playback starts from the beginning.
		mVideoView.seekTo(loadHistory(filename));
		mVideoView.requestFocus();
		mVideoView.start();

		// A tap toggles the bars. A vertical swipe changes volume on the right half or brightness
		// on the left half. Returning true consumes every event.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// Snapshots the committed values, so a tap with no swipe leaves them unchanged
					// on release.
					isShowTab = true;
					isVisible = false;
					currentVolumeProgress = volumeProgress;
					currentBrightProgress = brightProgress;

					downX = (int) ev.getRawX();
					downY = (int) ev.getRawY();

					break;
				case MotionEvent.ACTION_MOVE:
					moveX = (int) ev.getRawX();
					moveY = (int) ev.getRawY();
					int disX = moveX - downX;
					int disY = moveY - downY;

					// A move counts as a swipe only when it is more than 20 px vertical and less
					// than 50 px horizontal.
					if (Math.abs(disY) > 20 && Math.abs(disX) < 50) {
						isShowTab = false;
						// The side is chosen at the first qualifying move only, because the
						// overlay stays visible until release and blocks later reselection.
						if (layout_progressBar.getVisibility() != View.VISIBLE) {
							layout_progressBar.setVisibility(View.VISIBLE);
							if (downX > screenWidth / 2) {
								seekType = 0;
								if (currentVolume == 0) {
									progressBar_iv
											.setBackgroundResource(R.drawable.soundoff);
								} else {
									progressBar_iv
											.setBackgroundResource(R.drawable.soundon);
								}
							} else {
								seekType = 1;
								progressBar_iv
										.setBackgroundResource(R.drawable.brightness_icon);
							}
						}
						// One percent per 5 px beyond the 20 px dead zone, and moving up raises
						// the value. From 40, a swipe up of 120 px gives 40 - (-140)/5 = 68, and a
						// swipe down of 70 px gives 40 - 50/5 = 30. The result is clamped to
						// 0–100. setProgress fires the slider listener, which applies the change.
						if (seekType == 0) {
							currentVolumeProgress = volumeProgress
									- (disY - 20) / 5;
							if (currentVolumeProgress > 100) {
								currentVolumeProgress = 100;
							} else if (currentVolumeProgress < 0) {
								currentVolumeProgress = 0;
							}
							volumeBar.setProgress(currentVolumeProgress);
						} else if (seekType == 1) {
							currentBrightProgress = brightProgress
									- (disY - 20) / 5;
							if (currentBrightProgress > 100) {
								currentBrightProgress = 100;
							} else if (currentBrightProgress < 0) {
								currentBrightProgress = 0;
							}
							brightBar.setProgress(currentBrightProgress);
						}
					}

					break;

				case MotionEvent.ACTION_UP:
					// Commits the gesture and starts the hide countdown. It then re-reads the
					// stream volume and the system brightness so the icons and the next gesture
					// start from them.
					isVisible = true;
					volumeProgress = currentVolumeProgress;
					brightProgress = currentBrightProgress;

					currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
					try {
						brightScreen = Settings.System.getInt(
								getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS) / 255f;
					} catch (Settings.SettingNotFoundException e) {
						e.printStackTrace();
					}
					layout_progressBar.setVisibility(View.INVISIBLE);
					showTab();
					break;
				}

				return true;
			}
		});

		// Shows the video, configures the WebView and starts waitToStart.
		refreshWeb();

		// The position bar uses a 0–1000 scale, the same one setPlayProgress writes.
		movieBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStartTrackingTouch(SeekBar bar) {
				// Pressing any slider clears isVisible so the bars cannot hide mid-drag, and
				// forces both bars visible.
				isVisible = false;
				layout_top.setVisibility(View.VISIBLE);
				layout_bottom.setVisibility(View.VISIBLE);

				Log.v(TAG, "onstartTrackingTouch");

			}

			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromuser) {

				Log.v(TAG, "onProgressChanged");

			}

			public void onStopTrackingTouch(SeekBar bar) {
				isVisible = true;
				Log.v(TAG, "onStopTrackingTouch");
				mDuration = mVideoView.getDuration();
				// mDuration is a long, so the product cannot overflow an int. For example, 600000
				// ms * 250 / 1000 = 150000 ms.
				mVideoView.seekTo(mDuration * bar.getProgress() / 1000);

			}
		});

		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seek) {

				isVisible = true;
				currentVolumeProgress = seek.getProgress();
				volumeProgress = currentVolumeProgress;

			}

			@Override
			public void onStartTrackingTouch(SeekBar seek) {
				isVisible = false;
				layout_top.setVisibility(View.VISIBLE);
				layout_bottom.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressChanged(SeekBar seek, int progress,
					boolean fromUser) {
				Log.v(TAG, "onProgressChanged == " + progress);

				// Maps percent to a stream index with integer math. For example, max 15 at 50%
				// gives 7. Flag 0 shows no system volume UI.
				am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume
						* progress / 100, 0);

				// Zero switches the overlay text and both icons to the muted state, and any other
				// value restores them.
				if (progress == 0) {
					progressBar_tv.setText("静音");
					progressBar_iv.setBackgroundResource(R.drawable.soundoff);
					volumeImg.setBackgroundResource(R.drawable.soundoff);
				} else {
					progressBar_tv.setText(progress + "%");
					progressBar_iv.setBackgroundResource(R.drawable.soundon);
					volumeImg.setBackgroundResource(R.drawable.soundon);
				}
			}
		});

		brightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seek) {
				isVisible = true;
				// Commits the slider value so the next swipe starts from it.
				brightProgress = seek.getProgress();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seek) {
				isVisible = false;
				layout_top.setVisibility(View.VISIBLE);
				layout_bottom.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressChanged(SeekBar seek, int progress,
					boolean fromUser) {
				// Only this window's brightness changes, for example progress 30 gives 0.3. The
				// system setting is not written.
				float bright = progress / 100f;
				lp.screenBrightness = bright;// 区间为0~1越大越亮
				window.setAttributes(lp);
				progressBar_tv.setText(progress + "%");
			}
		});

	}

	/**
	 * Toggles the bars: if either bar is visible both are hidden, otherwise both are shown.
	 * Nothing happens after a swipe, because isShowTab is then false.
	 */
	private void showTab() {
		if (isShowTab) {
			if (layout_bottom.getVisibility() == View.VISIBLE
					|| layout_top.getVisibility() == View.VISIBLE) {
				layout_bottom.setVisibility(View.GONE);
				layout_top.setVisibility(View.GONE);
			} else {
				layout_bottom.setVisibility(View.VISIBLE);
				layout_top.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts a Flurry session for this activity in onStart. onStop ends it.
		FlurryAgent.setCaptureUncaughtExceptions(true);
		FlurryAgent.onStartSession(this, XGConstant.flurryKey);

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * 播放xg分享地址
	 * 
	 * @param url
	 */
	public void playXG(String url, int code) {

		try {

			String allurl = URLDecoder.decode(url, "UTF-8");

			Log.v("chuifeng", "allurl---" + allurl);

			String adurl = XGConstant.AdUrl;
			String referurl = "xghome://home";

			String urls[] = allurl.split("\\|");

			if (urls.length == 3) {
				adurl = urls[1];
				referurl = urls[2];

			}

			String newurl = urls[0].replace("xg://", "ftp://");

            // The local address is built from the last path segment. If it equals the one already
            // playing (mVideoUri), only a toast is shown.
            String currentUri = "http://127.0.0.1:8083/"+Uri.parse(newurl).getLastPathSegment();
			if(currentUri.equalsIgnoreCase(mVideoUri)){
				UIHelper.ToastMessage(this, "当前影片正在播放");
			}
			else {
				// The running download is paused first, unless it is this title's own.
				XGUtil.stopTask(this);
				// The new task's address is passed as GBK bytes. The returned id is stored in
				// XGApplication.tid, which saveRecord reads.
				int tid = XGApplication.getp2p().P2Pdoxstart(newurl.getBytes("GBK"));
				XGApplication.tid = tid;
				Intent vintent = new Intent(this, VideoPlayerActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("uri", currentUri);
				mBundle.putString("refer", referurl);
				mBundle.putString("ad", adurl);
				mBundle.putString("newurl", newurl);

				Log.v("XGUtil", currentUri + "..." + referurl + "..." + adurl);

				vintent.putExtras(mBundle);
				// Opens a new player carrying the new extras, and this instance finishes, so only
				// one player remains.
				vintent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(vintent);
				finish();
			}


		} catch (Exception e) {
			// A failure leaves this activity playing as before.
			e.printStackTrace();
		}
	}

	/**
	 * Last position and duration in ms. The position bar also reuses mDuration when seeking.
	 */
	private long mPosition, mDuration;

	/**
	 * Maps the position onto the 0–1000 bar. For example, 90000 of 360000 ms gives 250. The buffer
	 * percent is multiplied by 10 to fit the same scale. A zero duration skips the main progress.
	 */
	private void setPlayProgress() {
		int position = mVideoView.getCurrentPosition();
		int duration = mVideoView.getDuration();

		if (duration > 0) {
			// use long to avoid overflow
			long pos = 1000L * position / duration;
			movieBar.setProgress((int) pos);
		}
		int percent = mVideoView.getBufferPercentage();
		movieBar.setSecondaryProgress(percent * 10);

		mDuration = duration;
		mPosition = position;

		startTime.setText(generateTime(mPosition));
		endTime.setText(generateTime(mDuration));
	}

	/**
	 * For example, 3725000 ms gives 3725 s, which prints as 01:02:05. Hours do not wrap. Locale.US
	 * keeps the digits ASCII.
	 */
	private static String generateTime(long position) {
		int totalSeconds = (int) (position / 1000);

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
	}

	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.layout_ib_back:
			updateHistory(filename, mVideoView.getCurrentPosition());
			saveRecord();
			//返回给Activity的数据
            Intent intent = new Intent();
            intent.putExtra("url", newUrl);
            // The caller receives the source address under "url".
            setResult(RESULT_OK, intent);
			finish();
			break;
		// Opens the drawer with a spinner in place of the list. The request carries newUrl
		// GBK-encoded in the "movie" parameter. onSuccessResult below parses a list reply into
		// tvList and swaps the spinner for the list.
		case R.id.activity_player_xuanji:
			mDrawerLayout.openDrawer(Gravity.RIGHT);
			drawer_lv.setVisibility(View.INVISIBLE);
			anim_drawerLayout.setVisibility(View.VISIBLE);
			AnimUtil.loadImgStart(anim_drawerIv);
			String content = "";
			try {
				content = URLEncoder.encode(newUrl, "GBk");

				Log.v(TAG, "content == " + content + "..." + newUrl);

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			XGApplication
					.getHttpUtilsInstance()
					.send(HttpRequest.HttpMethod.GET,
							XGConstant.tvListUrl + "movie=" + content, null,
							new MyRequestCallBack(this, XGConstant.second));
			break;

		case R.id.mediacontroller_play_pause:

			// Toggles playback and shows the icon for the opposite action.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				ib_start.setImageResource(R.drawable.mediacontroller_play_button);
			} else {
				mVideoView.start();
				ib_start.setImageResource(R.drawable.mediacontroller_pause_button);
			}

			break;

		case R.id.sound_img:
			// setProgress(0) fires the volume listener, which sets the stream to 0 and shows the
			// muted icons. Resetting volumeProgress makes the next swipe start from 0.
			volumeBar.setProgress(0);
			volumeProgress = 0;
			break;

		default:
			break;
		}
	}

	/**
	 * Saves the position, opens MainActivity with the refer address as its data, and finishes.
	 */
	private void goXuanji() {
		updateHistory(filename, mVideoView.getCurrentPosition());
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.setData(Uri.parse(mXuanji));
		startActivity(intent);

		finish();

	}

	/**
	 * Player controls a media controller can drive. Seeking takes a long position.
	 */
	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(long pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();
	}

	/**
	 * Finds the download-list entry whose url equals newUrl and updates its size text and running
	 * state from the engine for that entry's task.
	 */
	private void saveMovieInfo() {
		List<Map<String, String>> mData = XGUtil.loadList(this);
		int tid;
		for (Map<String, String> m : mData) {

			if (m.get("url").equals(newUrl)) {
				tid = Integer.valueOf(m.get(1));
				long dsize = XGApplication.getp2p().P2Pgetdownsize(tid);
				long fsize = XGApplication.getp2p().P2Pgetfilesize(tid);
				m.put("running", "started");
				m.put("info", FileUtil.getSize(dsize) + "/" + FileUtil.getSize(fsize));
				Log.v(TAG, FileUtil.getSize(dsize) + "/" + FileUtil.getSize(fsize));
				break;
			}
		}

	}

	@SuppressLint("NewApi")
	public void refreshWeb() {
		mWebView.setVisibility(View.INVISIBLE);
		mVideoView.setVisibility(View.VISIBLE);
		mWebView.setWebViewClient(new webViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setBackgroundColor(4);
		mWebView.getBackground().setAlpha(4);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		waitToStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// swipeBackLayout.sliding is false while this player is resumed, and onDestroy sets it
		// back to true.
		swipeBackLayout.sliding = false;
		wakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// the screen is kept on only while the player is in front
		wakeLock.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		swipeBackLayout.sliding = true;
		// The loops see the cleared flags at their next check, after at most one sleep interval.
		stopMessageThread = false;
		visibleThread = false;
		updateThread = false;

	}

	/**
	 * what 1, sent by the hide thread, hides both bars on the main thread.
	 */
	Handler mMessageHandler = new Handler() {
		// 覆写handleMessage()方法，接收消息并进行UI操作
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				layout_top.setVisibility(View.GONE);
				layout_bottom.setVisibility(View.GONE);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * what 1, sent by the polling thread, shows the latest bufmsg.
	 */
	Handler mUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				mBufferingMsg.setText(bufmsg);

				break;

			}
		}
	};

	/**
	 * Runs a load timeout for the overlay page and routes its link clicks to the video, an
	 * external browser or IEActivity.
	 */
	class webViewClient extends WebViewClient {

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// mTimer is static and replaced on every page start, so each cancel acts on the latest
			// timer; the one it replaces is cancelled first.
			if (mTimer != null)
				mTimer.cancel();
			mTimer = new Timer();
			TimerTask tt = new TimerTask() {

				@Override
				public void run() {
					// 创建消息
					Message msg = new Message();
					// 设置消息内容，这里设置为2
					msg.what = 2;
					// 发送消息到Handler
					mHandler.sendMessage(msg);
				}

			};
			// The task fires first after 5000 ms and then with a 1 ms period until it is
			// cancelled.
			mTimer.schedule(tt, 5000, 1);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// A page that finishes loading cancels the timeout, and purge drops the cancelled
			// task.
			mTimer.cancel();
			mTimer.purge();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("quitad://")) {
				mWebView.setVisibility(View.GONE);
				mVideoView.setVisibility(View.VISIBLE);
				waitToStart();
			} else if (url.contains("xgjout=1")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else {
				Intent intent = new Intent(VideoPlayerActivity.this, IEActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("url", url);
				Log.v(TAG, "url == " + url);
				startActivity(intent);
				finish();
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Blanks the page, hides the overlay and resumes the video.
			Log.e("onReceivedError", "webview error " + errorCode);
			view.loadUrl("javascript:document.body.innerHTML=\"\"");
			mWebView.setVisibility(View.GONE);
			mVideoView.setVisibility(View.VISIBLE);
			waitToStart();
		}
	};

	/**
	 * what 2 comes from the load timer. If the page is still under 100% loaded, the overlay is
	 * blanked and hidden, the video and bars are shown, and the timer stops. At 100% nothing
	 * happens, and onPageFinished stops the timer.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (mWebView.getProgress() < 100) {
					mWebView.loadUrl("javascript:document.body.innerHTML=\"\"");
					mWebView.setVisibility(View.GONE);
					mVideoView.setVisibility(View.VISIBLE);
					layout_bottom.setVisibility(View.VISIBLE);
					layout_top.setVisibility(View.VISIBLE);
					waitToStart();
					mTimer.cancel();
					mTimer.purge();

				}
				break;
			}
		}
	};

	/**
	 * Lists the titles in tvList. getItem returns the position, and the click listener indexes
	 * tvList directly.
	 */
	class MyAdapter extends BaseAdapter {

		ViewHolder mHolder;

		@Override
		public int getCount() {
			return tvList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when there is no recycled view. The holder is stored as
			// the tag, so reused rows skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(VideoPlayerActivity.this,
						R.layout.item_leftfragment_lv1, null);
				mHolder = new ViewHolder();
				mHolder.name = (TextView) convertView
						.findViewById(R.id.item_leftfragment_name);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			mHolder.name.setText(tvList.get(position).title);

			return convertView;
		}

		class ViewHolder {
			public TextView name;
		}
	}

	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		TVResult result = TVResult.parseToT(response, TVResult.class);
		if (XGConstant.objectNotNull(result) && result.getCode() == 0) {
			TVEntity tv = result.data;
			if (tv != null && tv.tvRecord != null)
				tvList = tv.tvRecord;
			mAdapter.notifyDataSetChanged();
			drawer_lv.setVisibility(View.VISIBLE);
			anim_drawerLayout.setVisibility(View.INVISIBLE);
			AnimUtil.loadImgStop(anim_drawerIv);

		} else {
			UIHelper.ToastMessage(this, "网络异常，请退出重新进入");
		}
	}

	/**
	 * Called from refreshWeb and from each path that closes the overlay. Every call starts its own
	 * polling thread, and each thread starts the video once and then ends.
	 */
	public void waitToStart() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Polls every 100 ms and starts playback once the duration is positive, that
					// is, once the media is prepared. Until then it keeps polling, while the
					// player is open.
					while (!isFinishing()) {
						int dura = mVideoView.getDuration();
						if (dura > 0) {
							mVideoView.start();
							break;
						}

						Thread.sleep(100); // wait 100ms
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * History entries are matched on url equal to newUrl, and every match gets the new position in
	 * ms. With no match, a new entry is added with that url, the position and name as its title.
	 * The list is always saved.
	 */
	private void updateHistory(String name, int time) {
		boolean foundSame = false;
		List<Map<String, String>> mData = XGUtil.loadHistoryList(this);

		for (Map<String, String> m : mData) {
			if (m.get("url").equals(newUrl)) {
				m.put("duration", time + "");
				foundSame = true;
			}
		}

		if (!foundSame) {
			Map<String, String> mapData = new HashMap<String, String>();
			mapData.put("url", newUrl);
			mapData.put("duration", time + "");
			mapData.put("title", name);
			mData.add(mapData);
		}
		XGUtil.saveHistoryList(mData, this);
	}

	/**
	 * Matches on title, not url, and the last matching entry wins. Returns 0 when none match.
	 */
	private int loadHistory(String name) {
		int duration = 0;
		List<Map<String, String>> mData = XGUtil.loadHistoryList(this);

		for (Map<String, String> m : mData) {

			if (m.get("title").equals(name)) {
				duration = Integer.parseInt(m.get("duration"));
			}
		}
		return duration;
	}

	/**
	 * Runs only when a task id is set, -1 meaning none. It then updates or adds the download-list
	 * entry for newUrl and points the global download-task fields at that entry's index.
	 */
	private void saveRecord() {

		if (XGApplication.tid != -1) {
			int i = 0;
			List<Map<String, String>> mData = XGUtil.loadList(this);
			Map<String, String> m;
			boolean foundSame = false;
			for (i = 0; i < mData.size(); i++) {
				m = mData.get(i);
				Log.v("myApp", "newUrl==" + newUrl);
				if (m.get("url").equals(newUrl)) {
					foundSame = true;

					long dsize = XGApplication.getp2p().P2Pgetdownsize(
							XGApplication.tid);
					long fsize = XGApplication.getp2p().P2Pgetfilesize(
							XGApplication.tid);
                    // A zero file size forces the percent to "0". Otherwise the existing percent
                    // is left as it was.
                    if (fsize == 0) {
                        m.put("percent", "0");
                    }

					m.put("info",
							FileUtil.getSize(dsize) + "/" + FileUtil.getSize(fsize));

					m.put("running", "started");
					m.put("tid", String.valueOf(XGApplication.tid));
					m.put("speed_info", "--KB");
					XGApplication.isDownTask = true;
					XGApplication.downTaskPosition = i;
					XGApplication.downTaskUrl = newUrl;
					XGApplication.threadRun = false;
					XGUtil.saveList(mData, this);
					break;
				}
			}

			if (!foundSame) {
				m = new HashMap<String, String>();
				long dsize = XGApplication.getp2p().P2Pgetdownsize(XGApplication.tid);
				long fsize = XGApplication.getp2p().P2Pgetfilesize(XGApplication.tid);
				m.put("info", FileUtil.getSize(dsize) + "/" + FileUtil.getSize(fsize));

				// A new entry is added only when the file size is known. The percent is per mille:
				// 300 downloaded of 1200 gives 250.
				if (fsize == 0) {
					m.put("percent", "0");
					return;
				} else
					m.put("percent", "" + (int) (dsize * 1000 / fsize));

                m.put("url", newUrl);
				m.put("title", Uri.parse(newUrl).getLastPathSegment());
				m.put("speed_info", "--KB");
				m.put("running", "started");
				m.put("tid", String.valueOf(XGApplication.tid));
				Log.v(TAG,
						("video tid--" + m.get(1) + "..." + m.get(2) + "..." + m
								.get(3)));

				mData.add(m);
				XGApplication.isDownTask = true;
				XGApplication.downTaskPosition = mData.size() - 1;
				XGApplication.downTaskUrl = newUrl;
				XGApplication.threadRun = false;
				XGUtil.saveList(mData, this);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two presses within 1 s exit. A press at T shows the toast, a second at T+800 ms saves
		// the state and returns newUrl, and one at T+1200 ms shows the toast again and restarts
		// the window.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 判断 差两次点击时间
			if ((System.currentTimeMillis() - exitTime) > 1000) {
				// 对用户进行提示
				Toast.makeText(getApplicationContext(), "在按一次退出", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
                //返回给Activity的数据
                updateHistory(filename, mVideoView.getCurrentPosition());
                saveRecord();
                Intent intent = new Intent();
                intent.putExtra("url", newUrl);
                setResult(RESULT_OK, intent);
                finish();
			}
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 切换到横向...
		} else {
			// 切换到竖向...
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

}
