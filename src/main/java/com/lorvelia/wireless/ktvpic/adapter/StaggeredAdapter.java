/*
 * Adapts a list of pictures for the staggered grid: each call makes a new ImageView whose height
 * follows the picture's aspect ratio at the given width, and asks the ImageFetcher to load the
 * picture's reduced form into it.
 */
package com.lorvelia.wireless.ktvpic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.lorvelia.wireless.ktvpic.entity.Xiaoguotu;

import java.util.List;

/**
 * One view a picture: as wide as its column and as high as the picture's aspect ratio gives,
 * showing the picture's reduced form.
 */
public class StaggeredAdapter extends BaseAdapter {

	private final Context context;

	private final ImageFetcher imageFetcher;

	private final List<Xiaoguotu> datas;

	public StaggeredAdapter(Context context, ImageFetcher imageFetcher, List<Xiaoguotu> datas) {
		this.context = context;
		this.imageFetcher = imageFetcher;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, which the grid hands on to its click listeners.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Xiaoguotu p = datas.get(position);
		// A new view is made for each call; convertView is not used.
		ImageView view = new ImageView(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = MeasureSpec.getSize(widthMeasureSpec);
				// The height scales the picture's ratio to the given width: a width of 355 and a
				// picture of 60×80 give 355 * 80 / 60 = 473 in integer division.
				setMeasuredDimension(width, width * p.getHeight() / p.getWidth());
			}
		};
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setBackgroundColor(Color.parseColor("#e6ebe6"));
		// Each "." in the file name gains "_r" in front of it, so "/116/116_01.png" becomes
		// "/116/116_01_r.png" on the picture host.
		imageFetcher.loadImage("http://pic.images.example" + p.getFilename().replace(".", "_r."), view);
		return view;
	}
}
