package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's agent: the screens report their pauses and resumes to it,
 * and it records nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
