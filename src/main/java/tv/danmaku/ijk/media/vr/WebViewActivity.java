/*
 * Shows the intent's "title" extra in the header and loads one of two HTML pages from the app's
 * assets into a WebView, picked by the int extra "flag". The back row closes the screen.
 */
package tv.danmaku.ijk.media.vr;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 
 * 关于我们 / 使用帮助页面
 *
 */
public class WebViewActivity extends BaseActivity {

	private TextView tv_title;
	private WebView mWebView;
	private LinearLayout layout_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		findViewId();
		tv_title.setText(getIntent().getStringExtra("title"));
		// flag 0 关于我们, 1 使用帮助
		if (getIntent().getIntExtra("flag", 0) == 0) {
			// A missing flag counts as 0, so this page is the default.
			mWebView.loadUrl("file:///android_asset/about.html");
		} else {
			// Every flag other than 0 lands here, not only 1.
			mWebView.loadUrl("file:///android_asset/help.html");
		}
	}

	private void findViewId() {
		tv_title = (TextView) findViewById(R.id.activity_webview_title);
		mWebView = (WebView) findViewById(R.id.activity_webview_web);
		layout_back = (LinearLayout) findViewById(R.id.layout_ib_back);
		layout_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.layout_ib_back:
			finish();
			break;
		default:
			break;
		}
	}

}
