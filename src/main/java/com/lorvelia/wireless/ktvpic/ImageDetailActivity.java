package com.lorvelia.wireless.ktvpic;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lorvelia.wireless.ktvpic.db.ShouCangutile;

/**
 * The big-picture pager opened at the picture "index"; opened from the picture wall
 * ("shoucang" 0) it shows the like button, which puts the current picture into favourites.
 */
public class ImageDetailActivity extends ViewBigPicActivity {

	/**
	 * super.onCreate runs first, so the pager exists before the saved index is applied to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPager.setCurrentItem(getIntent().getIntExtra("index", 0));
		// Without the extra this reads 0, so the like button shows unless the caller passes a
		// nonzero "shoucang".
		if (getIntent().getIntExtra("shoucang", 0) == 0) {
			findViewById(R.id.like).setVisibility(View.VISIBLE);
			findViewById(R.id.like).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The pager's current page indexes the adapter's list. Liking a picture that is already a
		// favourite adds no second row.
		new ShouCangutile(this).add(mAdapter.xiaoguotus.get(mPager.getCurrentItem()));
		Toast.makeText(this, "已加入我喜欢的", Toast.LENGTH_SHORT).show();
	}
}
