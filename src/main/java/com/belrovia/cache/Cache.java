/*
 * Process-wide static values, mainly the broadcast action strings that fragments register for and
 * send.
 */
package com.belrovia.cache;

public class Cache{

    public static boolean check = true;
	public static String broad_offLine = "com.offline.broadCast";//下线的广播
	public static String broad_history = "com.history.broadCast";//播放记录更新
	public static String broad_alreadyDown = "com.alreadyDown.broadCast";//已下载更新
}
