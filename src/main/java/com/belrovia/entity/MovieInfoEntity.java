/*
 * Plain record of one item: id, image URL, title and link URL.
 */
package com.belrovia.entity;

public class MovieInfoEntity extends BaseEntity
{

	public String id;
	public String imgUrl;
	public String title;
	public String url;
}
