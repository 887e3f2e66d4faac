/*
 * Holds app-wide version and endpoint URL strings alongside small static helpers. getRate derives
 * a UI scale factor from the screen's shorter side, getFavor builds a favourites request URL keyed
 * by a hashed device identifier, and the two NotNull checks test lists and objects. Several URL
 * fields are concatenated from BaseUrl during static initialization, so reassigning BaseUrl later
 * leaves them unchanged.
 */
package tv.danmaku.ijk.media.vr;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class XGConstant {
	// 当前版本
	public static String CurrentVersion = "1.0.4";
	// 基Url
	public static String BaseUrl = "http://api.player.example:3700/v2/";
	// 广告页面
	public static String AdUrl = XGConstant.BaseUrl + "ad.asp";
	// 收藏页面
	public static String FavorUrl = XGConstant.BaseUrl + "favor.asp?aid=YOUR_APP_ID&c=0&k=";
	// 首页
	public static String HomeUrl = XGConstant.BaseUrl + "home.asp";
	// 版本
	public static String VersionUrl = XGConstant.BaseUrl + "version.asp";
	// 搜索
	public static String SearchUrl = XGConstant.BaseUrl + "search.asp?word=";
	// 更新
	public static String UpdateUrl = "http://static.player.example/player.apk";
	
	
	public static String movieRoadUrl = "http://api.player.example:3700/v3/home.asp";
	
	// 电视直播
	public static String tvListUrl = "http://api.player.example:3700/v3/aside.asp?";
	
	public static String haojsUrl = "http://api.player.example:3700/v3/haojs.asp";
	public static String haoUrl = "http://api.player.example:3700/v3/v3/hao.asp";
	
	public static int first = 0;
	public static int second = 1;
	public static int third = 2;
	public static int four = 3;

	public static String flurryKey = "YOUR_FLURRY_KEY";
	
	/**
	 * Divides the shorter screen dimension by 720 whatever the orientation, e.g. a 1920x1080
	 * display gives 1080 / 720 = 1.5.
	 */
	public static float getRate(WindowManager wm) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
		float W = mDisplayMetrics.widthPixels;
		float H = mDisplayMetrics.heightPixels;
		return W > H ? H / 720.0f : W / 720.0f;
	}
	
	/**
	 * Concatenates the IMEI, "35" plus the last digit of each of 13 Build field lengths, the
	 * Android ID and the Wi-Fi and Bluetooth MAC addresses, MD5-hashes that string into uppercase
	 * hex, then appends the GBK-encoded keyword and the hash (as both id and tk) to FavorUrl.
	 */
	public static String getFavor(Activity activity,String keyword) {
		TelephonyManager TelephonyMgr = (TelephonyManager) activity.getSystemService(Service.TELEPHONY_SERVICE);
		String m_szImei = TelephonyMgr.getDeviceId(); // Requires
														// READ_PHONE_STATE
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10)
				+ (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10); // 13
																																																																	// digits
		String m_szAndroidID = Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID);
		WifiManager wm = (WifiManager) activity.getSystemService(Service.WIFI_SERVICE);
		String m_szWLANMAC = wm.getConnectionInfo().getMacAddress(); // Requires ACCESS_WIFI_STATE
		// Without a Bluetooth adapter the address is null, and string concatenation then adds the
		// text "null" to the combined ID.
		BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // Local
																					// Bluetooth
																					// adapter
		String m_szBTMAC = m_BluetoothAdapter != null ? m_BluetoothAdapter.getAddress() : null; // Requires
															// BLUETOOTH
		String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID + m_szWLANMAC + m_szBTMAC;
		// compute md5
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
		// get md5 bytes
		byte p_md5Data[] = m.digest();
		// create a hex string
		String m_szUniqueID = new String();
		// Each byte is masked to 0..255 and written as two hex digits, with a leading zero for
		// values up to 0xF (0x0A becomes "0a"), so the 16 digest bytes give 32 characters.
		for (int i = 0; i < p_md5Data.length; i++) {
			int b = (0xFF & p_md5Data[i]);
			// if it is a single digit, make sure it have 0 in front (proper
			// padding)
			if (b <= 0xF)
				m_szUniqueID += "0";
			// add number to string
			m_szUniqueID += Integer.toHexString(b);
		}
		// hex string to uppercase
		m_szUniqueID = m_szUniqueID.toUpperCase();
		// Stays empty if GBK encoding is unsupported, so the caller gets "" instead of a URL.
		String url = "";
		try {
			keyword = URLEncoder.encode(keyword, "GBK");
			url = FavorUrl + keyword + "&" + "id=" + m_szUniqueID + "&" + "tk=" + m_szUniqueID;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * True only for a non-null list with at least one element.
	 */
	public static boolean listNotNull(List<?> list){
		if(list != null && list.size() > 0 && ! list.isEmpty())
			return true;
		else
			return false;
	}
	
	public static boolean objectNotNull(Object object){
		if(object != null)
			return true;
		else
			return false;
	}

}
