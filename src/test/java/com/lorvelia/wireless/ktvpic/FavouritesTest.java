/*
 * Robolectric tests of the favourites flow with the PictureHost rule. Before each test the
 * application's list holds three pictures. Detail screens are opened with index and shoucang
 * extras, and the tests check the like button, the favourites grid with its click and long-press
 * delete, and the store's order and duplicate handling.
 */
package com.lorvelia.wireless.ktvpic;

import static com.lorvelia.wireless.ktvpic.PictureHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.lorvelia.wireless.ktvpic.db.ShouCangutile;
import com.lorvelia.wireless.ktvpic.entity.Xiaoguotu;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesTest {

	@Rule
	public PictureHost host = new PictureHost();

	@Before
	public void handOnThreePictures() {
		// Cleared first, so every test sees exactly these three pictures at indexes 0, 1 and 2.
		To8toApplication.getInstance().xiaoguotus.clear();
		To8toApplication.getInstance().xiaoguotus.addAll(Arrays.asList(new Xiaoguotu("/116/116_01.png", 60, 80),
				new Xiaoguotu("/116/116_02.png", 80, 60), new Xiaoguotu("/116/116_03.png", 50, 100)));
	}

	private static ImageDetailActivity detail(int index, int shoucang) {
		// setup runs create, start and resume, so the pager and the like button are ready.
		return Robolectric.buildActivity(ImageDetailActivity.class, new Intent()
				.putExtra("index", index).putExtra("shoucang", shoucang)).setup().get();
	}

	@Test
	public void detailOpensAtTheIndexShowsThePictureAndLikesIt() throws Exception {
		ImageDetailActivity activity = detail(1, 0);
		assertEquals(1, activity.mPager.getCurrentItem());
		for (int i = 0; i < activity.mPager.getChildCount(); i++) {
			ImageView page = (ImageView) activity.mPager.getChildAt(i).findViewById(R.id.image);
			// Every page the pager has made must get its picture.
			assertTrue(await(() -> page.getDrawable() != null));
		}
		activity.findViewById(R.id.like).performClick();
		assertEquals("已加入我喜欢的", ShadowToast.getTextOfLatestToast());
		// The store starts empty in each test, so the liked picture at index 1 is its first row.
		assertEquals("/116/116_02.png", new ShouCangutile(activity).get().get(0).getFilename());
	}

	@Test
	public void favouritesListOpenAndDeleteWhatWasLiked() throws Exception {
		// Index 2 is "/116/116_03.png", which becomes the only favourite.
		detail(2, 0).findViewById(R.id.like).performClick();
		ShoucangActivitys favourites = Robolectric.setupActivity(ShoucangActivitys.class);
		assertEquals(View.GONE, favourites.findViewById(R.id.noc).getVisibility());
		StaggeredGridView grid = (StaggeredGridView) favourites.findViewById(R.id.staggeredGridView1);
		// Child 1 is the favourite's view; the other child is not an item, and it stays after the
		// delete.
		assertEquals(2, grid.getChildCount());

		grid.getChildAt(1).performClick();
		Intent intent = shadowOf(favourites).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The index extra points back into the application's list, at the favourite's picture.
		assertEquals("/116/116_03.png", To8toApplication.getInstance().xiaoguotus.get(intent.getIntExtra("index", -1)).getFilename());
		ImageDetailActivity opened = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
		// The like button stays hidden, which happens only when the shoucang extra is not 0.
		assertEquals(View.GONE, opened.findViewById(R.id.like).getVisibility());

		// A long press asks for confirmation, and the positive button confirms the delete.
		grid.getChildAt(1).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the confirmation posted to the main looper before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, new ShouCangutile(favourites).get().size());
		assertEquals(1, grid.getChildCount());
		favourites.findViewById(R.id.menu).performClick();
		assertTrue(favourites.isFinishing());
	}

	@Test
	public void favouritesStartEmptyThenKeepTheOrderTheyWereLikedInOnceEach() {
		// With an empty store the "noc" view shows.
		assertEquals(View.VISIBLE, Robolectric.setupActivity(ShoucangActivitys.class).findViewById(R.id.noc).getVisibility());
		ShouCangutile store = new ShouCangutile(To8toApplication.getInstance());
		// Adds index 2, then 0, then 2 again; the repeat is ignored, leaving "/116/116_03.png"
		// first and "/116/116_01.png" second.
		for (int i : new int[] { 2, 0, 2 }) {
			store.add(To8toApplication.getInstance().xiaoguotus.get(i));
		}
		// The update changes the stored size of "/116/116_01.png" but not its place.
		store.updatepic(new Xiaoguotu("/116/116_01.png", 600, 800));
		assertEquals(2, store.get().size());
		assertEquals("/116/116_03.png", store.get().get(0).getFilename());
		assertEquals(800, store.get().get(1).getHeight());
	}
}
