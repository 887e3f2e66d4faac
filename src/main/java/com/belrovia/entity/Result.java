/*
 * code is an Integer rather than an int, so it can hold null as well as a status value.
 */
package com.belrovia.entity;

/**
 * Common reply of the server: {"code":0,"data":...}. Subclasses declare their own "data".
 */
public class Result extends BaseEntity
{
	public Integer code;

	public Integer getCode()
	{
		return code;
	}
}
