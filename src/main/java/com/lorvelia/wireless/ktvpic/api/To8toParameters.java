package com.lorvelia.wireless.ktvpic.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request; "url" and "requestype" say where and how, the rest is sent.
 */
public class To8toParameters {

	/**
	 * Insertion order is kept, so query parameters go out in the order they were added. A name
	 * added again replaces its value and keeps its place.
	 */
	final Map<String, String> params = new LinkedHashMap<String, String>();

	public void addParam(String name, String value) {
		params.put(name, value);
	}
}
