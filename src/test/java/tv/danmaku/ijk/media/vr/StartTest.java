package tv.danmaku.ijk.media.vr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belrovia.Util.XGUtil;
import com.belrovia.p2p.P2PClass;
import com.belrovia.views.MyViewPager;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Fetched in full before launch, while HALF is never fetched by the test.
	 */
	private static final String DONE = "ftp://127.0.0.1:2121/m06.wav";
	private static final String HALF = "ftp://127.0.0.1:2121/m04.wav";
	@Rule
	public final AppHost host = new AppHost();

	/**
	 * A saved download row with placeholder progress, for the splash screen to rewrite.
	 */
	private static Map<String, String> row(String url) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("url", url);
		m.put("title", Uri.parse(url).getLastPathSegment());
		m.put("tid", "0");
		m.put("info", "-- KB/-- KB");
		m.put("speed_info", "--KB/s");
		m.put("percent", "0");
		m.put("running", "started");
		return m;
	}

	@Test
	public void splashRestoresTheDownloadListAndOpensMain() throws Exception {
		final P2PClass engine = new P2PClass();
		engine.P2Pdoxdownload(DONE.getBytes("GBK"));
		// P2Pdoxadd gives -1 only when the file on disk has reached its known total, so this waits
		// for a complete download.
		AppHost.waitFor("a finished download", () -> engine.P2Pdoxadd(DONE.getBytes("GBK")) == -1);
		// Stops the engine's tasks so nothing more is fetched before the app starts.
		engine.P2Pdoxterminate();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		list.add(row(DONE));
		list.add(row(HALF));
		XGUtil.saveList(list, RuntimeEnvironment.getApplication());

		MainActivity main = host.start();

		assertNotNull(main);
		List<Map<String, String>> left = XGUtil.loadList(main);
		// The finished url moves to the cache list, marked finished with percent 1000 and real
		// sizes. The other stays, now stopped and holding a real tid.
		assertEquals(1, left.size());
		assertEquals(HALF, left.get(0).get("url"));
		assertEquals("stopped", left.get(0).get("running"));
		assertFalse("-1".equals(left.get(0).get("tid")));
		List<Map<String, String>> finished = XGUtil.loadCacheList(main);
		assertEquals(1, finished.size());
		assertEquals(DONE, finished.get(0).get("url"));
		assertEquals("finished", finished.get(0).get("running"));
		assertEquals("1000", finished.get(0).get("percent"));
		assertEquals("234.4 KB/234.4 KB", finished.get(0).get("info"));
	}

	/** The splash hands over once, and not while it is away from the front. */
	@Test
	public void splashHandsOverOnceAndOnlyInFront() {
		Context app = RuntimeEnvironment.getApplication();
		SplashActivity splash = host.build(SplashActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Paused 500 ms in, the splash starts nothing during another 1100 ms. After resuming, it
		// starts MainActivity exactly once.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		host.controller(splash).pause();
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		host.controller(splash).resume();
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void menuSwitchesTabsAndBackTwiceCloses() {
		MainActivity main = host.start();
		MyViewPager pager = (MyViewPager) main.findViewById(R.id.activity_mainhome_viewpager);
		int[] items = { R.id.activity_mainhome_ll_new, R.id.activity_mainhome_ll_net,
				R.id.activity_mainhome_ll_down, R.id.activity_mainhome_ll_set };
		int[] labels = { R.id.activity_mainhome_tv_new, R.id.activity_mainhome_tv_net,
				R.id.activity_mainhome_tv_down, R.id.activity_mainhome_tv_set };
		// Clicking last to first makes every click move the pager off the previous page; only the
		// clicked tab's label is selected.
		for (int i = items.length - 1; i >= 0; i--) {
			main.findViewById(items[i]).performClick();
			AppHost.idle();
			assertEquals(i, pager.getCurrentItem());
			for (int j = 0; j < labels.length; j++) {
				assertEquals(i == j, main.findViewById(labels[j]).isSelected());
			}
		}
		// swiping is off: a drag across the pager does not turn the page
		long t = android.os.SystemClock.uptimeMillis();
		// Both touch handlers return false and the page stays at 0, so a drag turns no page.
		assertFalse(pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0)));
		assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 200, 0)));
		assertEquals(0, pager.getCurrentItem());

		// The first back only warns with a toast; a second press right after finishes the
		// activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void anXgLinkFromAnotherAppPlays() throws Exception {
		host.start();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xg://127.0.0.1:2121/m02.wav"));
		link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Limiting the intent to this package and resolving it proves that the manifest sends the
		// xg scheme to MainActivity.
		assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(link, 0).activityInfo.name);
		MainActivity main = host.build(MainActivity.class, link);

		VideoPlayerActivity player = host.next(main, VideoPlayerActivity.class);
		assertEquals("http://127.0.0.1:8083/m02.wav", player.getIntent().getStringExtra("uri"));
		// The player gets the local served address as uri and the ftp source as newurl, with the
		// same host, port and path as the link.
		assertEquals("ftp://127.0.0.1:2121/m02.wav", player.getIntent().getStringExtra("newurl"));
		assertEquals("m02.wav", ((TextView) player.findViewById(R.id.mediacontroller_file_name)).getText().toString());
		// the engine serves the title's bytes on the local address while it downloads
		try (InputStream in = new URL("http://127.0.0.1:8083/m02.wav").openStream()) {
			// The whole body must equal the source copy, so the read lasts until the download
			// completes.
			assertArrayEquals(Files.readAllBytes(Paths.get("target/stub-ftp/m02.wav")), in.readAllBytes());
		}
	}
}
