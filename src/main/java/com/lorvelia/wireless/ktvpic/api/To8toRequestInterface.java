/*
 * One method that sends a request and hands its result, with the tag, to the listener.
 */
package com.lorvelia.wireless.ktvpic.api;

import android.content.Context;

public interface To8toRequestInterface {

	void dorequest(To8toParameters parameters, To8toResponseListener listener, Context context, int tag);
}
