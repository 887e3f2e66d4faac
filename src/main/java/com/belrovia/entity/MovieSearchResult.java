/*
 * A Result whose data payload is a MovieSearchInfoResult holding the rankings.
 */
package com.belrovia.entity;

public class MovieSearchResult extends Result
{
	public MovieSearchInfoResult data;
}
