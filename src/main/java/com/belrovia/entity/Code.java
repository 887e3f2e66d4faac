/*
 * Integer codes; the fragments pass SEARCHFFRAGMENT_CODE as the request code when they start the
 * player.
 */
package com.belrovia.entity;

public class Code
{

	public static int SEARCHFFRAGMENT_CODE = 100;
	public static int SEARCHACTIVITY_CODE = 101;
	public static int DOWNFRAGMENT_CODE = 102;

}
