/*
 * Static Android UI helpers for share sheets, toasts, starting activities with chosen intent flags
 * and extras, and reading connectivity. Each call acts on the Context passed in and keeps no
 * state; the NETTYPE constants are the codes getNetworkType returns, with 0 for no usable type.
 */
package com.belrovia.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {
	/**
	 * Codes returned by getNetworkType; 0 is unnamed and means no network or an unrecognised type.
	 */
	public final static int	NETTYPE_WIFI = 0x01;
	public final static int	NETTYPE_CMWAP = 0x02;
	public final static int	NETTYPE_CMNET = 0x03;

	public static void showShareMore(Activity context,String title,String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享：" + title);
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		// The chooser lets the user pick the target app each time; the shared text is the title
		// and URL joined by a space.
		context.startActivity(Intent.createChooser(intent, "选择分享"));
	}
	
	public static void ToastMessage(Context cont, String msg){
		// 验证消息不为空
		if ( !android.text.TextUtils.isEmpty( msg ) ){
			Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Toast消息
	 */
	public static void ToastMessage(Context cont, int msg){
		// Here msg is a string resource id, so there is no empty check.
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont,String msg,int time){
		if ( !android.text.TextUtils.isEmpty( msg ) ){
			Toast.makeText(cont, msg, time).show();
		}
	}
	
	
	public static void jumpClearTop(Context context,Class<?> toActivity){
		 Intent intent = new Intent(context,toActivity);
	     // setFlags replaces any flags on the intent; CLEAR_TOP finishes activities above an
	     // existing instance of the target in its task.
	     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 context.startActivity(intent);
	}
	
	 public static void jumpNoHistory(Context context,Class<?> toActivity){
		 Intent intent = new Intent(context,toActivity);
	     // The target is not kept in the back stack once the user leaves it.
	     intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		 context.startActivity(intent);	 
	 }
	
	 public static void jumpNewTask(Context context,Class<?> toActivity){
		 Intent intent = new Intent(context,toActivity);
		 // NEW_TASK lets this run from a non-Activity Context such as the application context.
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 context.startActivity(intent);

	 }

	 public static void jumpWithBundle(Context context,Class<?> toActivity,Bundle bundle){
		 Intent intent = new Intent(context,toActivity);
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 intent.putExtras(bundle);
		 context.startActivity(intent);
	 }


	 public static void jumpWitchStringArray(Context context,Class<?> toActivity,String[] str,String name){
		 Intent intent = new Intent(context,toActivity);
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 intent.putExtra(name, str);
		 context.startActivity(intent);
	 }
	 public static void jumpWithString(Context context,Class<?> toActivity,String name,String value){
		 Intent intent = new Intent(context,toActivity);
		 intent.putExtra(name, value);
		 context.startActivity(intent);
	 }
	/**
	 * 判断网络是否连接
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}
	
	/**
	 * 获取当前网络类型
	 * @param context
	 * @return 0：没有网络   1：WIFI网络   2：WAP网络    3：NET网络
	 */
	public static int getNetworkType(Context context) {
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		// Any type other than mobile or Wi-Fi falls through and returns 0.
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			// Mobile networks are told apart by the APN name in extraInfo: "cmnet" in any letter
			// case gives 3, any other name 2, and an empty one leaves 0.
			if(!android.text.TextUtils.isEmpty(extraInfo)){
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}
}
