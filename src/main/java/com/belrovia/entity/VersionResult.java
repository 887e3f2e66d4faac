/*
 * A Result whose data payload is a VersionInfo with version code, name, URL and content.
 */
package com.belrovia.entity;

public class VersionResult extends Result
{
	public VersionInfo data;
}
