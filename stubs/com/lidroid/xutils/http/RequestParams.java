/*
 * Stand-in for the xUtils request parameters: query parameters that HttpUtils.send appends to the url.
 */
package com.lidroid.xutils.http;

public class RequestParams {
	private final StringBuilder query = new StringBuilder();

	/** The value goes into the url as given (callers encode it themselves). */
	public void addQueryStringParameter(String name, String value) {
		if (query.length() > 0)
			query.append('&');
		// The value is appended raw; xUtils encodes query values with the request charset when it
		// builds the url.
		query.append(name).append('=').append(value);
	}

	public String appendTo(String url) {
		if (query.length() == 0)
			return url;
		return url + (url.contains("?") ? "&" : "?") + query;
	}
}
