package com.example.android.bitmapfun.util;

/**
 * Stand-in for the bitmap loading library's Utils: the name of the grids' image cache folder.
 */
public class Utils {

	public static final String dirname = "thumbs";
}
