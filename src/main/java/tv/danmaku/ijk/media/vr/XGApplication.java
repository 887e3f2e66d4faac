/*
 * Process-wide holder for shared services and flags used by the activities. onCreate stores the
 * instance in myApp and starts the push and analytics libraries; the static getters then create
 * the HTTP, bitmap, database, memory-cache and P2P objects on first use. Static flags such as
 * isDownTask, isLoad and tid are read and written by activities, and SplashActivity resets most of
 * them at start. The object-file helpers at the end, like the lazy getters, go through myApp and
 * so depend on onCreate having run.
 */
package tv.danmaku.ijk.media.vr;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.flurry.android.FlurryAgent;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.belrovia.Util.XGUtil;
import com.belrovia.cache.Cache;
import com.belrovia.lazylist.MemoryCache;
import com.belrovia.p2p.P2PClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

public class XGApplication extends Application {
	/**
	 * Shared P2P engine. It is set by SplashActivity.initData or created by getp2p, and stopped in
	 * onTerminate.
	 */
	public static volatile P2PClass p;
	private static volatile boolean nativeLoaded=false;
	public static MemoryCache memoryCache;
	public static XGApplication myApp;
	private static BitmapUtils bu;
	private static HttpUtils hu;
	private static DbUtils du;
	/**
	 * Last web view URL passed to setWV; starts as an empty string.
	 */
	private static volatile String currentWebView="";
	public static boolean isDownTask=false;
	public static String downTaskUrl=null;
	public static int downTaskPosition=-1;
	public static boolean threadRun=false;
	/**
	 * Id of the last started P2P transfer. playXG sets it, and saveMovieInfo sends nothing while
	 * it is -1.
	 */
	public static int tid = 0;
	public static boolean isInit=false;
	public static boolean isLoad=false;
	@Override
	public void onCreate() {
		super.onCreate();
		myApp=this;
		//启用极光推送
		JPushInterface.setDebugMode(true); 	
		JPushInterface.init(this);  
		FlurryAgent.init(myApp, XGConstant.flurryKey);
	}

	public static XGApplication getInstance() {
		return myApp;
	}

	/**
	 * The client is built once, but its GBK response charset, 10-request thread pool and 10-second
	 * socket and connect timeouts are applied again on every call.
	 */
	public static HttpUtils getHttpUtilsInstance() {
		if (hu == null) {
			hu = new HttpUtils();
		}
		hu.configResponseTextCharset("GBK");
		hu.configRequestThreadPoolSize(10);
		hu.configSoTimeout(10 * 1000);
		hu.configTimeout(10 * 1000);
		return hu;
	}

	public static BitmapUtils getBitmapUtilsInstance() {
		if (bu == null) {
			bu = new BitmapUtils(getInstance());
		}
		return bu;
	}
	/**
	 * Creates the database on first call from the stored application instance, so onCreate must
	 * already have set myApp.
	 */
	public static DbUtils getDbUtilsInstance() {
		if (du == null) {
			du = DbUtils.create(getInstance());
		}

		return du;
	}
	public static MemoryCache getMemoryCache(){
		if(memoryCache==null){
			memoryCache=new MemoryCache();
		}
		return memoryCache;
	}
	@Override
	public void onTerminate() {
		// This stops the P2P engine before the application ends, if one was ever made.
		if (p != null)
			p.P2Pdoxterminate();
		super.onTerminate();
	}
	/**
	 * Returns the engine set by SplashActivity if there is one, otherwise makes one on first call.
	 */
	public static P2PClass getp2p(){
		if(p==null){
			p=new P2PClass();
		}
		return p;
	}

	/**
	 * @return the currentWebView
	 */
	public static String getWV(){
		Log.e("XGApplication","get:"+currentWebView);
		return currentWebView;
	}

	/**
	 * @param currentWebViewUrl
	 *            the currentWebView to set
	 */
	public static void setWV(String currentWebViewUrl) {
		currentWebView = currentWebViewUrl;
		Log.e("XGApplication","set:"+currentWebViewUrl);
	}
	/**
	 * Broadcasts an offline-list update of type 1 for newUrl. The position is the index of the
	 * first saved download whose url equals newUrl, or -1 when none matches.
	 */
	public static void saveMovieInfo(String newUrl){
		if (tid != -1) {
			List<Map<String, String>> mData = XGUtil.loadList(myApp);
			boolean foundSame = false;
			for (int i = 0; i < mData.size(); i++) {
				Map<String, String> m = mData.get(i);
				Log.v("myApp", "newUrl==" + newUrl);
				if (m.get("url").equals(newUrl)) {
					foundSame = true;
					Intent intent = new Intent(Cache.broad_offLine);
					intent.putExtra("type", 1);
					intent.putExtra("position", i);
					intent.putExtra("url", newUrl);
					myApp.sendBroadcast(intent);
					break;
				}
			}
			if (!foundSame) {
				Intent intent = new Intent(Cache.broad_offLine);
				intent.putExtra("type", 1);
				intent.putExtra("position", -1);
				intent.putExtra("url", newUrl);
				myApp.sendBroadcast(intent);

			}

		}
	}
		/**功能：极光推送是否是停止状态
		 */
		public static boolean isPushStopped(){
			return JPushInterface.isPushStopped(myApp);
		}
		/**功能：停止极光推送
		 */
		public static void stopPush(){
			 JPushInterface.stopPush(myApp);
		}
		/**功能：重启极光推送
		 */
		public static void  resumePush(){
			 JPushInterface.resumePush(myApp);
		}
		// 保存对象
		public static boolean saveObject(Object ser, String file) {
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try {
				fos = myApp.openFileOutput(file, Context.MODE_PRIVATE);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(ser);
				oos.flush();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// A stream that failed to open is still null here; the empty catch blocks absorb
				// that case as well as errors from close.
				try {
					oos.close();
				} catch (Exception e) {
				}
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}

		// 读取对象
		public static Object readObject(String file) {
			// Returns null when the file is missing, cannot be read or holds data that fails to
			// deserialize.
			if (!isExistDataCache(file))
				return null;
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try {
				fis = myApp.openFileInput(file);
				ois = new ObjectInputStream(fis);
				return ois.readObject();
			} catch (FileNotFoundException e) {
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					ois.close();
				} catch (Exception e) {
				}
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
			return null;
		}

		// 判断缓存是否存在
		public static boolean isExistDataCache(String cachefile) {
			boolean exist = false;
			// getFileStreamPath resolves the name inside the app's private files directory, the
			// same place openFileOutput and openFileInput use.
			File data = myApp.getFileStreamPath(cachefile);
			if (data.exists())
				exist = true;
			return exist;
		}
	

}
