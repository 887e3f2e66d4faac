/*
 * Robolectric tests that drive MainActivity's home tab through the AppHost rule: each test starts
 * the app with startHome or host.start, reads views by id, clicks them, and checks the intents
 * those clicks start through the activity's shadow. player() pops the next started activity, so
 * each click that opens the player must be followed by exactly one player() call, in order.
 * Request failures are forced by pointing the http.proxyPort system property at port 1 and
 * restoring it in a finally block. The P2P engine's pace is set through the p2p.rate property,
 * which is cleared the same way.
 */
package tv.danmaku.ijk.media.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrovia.Util.XGUtil;
import com.belrovia.p2p.P2PClass;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home tab, playing from it, and a series' episodes in the drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	/**
	 * A fresh host for every test. Its start() returns the launched MainActivity that the helpers
	 * below work on.
	 */
	@Rule
	public final AppHost host = new AppHost();
	/**
	 * Set by startHome or host.start. fragment() and player() read it, so one of those must run
	 * first.
	 */
	private MainActivity main;

	/** Starts the app and waits for home.asp to fill the first tab. */
	private void startHome() throws Exception {
		// The scroll view stays GONE until the home reply has been applied (failedAndBadReplies
		// checks that it stays GONE on failure), so its visibility marks the page as filled.
		main = host.start();
		View scroll = main.findViewById(R.id.layout_search_scroll);
		AppHost.waitFor("home page", () -> scroll.getVisibility() == View.VISIBLE);
	}

	/**
	 * Searches the fragments currently attached and returns the first SearchFragment. If none is
	 * attached it fails the test with an AssertionError instead of returning null.
	 */
	private SearchFragment fragment() {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SearchFragment) {
				return (SearchFragment) f;
			}
		}
		throw new AssertionError("no SearchFragment");
	}

	/**
	 * Reads the text of the TextView with the given id inside the row-th direct child, so the
	 * container must already have inflated that row. A ListView only holds its on-screen rows.
	 */
	private static String name(ViewGroup list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** The player intent the last click started. */
	private Intent player() {
		// getNextStartedActivity removes the intent it returns, so two clicks give two intents in
		// order. If nothing was started, the result is null and getComponent fails the test.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Runs frames of the view's animation (a display's draw calls computeScroll) until done or a second passed. */
	private static void animate(View view, Callable<Boolean> done) throws Exception {
		// At most 60 frames of 16 ms each, about 960 ms. computeScroll is called by hand because
		// no display draws the view here.
		for (int i = 0; i < 60 && !done.call(); i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			view.computeScroll();
		}
	}

	/**
	 * Runs in landscape. It checks the counts and texts of the three home sections, the cover
	 * image, the back-to-top button and the option button.
	 */
	@Test
	@Config(qualifiers = "land")
	public void homeTab() throws Exception {
		startHome();
		ViewGroup grid = main.findViewById(R.id.layout_search_gl);
		ViewGroup movies = main.findViewById(R.id.layout_search_movielayout);
		ViewGroup tv = main.findViewById(R.id.layout_search_tvlayout);
		assertEquals(8, grid.getChildCount());
		assertEquals("星海远航", name(grid, 0, R.id.item_gridview_name));
		assertEquals("海港往事", name(grid, 7, R.id.item_gridview_name));
		assertEquals(6, movies.getChildCount());
		assertEquals("2", name(movies, 1, R.id.item_title_order));
		assertEquals("星海远航2：归途", name(movies, 1, R.id.item_title_name));
		assertEquals(2, tv.getChildCount());
		assertEquals("山城故事", name(tv, 0, R.id.item_title_name));
		// the cover arrives from the server through ImageLoader and its memory cache
		ImageView cover = grid.getChildAt(0).findViewById(R.id.item_gridview_cover);
		String coverUrl = "http://static.player.example/cover/m01.png";
		// The cover counts as loaded once its bitmap is in the memory cache. idle() then lets the
		// posted image set run, after which the ImageView must hold that same Bitmap instance.
		AppHost.waitFor("cover", () -> XGApplication.getMemoryCache().get(coverUrl) != null);
		AppHost.idle();
		assertSame(XGApplication.getMemoryCache().get(coverUrl), ((BitmapDrawable) cover.getDrawable()).getBitmap());

		// back to top: shown once the page scrolls past the sticky menu, scrolls back up
		ScrollView scroll = main.findViewById(R.id.layout_search_scroll);
		View top = main.findViewById(R.id.layout_search_gotop);
		View sticky = main.findViewById(R.id.layout_search_viewsticky);
		assertEquals(View.GONE, top.getVisibility());
		// Scrolls 10 px past the sticky view's top, which is the point where the back-to-top
		// button must appear.
		scroll.scrollTo(0, sticky.getTop() + 10);
		AppHost.idle();
		assertEquals(View.VISIBLE, top.getVisibility());
		// The menu's translationY follows scrollY exactly, which keeps the menu pinned at the top
		// while the page scrolls under it.
		assertEquals(scroll.getScrollY(), main.findViewById(R.id.layout_search_menu).getTranslationY(), 0);
		top.performClick();
		// The click starts an animated scroll, so frames must be run until scrollY reaches 0.
		// After that the button hides again.
		animate(scroll, () -> scroll.getScrollY() == 0);
		assertEquals(0, scroll.getScrollY());
		assertEquals(View.GONE, top.getVisibility());

		// The option button opens SearchActivity, checked straight on the shadow because player()
		// only accepts VideoPlayerActivity.
		main.findViewById(R.id.layout_ib_option).performClick();
		assertEquals(SearchActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void playFromHome() throws Exception {
		// Slows the engine so the first title is still incomplete when the second one starts. The
		// last assertion (size < file size) depends on this.
		System.setProperty("p2p.rate", "16384");
		try {
			startHome();
			// One engine instance serves both titles, each queried by its own task id.
			P2PClass p2p = XGApplication.getp2p();
			ViewGroup grid = main.findViewById(R.id.layout_search_gl);
			grid.getChildAt(0).performClick();
			Intent intent = player();
			// The grid item's link is turned into a local http uri on port 8083 for playback and
			// an ftp newurl on port 2121 for the download.
			assertEquals("http://127.0.0.1:8083/m01.wav", intent.getStringExtra("uri"));
			assertEquals("星海远航", intent.getStringExtra("title"));
			assertEquals("ftp://127.0.0.1:2121/m01.wav", intent.getStringExtra("newurl"));
			// Read before the second click, because XGApplication.tid is replaced when the next
			// title starts.
			int first = XGApplication.tid;
			AppHost.waitFor("download", () -> p2p.P2Pgetdownsize(first) > 0 && p2p.P2Pgetfilesize(first) > 0);
			// back from the player: the title goes on downloading as the running task
			VideoPlayerActivity player = host.build(VideoPlayerActivity.class, intent);
			player.findViewById(R.id.layout_ib_back).performClick();
			AppHost.idle();
			assertTrue(XGApplication.isDownTask);

			ViewGroup movies = main.findViewById(R.id.layout_search_movielayout);
			movies.getChildAt(1).performClick();
			// the running download paused before the second title started
			long size = p2p.P2Pgetdownsize(first);
			intent = player();
			assertEquals("http://127.0.0.1:8083/m02.wav", intent.getStringExtra("uri"));
			assertEquals("星海远航2：归途", intent.getStringExtra("title"));
			assertFalse(XGApplication.isDownTask);
			// The first saved row is the first title's record, now marked stopped.
			Map<String, String> row = XGUtil.loadList(main).get(0);
			assertEquals("ftp://127.0.0.1:2121/m01.wav", row.get("url"));
			assertEquals("stopped", row.get("running"));
			int second = XGApplication.tid;
			AppHost.waitFor("second download", () -> p2p.P2Pgetdownsize(second) >= 32768);
			assertEquals(size, p2p.P2Pgetdownsize(first));
			assertTrue(size < p2p.P2Pgetfilesize(first));
		} finally {
			// Cleared even when an assertion fails, so later tests run at the engine's default
			// pace.
			System.clearProperty("p2p.rate");
		}
	}

	@Test
	public void tvEpisodes() throws Exception {
		startHome();
		DrawerLayout drawer = main.findViewById(R.id.search_fragment_drawerlayout);
		ListView episodes = main.findViewById(R.id.fragment_left_lv);
		ViewGroup tv = main.findViewById(R.id.layout_search_tvlayout);
		// the series' list fails first: the home page stays and the drawer stops loading
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the proxied request fail. The old value goes back in finally even if the
		// wait times out.
		System.setProperty("http.proxyPort", "1");
		try {
			ShadowToast.reset();
			tv.getChildAt(0).performClick();
			AppHost.waitFor("the failure", () -> ShadowToast.shownToastCount() > 0);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_search_scroll).getVisibility());
		// After the failure the drawer's loading indicator is INVISIBLE again, not left spinning.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.fragment_left_load).getVisibility());
		tv.getChildAt(0).performClick();
		// Clicking again succeeds and opens the drawer. Its slide is animated, so frames are run
		// until it reports open.
		animate(drawer, () -> drawer.isDrawerOpen(Gravity.LEFT));
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		AppHost.waitFor("episodes", () -> episodes.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.fragment_left_load).getVisibility());
		assertEquals(4, episodes.getAdapter().getCount());
		assertEquals("山城故事 第2集", name(episodes, 1, R.id.item_leftfragment_name));
		// Position 1 with id 1 is the second episode. The resulting intent carries that episode's
		// uri and its full title.
		episodes.performItemClick(episodes.getChildAt(1), 1, 1);
		Intent intent = player();
		assertEquals("http://127.0.0.1:8083/t01e2.wav", intent.getStringExtra("uri"));
		assertEquals("山城故事 第2集", intent.getStringExtra("title"));
	}

	/** A reply's text in the toast it leaves. */
	private static void assertToast(String text, Runnable reply) {
		ShadowToast.reset();
		reply.run();
		AppHost.idle();
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedAndBadReplies() throws Exception {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			main = host.start();
			// home.asp and the version check both fail
			AppHost.waitFor("failed requests", () -> ShadowToast.shownToastCount() >= 2);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("网络服务异常", ShadowToast.getTextOfLatestToast());
		View scroll = main.findViewById(R.id.layout_search_scroll);
		assertEquals(View.GONE, scroll.getVisibility());
		SearchFragment home = fragment();
		String failed = "加载失败，请退出重新加载";
		// A non-JSON body, code 1, and code 0 with nothing else all give the same failure toast.
		// XGConstant.first selects the home-page handling, and the page stays hidden.
		assertToast(failed, () -> home.onSuccessResult("<html>busy</html>", XGConstant.first));
		assertToast(failed, () -> home.onSuccessResult("{\"code\":1}", XGConstant.first));
		assertToast(failed, () -> home.onSuccessResult("{\"code\":0}", XGConstant.first));
		assertEquals(View.GONE, scroll.getVisibility());
		// aside.asp: a series the server does not know
		assertToast("网络异常，请退出重新进入", () -> home.onSuccessResult("{\"code\":1}", XGConstant.second));
	}

	@Test
	public void playSplitsUrlAdRefer() throws Exception {
		main = host.start();
		fragment().playXG("xg://127.0.0.1:2121/m03.wav|http://ad.example/a.html|http://ref.example/", 100, "山城往事");
		Intent intent = player();
		assertEquals("http://127.0.0.1:8083/m03.wav", intent.getStringExtra("uri"));
		assertEquals("ftp://127.0.0.1:2121/m03.wav", intent.getStringExtra("newurl"));
		assertEquals("http://ad.example/a.html", intent.getStringExtra("ad"));
		assertEquals("http://ref.example/", intent.getStringExtra("refer"));
		// fewer than three parts keep the defaults; the value may come URL-encoded
		fragment().playXG("xg%3A%2F%2F127.0.0.1%3A2121%2Fm04.wav%7Chttp%3A%2F%2Fad.example%2F", 100, "夏日海边");
		intent = player();
		assertEquals("http://127.0.0.1:8083/m04.wav", intent.getStringExtra("uri"));
		assertEquals(XGConstant.AdUrl, intent.getStringExtra("ad"));
		assertEquals("xghome://home", intent.getStringExtra("refer"));
		// the search results' own copy of the split
		Intent search = new Intent(main, SearchResultActivity.class).putExtra("url", "山城");
		SearchResultActivity results = host.build(SearchResultActivity.class, search);
		results.playXG("xg://127.0.0.1:2121/m05.wav|http://ad.example/b.html|http://ref.example/b", 100, "午夜追踪");
		// Read from the results activity's own shadow, because that activity started the player,
		// not main.
		intent = shadowOf(results).getNextStartedActivity();
		assertEquals("http://127.0.0.1:8083/m05.wav", intent.getStringExtra("uri"));
		assertEquals("http://ad.example/b.html", intent.getStringExtra("ad"));
		assertEquals("http://ref.example/b", intent.getStringExtra("refer"));
	}
}
