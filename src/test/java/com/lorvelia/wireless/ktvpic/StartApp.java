/*
 * Runs as one long test. The picture server is started without the rule and is never stopped, and
 * the activity is built from the launch intent's component. The view tree is then walked for
 * visible texts and picture tags before the decor view is drawn into a bitmap.
 */
package com.lorvelia.wireless.ktvpic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (see the README): serves stubs/pictures, launches the launcher activity (or
 * -Dactivity=NAME) as Android would, lets it load, prints what the screen shows and saves a
 * screenshot as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Starting the server this way also sets the proxy properties that the app's requests go
		// through.
		PictureHost.start(new File("stubs/pictures"));
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lorvelia.wireless.ktvpic");
		// Takes a simple class name inside the app's package, e.g. -Dactivity=ImageDetailActivity
		// gives com.lorvelia.wireless.ktvpic.ImageDetailActivity.
		if (System.getProperty("activity") != null) {
			intent.setClassName("com.lorvelia.wireless.ktvpic", "com.lorvelia.wireless.ktvpic." + System.getProperty("activity"));
		}
		// setup() runs create, start, resume and the first layout, as a launch would; asSubclass
		// throws ClassCastException if the named class is not an Activity.
		final Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// A condition that never holds makes await use all 200 rounds: 40 seconds of looper time
		// and at least 5 seconds of real time for the loads to finish.
		PictureHost.await(() -> false);
		View root = activity.getWindow().getDecorView();
		System.out.println("screen: " + activity.getClass().getSimpleName());
		if (activity instanceof WallterPicActivity) {
			// The index is 0-based, so it is printed plus one; the hx shown is the entry at that
			// index of R.array.hxids.
			int tab = ((WallterPicActivity) activity).mPager.getCurrentItem();
			System.out.println("tab " + (tab + 1) + " of " + activity.getResources().getStringArray(R.array.hxids).length
					+ ", hx " + activity.getResources().getStringArray(R.array.hxids)[tab]);
		}
		List<String> shown = new ArrayList<String>();
		print(root, shown);
		// On this screen the pictures are counted per column of R.id.picontents, and their names
		// are taken as the last count entries of the static filenames list, not from view tags.
		if (activity instanceof PictruesActivity2) {
			ViewGroup columns = (ViewGroup) activity.findViewById(R.id.picontents);
			int count = 0;
			for (int c = 0; c < columns.getChildCount(); c++) {
				count += ((ViewGroup) columns.getChildAt(c)).getChildCount();
				System.out.println("column " + (c + 1) + ": " + ((ViewGroup) columns.getChildAt(c)).getChildCount() + " pictures");
			}
			List<String> names = PictruesActivity2.filenames;
			shown = names.subList(names.size() - count, names.size());
		}
		System.out.println(shown.size() + " pictures: " + shown);
		// The bitmap takes the decor view's laid-out size; drawing into it relies on the native
		// graphics mode set on the class.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/screen.png");
	}

	/**
	 * Depth-first walk that stops at views not shown, so hidden branches add no text or names; a
	 * String tag keeps only what follows its last slash, e.g. .../116/116_01_r.png gives
	 * 116_01_r.png.
	 */
	private static void print(View view, List<String> shown) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view.getTag() instanceof String) {
			shown.add(((String) view.getTag()).substring(((String) view.getTag()).lastIndexOf('/') + 1));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), shown);
		}
	}
}
