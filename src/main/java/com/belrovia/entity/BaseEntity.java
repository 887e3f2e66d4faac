/*
 * Base class for JSON-backed entities, with static Gson helpers that turn JSON text into objects
 * or lists and turn objects back into JSON. Each call builds a fresh Gson. The list helpers and
 * javaToJson return null on any exception, while parseToT catches only JsonSyntaxException.
 */
package com.belrovia.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class BaseEntity implements Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * listType must be a full generic type, such as one taken from a TypeToken, so that Gson knows
	 * the element class; a null jsonStr gives null.
	 */
	public static <T> List<T> parseToList(String jsonStr,
			java.lang.reflect.Type listType)
	{

		List<T> list = null;
		if (list == null)
		{
			try
			{
				list = new Gson().fromJson(jsonStr, listType);

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Runtime exceptions from Gson other than JsonSyntaxException are not caught here and reach
	 * the caller.
	 */
	public static <T> T parseToT(String jsonStr, Class<T> clazz)
	{
		T result = null;
		try
		{
			result = new Gson().fromJson(jsonStr, clazz);
		} catch (JsonSyntaxException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/** Json数组转Java对象集合 */
	public static <T> List<T> jsonArrayToJava(String jsonString, Type type)
	{
		List<T> objList = null;
		try
		{
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			objList = gson.fromJson(jsonString, type);
		} catch (Exception e)
		{
		}
		return objList;
	}

	/** Java对象转Json数组对象 */
	public static String javaToJson(Object object, Type type)
	{

		String objJSON = null;
		try
		{
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			objJSON = gson.toJson(object, type);
		} catch (Exception e)
		{
		}

		return objJSON;
	}
}
