/*
 * Keeps three lists of string maps in SharedPreferences and controls the P2P download and play
 * tasks. Each list is Java-serialized, its bytes are carried in an ISO-8859-1 string, URL-encoded,
 * and stored under a key in a preferences file of the same name; load reverses those steps.
 * stopTask and stopAll pause tasks through XGApplication's P2P object, mark their entries stopped
 * in the List, save it, then reset XGApplication's download fields and broadcast to the offline
 * page. playXG starts a P2P task for an ftp URL and opens VideoPlayerActivity on a local HTTP
 * address.
 */
package com.belrovia.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.belrovia.cache.Cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.vr.VideoPlayerActivity;
import tv.danmaku.ijk.media.vr.XGApplication;
import tv.danmaku.ijk.media.vr.XGConstant;

/**
 * 列表保存、下载任务暂停和播放
 */
public class XGUtil {

	public static List<Map<String, String>> loadList(Context context) {
		return load(context, "List");
	}

	public static void saveList(List<Map<String, String>> list, Context context) {
		save(list, context, "List");
	}

	/**
	 * This loader returns an ArrayList, unlike the others, since load always builds one.
	 */
	public static ArrayList<Map<String, String>> loadCacheList(Context context) {
		return load(context, "CacheList");
	}

	public static void saveCacheList(List<Map<String, String>> list, Context context) {
		save(list, context, "CacheList");
	}

	public static List<Map<String, String>> loadHistoryList(Context context) {
		return load(context, "HistoryList");
	}

	public static void saveHistoryList(List<Map<String, String>> list, Context context) {
		save(list, context, "HistoryList");
	}

	// 保存的是数据：序列化后存入同名的SharedPreferences
	private static void save(List<Map<String, String>> list, Context context, String name) {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					byteArrayOutputStream);
			objectOutputStream.writeObject(list);
			// ISO-8859-1 maps each byte value from 0 to 255 to exactly one char, so the binary
			// stream survives the trip into a String and back out in load.
			String serStr = byteArrayOutputStream.toString("ISO-8859-1");
			// URL-encoding turns the control and high chars into plain ASCII escapes before they
			// are stored as a preferences string.
			serStr = URLEncoder.encode(serStr, "UTF-8");
			objectOutputStream.close();
			byteArrayOutputStream.close();
			SharedPreferences sp = context.getApplicationContext()
					.getSharedPreferences(name, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(name, serStr);
			// commit writes synchronously; its boolean result is ignored.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 读取：没有或读不出时为空列表
	@SuppressWarnings("unchecked")
	private static ArrayList<Map<String, String>> load(Context context, String name) {
		ArrayList<Map<String, String>> list;
		try {
			SharedPreferences sp = context.getApplicationContext()
					.getSharedPreferences(name, Context.MODE_PRIVATE);
			// The default "none" marks a key that was never saved.
			String serStr = sp.getString(name, "none");
			if (serStr.equals("none")) {
				list = new ArrayList<Map<String, String>>();
			} else {
				String redStr = URLDecoder.decode(serStr, "UTF-8");
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
						redStr.getBytes("ISO-8859-1"));
				ObjectInputStream objectInputStream = new ObjectInputStream(
						byteArrayInputStream);
				// Copying into a new ArrayList gives callers a mutable ArrayList whatever List
				// type was serialized.
				list = new ArrayList<Map<String, String>>(
						(List<Map<String, String>>) objectInputStream.readObject());
				objectInputStream.close();
				byteArrayInputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<Map<String, String>>();
		}
		return list;
	}

	/**
	 * 暂停正在下载的任务（播放新视频之前）
	 */
	public static void stopTask(Context context) {
		// Only the one task named by XGApplication.downTaskUrl is handled; nothing happens when no
		// task is running.
		if (XGApplication.isDownTask) {
			pause(XGApplication.downTaskUrl);
			List<Map<String, String>> mData = loadList(context);
			// Every List entry with the task's url is marked, duplicates included, before the list
			// is saved back.
			for (Map<String, String> m : mData) {
				if (m.get("url").equals(XGApplication.downTaskUrl)) {
					markStopped(m);
				}
			}
			saveList(mData, context);
			clearTask(context);
		}
	}

	/**
	 * 暂停所有下载任务（WiFi断开时）
	 */
	public static void stopAll(Context context) {
		// Pauses every task in the List whatever its state, and marks every entry stopped.
		List<Map<String, String>> mData = loadList(context);
		for (Map<String, String> m : mData) {
			pause(m.get("url"));
			markStopped(m);
		}
		saveList(mData, context);
		clearTask(context);
	}

	private static void pause(String url) {
		try {
			// URLs reach the P2P engine as GBK bytes, the same encoding playXG uses to start them.
			XGApplication.getp2p().P2Pdoxpause(url.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private static void markStopped(Map<String, String> m) {
		m.put("running", "stopped");
		m.put("speed_info", "--KB/s");
	}

	// 清除下载状态，并通知未完成页面刷新
	private static void clearTask(Context context) {
		XGApplication.isDownTask = false;
		XGApplication.downTaskUrl = null;
		XGApplication.downTaskPosition = -1;
		XGApplication.threadRun = false;
		// Sent only after the fields above are reset, so a receiver that reads them sees no
		// running task.
		Intent intent = new Intent(Cache.broad_offLine);
		intent.putExtra("type", 1);
		context.sendBroadcast(intent);
	}

	/**
	 * ftp视频点击播放
	 * @param url 格式：播放地址|广告地址|来源地址，广告和来源地址可省略
	 */
	public static void playXG(String url, Activity activity, int code) {
		try {
			// The url arrives URL-encoded; it is decoded before the '|' separators are split.
			String allurl = URLDecoder.decode(url, "UTF-8");
			Log.v("chuifeng", "allurl---" + allurl);
			String adurl = XGConstant.AdUrl, referurl = "xghome://home";
			String[] urls = allurl.split("\\|");
			// Ad and refer addresses are taken only when all three parts are present; with one or
			// two parts the defaults stay, so a second part on its own is ignored. Example:
			// "a|b|c" gives play address a, ad b and refer c.
			if (urls.length == 3) {
				adurl = urls[1];
				referurl = urls[2];
			}
			String newurl = urls[0].replace("xg://", "ftp://");
			int tid = XGApplication.getp2p().P2Pdoxstart(
					newurl.getBytes("GBK"));
			XGApplication.tid = tid;
			Log.v("XGUtil", "playXG tid==" + tid);
			String currentUri = "http://127.0.0.1:8083/" + Uri.parse(newurl).getLastPathSegment();
			Intent vintent = new Intent(activity, VideoPlayerActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("uri", currentUri);
			mBundle.putString("refer", referurl);
			mBundle.putString("ad", adurl);
			mBundle.putString("newurl", newurl);
			// title carries the raw, still-encoded url, not a display name.
			mBundle.putString("title", url);
			Log.v("XGUtil", currentUri + "..." + referurl + "..." + adurl);
			vintent.putExtras(mBundle);
			vintent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			activity.startActivityForResult(vintent, code);// 跳转动态播放
		} catch (Exception e) {
			// Any failure, a decoding error included, is only logged, and the player is not
			// opened.
			e.printStackTrace();
		}
	}
}
