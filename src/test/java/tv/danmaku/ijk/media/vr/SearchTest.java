/*
 * Drives the search flow in Robolectric. The search screen sends the typed word to the result
 * screen in the "url" extra. The result screen then shows either its list or a notice. search()
 * runs the whole path, from the main screen's option button to the player intent and the P2P
 * engine's download. wordRules() covers blank input, the keyboard actions and the tap outside the
 * bar. noMatchBadAndFailedReplies() calls onSuccessResult directly and forces a network failure by
 * pointing the proxy at a dead port.
 */
package tv.danmaku.ijk.media.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** SearchActivity and SearchResultActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Rule
	public final AppHost host = new AppHost();

	/**
	 * Builds the search screen on its own, without going through the main screen.
	 */
	private SearchActivity searchScreen() {
		return host.build(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
	}

	/**
	 * The result screen reads its word from the "url" extra, the key that wordRules sees the
	 * search screen send.
	 */
	private SearchResultActivity results(String word) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		return host.build(SearchResultActivity.class, intent.putExtra("url", word));
	}

	@Test
	public void search() throws Exception {
		MainActivity main = host.start();
		main.findViewById(R.id.layout_ib_option).performClick();
		SearchActivity search = host.next(main, SearchActivity.class);
		((EditText) search.findViewById(R.id.ie_text)).setText(" 星海 ");
		// The button with the cancel id is the one that submits. The word's surrounding spaces do
		// not stop the search, and the screen finishes after handing over.
		search.findViewById(R.id.activity_search_cancel).performClick();
		assertTrue(search.isFinishing());
		SearchResultActivity result = host.next(search, SearchResultActivity.class);
		ListView list = result.findViewById(R.id.activity_searchresult_lv);
		// Results arrive in the background, so the test polls until the list is visible. The
		// loading view must be hidden by then.
		AppHost.waitFor("results", () -> list.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, result.findViewById(R.id.activity_searchresult_load).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second of the two matches; its title and play button produce the player
		// intent.
		View row = list.getChildAt(1);
		assertEquals("星海远航2：归途", ((TextView) row.findViewById(R.id.item_searchresult_title)).getText().toString());
		row.findViewById(R.id.item_searchresult_play).performClick();
		Intent intent = shadowOf(result).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8083/m02.wav", intent.getStringExtra("uri"));
		assertEquals("星海远航2：归途", intent.getStringExtra("title"));
		int tid = XGApplication.tid;
		// A downloaded size above zero for the current tid shows that the engine really fetched
		// bytes after the click.
		AppHost.waitFor("download", () -> XGApplication.getp2p().P2Pgetdownsize(tid) > 0);
	}

	@Test
	public void wordRules() {
		SearchActivity search = searchScreen();
		EditText word = search.findViewById(R.id.ie_text);
		// Whitespace-only input counts as empty. The button and the keyboard each show their own
		// prompt, and nothing starts or finishes.
		word.setText("  ");
		search.findViewById(R.id.activity_search_cancel).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		word.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("请输入对应的内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		assertFalse(search.isFinishing());
		// the keyboard's go and done both search
		word.setText("山城");
		word.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("山城", shadowOf(search).getNextStartedActivity().getStringExtra("url"));
		assertTrue(search.isFinishing());
		// a tap outside the search bar closes the screen
		search = searchScreen();
		// A fresh screen is needed because the previous one has already finished.
		search.findViewById(R.id.activity_search_framelayout).performClick();
		assertTrue(search.isFinishing());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void noMatchBadAndFailedReplies() throws Exception {
		SearchResultActivity none = results("无此片");
		View notice = none.findViewById(R.id.activity_searchresult_noticelayout);
		AppHost.waitFor("reply", () -> notice.getVisibility() == View.VISIBLE);
		assertEquals("没有搜索到数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, none.findViewById(R.id.activity_searchresult_lv).getVisibility());
		// a success that names no list finds nothing too
		ShadowToast.reset();
		// A code-0 reply that names no list still ends in an empty adapter and the no-data toast.
		none.onSuccessResult("{\"code\":0,\"data\":{}}", XGConstant.first);
		assertEquals(0, ((ListView) none.findViewById(R.id.activity_searchresult_lv)).getAdapter().getCount());
		assertEquals("没有搜索到数据", ShadowToast.getTextOfLatestToast());

		SearchResultActivity bad = results("山城");
		// A nonzero code is handled as a failure: the notice is shown together with a
		// network-error toast.
		bad.onSuccessResult("{\"code\":1}", XGConstant.first);
		assertEquals(View.VISIBLE, bad.findViewById(R.id.activity_searchresult_noticelayout).getVisibility());
		assertEquals("网络异常，请退出重新进入", ShadowToast.getTextOfLatestToast());

		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the request fail, so the failure path runs. The earlier value is put back
		// in finally.
		System.setProperty("http.proxyPort", "1");
		try {
			SearchResultActivity failed = results("山城");
			View failedNotice = failed.findViewById(R.id.activity_searchresult_noticelayout);
			AppHost.waitFor("failure", () -> failedNotice.getVisibility() == View.VISIBLE);
			assertEquals(View.INVISIBLE, failed.findViewById(R.id.activity_searchresult_load).getVisibility());
			assertEquals("网络服务异常", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
