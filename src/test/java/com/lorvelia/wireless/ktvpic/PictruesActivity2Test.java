/*
 * Robolectric tests of PictruesActivity2's three-column picture waterfall with the PictureHost
 * rule. Setup waits for the first 15 pictures, and helpers pull the PullToRefreshScrollView with
 * synthetic touch events. The tests check paging by a pull at the end, a retry after a failed or
 * empty answer, which column a new picture lands in, and loading and dropping a picture by its
 * distance from the visible part.
 */
package com.lorvelia.wireless.ktvpic;

import static com.lorvelia.wireless.ktvpic.PictureHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lorvelia.wireless.ktvpic.entity.Xiaoguotu;
import com.lorvelia.wireless.ktvpic.view.WallterImageView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictruesActivity2Test {

	@Rule
	public PictureHost host = new PictureHost();

	private PictruesActivity2 activity;

	@Before
	public void start() throws Exception {
		activity = Robolectric.setupActivity(PictruesActivity2.class);
		// The first page puts 15 pictures into the columns.
		assertTrue(await(() -> shown() == 15));
		// onResume must not ask for the first page again while onCreate's request is on its way
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The static list holds one view for each picture shown.
		assertEquals(15, PictruesActivity2.imageviews.size());
	}

	private LinearLayout column(int c) {
		// The "picontents" layout holds one LinearLayout for each column.
		return (LinearLayout) ((LinearLayout) activity.findViewById(R.id.picontents)).getChildAt(c);
	}

	private int shown() {
		return column(0).getChildCount() + column(1).getChildCount() + column(2).getChildCount();
	}

	/** Scrolls to the end and pulls up, as a finger would. */
	private void pullFromEnd() {
		// 100000 lies past any content, so the scroll stops at the end; dragging from 400 up to 20
		// pulls up.
		pull(100000, 400, 20);
	}

	/** Scrolls to scrollY and drags from one y to another. */
	private PullToRefreshScrollView pull(int scrollY, int from, int to) {
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) activity.findViewById(R.id.scrollView1);
		scroll.getRefreshableView().scrollTo(0, scrollY);
		long t = SystemClock.uptimeMillis();
		// For 400 to 20 the step is -19, so the moves go to 381, 362 and then straight to 20.
		int step = (to - from) / 20;
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, from }, { MotionEvent.ACTION_MOVE, from + step },
				{ MotionEvent.ACTION_MOVE, from + 2 * step }, { MotionEvent.ACTION_MOVE, to }, { MotionEvent.ACTION_UP, to } }) {
			// Every event shares one down time and event time, at x 100.
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		return scroll;
	}

	private static String lastName() {
		// The name of the last picture added by the latest page.
		return PictruesActivity2.filenames.get(PictruesActivity2.filenames.size() - 1);
	}

	@Test
	public void waterfallShowsPagesInThreeColumnsAndSavesThePictures() throws Exception {
		assertEquals(3, ((LinearLayout) activity.findViewById(R.id.picontents)).getChildCount());
		assertTrue(column(0).getChildCount() > 0 && column(1).getChildCount() > 0 && column(2).getChildCount() > 0);
		assertTrue(await(() -> ((WallterImageView) column(0).getChildAt(0)).getDrawable() != null));
		// A downloaded picture is saved under its reduced name in the application's picture
		// folder.
		assertTrue(await(() -> new File(To8toApplication.cachfile, "116_01_r.png").isFile()));

		pullFromEnd();
		// The second page adds 15 more, 30 in all, ending at "116_30_r.png".
		assertTrue(await(() -> shown() == 30));
		assertEquals("116_30_r.png", lastName());

		// a pull from the top asks for nothing, and its header goes back
		PullToRefreshScrollView scroll = pull(0, 20, 400);
		// Pulling down from the top ends the refresh without loading anything more.
		assertTrue(await(() -> !scroll.isRefreshing()));
		assertEquals(30, shown());
	}

	@Test
	public void aFailedPullAsksForTheSamePageAgain() throws Exception {
		PictureHost.cutOff();
		pullFromEnd();
		// With the host cut off, the pull fails and a toast shows.
		assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
		host.reconnect();
		// An empty JSON object brings no pictures, so the count stays at 15.
		host.answerList("{}");
		pullFromEnd();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(15, shown());
		host.answerList(null);
		pullFromEnd();
		// The next pull still gets the second page, as its last name shows.
		assertTrue(await(() -> shown() == 30));
		assertEquals("116_30_r.png", lastName());
	}

	@Test
	public void nextPictureGoesToTheColumnThatEndsHighest() {
		// Every picture has the same width, so only their heights differ.
		int w = (int) (com.lorvelia.wireless.ktvpic.api.Config.screenwith / 3);
		activity.additem(Arrays.asList(new Xiaoguotu("/a.png", w, 100), new Xiaoguotu("/b.png", w, 50),
				new Xiaoguotu("/c.png", w, 80), new Xiaoguotu("/d.png", w, 10), new Xiaoguotu("/e.png", w, 10)));
		int[] columnOf = new int[5];
		for (int c = 0; c < 3; c++) {
			for (int i = 0; i < column(c).getChildCount(); i++) {
				// Each view's id is its index among these five pictures.
				columnOf[column(c).getChildAt(i).getId()] = c;
			}
		}
		// This is the lowest-column order: a, b and c take columns 0, 1 and 2 with heights 100, 50
		// and 80; d then goes to column 1, which reaches 60, and e to column 1 again, since 60 is
		// still the lowest.
		assertEquals("[0, 1, 2, 1, 1]", Arrays.toString(columnOf));
	}

	@Test
	public void pictureLoadsNearTheVisiblePartAndIsDroppedFarFromIt() throws Exception {
		// Both images are 100 high: near at y 0 and far at y 50000.
		WallterImageView near = new WallterImageView(activity, 100, 100, "http://pic.images.example/116/116_01_r.png", 0, 0, 0);
		WallterImageView far = new WallterImageView(activity, 100, 100, "http://pic.images.example/116/116_02_r.png", 0, 50000, 0);
		// At scrollY 49900, far's span is inside the window, so it reports true and queues a load.
		assertTrue(far.cannewthreadtoload(49900));
		assertTrue(near.cannewthreadtoload(0));
		assertTrue(await(() -> near.getDrawable() != null));
		// the scroll view is still at the top, so the far one's queued load was skipped
		assertNull(far.getDrawable());
		// At 50000, near's span ends far above the window, so it reports false and drops its
		// picture.
		assertFalse(near.cannewthreadtoload(50000));
		assertNull(near.getDrawable());
	}
}
