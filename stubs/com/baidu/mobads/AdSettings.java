/*
 * Stand-in for the Baidu ad SDK settings: the keywords are accepted and nothing happens.
 */
package com.baidu.mobads;

public class AdSettings {
	/**
	 * Ignores the keywords, which the SDK would apply to ad requests.
	 */
	public static void setKey(String[] keys) {
	}
}
