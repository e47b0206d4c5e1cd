package com.lorvelia.wireless.ktvpic.api;

import org.json.JSONObject;

/**
 * Answers a request on the main thread; tag is the one the request was made with.
 */
public interface To8toResponseListener {

	/**
	 * Each request of To8toRequestInterfaceImp ends in exactly one of these two calls.
	 */
	void onComplete(JSONObject json, int tag);

	void onException(Exception e, int tag);
}
