package com.lorvelia.wireless.ktvpic;

import android.annotation.TargetApi;
import android.widget.Scroller;

/**
 * Device Ice Cream Sandwich or newer.
 */
class ScrollerCompatIcs {
	
	@TargetApi(14)
	public static float getCurrVelocity(Scroller scroller) {
		return scroller.getCurrVelocity();
	}
}
