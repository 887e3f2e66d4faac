/*
 * Holds one public, static, non-final String, so any code may reassign it.
 */
package com.belrovia.Util;

public class SaveObjectName {
	public static String USERINFO = "用户信息";
}
