/*
 * Shows the locally saved pictures in a staggered grid and lets the user open or delete them.
 * onCreateView fills datas from ShouCangutile, builds an ImageFetcher sized from the screen and
 * hands datas to a StaggeredAdapter. A tap copies datas into the app-wide To8toApplication list
 * before starting ImageDetailActivity. A long press asks for confirmation, then removes the
 * picture from the store and from datas. onActivityResult passes the item recorded at tap time
 * back to ShouCangutile.
 */
package com.lorvelia.wireless.ktvpic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.android.bitmapfun.util.Utils;
import com.lorvelia.wireless.ktvpic.adapter.StaggeredAdapter;
import com.lorvelia.wireless.ktvpic.db.ShouCangutile;
import com.lorvelia.wireless.ktvpic.entity.Xiaoguotu;

import java.util.ArrayList;
import java.util.List;

public class ShoucangPicFragment extends Fragment {
	private List<Xiaoguotu> datas;
	private StaggeredGridView staggeredGridView;
	private TextView loadingTextview;
	private float coumnu_with;
	private int lastpage;
	private ImageFetcher imageFetcher;
	private int itemindex;
	private String commentcount;
	private int picdtcode = 12;
	public static List<String> filenames = new ArrayList<String>();
	public StaggeredAdapter staggeredAdapter;
	private int page = 0 ;
	private boolean isloading = false;
	private int postionOfPger;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wallterfragment, null);
		// Each view creation starts a new list, which is filled from the store further down and
		// then passed to the adapter.
		datas = new ArrayList<Xiaoguotu>();
		staggeredGridView = (StaggeredGridView) view
				.findViewById(R.id.staggeredGridView1);
		
		staggeredGridView.setDrawSelectorOnTop(false);
		staggeredGridView.setOnItemLongClickListener(new StaggeredGridView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(StaggeredGridView parent,
					View view, final int position, long id) {
				//shanchu
				new AlertDialog.Builder(getActivity())
				.setMessage("删除此图片？")	
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The store delete runs first, while the element is still in datas. Then
						// remove shifts later items down, and notifyDataSetChanged redraws the
						// grid from the list the adapter was given.
						new ShouCangutile(getActivity()).delete(datas.get(position));
						staggeredGridView.refreshreset();
						datas.remove(position);
						staggeredAdapter.notifyDataSetChanged();
					}
				}).create().show();
				return false;
			}
		});
		TextView foot = new TextView(getActivity());
		staggeredGridView.addView(foot);
		loadingTextview = (TextView) view.findViewById(R.id.loading);

		staggeredGridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {

			@Override
			public void onItemClick(StaggeredGridView parent, View view,
					int position, long id) {
				//里面的点击事件
				To8toApplication.getInstance().xiaoguotus.clear();
				// The pictures reach the detail screen through the shared application list, not
				// the Intent, which carries only the index and flags. The list is cleared first so
				// it mirrors datas exactly.
				To8toApplication.getInstance().xiaoguotus.addAll(datas);
				Intent intent = new Intent();
				intent.putExtra("index", position);
				intent.putExtra("from", 2);
				intent.putExtra("shoucang", 1);
				intent.setClass(getActivity(), ImageDetailActivity.class);
				// Started with request code 2; itemindex keeps the tapped position for
				// onActivityResult.
				ShoucangPicFragment.this.startActivityForResult(intent, 2);
				itemindex = position;
			}
		});

		datas.addAll(new ShouCangutile(getActivity()).get());
		int margin = getResources().getDimensionPixelSize(R.dimen.margin);
		staggeredGridView.setItemMargin(margin); // set the GridView margin

		staggeredGridView.setPadding(margin, 0, margin, 0); // have the margin
															// on the sides as
															// well
		staggeredGridView.setSelectionToTop();
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getActivity(), Utils.dirname);
		
		// The bitmapfun cache takes this as a fraction of the app's memory, here one eighth.
		cacheParams.setMemCacheSizePercent(0.125f);


		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// longer side of the screen
		int longSide = dm.heightPixels;
		// Picks the larger of height and width. A 720x1280 screen gives 1280 in either
		// orientation, so the fetcher below is asked for 640-pixel images.
		if (longSide < dm.widthPixels) {
			longSide = dm.widthPixels;
		}
		imageFetcher = new ImageFetcher(getActivity(), longSide / 2);
		imageFetcher.addImageCache(getActivity().getSupportFragmentManager(),
				cacheParams);
		imageFetcher.setImageFadeIn(false);

		staggeredAdapter = new StaggeredAdapter(getActivity(), imageFetcher,
				datas);
		staggeredGridView.setAdapter(staggeredAdapter);
		

		return view;
	}

	@Override
	public void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// Acts only on request code 12 (picdtcode) with a result Intent, and looks up datas by the
		// position recorded at the last tap.
		if (requestCode == picdtcode && data != null) {
			commentcount = data.getStringExtra("count");
			new ShouCangutile(getActivity()).updatepic(datas.get(itemindex));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
