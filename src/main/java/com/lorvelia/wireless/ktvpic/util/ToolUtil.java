package com.lorvelia.wireless.ktvpic.util;

import android.graphics.Bitmap;

import com.lorvelia.wireless.ktvpic.To8toApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ToolUtil {

	/**
	 * Writes the bitmap as that file name into the app's picture folder, where BitmapManager3
	 * finds it again.
	 */
	public static void savetosdcard(String name, Bitmap bitmap) {
		File file = new File(To8toApplication.cachfile, name);
		// The folder is made before the file is opened.
		To8toApplication.cachfile.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// ".png" names are stored as PNG, and all others as JPEG at quality 90, which PNG
			// ignores.
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			// A partly written file is removed, so the loader does not take it for a saved
			// picture.
			file.delete();
		}
	}
}
