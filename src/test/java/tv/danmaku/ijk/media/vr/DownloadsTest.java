/*
 * Robolectric tests of the downloads tab. Rows are seeded with saveRecords or XGUtil's savers
 * before the app starts, or created by playing a title. The tests then click row buttons and check
 * the list views, the saved lists, and the engine's counters and local file sizes together.
 * Downloads come from the stub FTP server at FTP. The system property p2p.rate slows them so a
 * running row can be seen, and tearDown clears it. main holds the activity the current test
 * started, and the helpers read it.
 */
package tv.danmaku.ijk.media.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrovia.Util.XGUtil;
import com.belrovia.cache.Cache;
import com.belrovia.p2p.P2PClass;
import com.belrovia.views.RemindDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.ijk.media.widget.VideoView;

/** The downloads tab and its pages 未完成, 已完成 and 播放记录. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	private static final String FTP = "ftp://127.0.0.1:2121/";
	@Rule
	public final AppHost host = new AppHost();
	private MainActivity main;

	@After
	public void tearDown() {
		// Several tests set p2p.rate; clearing it here keeps a slow rate from carrying into the
		// next test.
		System.clearProperty("p2p.rate");
	}

	/** Free space and bar refreshed, one warning under 512 MB, tab strip, add and option buttons. */
	@Test
	public void downloadsTabShowsSpaceWarnsOnceAndSwitchesPages() throws Exception {
		main = host.start();
		// the engine's free space, set by the test (the disk's own is far above 512 MB)
		final long[] free = { 3L << 30 };
		// Replacing the application's engine makes the tab read this free space, while every other
		// engine call keeps P2PClass's own behaviour.
		XGApplication.p = new P2PClass() {
			@Override
			public long P2PGetFree() {
				return free[0];
			}
		};
		View down = openDownloads().getView();
		TextView space = (TextView) down.findViewById(R.id.space_available);
		ProgressBar used = (ProgressBar) down.findViewById(R.id.progress_free);
		AppHost.waitFor("the free space", () -> space.getText().length() > 0);
		long total = Environment.getExternalStorageDirectory().getTotalSpace();
		assertEquals("3.0 GB", space.getText().toString());
		// The bar is per mille of used space: on a 10 GB disk, 1000 * (10 - 3) / 10 = 700. The
		// delta of 1 allows for rounding.
		assertEquals(1000 * (total - free[0]) / total, used.getProgress(), 1);
		assertNull(remindDialog());

		// 100L << 20 is 100 MB, below 512 MB, so the next refresh must show the warning.
		free[0] = 100L << 20;
		AppHost.waitFor("the next refresh", () -> space.getText().toString().equals("100.0 MB"));
		Dialog warning = remindDialog();
		assertEquals("警告", text(warning, R.id.reminddialog_title));
		// The warning has only its confirm button.
		assertEquals(View.GONE, warning.findViewById(R.id.dialog_btn_cancel).getVisibility());
		warning.findViewById(R.id.dialog_btn_sure).performClick();
		AppHost.idle();
		assertFalse(warning.isShowing());

		// The strip's first child holds one TextView per page, in page order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) down.findViewById(R.id.fragment_down_pagerstrip)).getChildAt(0);
		ViewPager pages = (ViewPager) down.findViewById(R.id.fragment_down_viewpager);
		assertEquals("播放记录", ((TextView) tabs.getChildAt(2)).getText().toString());
		tabs.getChildAt(2).performClick();
		AppHost.idle();
		assertEquals(2, pages.getCurrentItem());
		// The selected tab's text turns #4dc892, and the others do not.
		assertEquals(Color.parseColor("#4dc892"), ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
		assertTrue(Color.parseColor("#4dc892") != ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

		down.findViewById(R.id.layout_ib_add).performClick();
		AddDownUrlActivity add = host.next(main, AddDownUrlActivity.class);
		add.findViewById(R.id.layout_ib_back).performClick();
		assertTrue(add.isFinishing());
		down.findViewById(R.id.layout_ib_option).performClick();
		assertEquals("开发中，敬请期待...", ShadowToast.getTextOfLatestToast());

		// the warning stays single: no refresh follows it while the tab stays shown
		Thread.sleep(3500);
		AppHost.idle();
		assertEquals(1, remindDialogs());
	}

	/** 未完成 and 播放记录 reload on the app's broadcasts, also once the history page's view is made again. */
	@Test
	public void pagesReloadOnTheirBroadcasts() throws Exception {
		DownFragment down = openDownloads(host.start());
		android.support.v4.app.FragmentManager fm = main.getSupportFragmentManager();
		// Detaching and attaching destroys and remakes the history page's view, so the broadcast
		// must still reach the new view.
		fm.beginTransaction().detach(down.hrf).commitNow();
		fm.beginTransaction().attach(down.hrf).commitNow();
		Map<String, String> h = new HashMap<String, String>();
		h.put("url", FTP + "m03.wav");
		// A duration of 0 is a position at the start.
		h.put("duration", "0");
		h.put("title", "m03.wav");
		List<Map<String, String>> history = new ArrayList<Map<String, String>>();
		history.add(h);
		XGUtil.saveHistoryList(history, main);
		main.sendBroadcast(new Intent(Cache.broad_history));
		AppHost.idle();
		// One row after the broadcast shows that the page reloaded from the saved list.
		assertEquals(1, list(down.hrf).getCount());
		fm.beginTransaction().detach(down.hrf).commitNow();

		// the application's saveMovieInfo has 未完成 reload the saved rows
		saveRecords("m01.wav");
		// saveMovieInfo works on tid 1, the same tid that saveRecords writes.
		XGApplication.tid = 1;
		XGApplication.saveMovieInfo(FTP + "m01.wav");
		AppHost.idle();
		// odf's list is read directly as a field while hrf is detached.
		assertEquals(1, down.odf.mListView.getCount());
	}

	/** Nothing saved: the three pages load empty lists. */
	@Test
	public void listsLoadEmptyWhenNothingIsSaved() throws Exception {
		DownFragment down = openDownloads(host.start());
		assertEquals(0, down.odf.mListView.getCount());
		assertEquals(0, list(down.adf).getCount());
		assertEquals(0, list(down.hrf).getCount());
	}

	/** 未完成: a title played and left; its row follows the engine, pauses, starts, moves to 已完成. */
	@Test
	public void playedTitleFollowsTheEngineAndMovesToFinished() throws Exception {
		main = host.start();
		// Waits for the covers from the stub server; the first one is clicked.
		AppHost.waitFor("the covers", () -> main.findViewById(R.id.item_gridview_layout) != null);
		System.setProperty("p2p.rate", "8192"); // slow: the download runs on while the tab is read
		main.findViewById(R.id.item_gridview_layout).performClick();
		AppHost.idle();
		// peek leaves the intent queued, so host.next still finds it; play is kept so the player's
		// result can be delivered.
		Intent play = shadowOf(main).peekNextStartedActivityForResult().intent;
		VideoPlayerActivity player = host.next(main, VideoPlayerActivity.class);
		AppHost.waitFor("the file size", () -> XGApplication.getp2p().P2Pgetfilesize(XGApplication.tid) > 0);
		player.findViewById(R.id.layout_ib_back).performClick();
		// The player's result is handed to main by hand, together with the intent main started it
		// with.
		shadowOf(main).receiveResult(play, Activity.RESULT_OK, shadowOf(player).getResultIntent());
		AppHost.idle();

		DownFragment down = openDownloads();
		ListView lv = down.odf.mListView;
		// The row's tid is read from the saved list, as the engine assigned it.
		int tid = Integer.parseInt(XGUtil.loadList(main).get(0).get("tid"));
		assertEquals("m01.wav", text(lv.getChildAt(0), R.id.item_offline_name));
		// 293.0 KB is the file's total; the downloaded part before the slash is still changing.
		assertTrue(text(lv.getChildAt(0), R.id.item_offline_free).endsWith("/293.0 KB"));
		assertEquals("暂停下载", text(lv.getChildAt(0), R.id.item_offline_tvrun));
		ProgressBar bar = (ProgressBar) lv.getChildAt(0).findViewById(R.id.item_offline_progress);
		int before = bar.getProgress();
		// All three must hold at once: the bar has moved, the speed text ends in KB/s, and the
		// engine reports a speed.
		AppHost.waitFor("the progress to follow the engine", () -> bar.getProgress() > before
				&& text(lv.getChildAt(0), R.id.item_offline_speed).endsWith(" KB/s")
				&& XGApplication.getp2p().P2Pgetspeed(tid) > 0);

		click(lv, 0, R.id.item_offline_layoutrun); // pause
		assertEquals("开始下载", text(lv.getChildAt(0), R.id.item_offline_tvrun));
		assertEquals(0, XGApplication.getp2p().P2Pgetspeed(tid));
		// Pausing also writes "stopped" into the saved row.
		assertEquals("stopped", XGUtil.loadList(main).get(0).get("running"));

		System.clearProperty("p2p.rate");
		click(lv, 0, R.id.item_offline_layoutrun); // start again, at full rate
		ListView finished = list(down.adf);
		// When the download finishes, its row leaves 未完成 and one row appears in 已完成.
		AppHost.waitFor("the download to finish", () -> lv.getCount() == 0 && finished.getCount() == 1);
		assertEquals("m01.wav", text(finished.getChildAt(0), R.id.item_history_title));
		assertEquals("293.0 KB/293.0 KB", text(finished.getChildAt(0), R.id.item_history_playtime));
		assertTrue(XGUtil.loadList(main).isEmpty());
		// The finished row is kept in the cache list, marked "finished".
		assertEquals("finished", XGUtil.loadCacheList(main).get(0).get("running"));
		assertFalse(XGApplication.isDownTask);
	}

	/** 未完成's rules: one task runs; deleting a row above the running one, then the running one. */
	@Test
	public void oneTaskRunsAndDeletesKeepTheRunningRow() throws Exception {
		saveRecords("m01.wav", "m02.wav");
		System.setProperty("p2p.rate", "16384");
		ListView lv = openDownloads(host.start()).odf.mListView;
		click(lv, 0, R.id.item_offline_layoutrun);
		click(lv, 1, R.id.item_offline_layoutrun); // starting m02 pauses m01
		assertEquals("开始下载", text(lv.getChildAt(0), R.id.item_offline_tvrun));
		assertEquals("暂停下载", text(lv.getChildAt(1), R.id.item_offline_tvrun));
		// The running row's index is kept in downTaskPosition.
		assertEquals(1, XGApplication.downTaskPosition);
		long m01 = local("m01.wav"), m02 = local("m02.wav");
		// m02 must grow by more than 16384 bytes while m01's local size stays put.
		AppHost.waitFor("m02 to download", () -> local("m02.wav") > m02 + 16384);
		assertEquals(m01, local("m01.wav"));

		click(lv, 0, R.id.item_offline_layoutdelete); // a row above the running one
		confirmDelete();
		assertEquals(1, lv.getCount());
		// Deleting the row above shifts the running row from index 1 to 0. The URL still names
		// m02, and m01's local file is gone.
		assertEquals(0, XGApplication.downTaskPosition);
		assertEquals(FTP + "m02.wav", XGApplication.downTaskUrl);
		assertEquals(0, local("m01.wav"));

		click(lv, 0, R.id.item_offline_layoutdelete); // the running one
		confirmDelete();
		assertEquals(0, lv.getCount());
		assertTrue(XGUtil.loadList(main).isEmpty());
		// Deleting the running row clears every running-task field: no task, no thread, no URL,
		// and position -1.
		assertFalse(XGApplication.isDownTask || XGApplication.threadRun);
		assertNull(XGApplication.downTaskUrl);
		assertEquals(-1, XGApplication.downTaskPosition);
		assertEquals(0, local("m02.wav"));
	}

	/** 未完成: Wi-Fi lost stops every task (XGUtil.stopAll); the cover plays the title. */
	@Test
	public void lostWifiStopsEveryTaskAndTheCoverPlays() throws Exception {
		saveRecords("m01.wav", "m02.wav");
		System.setProperty("p2p.rate", "8192");
		ListView lv = openDownloads(host.start()).odf.mListView;
		click(lv, 0, R.id.item_offline_layoutrun);
		int tid = Integer.parseInt(XGUtil.loadList(main).get(0).get("tid"));
		AppHost.waitFor("the download", () -> XGApplication.getp2p().P2Pgetspeed(tid) > 0);

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi entry changes, and waitFor gives the app time to react.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
		// Both the flag and the first row's button text must show the stop.
		AppHost.waitFor("every task to stop", () -> !XGApplication.isDownTask
				&& "开始下载".equals(text(lv.getChildAt(0), R.id.item_offline_tvrun)));
		assertEquals(0, XGApplication.getp2p().P2Pgetspeed(tid));
		for (Map<String, String> m : XGUtil.loadList(main)) {
			assertEquals("stopped", m.get("running"));
		}

		// A stopped row's cover still plays, on the engine's local address for that file.
		click(lv, 1, R.id.item_offline_layoutcover);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8083/m02.wav", play.getStringExtra("uri"));
	}

	/** 已完成: a finished download's row plays and deletes (row, saved list, engine file). */
	@Test
	public void finishedRowPlaysAndDeletesItsFile() throws Exception {
		P2PClass p2p = XGApplication.getp2p();
		// The file is downloaded through the engine before the app starts, so the splash finds it
		// finished.
		p2p.P2Pdoxdownload((FTP + "m04.wav").getBytes("GBK"));
		// Polls P2Pdoxadd for the same URL until it returns -1, which the test takes to mean the
		// download is done.
		AppHost.waitFor("m04 to download", () -> p2p.P2Pdoxadd((FTP + "m04.wav").getBytes("GBK")) == -1);
		saveRecords("m04.wav"); // restored by the splash into 已完成
		DownFragment down = openDownloads(host.start());
		ListView lv = list(down.adf);
		assertEquals("m04.wav", text(lv.getChildAt(0), R.id.item_history_title));
		// Both sides of the slash show the full size, 253.9 KB.
		assertEquals("253.9 KB/253.9 KB", text(lv.getChildAt(0), R.id.item_history_playtime));

		click(lv, 0, R.id.item_history_play);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8083/m04.wav", play.getStringExtra("uri"));

		click(lv, 0, R.id.item_history_delete);
		confirmDelete();
		assertEquals(0, lv.getCount());
		assertTrue(XGUtil.loadCacheList(main).isEmpty());
		// Deleting removes the row, the saved cache list entry and the engine's local file.
		assertEquals(0, local("m04.wav"));
	}

	/** 播放记录: a history row shows its 播放位置, plays from there and deletes. */
	@Test
	public void historyRowResumesAndDeletes() throws Exception {
		Map<String, String> h = new HashMap<String, String>(); // as the player's updateHistory writes it
		h.put("url", FTP + "m03.wav");
		// 65000 ms is 65 s, shown as 第1分5秒.
		h.put("duration", "65000");
		h.put("title", "m03.wav");
		List<Map<String, String>> history = new ArrayList<Map<String, String>>();
		history.add(h);
		XGUtil.saveHistoryList(history, RuntimeEnvironment.getApplication());
		ListView lv = list(openDownloads(host.start()).hrf);
		assertEquals("m03.wav", text(lv.getChildAt(0), R.id.item_history_title));
		assertEquals("播放位置:第1分5秒处", text(lv.getChildAt(0), R.id.item_history_playtime));

		click(lv, 0, R.id.item_history_play);
		VideoPlayerActivity player = host.next(main, VideoPlayerActivity.class);
		// 500 ms covers AppHost's 100 ms prepare, after which the player seeks to the saved
		// position.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(((VideoView) player.findViewById(R.id.video_view)).getCurrentPosition() >= 65000);

		click(lv, 0, R.id.item_history_delete);
		confirmDelete();
		assertEquals(0, lv.getCount());
		assertTrue(XGUtil.loadHistoryList(main).isEmpty());
	}

	private DownFragment openDownloads(MainActivity started) {
		// main keeps the started activity for the helpers and assertions.
		main = started;
		return openDownloads();
	}

	private DownFragment openDownloads() {
		// frag_down is read only after the looper has run the tab switch.
		main.findViewById(R.id.activity_mainhome_ll_down).performClick();
		AppHost.idle();
		return main.frag_down;
	}

	/** Rows of the download list as the player's saveRecord writes them. */
	private static void saveRecords(String... files) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String file : files) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("url", FTP + file);
			m.put("title", file);
			// Zero progress, status "started" and tid 1 for every row.
			m.put("info", "0.0 KB/0.0 KB");
			m.put("percent", "0");
			m.put("speed_info", "--KB");
			m.put("running", "started");
			m.put("tid", "1");
			list.add(m);
		}
		XGUtil.saveList(list, RuntimeEnvironment.getApplication());
	}

	private static ListView list(Fragment page) {
		return (ListView) page.getView().findViewById(R.id.fragment_history_lv);
	}

	private static void click(ListView lv, int row, int id) {
		// getChildAt counts only laid-out rows, so row here indexes visible rows.
		lv.getChildAt(row).findViewById(id).performClick();
		AppHost.idle();
	}

	private static String text(Object screen, int id) {
		// Works on a dialog or a view, since both have findViewById.
		View v = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static long local(String file) throws Exception {
		// The engine looks files up by the URL's GBK bytes; the delete tests read 0 as no local
		// file.
		return XGApplication.getp2p().P2Pgetlocalfilesize((FTP + file).getBytes("GBK"));
	}

	private static Dialog remindDialog() {
		// Returns the last shown RemindDialog, or null if none was shown.
		Dialog last = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof RemindDialog) {
				last = d;
			}
		}
		return last;
	}

	private static int remindDialogs() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			n += d instanceof RemindDialog ? 1 : 0;
		}
		return n;
	}

	private static void confirmDelete() {
		Dialog d = remindDialog();
		// Checks the message, confirms, and expects the dialog to close.
		assertEquals("确定删除该记录吗?", text(d, R.id.reminddialog_message_tv));
		d.findViewById(R.id.dialog_btn_sure).performClick();
		AppHost.idle();
		assertFalse(d.isShowing());
	}
}
