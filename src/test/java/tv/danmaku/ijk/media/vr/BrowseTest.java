/*
 * Robolectric tests that drive the browse tab and the browser-like screens through their own views
 * and WebView client, checking the loaded URL, the started intent and the toasts. Play links are
 * handed to the client as if clicked. assertPlayed then checks that the player got the engine's
 * local HTTP address and that the engine is downloading. Each test gets a fresh AppHost, so the
 * stub servers and Wi-Fi are up and screens are built through it.
 */
package tv.danmaku.ijk.media.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovia.p2p.P2PClass;

import java.net.URLEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The browse tab (IEActivity, AddTagActivity), the pushed message, the search page and swipe-back. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	/**
	 * The play link the pages hand over. PLAYED is the local address the player must receive for
	 * it: the same file name, on port 8083.
	 */
	private static final String MOVIE = "xg://127.0.0.1:2121/m01.wav";
	private static final String PLAYED = "http://127.0.0.1:8083/m01.wav";
	@Rule
	public final AppHost host = new AppHost();

	/** The browse tab's box and go button, IEActivity's page, links, toolbar and the tag screen. */
	@Test
	public void browseTab() throws Exception {
		MainActivity main = host.start();
		main.findViewById(R.id.activity_mainhome_ll_net).performClick();
		AppHost.idle();
		View tab = null;
		// The tab's view is found through the fragment manager by fragment type.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof IeFragment) {
				tab = f.getView();
			}
		}
		EditText box = (EditText) tab.findViewById(R.id.ie_text);
		// Blank text gets a toast and starts nothing; assertNull also shows that no activity was
		// queued.
		box.setText("  ");
		tab.findViewById(R.id.layout_ib_option).performClick();
		assertEquals("请输入对应的内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		box.setText(" 星海 ");
		// The keyboard's go action does the same as the button: the words are trimmed and " 影视影音"
		// is appended before GBK encoding.
		box.onEditorAction(EditorInfo.IME_ACTION_GO);
		IEActivity ie = host.next(main, IEActivity.class);
		ShadowWebView page = shadowOf((WebView) ie.findViewById(R.id.activity_ie_webview));
		String search = XGConstant.SearchUrl + URLEncoder.encode("星海 影视影音", "GBK");
		assertEquals(search, page.getLastLoadedUrl());

		WebView web = (WebView) ie.findViewById(R.id.activity_ie_webview);
		// An ordinary link is taken over: the client returns true and loads the link itself.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/a"));
		assertEquals("http://example.com/a", page.getLastLoadedUrl());
		page.getWebViewClient().shouldOverrideUrlLoading(web, MOVIE);
		assertPlayed(ie);

		// Two history entries give back and forward somewhere to move.
		page.pushEntryToHistory(search);
		page.pushEntryToHistory("http://example.com/a");
		ie.findViewById(R.id.activity_ie_back).performClick();
		assertEquals(search, web.getUrl());
		ie.findViewById(R.id.activity_ie_enter).performClick();
		assertEquals("http://example.com/a", web.getUrl());
		ie.findViewById(R.id.activity_ie_refresh).performClick();
		// 1 counts the single reload from the refresh button.
		assertEquals(1, page.getReloadInvocations());
		ie.findViewById(R.id.activity_ie_collect).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		ie.findViewById(R.id.activity_ie_exit).performClick();
		assertTrue(ie.isFinishing());

		tab.findViewById(R.id.fragment_net_btn).performClick();
		AddTagActivity tag = host.next(main, AddTagActivity.class);
		tag.findViewById(R.id.layout_ib_back).performClick();
		assertTrue(tag.isFinishing());
	}

	/** A web address handed to the main screen opens in the browse tab's page; back goes back in it. */
	@Test
	public void aWebAddressHandedToMainLoadsInTheBrowseTab() {
		// The address comes in as the intent's data, and the browse tab is selected from the
		// start.
		MainActivity main = host.build(MainActivity.class,
				intent(MainActivity.class).setData(Uri.parse("http://example.com/a")));
		assertTrue(main.findViewById(R.id.activity_mainhome_tv_net).isSelected());
		WebView page = null;
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof IeFragment) {
				ViewGroup tab = (ViewGroup) f.getView();
				// The page is taken as the tab's last child view.
				page = (WebView) tab.getChildAt(tab.getChildCount() - 1);
			}
		}
		assertEquals("http://example.com/a", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).pushEntryToHistory("http://example.com/");
		shadowOf(page).pushEntryToHistory("http://example.com/a");
		// Back moves one page back in the tab's history, and the activity stays open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("http://example.com/", page.getUrl());
		assertFalse(main.isFinishing());
	}

	/** IEActivity's text: a play link plays, a URL with a scheme loads as is, a bare domain gets http://. */
	@Test
	public void ieReadsItsText() throws Exception {
		IEActivity ie = openIe(MOVIE);
		assertPlayed(ie);
		// A URL with a scheme loads unchanged, query included.
		assertEquals("https://example.org/x?a=1", shadowOf(webOf(openIe("https://example.org/x?a=1"))).getLastLoadedUrl());
		assertEquals("http://movie.example.cn", shadowOf(webOf(openIe("movie.example.cn"))).getLastLoadedUrl());
		assertEquals(XGConstant.SearchUrl + URLEncoder.encode("example.org 影视影音", "GBK"),
				shadowOf(webOf(openIe("example.org"))).getLastLoadedUrl());
	}

	/** IEActivity's page: play links play on every other click, as the code counts them. */
	@Test
	public void pageLinksPlayOnEveryOtherClick() throws Exception {
		IEActivity ie = openIe("example.com");
		WebView web = webOf(ie);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, MOVIE);
		assertPlayed(ie);
		client.shouldOverrideUrlLoading(web, MOVIE);
		assertNull(shadowOf(ie).getNextStartedActivity());
		client.shouldOverrideUrlLoading(web, MOVIE.replace("xg://", "ftp://"));
		assertPlayed(ie);
	}

	/** A pushed message shows its content; back closes. */
	@Test
	public void pushedMessage() {
		Activity message = openMessage("今晚八点新片上线");
		assertEquals("今晚八点新片上线",
				((TextView) message.findViewById(R.id.activity_message_content)).getText().toString());
		message.findViewById(R.id.layout_ib_back).performClick();
		assertTrue(message.isFinishing());
	}

	/** The search page reads its text as a URL, a domain or search words; its toolbar works. */
	@Test
	public void searchPage() throws Exception {
		assertEquals("http://example.org/v", shadowOf(webOf(openSearch("http://example.org/v"))).getLastLoadedUrl());
		assertEquals("https://example.org/v", shadowOf(webOf(openSearch("https://example.org/v"))).getLastLoadedUrl());
		assertEquals("http://example.net", shadowOf(webOf(openSearch("example.net"))).getLastLoadedUrl());
		Activity search = openSearch("星海");
		ShadowWebView page = shadowOf(webOf(search));
		// Unlike IEActivity, this page appends the suffix with no space and encodes in UTF-8.
		assertEquals(XGConstant.SearchUrl + URLEncoder.encode("星海影视影音", "UTF-8"), page.getLastLoadedUrl());
		page.getWebViewClient().shouldOverrideUrlLoading(webOf(search), MOVIE); // a play link in the page plays
		assertPlayed(search);
		search.findViewById(R.id.activity_ie_refresh).performClick();
		assertEquals(1, page.getReloadInvocations());
		search.findViewById(R.id.activity_ie_collect).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		search.findViewById(R.id.activity_ie_exit).performClick();
		assertTrue(search.isFinishing());
	}

	/** A swipe from the left edge closes a screen; one from elsewhere does not; IEActivity turns it off. */
	@Test
	public void swipeBackFromTheLeftEdge() {
		Activity message = openMessage("m");
		// A swipe starting at x = 100 is not at the edge, so the screen stays open; the same swipe
		// from x = 2 closes it.
		swipe(message, 100);
		assertFalse(message.isFinishing());
		swipe(message, 2);
		assertTrue(message.isFinishing());

		IEActivity ie = openIe("example.com");
		// IEActivity ignores an edge swipe.
		swipe(ie, 2);
		assertFalse(ie.isFinishing());
	}

	private static void swipe(Activity activity, float fromX) {
		View decor = activity.getWindow().getDecorView();
		float y = decor.getHeight() / 2f;
		float toX = decor.getWidth() * 0.8f;
		long t = SystemClock.uptimeMillis();
		// Down, two moves and up, 20 ms apart: the first move goes 40 px right, and the second
		// goes to 80 % of the width.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] xs = { fromX, fromX + 40, toX, toX };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0);
			decor.dispatchTouchEvent(e);
			e.recycle();
		}
		// Runs whatever the swipe posted before the caller checks isFinishing.
		AppHost.idle();
	}

	/** The player was started on the engine's local address of the movie, and the engine downloads it. */
	private static void assertPlayed(Activity from) throws Exception {
		// Takes the started intent off the queue, so a later getNextStartedActivity sees only
		// newer ones.
		Intent player = shadowOf(from).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(PLAYED, player.getStringExtra("uri"));
		P2PClass p2p = XGApplication.getp2p();
		// Polls until the engine reports downloaded bytes for XGApplication.tid, for up to
		// AppHost's 15 s.
		AppHost.waitFor("engine download", () -> p2p.P2Pgetdownsize(XGApplication.tid) > 0);
	}

	private IEActivity openIe(String text) {
		// Each helper builds a fresh screen through the host, with the text in the extra that
		// screen reads.
		return host.build(IEActivity.class, intent(IEActivity.class).putExtra("url", text));
	}

	private Activity openMessage(String text) {
		return host.build(MessageNotifyActivity.class, intent(MessageNotifyActivity.class).putExtra("content", text));
	}

	private Activity openSearch(String text) {
		return host.build(SearchContentActivity.class, intent(SearchContentActivity.class).putExtra("searchContent", text));
	}

	private static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	private static WebView webOf(Activity activity) {
		return (WebView) activity.findViewById(R.id.activity_ie_webview);
	}
}
