/*
 * Shows the user's saved pictures. It reads the stored Xiaoguotu list once, only to choose between
 * the empty-state view and a ViewPager whose adapter supplies a single ShoucangPicFragment. The
 * menu button becomes a back button that finishes the activity, and the like button is hidden.
 */
package com.lorvelia.wireless.ktvpic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelia.wireless.ktvpic.db.ShouCangutile;
import com.lorvelia.wireless.ktvpic.entity.Xiaoguotu;

import java.util.List;

public class ShoucangActivitys extends FragmentActivity {
	private ImageView img;
	private TextView tup;
	private TextView zhuanti;
	ViewPager mPager;
    ShoucangPicFragment mShoucangPicFragment;
    MyAdapter mAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoucangs);

		ShouCangutile shouc = new ShouCangutile(this);
		// The list is used here only for its size; an empty result shows the "noc" view and
		// removes the pager from layout.
		List<Xiaoguotu> pbs = shouc.get();
		Log.i("osmd", pbs.size() + "  ff ");
		if (pbs.size() == 0) { 
			findViewById(R.id.noc).setVisibility(View.VISIBLE);
			findViewById(R.id.pager).setVisibility(View.GONE);
			 
		} else {
			findViewById(R.id.noc).setVisibility(View.GONE);
			findViewById(R.id.pager).setVisibility(View.VISIBLE); 
			 
		}
		 
		findViewById(R.id.menu).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShoucangActivitys.this.finish();
			}
		});
		// The shared header's menu button gets the back icon, since its click listener only
		// finishes this activity.
		findViewById(R.id.menu).setBackgroundResource(R.drawable.btn_back); 
		findViewById(R.id.like).setVisibility(View.INVISIBLE); 
		
		mPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new MyAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		
		((TextView)findViewById(R.id.title)).setText("我喜欢的");
	}
	
	

	/**
	 * Reports exactly one page and builds a new fragment on each getItem call, which the state
	 * adapter may do again after destroying the page.
	 */
	public static class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            return new ShoucangPicFragment();
        }
    }

	@Override
	public void onResume() {
		super.onResume();
	};

	private int lastpostion = 0;

   
}
