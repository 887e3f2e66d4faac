/*
 * Stand-in for the Baidu ad SDK's crash store used by com.baidu.mobads.h.p: values by key in memory;
 * d() clears the stored crash.
 */
package com.baidu.mobads.h;

import java.util.HashMap;
import java.util.Map;

public class o {
	private final Map<String, String> values = new HashMap<String, String>();

	public String a(String key) {
		return values.get(key);
	}

	public void d() {
		values.remove("key_crash_trace");
		values.remove("key_crash_source");
	}
}
