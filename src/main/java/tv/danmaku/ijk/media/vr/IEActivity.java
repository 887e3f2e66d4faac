package tv.danmaku.ijk.media.vr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.belrovia.Util.UIHelper;
import com.belrovia.Util.XGUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class IEActivity extends BaseActivity {
	private static String TAG = "IEActivity";

	private  WebView mWebView;
	private LinearLayout layout_back, layout_enter, layout_refresh,layout_collect,layout_exit;
	/**
	 * Replaced by the url extra in onCreate; if the extra is missing it becomes null and the
	 * length() call in openUrl throws.
	 */
	private String currentText ="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentText = getIntent().getStringExtra("url");
		setContentView(R.layout.activity_ie);
		findViewId();
	}

	private void findViewId(){
		layout_back = (LinearLayout) findViewById(R.id.activity_ie_back);
		layout_enter = (LinearLayout) findViewById(R.id.activity_ie_enter);
		layout_refresh = (LinearLayout) findViewById(R.id.activity_ie_refresh);
		layout_collect = (LinearLayout) findViewById(R.id.activity_ie_collect);
		layout_exit = (LinearLayout) findViewById(R.id.activity_ie_exit);

		mWebView = (WebView) findViewById(R.id.activity_ie_webview);
		mWebView.setWebViewClient(new webViewClient());
		mWebView.setWebChromeClient(new MyWebChormClient());
		// With no cache, every load and reload fetches from the network.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// openUrl runs only after the WebView is configured, so the first page already has
		// JavaScript and storage enabled.
		openUrl();
		layout_back.setOnClickListener(this);
		layout_enter.setOnClickListener(this);
		layout_refresh.setOnClickListener(this);
		layout_collect.setOnClickListener(this);
		layout_exit.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// swipeBackLayout comes from BaseActivity; sliding is off while this activity is resumed
		// and is set back on in onDestroy.
		swipeBackLayout.sliding=false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		swipeBackLayout.sliding=true;
	}

	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.activity_ie_back:
			mWebView.goBack();
			break;
		case R.id.activity_ie_enter:
			mWebView.goForward();
			break;
		case R.id.activity_ie_refresh:
			mWebView.reload();
			break;
		case R.id.activity_ie_collect:
			UIHelper.ToastMessage(this, "已收藏");
			break;
		case R.id.activity_ie_exit:
			finish();
			break;
		}
	}

	public void wvGoBack() {
		mWebView.goBack();
	}

	public void wvLoad(String url) {
		mWebView.loadUrl(url);
		// XGApplication.setWV keeps the last URL requested here, while wvSaveState stores the URL
		// actually showing.
		XGApplication.setWV(url);
	}

	public void wvSaveState() {
		XGApplication.setWV(mWebView.getUrl());
	}

	public void updateUrl() {
		// Only currentText is refreshed; nothing on screen changes and openUrl is not run again.
		currentText = mWebView.getUrl();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// playXG starts the player for a result; RESULT_OK sets the shared isLoad flag, and other
		// result codes leave it unchanged.
		if (resultCode == Activity.RESULT_OK) {
			XGApplication.isLoad = true;
		}
	}

	class webViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true for every URL means the WebView never navigates on its own; plain
			// links are loaded by hand and recorded with setWV.
			if ((url.startsWith("xg://")) || (url.startsWith("ftp://"))) {
				// count goes 1, 2, 1, 2: the first intercepted xg/ftp link plays, the second only
				// resets count to 0 and is dropped, the third plays again, and so on.
				count++;
				Log.v(TAG, "shouldOverrideUrlLoading -- " + url);
				if(count<=1){
					// XGUtil.stopTask runs before playXG starts the new P2P task.
					XGUtil.stopTask(IEActivity.this);
					playXG(url, 0,url);
				}else {
					count = 0;
				}
			} else {
				view.loadUrl(url);
				XGApplication.setWV(url);
			}
			return true;
		}

		public void onReceivedError(WebView view,
				int errorCode,
				String description,
				String failingUrl)
		{
			// On a load error the page body is emptied through JavaScript, which depends on
			// JavaScript being enabled in findViewId.
			view.loadUrl("javascript:document.body.innerHTML=\"\"");
		}
	}

	int count = 0;

	public void playXG(String url, int code,String title) {
		try {
			// The URL is percent-decoded first, so an encoded '|' separator can be split on.
			String allurl = URLDecoder.decode(url, "UTF-8");

			Log.v("xgplay", "allurl---" + allurl);
			String adurl = XGConstant.AdUrl;
			String referurl = "xghome://home";
			String[] urls = allurl.split("\\|");
			if (urls.length == 3) {
				adurl = urls[1];
				referurl = urls[2];
			}
			String newurl = urls[0].replace("xg://", "ftp://");
			// The P2P start receives the URL as GBK bytes, and the returned task id is stored in
			// the static XGApplication.tid.
			int tid = XGApplication.getp2p().P2Pdoxstart(newurl.getBytes("GBK"));
			XGApplication.tid = tid;
			Log.v("XGUtil", "playXG tid==" + tid);
			String currentUri = "http://127.0.0.1:8083/"+ Uri.parse(newurl).getLastPathSegment();
			Intent vintent = new Intent(this, VideoPlayerActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("uri", currentUri);
			mBundle.putString("refer", referurl);
			mBundle.putString("ad", adurl);
			mBundle.putString("newurl", newurl);
			mBundle.putString("title", title);
			Log.v("XGUtil", currentUri+"..."+referurl+"..."+adurl);
			vintent.putExtras(mBundle);
			vintent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			// code doubles as the request code that onActivityResult receives.
			startActivityForResult(vintent, code);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class MyWebChormClient extends WebChromeClient{
		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
			// Only logs; the icon and title are not shown.
			Log.v(TAG, "bitmap--"+icon.getWidth()+"..."+icon.getHeight());
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			Log.v(TAG, "title--"+title);

		}
	}

	private void openUrl(){
		if (currentText.length() > 0) {
			if ((currentText.indexOf("xg://") == 0) || (currentText.indexOf("ftp://") == 0) ) {
				playXG(currentText, 0,currentText);
			} else if ((currentText.indexOf("://") > 0) && (currentText.indexOf("://") < 8)) {
				mWebView.loadUrl(currentText);
			} else if ((currentText.indexOf('.') > 0) && (currentText.indexOf(' ') < 0) && ( (currentText.indexOf(".com") > 0) || (currentText.indexOf(".net") > 0) ||
					(currentText.indexOf(".cn") > 0) || (currentText.indexOf(".info") > 0) || (currentText.indexOf(".cc") > 0)) && (currentText.indexOf("://") < 0)) {
				mWebView.loadUrl("http://" + currentText);
				XGApplication.setWV("http://" + currentText);
			} else {
				try {
					// The query is the text plus a fixed suffix, encoded as GBK and appended to
					// XGConstant.SearchUrl.
					mWebView.loadUrl(XGConstant.SearchUrl
							+ URLEncoder.encode(currentText
							+ " 影视影音", "GBK"));
					XGApplication.setWV(XGConstant.SearchUrl
							+ URLEncoder.encode(currentText
							+ " 影视影音", "GBK"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
