/*
 * Reports the total size, in bytes, of the storage volume used for downloads.
 */
package com.belrovia.Util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SDUtils {

	/**
	 * Total bytes of the storage the downloads use: external storage when it is mounted,
	 * otherwise the application's data directory.
	 */
	public static long getSDTotalSize(Context context) {
		File path;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory();
		} else {
			path = context.getFilesDir();
		}
		// getTotalSpace counts the whole volume, free and used alike, and gives 0 when the path
		// does not name a partition.
		return path.getTotalSpace();
	}
}
