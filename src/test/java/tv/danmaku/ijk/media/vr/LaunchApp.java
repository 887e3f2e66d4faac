/*
 * Launches the app under Robolectric with native graphics and clicks each of the four main tabs.
 * For every tab it writes a PNG of the window to target/screen-tab<i>.png and prints the visible
 * texts. The sleeps give background loading real time to finish before each capture.
 */
package tv.danmaku.ijk.media.vr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric from its launcher activity, with the stub servers, and writes
 * a screenshot of each main tab to target/ (README: the start command). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void start() throws Exception {
		MainActivity main = host.start();
		AppHost.waitFor("home page", () -> {
			// The sleep inside the condition lets the home requests progress in real time between
			// checks.
			Thread.sleep(200);
			return main.findViewById(R.id.layout_search_scroll).getVisibility() == View.VISIBLE;
		});
		// Clicked in this order, so screen-tab0 through screen-tab3 follow the array index.
		int[] tabs = { R.id.activity_mainhome_ll_new, R.id.activity_mainhome_ll_net,
				R.id.activity_mainhome_ll_down, R.id.activity_mainhome_ll_set };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			AppHost.idle();
			// Real time for a tab's own loading, followed by another idle so that its results are
			// applied before drawing.
			Thread.sleep(1500);
			AppHost.idle();
			View root = main.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			// NATIVE graphics mode makes draw() produce real pixels into the ARGB_8888 bitmap that
			// is then compressed to PNG.
			root.draw(new Canvas(shot));
			File file = new File("target/screen-tab" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			StringBuilder texts = new StringBuilder();
			collect(root, texts);
			System.out.println("tab " + i + " -> " + file + "\n  " + texts);
		}
	}

	/**
	 * Walks the tree depth-first and appends each non-empty text in brackets. A view that is not
	 * VISIBLE returns at once, so its whole subtree is skipped.
	 */
	private static void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append('[').append(((TextView) v).getText()).append("] ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
