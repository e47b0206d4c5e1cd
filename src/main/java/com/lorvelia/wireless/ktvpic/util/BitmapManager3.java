package com.lorvelia.wireless.ktvpic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.lorvelia.wireless.ktvpic.PictruesActivity2;
import com.lorvelia.wireless.ktvpic.To8toApplication;
import com.lorvelia.wireless.ktvpic.view.WallterImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one picture loader: loads a picture for an ImageView off the main thread, from the picture
 * folder when it was saved there, else from the server, and sets it on the main thread.
 */
public class BitmapManager3 {

	/**
	 * There is one loader per process, made by the first getinstance call.
	 */
	private static BitmapManager3 instance;

	private final ExecutorService executor;

	private final Handler main = new Handler(Looper.getMainLooper());

	/** The url each view waits for; a view is queued once, and only its latest url is set. */
	private final Map<ImageView, String> pending = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ScrollView scrollView;

	private BitmapManager3(int threads) {
		executor = Executors.newFixedThreadPool(threads);
	}

	/** The first call's number is how many pictures may load at once. */
	public static synchronized BitmapManager3 getinstance(int threads, Context context) {
		if (instance == null) {
			instance = new BitmapManager3(threads);
		}
		return instance;
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public void loadBitmap(final String url, final ImageView view) {
		// put returns the url already waiting. The same url is not queued twice. A new url queues
		// again, and the older result is dropped below.
		if (url.equals(pending.put(view, url))) {
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				// The field is read once, so the check below sees a single scroll view.
				ScrollView sv = scrollView;
				// an image that has scrolled far away since it was queued is not loaded
				if (view instanceof WallterImageView && sv != null
						&& !((WallterImageView) view).inwindow(sv.getScrollY())) {
					pending.remove(view);
					return;
				}
				// The part after the last "/". For example, ".../116/116_01_r.png" gives
				// "116_01_r.png".
				final String name = url.substring(url.lastIndexOf('/') + 1);
				File saved = new File(To8toApplication.cachfile, name);
				// A copy in the picture folder is used first, and only a missing one is
				// downloaded.
				final boolean download = !saved.isFile();
				Bitmap bitmap = null;
				try {
					if (download) {
						InputStream in = new URL(url).openStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} else {
						bitmap = BitmapFactory.decodeFile(saved.getPath());
					}
				} catch (Exception e) {
				}
				// A failed load leaves b null: nothing is set, but the pending entry is cleared,
				// so a later call can try again.
				final Bitmap b = bitmap;
				main.post(new Runnable() {
					public void run() {
						// Only the view's latest url may set its picture.
						if (!url.equals(pending.get(view))) {
							return;
						}
						pending.remove(view);
						if (b != null) {
							view.setImageBitmap(b);
							// Only downloads for waterfall images are handed on for saving.
							// Pictures read from the folder are not saved again.
							if (download && view instanceof WallterImageView) {
								HashMap<String, Bitmap> save = new HashMap<String, Bitmap>();
								save.put(name, b);
								PictruesActivity2.addbitmaptolist(save);
							}
						}
					}
				});
			}
		});
	}
}
