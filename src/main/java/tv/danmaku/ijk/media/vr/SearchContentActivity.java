/*
 * Opens the search text passed in the starting intent in a WebView, treating it as a full URL, a
 * bare domain or a search query. Links in the page are routed by an inner WebViewClient, and the
 * toolbar buttons go back, go forward, reload, show a toast or finish. refreshHome shows a home
 * page whose HTML is kept in static fields shared across instances. A background thread fetches
 * that page and posts message 1, so the main-thread Handler renders it. findViewId must run before
 * any load, since it assigns mWebView.
 */
package tv.danmaku.ijk.media.vr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.belrovia.Util.UIHelper;
import com.belrovia.Util.XGUtil;
import com.belrovia.entity.Code;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SearchContentActivity extends BaseActivity {
	
	private WebView mWebView;
	private LinearLayout layout_back;
	private LinearLayout layout_enter;
	private LinearLayout layout_refresh;
	private LinearLayout layout_collect;
	private LinearLayout layout_exit;
	
	private String currentText = "";
	/**
	 * Static and volatile because the fetch thread writes these and the main thread reads them.
	 * They outlive this activity, so later instances reuse the fetched page.
	 */
	private static volatile String HomeStr = "";
	private static volatile long homeStamp = 0;
	private static String TAG = "SearchContentActivity";
	
	private Handler mUpdateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
			case 1:
				// Renders whatever HomeStr holds against XGConstant.BaseUrl, so relative links
				// resolve there. After a failed fetch this may be an earlier copy or empty.
				mWebView.loadDataWithBaseURL(XGConstant.BaseUrl, HomeStr, null, "UTF-8", null);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentText = getIntent().getStringExtra("searchContent");
		setContentView(R.layout.activity_searchcontent);
		// Must precede the branch below, because goIE uses mWebView.
		findViewId();
		if(currentText.length() > 0){
			if(currentText.indexOf("://") > 0 && currentText.indexOf("://") < 8){
				goIE(currentText);
			}else if(currentText.indexOf('.') > 0 && currentText.indexOf(' ') < 0 
					&& (currentText.indexOf(".com") > 0 || currentText.indexOf(".net") > 0 || currentText.indexOf(".cn") > 0 
					|| currentText.indexOf(".info") > 0 || currentText.indexOf(".cc") > 0) && currentText.indexOf("://") < 0){
				//add http 
				goIE("http://" + currentText);
			}else{
				// Text with a space or without a listed suffix, such as "star wars", gets a fixed
				// suffix appended. It is then URL-encoded as UTF-8 and appended to
				// XGConstant.SearchUrl.
				try {
					//add SearchUrl
					goIE(XGConstant.SearchUrl + URLEncoder.encode(currentText + "\u5f71\u89c6\u5f71\u97f3", "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void goIE(String uri){
		// Any other uri, including null, is ignored without feedback.
		if(uri != null && (uri.startsWith("http://") || uri.startsWith("https://"))){
			wvLoad(uri);
		}
	}
	
	public void wvLoad(String url){
		mWebView.loadUrl(url);
		// Records the requested url with XGApplication. wvSaveState records the page actually
		// shown instead, which can differ after redirects or link clicks.
		XGApplication.setWV(url);
	}
	
	public void wvSaveState(){
		XGApplication.setWV(mWebView.getUrl());
	}
	
	public void updateUrl(){
		currentText = mWebView.getUrl();
	}

	private void findViewId(){
		layout_back = (LinearLayout)findViewById(R.id.activity_ie_back);
		layout_enter = (LinearLayout)findViewById(R.id.activity_ie_enter);
		layout_refresh = (LinearLayout)findViewById(R.id.activity_ie_refresh);
		layout_collect = (LinearLayout)findViewById(R.id.activity_ie_collect);
		layout_exit = (LinearLayout)findViewById(R.id.activity_ie_exit);
		mWebView = (WebView)findViewById(R.id.activity_ie_webview);
		// links in the page go through this screen's client: xg:// plays, xgjout=1 opens outside
		mWebView.setWebViewClient(new webViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		layout_back.setOnClickListener(this);
		layout_enter.setOnClickListener(this);
		layout_refresh.setOnClickListener(this);
		layout_collect.setOnClickListener(this);
		layout_exit.setOnClickListener(this);
	}
	
	class webViewClient extends WebViewClient{  
	       @Override  
	       public boolean shouldOverrideUrlLoading(WebView view, String url) { 
	    	   // Always returning true means the WebView never navigates on its own, so the last
	    	   // branch must load the url explicitly.
	    	   if(url.startsWith("xg://")){
	    		   XGUtil.playXG(url, SearchContentActivity.this, Code.SEARCHFFRAGMENT_CODE);
	    	   }else if(url.contains("xgjout=1")){
	    		   Intent intent = new Intent(Intent.ACTION_VIEW);
	    		   intent.setData(Uri.parse(url));
	    		   startActivity(intent);
	    	   }else{
	    		   view.loadUrl(url);
	    	   }
	           return true;  
	       }
	       
	       @Override
	       public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
	    	   // On a load error the page body is blanked through a javascript: URL.
	    	   view.loadUrl("javascript:document.body.innerHTML=\"\"");
	       }
	}
	
	@SuppressLint("NewApi")
	public void refreshHome(){
		mWebView.setWebViewClient(new webViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.getSettings().setDatabaseEnabled(true);
			String databasePath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
			mWebView.getSettings().setDatabasePath(databasePath);

			mWebView.getSettings().setAppCacheEnabled(true);
			String appCaceDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
			mWebView.getSettings().setAppCachePath(appCaceDir);
			
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUserAgentString("xigua-android");
		mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		mWebView.getSettings().setAllowFileAccess(true);
		
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		// reuse the cached home page for up to two hours
		if(!HomeStr.equals("") && (System.currentTimeMillis() - homeStamp < 7200000)){
			mWebView.loadDataWithBaseURL(XGConstant.BaseUrl, HomeStr, null, "UTF-8", null);
		}else{
			new Thread(new Runnable(){
				@Override
				public void run(){
					try{
						// The stamp is taken when the request starts, so the two-hour window
						// counts from request time, not from arrival.
						homeStamp = System.currentTimeMillis();
						String requestUrl = XGConstant.HomeUrl;
						HttpGet getMethod = new HttpGet(requestUrl);
						HttpClient client = new DefaultHttpClient();
						// Connection and socket timeouts of 2000 ms each bound how long this
						// thread blocks.
						client.getParams().setParameter("http.connection.timeout", 2000);
						client.getParams().setParameter("http.socket.timeout", 2000);
						try {
							HttpResponse httpResponse = client.execute(getMethod);
							if(httpResponse.getStatusLine().getStatusCode() == 200){
								// The body is decoded as GBK whatever charset the response
								// declares.
								HomeStr = EntityUtils.toString(httpResponse.getEntity(), "GBK");
								Log.v(TAG, "searContent----" + HomeStr);
								mUpdateHandler.obtainMessage(1).sendToTarget();
							}
						} catch (ClientProtocolException e) {
							// Failures still post message 1, so whatever HomeStr already holds
							// gets shown.
							mUpdateHandler.obtainMessage(1).sendToTarget();
						} catch (IOException e) {
							mUpdateHandler.obtainMessage(1).sendToTarget();
						}						
						// Releases the client's connections after success or after a caught
						// protocol or I/O failure.
						client.getConnectionManager().shutdown();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	@Override
	public void onClick(View v){
		// The base class handler runs before the ids below are checked.
		super.onClick(v);
		switch(v.getId()){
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
			// Only shows a fixed toast; nothing is stored by this code.
			UIHelper.ToastMessage(this, "\u5df2\u6536\u85cf");
			break;
		case R.id.activity_ie_exit:
			finish();
			break;
		default:
			break;
		}
	}

}
