/*
 * Robolectric tests of VideoPlayerActivity, each opened from a home cover. setUp starts the app
 * and waits for the covers, then play() clicks a cover by its title and takes the player through
 * host.next. Touch input goes through swipe(), which sends a down, four evenly spaced moves and an
 * up, then idles. Results are read back from the saved download list and history list by url, and
 * from XGApplication's shared fields: tid, isDownTask and downTaskUrl. The p2p.rate property slows
 * the engine for some tests and is cleared after each one.
 */
package tv.danmaku.ijk.media.vr;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrovia.Util.XGUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import tv.danmaku.ijk.media.widget.VideoView;

/** The player and the rules it rests on: history, download record, drawer, player errors. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	@Rule
	public final AppHost host = new AppHost();
	private MainActivity main;

	/**
	 * play() needs the grid filled, so setUp waits for the first cover before any test runs.
	 */
	@Before
	public void setUp() throws Exception {
		main = host.start();
		GridLayout covers = main.findViewById(R.id.layout_search_gl);
		AppHost.waitFor("home page", () -> covers.getChildCount() > 0);
	}

	/**
	 * Clears p2p.rate even when a test fails, so later tests run at the default pace.
	 */
	@After
	public void tearDown() {
		System.clearProperty("p2p.rate");
	}

	@Test
	public void playsWithItsControlsAndSavesItsPlace() throws Exception {
		VideoPlayerActivity player = play("山城故事");
		VideoView video = player.findViewById(R.id.video_view);
		assertEquals("http://127.0.0.1:8083/t01e1.wav", player.getIntent().getStringExtra("uri"));
		ShadowLooper.idleMainLooper(200, MILLISECONDS);
		assertTrue(video.isPlaying());
		assertEquals("t01e1.wav", text(player, R.id.mediacontroller_file_name));

		// a tap hides the bars, a second shows them; left alone they hide again
		View screen = player.getWindow().getDecorView();
		View top = player.findViewById(R.id.activity_player_toplayout);
		View bottom = player.findViewById(R.id.activity_player_bottomlayout);
		// y0 == y1, so this is a tap. The first hides the bars and the second shows them, then
		// they hide again after a delay.
		slide(screen, 160, 200, 200);
		assertEquals(View.GONE, top.getVisibility());
		slide(screen, 160, 200, 200);
		assertEquals(View.VISIBLE, bottom.getVisibility());
		AppHost.waitFor("bars to hide", () -> top.getVisibility() == View.GONE
				&& bottom.getVisibility() == View.GONE);

		loaded(player);
		View playPause = player.findViewById(R.id.mediacontroller_play_pause);
		playPause.performClick();
		assertFalse(video.isPlaying());
		playPause.performClick();
		assertTrue(video.isPlaying());

		SeekBar bar = player.findViewById(R.id.mediacontroller_seekbar);
		// 500 lands at 60000 ms, half of the 00:02:00 total, so the bar spans 1000 steps. The seek
		// takes effect on onStopTrackingTouch.
		bar.setProgress(500);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		AppHost.idle();
		assertEquals(60000, video.getCurrentPosition());
		ShadowLooper.idleMainLooper(1000, MILLISECONDS);
		assertTrue(text(player, R.id.mediacontroller_time_current).startsWith("00:01:0"));
		assertEquals("00:02:00", text(player, R.id.mediacontroller_time_total));

		// 120 px up: the bar rises by (120 + 20) / 5 = 28; right half volume, left half brightness
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		SeekBar volume = player.findViewById(R.id.volume_seekbar);
		// x 240 is on the right half, and 300 to 180 is 120 px up, so volume rises by 28. The
		// stream is set to max * 28 / 100 using integer division.
		slide(screen, 240, 300, 180);
		assertEquals(28, volume.getProgress());
		assertEquals(max * 28 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("28%", text(player, R.id.progressbar_tv));
		// The same slide on the left half moves the brightness bar to 78. The window brightness is
		// that value over 100, here 0.78.
		slide(screen, 80, 300, 180);
		assertEquals(78, ((SeekBar) player.findViewById(R.id.brightness_seekbar)).getProgress());
		assertEquals(0.78f, player.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals("78%", text(player, R.id.progressbar_tv));
		// After the slide ends, the percent overlay is INVISIBLE again.
		assertEquals(View.INVISIBLE, player.findViewById(R.id.progressbar_ll).getVisibility());
		player.findViewById(R.id.sound_img).performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("静音", text(player, R.id.progressbar_tv));
		// Starts 2 px from the left edge and moves 250 px right. The activity must not finish.
		swipe(screen, 2, 250, 300, 250); // from the left edge: the player does not swipe away
		assertFalse(player.isFinishing());

		ListView episodes = episodes(player);
		assertEquals(4, episodes.getAdapter().getCount());
		assertEquals("山城故事 第2集", ((TextView) episodes.getChildAt(1)
				.findViewById(R.id.item_leftfragment_name)).getText().toString());
		shadowOf(episodes).performItemClick(1);
		// Picking episode 2 in the drawer replaces the player with a new one for t01e2.
		VideoPlayerActivity second = host.next(player, VideoPlayerActivity.class);
		assertEquals("http://127.0.0.1:8083/t01e2.wav", second.getIntent().getStringExtra("uri"));
		ShadowLooper.idleMainLooper(1000, MILLISECONDS);
		loaded(second);
		// prepared after 100 ms; the activity's later start() does not set it back
		int at = ((VideoView) second.findViewById(R.id.video_view)).getCurrentPosition();
		assertTrue(at >= 900);

		// The first back only shows a toast. The second finishes with RESULT_OK and the ftp url,
		// and saves the position as the history duration.
		second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("在按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());
		second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(second.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
		String url = "ftp://127.0.0.1:2121/t01e2.wav";
		assertEquals(url, shadowOf(second).getResultIntent().getStringExtra("url"));
		assertEquals(String.valueOf(at), row(XGUtil.loadHistoryList(main), url).get("duration"));
		// Downloaded and total sizes match, since loaded() waited for 100 %.
		assertEquals("205.1 KB/205.1 KB", row(XGUtil.loadList(main), url).get("info"));
	}

	@Test
	public void historyIsKeptPerUrlAndATitleResumes() throws Exception {
		VideoPlayerActivity first = play("夏日海边");
		ShadowLooper.idleMainLooper(3000, MILLISECONDS);
		int stopped = ((VideoView) first.findViewById(R.id.video_view)).getCurrentPosition();
		leave(first);
		leave(play("午夜追踪"));

		VideoPlayerActivity again = play("夏日海边");
		VideoView video = again.findViewById(R.id.video_view);
		ShadowLooper.idleMainLooper(200, MILLISECONDS);
		assertTrue(video.isPlaying());
		// The resumed position comes from the history row written when the first player was left.
		assertTrue(video.getCurrentPosition() >= stopped);
		video.seekTo(90000);
		AppHost.idle();
		leave(again);

		List<Map<String, String>> history = XGUtil.loadHistoryList(main);
		// Three plays of two urls give two rows. The m04 row takes the 90000 from the last seek.
		assertEquals(2, history.size());
		assertEquals("90000", row(history, "ftp://127.0.0.1:2121/m04.wav").get("duration"));
		assertEquals("m05.wav", row(history, "ftp://127.0.0.1:2121/m05.wav").get("title"));
	}

	@Test
	public void leavingWritesOrUpdatesTheDownloadRecord() throws Exception {
		System.setProperty("p2p.rate", "20000"); // 13 s for the title: still downloading when left
		String url = "ftp://127.0.0.1:2121/m04.wav";
		VideoPlayerActivity first = play("夏日海边");
		// A "%" in the buffering text shows the engine already knows the file size, which the
		// record's total needs.
		AppHost.waitFor("the engine to know the size", () -> text(first, R.id.buffering_msg).contains("%"));
		leave(first);
		List<Map<String, String>> rows = XGUtil.loadList(main);
		assertEquals(1, rows.size());
		Map<String, String> row = row(rows, url);
		assertTrue(row.get("info").endsWith("/253.9 KB"));
		// Strictly between 0 and 1000, and the info ends with the full size, so the row was
		// written mid-download.
		int percent = Integer.parseInt(row.get("percent"));
		assertTrue(percent > 0 && percent < 1000);
		assertEquals("m04.wav", row.get("title"));
		assertEquals("started", row.get("running"));
		// The row keeps the task id that was running when the player was left, and the shared
		// fields mark this url as the running download.
		assertEquals(String.valueOf(XGApplication.tid), row.get("tid"));
		assertTrue(XGApplication.isDownTask);
		assertEquals(url, XGApplication.downTaskUrl);

		// played again: the task is paused for it, and leaving marks the same row started again
		VideoPlayerActivity again = play("夏日海边");
		// Checked while the second player is still open: the pause happens as soon as playback
		// starts.
		assertEquals("stopped", XGUtil.loadList(main).get(0).get("running"));
		leave(again);
		rows = XGUtil.loadList(main);
		assertEquals(1, rows.size());
		assertEquals("started", rows.get(0).get("running"));

		// a link whose file the engine finds no size for leaves no new row
		MainActivity linked = host.build(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("xg://127.0.0.1:2121/none.wav")));
		leave(host.next(linked, VideoPlayerActivity.class));
		assertEquals(1, XGUtil.loadList(main).size());
	}

	@Test
	public void aDrawerTitleReplacesThePlayingOne() throws Exception {
		VideoPlayerActivity first = play("山城故事");
		int tid = XGApplication.tid;
		loaded(first);
		ListView episodes = episodes(first);
		shadowOf(episodes).performItemClick(0);
		assertEquals("当前影片正在播放", ShadowToast.getTextOfLatestToast());
		assertFalse(first.isFinishing());
		// Null means no activity was started for the already-playing episode.
		assertNull(shadowOf(first).getNextStartedActivity());
		String url = "ftp://127.0.0.1:2121/t01e1.wav"; // the title's own download goes on
		assertTrue(XGApplication.isDownTask);
		assertEquals("started", row(XGUtil.loadList(main), url).get("running"));

		shadowOf(episodes).performItemClick(2);
		assertTrue(first.isFinishing());
		VideoPlayerActivity third = host.next(first, VideoPlayerActivity.class);
		assertEquals("http://127.0.0.1:8083/t01e3.wav", third.getIntent().getStringExtra("uri"));
		assertNotEquals(tid, XGApplication.tid);
		// the title left keeps its record under its own task, paused, and its history
		Map<String, String> row = row(XGUtil.loadList(main), url);
		assertEquals(String.valueOf(tid), row.get("tid"));
		assertEquals("stopped", row.get("running"));
		assertEquals("t01e1.wav", row(XGUtil.loadHistoryList(main), url).get("title"));
	}

	@Test
	public void aBareLinkReopensThePlayerWithItsTitle() throws Exception {
		VideoPlayerActivity bare = host.build(VideoPlayerActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("xg://127.0.0.1:2121/m04.wav")));
		assertTrue(bare.isFinishing());
		VideoPlayerActivity player = host.next(bare, VideoPlayerActivity.class);
		assertEquals("http://127.0.0.1:8083/m04.wav", player.getIntent().getStringExtra("uri"));
		assertEquals("ftp://127.0.0.1:2121/m04.wav", player.getIntent().getStringExtra("newurl"));
	}

	@Test
	public void theScreenStaysOnOnlyWhileThePlayerIsInFront() throws Exception {
		VideoPlayerActivity player = play("夏日海边");
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		host.controller(player).pause();
		assertFalse(lock.isHeld());
		host.controller(player).resume();
		assertTrue(lock.isHeld());
	}

	@Test
	public void aTitleThePlayerCannotOpenShowsTheErrorDialog() throws Exception {
		// Registers an IOException for this uri with the media player shadow, so opening the title
		// fails.
		ShadowMediaPlayer.addException(DataSource.toDataSource(main,
				Uri.parse("http://127.0.0.1:8083/m05.wav")), new IOException("no decoder"));
		VideoPlayerActivity player = play("午夜追踪");
		String shown = "";
		// Collects the title and message of every AlertDialog still showing. The joined text is
		// the assertion message, so a failure shows what did appear.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
				shown += alert.getTitle() + ": " + alert.getMessage() + "; ";
			}
		}
		assertTrue(shown, shown.contains("无法播放: 无法播放该视频\nm05.wav; "));
		// After the error the buffering indicator is hidden, not left spinning.
		assertEquals(View.GONE, player.findViewById(R.id.buffering_indicator).getVisibility());
	}

	/** Clicks the title's cover on the home tab; the player opens. */
	private VideoPlayerActivity play(String title) {
		// Matches covers by their displayed name. host.next takes the activity the click started,
		// and a title with no cover fails the test.
		GridLayout covers = main.findViewById(R.id.layout_search_gl);
		for (int i = 0; i < covers.getChildCount(); i++) {
			View cover = covers.getChildAt(i);
			if (title.equals(text(cover, R.id.item_gridview_name))) {
				cover.performClick();
				return host.next(main, VideoPlayerActivity.class);
			}
		}
		throw new AssertionError("no cover " + title);
	}

	private static void leave(VideoPlayerActivity player) {
		// Back button, not the back key: one click finishes the player, unlike the key, which
		// needs two presses.
		player.findViewById(R.id.layout_ib_back).performClick();
		assertTrue(player.isFinishing());
	}

	/** Waits until the buffering text shows the engine's percent of a finished download. */
	private static void loaded(Activity player) throws Exception {
		AppHost.waitFor("the engine's percent", () -> XGApplication.getp2p().P2Pgetpercent() == 100
				&& text(player, R.id.buffering_msg).matches("100 % [0-9.]+ KB/s"));
	}

	private static ListView episodes(Activity player) throws Exception {
		// Opens the episode drawer. The list turns visible once loaded, then 1000 ms lets the
		// drawer's slide finish.
		player.findViewById(R.id.activity_player_xuanji).performClick();
		ListView episodes = player.findViewById(R.id.activity_player_lv);
		AppHost.waitFor("the episodes", () -> episodes.getVisibility() == View.VISIBLE);
		ShadowLooper.idleMainLooper(1000, MILLISECONDS); // the drawer opens
		return episodes;
	}

	/** A finger down at (x, y0), moved up or down to y1 and lifted; y0 == y1 is a tap. */
	private static void slide(View screen, int x, int y0, int y1) {
		swipe(screen, x, y0, x, y1);
	}

	/**
	 * Down at (x0, y0), four moves at quarter steps 10 ms apart, and an up at t + 50. idle() then
	 * runs whatever the gesture posted.
	 */
	private static void swipe(View screen, int x0, int y0, int x1, int y1) {
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
		AppHost.idle();
	}

	/**
	 * Returns the first row whose url matches. If none does, it fails and lists all rows.
	 */
	private static Map<String, String> row(List<Map<String, String>> rows, String url) {
		for (Map<String, String> row : rows) {
			if (url.equals(row.get("url"))) {
				return row;
			}
		}
		throw new AssertionError("no row for " + url + " in " + rows);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
