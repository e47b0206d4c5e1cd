/*
 * Loads pictures on two background threads and sets them on the main thread. addImageCache ignores
 * its FragmentManager and makes a new memory cache on each call, whereas the bitmap library keeps
 * its cache in a retained fragment so that it survives the activity being recreated.
 */
package com.example.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the bitmap loading library's ImageFetcher: downloads a picture off the main thread
 * into the disk cache folder, decodes it no larger than the size given, keeps it in the memory
 * cache and sets it on the ImageView that asked for it last.
 */
public class ImageFetcher {

	private final int imageSize;

	private final Handler main = new Handler(Looper.getMainLooper());

	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	private LruCache<String, Bitmap> memCache;

	private File diskCacheDir;

	private boolean fadeIn = true;

	public ImageFetcher(Context context, int imageSize) {
		this.imageSize = imageSize;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
		diskCacheDir = params.diskCacheDir;
		memCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	public void loadImage(Object data, final ImageView imageView) {
		final String url = String.valueOf(data);
		imageView.setTag(url);
		Bitmap cached = memCache.get(url);
		imageView.setImageBitmap(cached);
		if (cached != null) {
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetch(url);
				main.post(new Runnable() {
					public void run() {
						if (bitmap != null) {
							memCache.put(url, bitmap);
						}
						if (bitmap != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
							if (fadeIn) {
								imageView.setAlpha(0f);
								imageView.animate().alpha(1f);
							}
						}
					}
				});
			}
		});
	}

	private Bitmap fetch(String url) {
		File file = new File(diskCacheDir, Integer.toHexString(url.hashCode()));
		try {
			if (!file.exists()) {
				diskCacheDir.mkdirs();
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > imageSize) {
				options.inSampleSize *= 2;
			}
			return BitmapFactory.decodeFile(file.getPath(), options);
		} catch (Exception e) {
			file.delete();
			return null;
		}
	}
}
