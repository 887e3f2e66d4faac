/*
 * Static fields holding the state of one download task, shared across the whole process.
 */
package com.belrovia.entity;

public class DownTask
{
	// 下载任务状态
	public static boolean isDownTask = false;
	public static String downTaskUrl = "";//下载的url
	public static long downSize = 0;//下载的大小
	public static long totalSize = 0;//总的大小
	public static int downTid = -1;
}
