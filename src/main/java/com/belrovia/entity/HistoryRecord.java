/*
 * Plain holder for a played item's name, url and play time.
 */
package com.belrovia.entity;

public class HistoryRecord
{
	public String name;
	public String url;
	public String playTime;
}
