package com.belrovia.entity;

/**
 * Field names must match the JSON keys for Gson to fill them.
 */
public class VersionInfo extends BaseEntity
{

	public int versionCode;// 版本号
	public String versionName;// 版本名称
	public String url;// 下载地址
	public int level;// 强制等级
	public String content;// 升级内容
}
