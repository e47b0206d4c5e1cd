/*
 * Keeps favourite pictures in a SQLite table keyed by file name, with each picture's width and
 * height. Each method opens the database, does one operation and closes the helper again. get
 * orders rows by rowid, add ignores a file name already stored, and updatepic and delete find the
 * row by its file name.
 */
package com.lorvelia.wireless.ktvpic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvelia.wireless.ktvpic.entity.Xiaoguotu;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites: one row a picture's file name, kept in the order they were added.
 */
public class ShouCangutile extends SQLiteOpenHelper {

	public ShouCangutile(Context context) {
		// The database file and its schema version; onCreate makes the table the first time it
		// opens.
		super(context, "shoucang.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// filename as the primary key makes a second add of the same name a conflict.
		db.execSQL("CREATE TABLE shoucang (filename TEXT PRIMARY KEY, width INTEGER, height INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Adds the picture; one already there keeps its place. */
	public void add(Xiaoguotu xiaoguotu) {
		// CONFLICT_IGNORE leaves the existing row untouched, so both its rowid and its stored size
		// stay.
		getWritableDatabase().insertWithOnConflict("shoucang", null, values(xiaoguotu),
				SQLiteDatabase.CONFLICT_IGNORE);
		close();
	}

	public List<Xiaoguotu> get() {
		List<Xiaoguotu> list = new ArrayList<Xiaoguotu>();
		// rowid grows with each insert, so this order is the order in which pictures were added.
		Cursor c = getReadableDatabase().query("shoucang", new String[] { "filename", "width", "height" },
				null, null, null, null, "rowid");
		while (c.moveToNext()) {
			// Column indexes follow the projection: name, width, height.
			list.add(new Xiaoguotu(c.getString(0), c.getInt(1), c.getInt(2)));
		}
		c.close();
		close();
		return list;
	}

	public void delete(Xiaoguotu xiaoguotu) {
		// Removes the row with that file name; nothing changes when there is none.
		getWritableDatabase().delete("shoucang", "filename = ?", new String[] { xiaoguotu.getFilename() });
		close();
	}

	/** Writes the picture's fields back to its row. */
	public void updatepic(Xiaoguotu xiaoguotu) {
		// Only an existing row is changed; a name not stored adds nothing.
		getWritableDatabase().update("shoucang", values(xiaoguotu), "filename = ?",
				new String[] { xiaoguotu.getFilename() });
		close();
	}

	private static ContentValues values(Xiaoguotu xiaoguotu) {
		ContentValues values = new ContentValues();
		values.put("filename", xiaoguotu.getFilename());
		values.put("width", xiaoguotu.getWidth());
		values.put("height", xiaoguotu.getHeight());
		return values;
	}
}
