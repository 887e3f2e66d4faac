/*
 * Three lists of MovieInfoEntity items, one for each ranking in a search response.
 */
package com.belrovia.entity;

import java.util.List;

public class MovieSearchInfoResult extends BaseEntity
{

	public List<MovieInfoEntity> hotPlayRank;
	public List<MovieInfoEntity> movieSearchRank;
	public List<MovieInfoEntity> tvSearchRank;
}
