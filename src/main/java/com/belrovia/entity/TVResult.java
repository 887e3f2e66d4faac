/*
 * A Result whose data payload is a TVEntity holding two item lists.
 */
package com.belrovia.entity;

public class TVResult extends Result
{
	public TVEntity data;
}
