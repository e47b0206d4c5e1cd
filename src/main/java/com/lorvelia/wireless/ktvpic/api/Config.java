package com.lorvelia.wireless.ktvpic.api;

/**
 * Addresses of the picture server and the screen size, measured by the screens that show pictures.
 */
public class Config {

	/**
	 * This stays 0 until a screen sets it. WallterImageView.inwindow reads screenheight.
	 */
	public static int screenwith;

	public static int screenheight;

	/** The picture list, on the same host as the pictures. */
	public static final String TUKU_URL = "http://pic.images.example/tuku";
}
