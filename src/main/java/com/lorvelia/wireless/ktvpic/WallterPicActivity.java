package com.lorvelia.wireless.ktvpic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.android.bitmapfun.util.Utils;
import com.lorvelia.wireless.ktvpic.bean.SerchFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture wall, the app's start: one WallterFragment2 a tab, one tab an hx id; the tab that
 * becomes the current one loads its first page.
 */
public class WallterPicActivity extends FragmentActivity {

	public ViewPager mPager;

	private final List<WallterFragment2> fragments = new ArrayList<WallterFragment2>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs' fragments are not restored: they take their fetcher and hx id from here, so
		// new ones are made below and the pager's restored page gets one of them.
		super.onCreate(null);
		setContentView(R.layout.wallterpic);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, Utils.dirname);
		// An eighth of the memory the cache library allows goes to the in-memory cache.
		cacheParams.setMemCacheSizePercent(0.125f);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The requested picture size is half the longer screen side. For example, 1280x720 gives
		// 640.
		ImageFetcher imageFetcher = new ImageFetcher(this, Math.max(dm.widthPixels, dm.heightPixels) / 2);
		imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		imageFetcher.setImageFadeIn(false);

		// There is one tab per array entry, and the tab's index is the entry's index.
		String[] hxids = getResources().getStringArray(R.array.hxids);
		for (int i = 0; i < hxids.length; i++) {
			WallterFragment2 fragment = new WallterFragment2(new SerchFilter(), imageFetcher, i);
			fragment.hxid = hxids[i];
			fragments.add(fragment);
		}
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// A page restored before its fragment is added loads in that fragment's onCreateView.
				if (fragments.get(position).isAdded()) {
					// Only a fragment already added can load. Others load from their own
					// onCreateView.
					fragments.get(position).loadfirst();
				}
			}
		});
		findViewById(R.id.like).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WallterPicActivity.this, ShoucangActivitys.class));
			}
		});
	}

	/** Shows the progress bar while the first load of the tab at that position is on its way. */
	public void showeporgressbar(int position) {
		findViewById(R.id.loadprogressbar).setVisibility(View.VISIBLE);
	}

	/** Hides it again once that load has answered. */
	public void hideprogressbar() {
		findViewById(R.id.loadprogressbar).setVisibility(View.GONE);
	}
}
