/*
 * Builds the app's two confirmation dialogs on an activity. The update dialog shows the given text
 * and, when confirmed, starts UpdateService with the app's name as the file name. The reinitialise
 * dialog empties the three lists XGUtil stores, reinitialises the P2P engine and relaunches the
 * app's launch activity. Cancel in both only closes the dialog.
 */
package com.belrovia.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.belrovia.Service.UpdateService;
import com.belrovia.p2p.P2PClass;

import java.util.ArrayList;
import java.util.Map;

import tv.danmaku.ijk.media.vr.R;

/**
 * 更新和重新初始化对话框
 */
public class Tools {

	public static void showUpdateDia(final Activity activity, String content) {
		AlertDialog.Builder normalDia = new AlertDialog.Builder(activity);
		normalDia.setIcon(R.drawable.ic_launcher);
		normalDia.setTitle("发现最新版本！");
		normalDia.setMessage(content);
		normalDia.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent updateIntent = new Intent(activity,
								UpdateService.class);
						// UpdateService reads this extra under the same "app_name" key, so the two
						// keys must stay the same.
						updateIntent.putExtra("app_name",
								activity.getString(R.string.app_name));
						activity.startService(updateIntent);
					}
				});
		normalDia.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// 显示
		normalDia.create().show();
	}

	public static void showReinitDia(final Activity activity) {
		AlertDialog.Builder normalDia = new AlertDialog.Builder(activity);
		normalDia.setIcon(R.drawable.ic_launcher);
		normalDia.setTitle("警告");
		normalDia.setMessage("重新初始化会清空您的所有缓存并重启，是否重新初始化清空缓存？");
		normalDia.setPositiveButton("重新初始化",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Saving empty lists overwrites the stored List, CacheList and HistoryList
						// entries, so every later load returns an empty list.
						XGUtil.saveList(new ArrayList<Map<String, String>>(), activity);
						XGUtil.saveCacheList(new ArrayList<Map<String, String>>(), activity);
						XGUtil.saveHistoryList(new ArrayList<Map<String, String>>(), activity);
						P2PClass.ReinitXigua();
						Intent intent = activity.getPackageManager()
								.getLaunchIntentForPackage(activity.getPackageName());
						// CLEAR_TOP finishes the activities above the launch activity when it is
						// already in the task, so the app comes back at its start screen.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
					}
				});
		normalDia.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// 显示
		normalDia.create().show();
	}
}
