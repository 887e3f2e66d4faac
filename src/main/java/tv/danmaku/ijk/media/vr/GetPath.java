/*
 * Resolves storage paths as strings: the primary external storage, or a readable secondary card
 * named by the SECONDARY_STORAGE environment variable.
 */
package tv.danmaku.ijk.media.vr;

import android.os.Environment;

import java.io.File;

public class GetPath {

	/**
	 * The primary external storage path.
	 */
	public static String getNormalSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * A removable card's path where one is mounted, else the primary external storage path.
	 */
	public static String getSDCardPath() {
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null && secondary.length() > 0) {
			// The variable may list several paths separated by ':'; the first is used.
			File card = new File(secondary.split(":")[0]);
			// An absent or empty variable, or a first path that does not exist or cannot be read,
			// all fall back to primary storage.
			if (card.exists() && card.canRead()) {
				return card.getAbsolutePath();
			}
		}
		return getNormalSDCardPath();
	}
}
