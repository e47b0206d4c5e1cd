/*
 * Shows pictures full screen in a ViewPager, one page per entry of the shared To8toApplication
 * picture list. MyAdapter creates a PicFragment for each position and passes the picture as a
 * serialized argument. Each PicFragment loads its image by filename into a zoomable
 * GestureImageView through BitmapManager3.
 */
package com.lorvelia.wireless.ktvpic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.polites.android.example.polites.android.GestureImageView;
import com.lorvelia.wireless.ktvpic.entity.Xiaoguotu;
import com.lorvelia.wireless.ktvpic.util.BitmapManager3;

import java.util.List;

public class ViewBigPicActivity extends FragmentActivity implements View.OnClickListener{
	
	ViewPager mPager;

	MyAdapter mAdapter;
	
	private List<Xiaoguotu> xiaoguotus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_pager);
		// Uses the list object itself, not a copy, so the pager shows whatever another screen last
		// put into it.
		xiaoguotus = To8toApplication.getInstance().xiaoguotus;
		mAdapter = new MyAdapter(getSupportFragmentManager(), xiaoguotus);

		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		
	}
	
	public static class MyAdapter extends FragmentStatePagerAdapter {
		List<Xiaoguotu> xiaoguotus;
		public MyAdapter(FragmentManager fm, List<Xiaoguotu> xiaoguotus) {
			super(fm);
			this.xiaoguotus = xiaoguotus;
		}

		@Override
		public int getCount() {
			// Read from the shared list on each call.
			return xiaoguotus.size();
		}

		@Override
		public Fragment getItem(int position) {
			return PicFragment.newInstance(xiaoguotus.get(position));
		}
	}

	/**
	 * 图片
	 */
	public static class PicFragment extends Fragment {

		Xiaoguotu xiaoguotu;

		static PicFragment newInstance(Xiaoguotu xiaoguotu) {
			PicFragment f = new PicFragment();

			Bundle args = new Bundle();
			// Kept in the arguments Bundle so the framework can restore the picture when it
			// recreates the fragment.
			args.putSerializable("xgt", xiaoguotu);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// With no arguments, the field is left null.
			xiaoguotu = (Xiaoguotu) (getArguments() != null ? getArguments()
					.getSerializable("xgt") : null);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.bigimageview, null);
			final GestureImageView imageView = (GestureImageView) v
					.findViewById(R.id.image);
			// Nothing is inserted between the fixed host string and getFilename(); the result is
			// loaded straight into the gesture view.
			BitmapManager3.getinstance(50, getActivity()).loadBitmap(
					"http://pic.images.example" + xiaoguotu.getFilename(), imageView);
			return v;
		}
	}

	@Override
	public void onClick(View v) {
		
	}
}
