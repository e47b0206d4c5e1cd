/*
 * Drives the wall screen against the picture server that the PictureHost rule starts. Each test
 * sets up the activity, then uses await to wait until the grids fill from the network. It then
 * checks what the grids, pager, loading text and toasts show. A tab's grid is reached through its
 * pager fragment, and names reads the picture names off the children's tags. The last test lays
 * out a StaggeredGridView on its own with fixed item heights to check where each item lands.
 */
package com.lorvelia.wireless.ktvpic;

import static com.lorvelia.wireless.ktvpic.PictureHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.BaseAdapter;
import android.widget.TextView;


import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallterPicActivityTest {

	@Rule
	public PictureHost host = new PictureHost();

	/**
	 * Looks the fragment up by the tag the pager adapter gives it ("android:switcher:", then the
	 * pager id and position); this throws NullPointerException if that tab's fragment has not been
	 * created yet.
	 */
	private static StaggeredGridView grid(WallterPicActivity activity, int tab) {
		return (StaggeredGridView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView()
				.findViewById(R.id.staggeredGridView1);
	}

	/** The file names of a grid's pictures; its first child is the footer. */
	private static List<String> names(StaggeredGridView grid) {
		List<String> names = new ArrayList<String>();
		// Starts at 1 to skip the footer; each tag is a picture URL cut down to its file name.
		for (int i = 1; i < grid.getChildCount(); i++) {
			String url = (String) grid.getChildAt(i).getTag();
			names.add(url.substring(url.lastIndexOf('/') + 1));
		}
		return names;
	}

	@Test
	public void wallShowsEachTabsPicturesAndOpensTheTappedOne() throws Exception {
		WallterPicActivity activity = Robolectric.setupActivity(WallterPicActivity.class);
		StaggeredGridView first = grid(activity, 0);
		// 30 is the first page; tab 0 lists folder 116 from its start, while tab 1's fragment
		// exists but has loaded nothing yet.
		assertTrue(await(() -> names(first).size() == 30));
		assertEquals("116_01_r.png", names(first).get(0));
		assertEquals(View.GONE, activity.findViewById(R.id.loadprogressbar).getVisibility());
		assertEquals(0, names(grid(activity, 1)).size());

		// Selecting tab 1 starts its own load, which shows 5 pictures beginning with 117_01.
		activity.mPager.setCurrentItem(1);
		assertTrue(await(() -> names(grid(activity, 1)).size() == 5));
		assertEquals("117_01_r.png", names(grid(activity, 1)).get(0));

		// Child 3 is the third picture, since child 0 is the footer, so the detail pager opens at
		// index 2, where the application's shared list holds /116/116_03.png.
		first.getChildAt(3).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), intent.getComponent().getClassName());
		ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
		assertEquals(2, detail.mPager.getCurrentItem());
		assertEquals("/116/116_03.png", To8toApplication.getInstance().xiaoguotus.get(2).getFilename());

		activity.findViewById(R.id.like).performClick();
		assertEquals(ShoucangActivitys.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theEndOfTheGridLoadsTheNextPageUntilOneComesBackEmpty() throws Exception {
		WallterPicActivity activity = Robolectric.setupActivity(WallterPicActivity.class);
		StaggeredGridView grid = grid(activity, 0);
		assertTrue(await(() -> names(grid).size() == 30));
		// Scrolling far past the end reaches the footer and asks for page 2, which adds 4
		// pictures, 116_31 to 116_34.
		grid.scrollTo(0, 100000);
		assertTrue(await(() -> names(grid).size() == 34));
		assertEquals("116_34_r.png", names(grid).get(33));
		TextView loading = (TextView) activity.findViewById(R.id.loading);
		// Scrolling back up and down again gives a fresh end-of-grid event; page 3 comes back
		// empty, so only the footer text changes and the count stays 34.
		grid.scrollTo(0, 0);
		grid.scrollTo(0, 100000);
		assertTrue(await(() -> "全部加载完成！".equals(loading.getText().toString())));
		assertEquals(34, names(grid).size());
	}

	@Test
	public void aFailedRequestIsAskedForAgain() throws Exception {
		WallterPicActivity activity = Robolectric.setupActivity(WallterPicActivity.class);
		StaggeredGridView grid = grid(activity, 0);
		assertTrue(await(() -> names(grid).size() == 30));
		// The next page request now goes to a closed port and fails, which the screen reports with
		// a toast.
		PictureHost.cutOff();
		grid.scrollTo(0, 100000);
		assertTrue(await(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast())));
		host.reconnect();
		// After reconnecting, a new end-of-grid event asks for page 2 again rather than skipping
		// it: the first name added is 116_31.
		grid.scrollTo(0, 0);
		grid.scrollTo(0, 100000);
		assertTrue(await(() -> names(grid).size() > 30));
		assertEquals("116_31_r.png", names(grid).get(30));
	}

	@Test
	public void leavingTheWallWhileItsRequestIsOnItsWayDoesNotCrash() throws Exception {
		// The socket is never accepted or read, so the request connects but gets no answer, and it
		// stays pending while the activity goes through pause, stop and destroy.
		ServerSocket silent = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		Robolectric.buildActivity(WallterPicActivity.class).setup().pause().stop().destroy();
		// the request now fails, after the screen is gone
		silent.close();
		// Passes once one second of real time has gone by, with the looper running whatever the
		// failed request posts and nothing throwing.
		long end = System.currentTimeMillis() + 1000;
		assertTrue(await(() -> System.currentTimeMillis() > end));
	}

	@Test
	public void aRecreatedWallShowsTheSameTabAndLoadsTheOthers() throws Exception {
		ActivityController<WallterPicActivity> controller = Robolectric.buildActivity(WallterPicActivity.class).setup();
		controller.get().mPager.setCurrentItem(1);
		assertTrue(await(() -> names(grid(controller.get(), 1)).size() == 5));
		// recreate() destroys the activity and builds a new one from its saved state; the pager
		// must come back on tab 1, whose grid again shows 5 pictures, and tab 0 must load its 30
		// once it is selected.
		controller.recreate();
		WallterPicActivity activity = controller.get();
		assertEquals(1, activity.mPager.getCurrentItem());
		assertTrue(await(() -> names(grid(activity, 1)).size() == 5));
		assertEquals("117_01_r.png", names(grid(activity, 1)).get(0));
		activity.mPager.setCurrentItem(0);
		assertTrue(await(() -> names(grid(activity, 0)).size() == 30));
		assertEquals("116_01_r.png", names(grid(activity, 0)).get(0));
	}

	@Test
	public void eachItemGoesUnderTheColumnThatEndsHighest() {
		// Width 210 with margin 10 gives two columns 100 wide, at left 0 and 110, with tops
		// starting at 10. Item 0 (100 high) takes column 0 and ends at 110. Item 1 (50) takes
		// column 1 and ends at 60. Item 2 (30) goes below it at 70 and ends at 100. Item 3 then
		// picks column 1 again, since 100 is above column 0's 110, and lands at 110.
		final int[] heights = { 100, 50, 30, 40 };
		StaggeredGridView grid = new StaggeredGridView(RuntimeEnvironment.getApplication(), null);
		grid.setItemMargin(10);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return heights.length;
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				View view = new View(parent.getContext());
				view.setMinimumHeight(heights[position]);
				return view;
			}
		});
		grid.measure(MeasureSpec.makeMeasureSpec(210, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		grid.layout(0, 0, 210, 400);
		int[][] leftTop = { { 0, 10 }, { 110, 10 }, { 110, 70 }, { 110, 110 } };
		for (int i = 0; i < heights.length; i++) {
			assertEquals(leftTop[i][0], grid.getChildAt(i).getLeft());
			assertEquals(leftTop[i][1], grid.getChildAt(i).getTop());
		}
	}
}
