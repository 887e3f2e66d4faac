/*
 * Two lists of MovieInfoEntity items: a main result list and tvRecord.
 */
package com.belrovia.entity;

import java.util.List;

public class TVEntity extends BaseEntity
{

	public List<MovieInfoEntity> result;
	public List<MovieInfoEntity> tvRecord;
}
