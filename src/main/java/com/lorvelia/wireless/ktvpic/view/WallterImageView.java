package com.lorvelia.wireless.ktvpic.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.lorvelia.wireless.ktvpic.api.Config;
import com.lorvelia.wireless.ktvpic.entity.Xiaoguotu;
import com.lorvelia.wireless.ktvpic.util.BitmapManager3;

/**
 * One picture of the waterfall, which knows where it sits in its column: it loads its picture
 * when it comes within about a screen of the visible part, and drops it when it lies far outside.
 */
public class WallterImageView extends ImageView {

	private final int height;

	private final String url;

	/**
	 * The image's top within its column's content, compared with the scroll position.
	 */
	private final int y;

	private Xiaoguotu object;

	public WallterImageView(Context context, int width, int height, String url, int column, int y,
			int indexInColumn) {
		super(context);
		this.height = height;
		this.url = url;
		this.y = y;
	}

	/** The y it was placed at, known before any layout pass has run. */
	@Override
	public float getY() {
		return y;
	}

	public void setObject(Xiaoguotu object) {
		this.object = object;
	}

	/** Whether the image's span lies within about a screen of the part visible at scrollY. */
	public boolean inwindow(int scrollY) {
		// The window runs from one screen above the visible top to two screens below it, ends
		// included. For example, with screenheight 800 and scrollY 1000, spans touching 200..2600
		// count. With screenheight 0, only a span covering scrollY counts.
		return y + height >= scrollY - Config.screenheight && y <= scrollY + 2 * Config.screenheight;
	}

	public void refresh(ScrollView scrollView) {
		cannewthreadtoload(scrollView.getScrollY());
	}

	/** Loads the picture when the image is near the visible part, drops it when far; says which. */
	public boolean cannewthreadtoload(int scrollY) {
		boolean near = inwindow(scrollY);
		// A load is only asked for while no picture is set. The loader drops repeats of the same
		// url.
		if (near && getDrawable() == null) {
			// 50 threads only counts if this is the loader's first use.
			BitmapManager3.getinstance(50, getContext()).loadBitmap(url, this);
		} else if (!near && getDrawable() != null) {
			releasebitmap();
		}
		return near;
	}

	/** Sets no image, so that the bitmap is freed. */
	public void releasebitmap() {
		setImageDrawable(null);
	}
}
