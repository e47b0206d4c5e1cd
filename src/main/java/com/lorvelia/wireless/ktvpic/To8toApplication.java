/*
 * Holds process-wide state that screens share through a static instance: screen sizes, the city,
 * login data and the picture list that the grid fragments fill before opening a detail screen.
 * onCreate stores the instance and resolves the disk image cache directory, so getInstance and
 * cachfile return null until the framework has run it.
 */
package com.lorvelia.wireless.ktvpic;

import android.app.Application;
import android.content.Context;

import com.example.android.bitmapfun.util.ImageCache;
import com.lorvelia.wireless.ktvpic.entity.Xiaoguotu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class To8toApplication extends Application {

	private static To8toApplication instance;

	public int width;
	public int height;
	public int bottomBarHeight;

	public String cityName = "深圳";// 地区

	/**
	 * Shared picture list: callers clear it and copy their own data in, and ViewBigPicActivity
	 * pages over this same list object.
	 */
	public List<Xiaoguotu> xiaoguotus = new ArrayList<Xiaoguotu>();

	public Context context;

	public ArrayList<String> longpic_path = new ArrayList<String>();
	
	public boolean isTo8ToLogin = false;
	
	public String gongdi_id = "";
	
	public static boolean netIsok = true;
	
	public String uid = "";
	
	public static File cachfile;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this.getApplicationContext();
		To8toApplication.instance = this;
		// ImageCache.getDiskCacheDir resolves an "images" folder under the app's cache location;
		// kept static so it is reachable without the instance.
		cachfile = ImageCache.getDiskCacheDir(To8toApplication.this, "images");
	}

	public static To8toApplication getInstance() {
		return To8toApplication.instance;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getBottomBarHeight() {
		return bottomBarHeight;
	}

	public void setBottomBarHeight(int bottomBarHeight) {
		this.bottomBarHeight = bottomBarHeight;
	}
	
	public String getGongdi_id() {
		return gongdi_id;
	}

	public void setGongdi_id(String gongdi_id) {
		this.gongdi_id = gongdi_id;
	}
	
	public ArrayList<String> getLongpic_path() {
		return longpic_path;
	}

	public void addLongpic_path(String path) {
		this.longpic_path.add(path);
	}
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public boolean isTo8ToLogin() {
		return isTo8ToLogin;
	}

	public void setTo8ToLogin(boolean isTo8ToLogin) {
		this.isTo8ToLogin = isTo8ToLogin;
	}

}
