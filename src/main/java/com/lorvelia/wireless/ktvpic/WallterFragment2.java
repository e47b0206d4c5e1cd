/*
 * Loads pages of pictures from Config.TUKU_URL into a staggered grid, one fragment per ViewPager
 * page of WallterPicActivity. loadimgs sends the request, and its listener appends each parsed
 * page to datas, which the adapter displays; scrolling to the bottom asks for the next page. page,
 * lastpage, isloading and noDatas are shared between the scroll listener and the response
 * callbacks to decide which page is sent and whether another request may start. The first page
 * loads in onCreateView when this fragment is the pager's current item, otherwise through
 * loadfirst.
 */
package com.lorvelia.wireless.ktvpic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorvelia.wireless.ktvpic.adapter.StaggeredAdapter;
import com.lorvelia.wireless.ktvpic.api.Config;
import com.lorvelia.wireless.ktvpic.api.To8toParameters;
import com.lorvelia.wireless.ktvpic.api.To8toRequestInterfaceImp;
import com.lorvelia.wireless.ktvpic.api.To8toResponseListener;
import com.lorvelia.wireless.ktvpic.bean.SerchFilter;
import com.lorvelia.wireless.ktvpic.entity.Xiaoguotu;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 public class WallterFragment2 extends Fragment  {
	private List<Xiaoguotu> datas;
	private StaggeredGridView staggeredGridView;
	private TextView loadingTextview;
	private float coumnu_with;
	private int lastpage;
	private StaggeredAdapter staggeredAdapter;
	private String style = "0";
	private String jubu = "-1";
	private String space = "0";
	private boolean hasfirstloaded; 
	private String hotornew = "2";//热门或最新
	private int itemindex;
	private int picdtcode = 12;
	/**
	 * Set once the scroll listener has fired a request and cleared by either callback, so reaching
	 * the bottom again while a response is pending sends nothing more.
	 */
	private Boolean noDatas=false;
	public String hxid="116";
	private int page = 0 ;
	/**
	 * Despite the name, this is set true only when a page comes back empty; from then on loadimgs
	 * returns at once. onException clears it again.
	 */
	private boolean isloading = false;
	private RelativeLayout rootview;

	SerchFilter serchFilter;
	private ImageFetcher imageFetcher;
	private int postionOfPger;
	
	/**
	 * Android recreates fragments through this empty constructor, which leaves serchFilter,
	 * imageFetcher and postionOfPger at their defaults.
	 */
	public WallterFragment2(){}
	
	public WallterFragment2(SerchFilter serchFilter, ImageFetcher imageFetcher, int postionOfPger){
		super();
		this.serchFilter = serchFilter;
		this.imageFetcher = imageFetcher;
		this.postionOfPger = postionOfPger;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wallterfragment, null);
		datas = new ArrayList<Xiaoguotu>();
		staggeredGridView = (StaggeredGridView) view
				.findViewById(R.id.staggeredGridView1);
		
		staggeredGridView.setDrawSelectorOnTop(false);
		TextView foot = new TextView(getActivity());
		staggeredGridView.addView(foot);
		loadingTextview = (TextView) view.findViewById(R.id.loading);
		staggeredGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// reached the end of the list: load the next page
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (!noDatas ) {
						loadimgs("2");
						loadingTextview.setVisibility(View.VISIBLE);
						// isloading is true only after an empty page, so the footer then reads as
						// finished. noDatas stays true because the early return in loadimgs
						// reaches neither callback.
						if (isloading) {
							loadingTextview.setText("全部加载完成！");
						}
						noDatas = true;
					}
				} else {
					loadingTextview.setVisibility(View.GONE);
				}
				
			}
		});
		staggeredGridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {

			@Override
			public void onItemClick(StaggeredGridView parent, View view,
					int position, long id) {
				//里面的点击事件
				itemindex = position;
				Bundle bundle = new Bundle();
				// Cleared first so the shared list holds exactly this fragment's datas for the
				// detail screen; the Intent carries only the index and flags.
				To8toApplication.getInstance().xiaoguotus.clear();
				To8toApplication.getInstance().xiaoguotus.addAll(datas);
				bundle.putInt("index", position);
				bundle.putInt("p", WallterFragment2.this.page);
				Intent i = new Intent();
				i.putExtra("index", position);
				i.putExtra("from", 1);
				i.putExtra("shoucang", 0);
				i.setClass(WallterFragment2.this.getActivity(),
						com.lorvelia.wireless.ktvpic.ImageDetailActivity.class);
				startActivity(i);
			}
		});
		staggeredAdapter = new StaggeredAdapter(getActivity(), imageFetcher,
				datas);
		staggeredGridView.setAdapter(staggeredAdapter);
		int margin = getResources().getDimensionPixelSize(R.dimen.margin);
		staggeredGridView.setItemMargin(margin); // set the GridView margin
		staggeredGridView.setPadding(margin, 0, margin, 0); // have the margin on the sides as well
		staggeredGridView.setSelectionToTop();

		// Only the fragment on the visible pager page loads at creation, with tag "1". The others
		// wait for loadfirst, and hasfirstloaded keeps each from loading its first page twice.
		if (((WallterPicActivity) getActivity()).mPager.getCurrentItem() == postionOfPger) {
			hasfirstloaded = true;
			loadimgs("1");
		}
		
		return view;
	}
	
	
	public void loadimgs(final String tag){
		if (isloading)
		{
			loadingTextview.setVisibility(View.GONE);
			return;
		}
		// Tag "1" starts over by showing the pager's progress bar and zeroing page, so the
		// increment below asks for page 1. Any other tag asks for the page after the current one.
		if (tag.equals("1"))
		{
			((WallterPicActivity) getActivity()).showeporgressbar(postionOfPger);
			page = 0;
			
		}
		
		page += 1;
		Log.i("osme", page + " page ");
		Log.i("osme", tag + " tag ");
		
		To8toParameters parameters = new To8toParameters();
		parameters.addParam("p",""+page);
		parameters.addParam("hx",hxid );
		parameters.addParam("pg", "30");
		parameters.addParam("requestype", "get");
		parameters.addParam("url", Config.TUKU_URL);
		
		new To8toRequestInterfaceImp().dorequest(parameters, new To8toResponseListener(){

			@Override
			public void onException(Exception e, int requestTag) {
				// the screen was left while the request was on its way
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "网络连接失败", 1500).show();
				((WallterPicActivity) getActivity()).hideprogressbar();
				isloading = false;
				loadingTextview.setVisibility(View.GONE);
				// Rolls page back so a retry requests again; e.g. lastpage 3 gives page 3, and the
				// next load asks for 4, the page that failed.
				WallterFragment2.this.page = WallterFragment2.this.lastpage ;
				noDatas=false;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(JSONObject json, int requestTag) {
				if (getActivity() == null) return;
				((WallterPicActivity) getActivity()).hideprogressbar();
				isloading = false;
				// Records the page just received; this is where a later failure rolls page back
				// to.
				lastpage = page;
				JSONArray content = null;
				try {
					content = json.getJSONArray("content");
				} catch (JSONException e1) {
					e1.printStackTrace();
					// no list in the answer: the same page is asked for next time
					lastpage = --page;
				}
				
				GsonBuilder mGsonBuilder = new GsonBuilder(); 
				// Only Xiaoguotu fields marked @Expose are filled from the JSON. The TypeToken
				// carries the generic List type that a plain class literal would lose to erasure.
				mGsonBuilder.excludeFieldsWithoutExposeAnnotation(); 
				Gson mGson = mGsonBuilder.create(); 
				Type listType = new TypeToken<List<Xiaoguotu>>() {}.getType(); 
				// content is null only after the parse failure above, and then nothing is added.
				List<Xiaoguotu> pbs = content == null ? null : mGson.fromJson(content.toString(), listType); 
				if (pbs != null)
				{
					if (pbs.size() == 0)
					{
						// no more pages
						isloading = true;
					}
					
					if(datas==null){
						Toast.makeText(getActivity(), "空的", Toast.LENGTH_LONG).show();
					}
					// Appends to the same list the adapter was built with, so notifyDataSetChanged
					// is enough to show the new items; an empty page adds nothing.
					datas.addAll(pbs);	
					loadingTextview.setVisibility(View.GONE);

					staggeredAdapter.notifyDataSetChanged();
				}
				
				// Cleared whether or not the page parsed, so the next scroll to the bottom can
				// request again.
				noDatas = false;
			}}, getActivity(), 1);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
	}


	public void loadfirst(){
		if (!hasfirstloaded) { //第一次fragment显示
			loadimgs("1");
			hasfirstloaded = true;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// Only request code 12 with a result Intent refreshes the grid.
		if (requestCode == picdtcode && data != null)
		{
			Log.i("osmd", "回来了" + itemindex + "  " + data.getStringExtra("count"));
			staggeredAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


}
