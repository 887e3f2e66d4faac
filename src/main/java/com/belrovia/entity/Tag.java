/*
 * Plain pair of a title and a cover image URL.
 */
package com.belrovia.entity;

public class Tag
{

	public String title;
	public String coverUrl;
}
