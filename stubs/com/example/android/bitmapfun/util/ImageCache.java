package com.example.android.bitmapfun.util;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the bitmap loading library's ImageCache: where a cache keeps its files, and how
 * much memory it may take. ImageFetcher keeps the pictures.
 */
public class ImageCache {

	public static File getDiskCacheDir(Context context, String uniqueName) {
		return new File(context.getCacheDir(), uniqueName);
	}

	public static class ImageCacheParams {

		final File diskCacheDir;

		int memCacheSize = 4 * 1024 * 1024;

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = getDiskCacheDir(context, uniqueName);
		}

		/** The share of the app's memory that the memory cache may take. */
		public void setMemCacheSizePercent(float percent) {
			// There is no range check here, unlike the library, which throws for a percent outside
			// 0.01 to 0.8.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
		}
	}
}
