/*
 * Shows pictures in a three-column waterfall inside a pull-to-refresh scroll view and fetches them
 * one page at a time. loadimgs asks the request layer for the next page of 15. The response
 * listener parses the "content" array with Gson and posts the list to the handler. additem then
 * places each picture in the first empty column, or else the shortest one, as a WallterImageView.
 * A repeating handler tick passes the scroll view to each image's refresh every 400 ms. A
 * background SaveBitmap thread drains the static savetosdcardlist queue to storage; onPause ends
 * that loop and calls releasebitmap on each image, and onResume restarts either the first load or
 * the tick.
 */
package com.lorvelia.wireless.ktvpic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lorvelia.wireless.ktvpic.api.Config;
import com.lorvelia.wireless.ktvpic.api.To8toParameters;
import com.lorvelia.wireless.ktvpic.api.To8toRequestInterface;
import com.lorvelia.wireless.ktvpic.api.To8toRequestInterfaceImp;
import com.lorvelia.wireless.ktvpic.api.To8toResponseListener;
import com.lorvelia.wireless.ktvpic.entity.Xiaoguotu;
import com.lorvelia.wireless.ktvpic.util.BitmapManager3;
import com.lorvelia.wireless.ktvpic.util.ToolUtil;
import com.lorvelia.wireless.ktvpic.view.WallterImageView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictruesActivity2 extends Activity implements View.OnTouchListener {
	private PullToRefreshScrollView mpuPullToRefreshScrollView;
	private List<LinearLayout> waterfall_items;
	/**
	 * additem and its shortest-column search read columns 0, 1 and 2 by index, so the placement
	 * logic handles exactly three columns.
	 */
	private final int column_count = 3;
	/**
	 * Column width in pixels: the screen width is integer-divided by 3 before it is widened to
	 * float, e.g. 1080 gives 360.
	 */
	private float coumnu_with;
	private List<Xiaoguotu> datas;
	private To8toRequestInterface xiaoguotuapi;
	private ImageView upjiantou;
	private TextView loadtext;
	
	/**
	 * Every image view added so far, in insertion order; the refresh tick and releaseall walk this
	 * list, and onCreate replaces it with a new empty list.
	 */
	public static List<WallterImageView> imageviews;
	private boolean refresh = false;
	private  long exitTime = 0;
	/**
	 * Queue of filename-to-bitmap maps waiting for SaveBitmap to write them; producers append
	 * through addbitmaptolist.
	 */
	public  static List<HashMap<String, Bitmap>> savetosdcardlist;
	private boolean cansave = true;
	private ProgressBar loadprogressbar;
	/**
	 * Resized file names, one per picture added; the code here only appends to it.
	 */
	public static  List<String> filenames = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictrues2);
		imageviews = new ArrayList<WallterImageView>();
		// Both lists must exist before the saver thread starts, because its loop reads
		// savetosdcardlist straight away.
		savetosdcardlist = new ArrayList<HashMap<String, Bitmap>>();
		new SaveBitmap().start();
		rootview = (RelativeLayout) findViewById(R.id.mainLayout);
		rootview.setOnTouchListener(this);
		init();

	}
	
	private LinearLayout layout_load;

	 public void showSelectView(Context context, int type) 
	{
	}
 
	private void init() {
		datas = new ArrayList<Xiaoguotu>();
		bManager = BitmapManager3.getinstance(50, this);
		mpuPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView1);
		mpuPullToRefreshScrollView.setMode(Mode.BOTH);
		mScrollView = mpuPullToRefreshScrollView.getRefreshableView();
	
	mScrollView.setBackgroundColor(Color.WHITE);
		View v = LayoutInflater.from(this).inflate(R.layout.piccontent, null);
		mLinearLayout = (LinearLayout) v.findViewById(R.id.picontents);
		Display d = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		d.getMetrics(outMetrics);
		Config.screenwith = outMetrics.widthPixels;
		Config.screenheight = outMetrics.heightPixels;
		// screenwith is an int, so the division truncates, e.g. 1000 / 3 gives 333 and leaves 1
		// pixel unused.
		coumnu_with = Config.screenwith / column_count;
		mScrollView.setOnTouchListener(this);
		mScrollView.addView(v);
		layout_load = (LinearLayout) v.findViewById(R.id.layout_load);
		loadprogressbar = (ProgressBar) findViewById(R.id.loadprogressbar);
		
		// The first page is requested before the columns exist, which works because its result
		// reaches additem only through a handler message delayed by 1000 ms, after init has
		// finished on the UI thread.
		loadimgs(1);
		mpuPullToRefreshScrollView
				.setOnPullEventListener(new OnPullEventListener<ScrollView>() {
					@Override
					public void onPullEvent(
							PullToRefreshBase<ScrollView> refreshView,
							State state, Mode direction) {
						if (state.name().equals(State.RESET)
								&& direction.equals(Mode.PULL_FROM_START)) {
						}
					}
				});
		mpuPullToRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						Mode mode = refreshView.getCurrentMode();
						// Pulling up from the end asks for the next page with tag 2 unless a
						// request is already running; pulling down from the start only ends the
						// refresh animation.
						if (mode.name().equals("PULL_FROM_END")) {
							if (!isloading) {
								loadimgs(2);
							}
						} else {
							Log.i("osme", "\u6d93\u5b2b\u6f75" + mode.name());
							refreshView.onRefreshComplete();
						}
					}
				});
		initcoumparams();

	}

	/**
	 * Builds one vertical LinearLayout per column, each coumnu_with wide with 4 px side padding,
	 * and adds them side by side to the content layout.
	 */
	private void initcoumparams() {
		waterfall_items = new ArrayList<LinearLayout>();
		for (int i = 0; i < column_count; i++) {
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
					(int) coumnu_with,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(4, 2, 4, 2);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_items.add(itemLayout);
			mLinearLayout.addView(itemLayout);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		default:
			break;
		}
		return false;
}
	/**
	 * Last page number requested; 0 means none yet. loadimgs increments it before each request,
	 * and a failed or malformed response decrements it so the same page is asked for again.
	 */
	private int page = 0;

	 /**
	  * Message 6 carries a parsed picture list to additem; message 2 is a tick that reschedules
	  * itself every 400 ms until onPause, onStop, onDestroy or releaseall removes it.
	  */
	 private Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				// this is on the gui thread
				if (msg.what == 6) {
					if(msg.arg1 == 1){
					}
					additem((List<Xiaoguotu>) msg.obj);
				}
				if (msg.what == 2) {
					if (!isrefreshing) {
						// The current scroll offset is recorded on both branches, so lastscrolly
						// follows the view even when a pass is skipped.
						lastscrolly = mScrollView.getScrollY();
						isrefreshing = true;
						Log.i("osme", "\u5a4a\u6c2c\u59e9\u934b\u6ec4\ue11b");
						for (WallterImageView img : imageviews) {
							img.refresh(mScrollView);
						}
						isrefreshing = false;
						handler.sendEmptyMessageDelayed(2, 400);
					} else {
						lastscrolly = mScrollView.getScrollY();
						handler.sendEmptyMessageDelayed(2, 400);
					}
				
				}
			}
		};

	
	/**
	 * Lays out one page of pictures; runs on the UI thread from message 6.
	 */
	public void additem(List<Xiaoguotu> pbs ) {
		
		// Page 1 is a fresh start, so all three columns and the data list are emptied before
		// adding.
		if (page == 1) {
			
			waterfall_items.get(0).removeAllViews();
			waterfall_items.get(1).removeAllViews();
			waterfall_items.get(2).removeAllViews();
			datas.clear();
			
		}

		// Size before this batch, used for view ids, so ids continue across pages: with 15 already
		// shown, the next batch gets ids 15 to 29.
		int lastsize = datas.size();
		
		for (int i = 0; i < pbs.size(); i++) {
			int last_cum = 0;
			Xiaoguotu p = pbs.get(i);
			LinearLayout first = waterfall_items.get(0);
			LinearLayout second = waterfall_items.get(1);
			LinearLayout third = waterfall_items.get(2);
			// Until every column has an image, the first empty column in order 0, 1, 2 is chosen.
			if (first.getChildCount() == 0) {
				last_cum = 0;
			} else if (second.getChildCount() == 0) {
				last_cum = 1;
			} else if (third.getChildCount() == 0) {
				last_cum = 2;
			}
			if (first.getChildCount() ==  second.getChildCount()
					&&  second.getChildCount() ==  third.getChildCount()
					&&  third.getChildCount() == 0) {
				last_cum = 0;
			}

			// once every column has an image, put the next one into the shortest column
			if(first.getChildCount()!=0&&second.getChildCount()!=0&&third.getChildCount()!=0){
			WallterImageView fImageView = (WallterImageView) first.getChildAt(first
					.getChildCount() - 1);
			WallterImageView sImageView = (WallterImageView) second.getChildAt(second
					.getChildCount() - 1);
			WallterImageView tImageView = (WallterImageView) third.getChildAt(third
					.getChildCount() - 1);
			// A column's bottom is the last image's top y plus its layout height.
			float fh =  fImageView.getY() + fImageView.getLayoutParams().height;
			float sh =  sImageView.getY() + sImageView.getLayoutParams().height;
			float th =  tImageView.getY() + tImageView.getLayoutParams().height;
			float bottoms[] = new float[] { fh, sh, th };
			float min = bottoms[0];
			 
			// Tracks the smallest bottom, and a tie keeps the lower index. Example: bottoms {300,
			// 200, 250}. At j=0, 300 > 200 and 200 < min 300, so column 1 with min 200. At j=1,
			// 200 < 250 but 200 is not below min, so column 1 is chosen.
			for (int j = 0; j < 2; j++) {

				if (bottoms[j] > bottoms[j + 1]) {
					if (bottoms[j + 1] < min) {
						last_cum = j + 1;
						min = bottoms[j + 1];
					}
				}
				if (bottoms[j] == bottoms[j + 1] && bottoms[j] < min) {
					last_cum = j;
					min = bottoms[j];
				}
				if (bottoms[j] < bottoms[j + 1]) {
					if (bottoms[j] < min) {
						last_cum = j;
						min = bottoms[j];
					}
				}

				
			}
			}
			 
			int  with = (int) coumnu_with;
			// Height keeps the picture's aspect ratio at column width, e.g. width 360 and a
			// 600x400 picture give 360*400/600 = 240 px.
			int height = (with * p.getHeight() / p.getWidth());
			// Every dot in the path gets "_r" before it, e.g. "/a/b.jpg" becomes "/a/b_r.jpg", and
			// "b_r.jpg" is kept in filenames.
			String fn = p.getFilename().replace(".", "_r.");
			filenames.add(fn.substring(fn.lastIndexOf("/")+1, fn.length()));
			String urlString = "http://pic.images.example" + fn;
			LinearLayout layout = waterfall_items.get(last_cum);
			// The top offset is the 8 px margin for a column's first image, or the previous
			// image's bottom plus 8. It is passed in with the column number and the image's index
			// in that column.
			int y = imagviewmargin;
			if( layout.getChildCount()>0){
				WallterImageView lastImageView = (WallterImageView) layout.getChildAt(layout
						.getChildCount() - 1);
					y = (int) (lastImageView.getY()+lastImageView.getLayoutParams().height + imagviewmargin );
			}
					
			WallterImageView imgviewImageView = new WallterImageView(this, with,height, urlString,last_cum,y,waterfall_items.get(last_cum).getChildCount());
			imgviewImageView.setBackgroundColor(Color.parseColor("#e6ebe6"));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					with,height);
			lp.setMargins(0, imagviewmargin, 0, 0);
			imgviewImageView.setLayoutParams(lp);
			waterfall_items.get(last_cum).addView(imgviewImageView);
			imgviewImageView.setObject(p);
			imgviewImageView.setId(lastsize+i);
			imageviews.add(imgviewImageView);
			datas.add(p);
		}
		
		// The tick is only started when none is pending, so a second page does not begin a second
		// 400 ms loop.
		if (!handler.hasMessages(2)) {
			handler.sendEmptyMessage(2);
		}
		
	}
	private BitmapManager3 bManager;

	private boolean isloading = false;

	private LinearLayout mLinearLayout;
	
	/**
	 * Page size sent as "pg"; a response with fewer items than this hides the progress bar.
	 */
	private int pagesieze = 15;
	private ScrollView mScrollView;
	private RelativeLayout rootview; 
	/***
	 * 请求一批图片
	 */
	public void loadimgs(int tag) {
		// Restarts the saver thread if onPause stopped it.
		if (cansave) {

		} else {
			cansave = true;
			new SaveBitmap().start();
		}
		// isloading lets only one request run at a time; both callbacks clear it, and onPause sets
		// it so nothing loads until onResume clears it.
		if (!isloading) {
			isloading = true;
			page++;
			To8toParameters params = new To8toParameters();
			params.addParam("p", page + "");
			params.addParam("pg", String.valueOf(pagesieze));
			params.addParam("requestype", "get");
			params.addParam("url", Config.TUKU_URL);
			 
			new To8toRequestInterfaceImp().dorequest(params,
					new To8toResponseListener() {

						@Override
						public void onException(Exception e, final int tag) {
							 
							Toast.makeText(PictruesActivity2.this, "\u7f03\u6220\u7cb6\u6d93\u5d84\u5320",
									1500).show();
							Log.i("osme", "" + e.getMessage());
							mpuPullToRefreshScrollView.computeScroll();
							mpuPullToRefreshScrollView.onRefreshComplete();
							isloading = false;
							if (tag == 1) {
								refresh = false;
								mpuPullToRefreshScrollView.computeScroll();
							 
							}
							loadprogressbar.setVisibility(View.INVISIBLE);
							// The page counter is undone so the next load asks for the same page
							// again.
							page--;

						}

						@Override
						public void onComplete(JSONObject json, final int tag) {
							mpuPullToRefreshScrollView.computeScroll();
							mpuPullToRefreshScrollView.onRefreshComplete();
							isloading = false;
							JSONArray content = null;
							try {
								content = json.getJSONArray("content");
							} catch (JSONException e) {
								e.printStackTrace();
								// no list in the answer: the same page is asked for next time
								page--;
								return;
							}
							
							GsonBuilder mGsonBuilder = new GsonBuilder();
							mGsonBuilder.excludeFieldsWithoutExposeAnnotation();
							Gson mGson = mGsonBuilder.create();
							Type listType = new TypeToken<List<Xiaoguotu>>() {
							}.getType();
							List<Xiaoguotu> pbs = mGson.fromJson(
									content.toString(), listType);
							 
							// Both branches post the same message after 1000 ms. Only the progress
							// bar differs: it is hidden for a short page and shown for a full one.
							if (pbs.size() < pagesieze) {
								final Message msg = handler.obtainMessage();
								msg.what = 6;
								msg.obj = pbs;
								msg.arg1 = 0;
								if(tag == 1){
									msg.arg1 = 1;
								}
								handler.sendMessageDelayed(msg, 1000);
								loadprogressbar.setVisibility(View.INVISIBLE);
							} else {
								final Message msg = handler.obtainMessage();
								msg.what = 6;
								msg.obj = pbs;
								msg.arg1 = 0;
								if(tag == 1){
									msg.arg1 = 1;
								}
								handler.sendMessageDelayed(msg, 1000);
								loadprogressbar.setVisibility(View.VISIBLE);
							}
						}

					}, this, tag);
		}
	}

	private boolean isrefreshing;
	private int lastscrolly;
	private int imagviewmargin = 8;
	@Override
	protected void onPause() {
		// Stops the refresh tick, blocks new loads and ends the saver loop; releaseall also frees
		// each image's bitmap while canreleas is true.
		isinvisible = false;
		handler.removeMessages(2);
	    MobclickAgent.onPause(this); 
		isloading = true;
		 cansave = false;
		if (canreleas) {
			
		releaseall();
		}
		super.onPause();



	}
	
	private void releaseall(){
	cansave = false;
	handler.removeMessages(2);
	
	for (WallterImageView img : imageviews) {
		img.releasebitmap();
	}
	}
	
	@Override
	protected void onStop() {
		handler.removeMessages(2);
		
		super.onStop();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A first back press, or one more than 2000 ms after the last, only shows a toast. A
			// second press within 2 s finishes the activity and ends the process.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast t = Toast.makeText(this, "\u9350\u5d86\u5bdc\u6d93\ufffd\ue0bc\u95ab\ufffd\u56ad",
						2000);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				exitTime = System.currentTimeMillis();
			} else {
				 finish(); 
				 android.os.Process.killProcess(android.os.Process.myPid());    
				 System.exit(0);  
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	protected void onDestroy() {
		 handler.removeMessages(2);
		
		 super.onDestroy(); 
	}
	
	public static void addbitmaptolist(HashMap<String, Bitmap> b){
		savetosdcardlist.add(b);
	}

	/**
	 * Polls the shared queue every 80 ms while cansave holds. Each map at the head has all its
	 * entries written through ToolUtil.savetosdcard, and only after that is the head removed.
	 */
	class SaveBitmap extends Thread {

		@Override
		public void run() {

			while (cansave) {
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (savetosdcardlist.size() > 0) {
					HashMap<String, Bitmap> b = savetosdcardlist.get(0);
					if (b != null) {
						for (Map.Entry<String, Bitmap> entry : b.entrySet()) {
							ToolUtil.savetosdcard(entry.getKey(), entry.getValue());
						}
						try {
							savetosdcardlist.remove(0);
						} catch (Exception e) {
						}
					}
				}
			}

		}
	}
	int tag = 1;
	public boolean canreleas = true;
	public boolean onrefres = false;
	public boolean isinvisible = true;

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		Display mDisplay = getWindowManager().getDefaultDisplay();
		// Screen size is read again on resume, from the display's width and height this time.
		Config.screenheight = mDisplay.getHeight();
		Config.screenwith = mDisplay.getWidth();
		isloading = false;
		canreleas = true;
		isinvisible = true;
		if (handler != null) {
			   // With no images yet and no page asked for (or the last ask failed), loading restarts
			   // from the first page; otherwise only the refresh loop restarts.
			   if(imageviews!=null && imageviews.size()==0 && page==0){
				   page=0;
				   loadimgs(1);
			   }
			   else{
			      handler.sendEmptyMessage(2);
			   }
		}
		BitmapManager3.getinstance(10, this).setScrollView(mScrollView);
		super.onResume();
		
	}

	/**
	 * Centres the arrow under one of four equal slots, e.g. screen 1080 gives slot 270, so index 1
	 * centres at 405 and the left margin is 405 minus half the arrow width.
	 */
	public void setloation(int index) {
	 
		int size = Config.screenwith / 4;
		Log.i("osme", "" + (index * size + size / 2));
		int with = upjiantou.getWidth();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) upjiantou
				.getLayoutParams();
		lp.leftMargin = (index * size + size / 2) - with / 2;
		upjiantou.setLayoutParams(lp);
	}
	
    /**
     * Runs its own Looper; its handler walks every image and passes it the scroll offset, sleeping
     * 500 ms between images while canload holds, then queues the next pass 500 ms later.
     */
    class LoadImage extends Thread{
    	boolean  can=true;
    	@Override
		public void run() {
    		
    		Looper.prepare();
    		
    		if(can){
    			mHandler.sendEmptyMessage(2);
    		}
    		Looper.loop();
		}
    	
    	public Handler mHandler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			can = false;
    			for (int i = 0; canload &&   i < imageviews.size(); i++) {
					WallterImageView img = imageviews.get(i);
					img.cannewthreadtoload(mScrollView.getScrollY());
					 try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
    			can = true;
    			mHandler.sendEmptyMessageDelayed(0, 500);
    		};
    	};
    
    }
    private boolean canload = true;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	

}
