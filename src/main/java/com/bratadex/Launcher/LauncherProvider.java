/*
 * Builds and stores desktop items in the favorites table of launcher.db. Item packs the columns
 * that every row shares. AddFunction turns a function code into an intent whose action is
 * ACTION_CODE followed by the code. AddItem gives each item a place in both orientations by asking
 * Setting for the first vacant cell of each. DatabaseHelper.loadDefaultInfo seeds a first run by
 * passing every entry of Setting.InitialDesktop() through AddFunction, in the table's insertion
 * order.
 */
package com.bratadex.Launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratadex.MobileTool.NoSortHashtable;
import com.bratadex.MobileTool.Setting;

/**
 * The launcher's database: Setting's config table and the desktop's favorites table, one row per
 * desktop item and orientation.
 */
public class LauncherProvider {
	// favorites.itemType
	public static final int ITEM_APP = 0;		// an installed app; the intent names its activity
	public static final int ITEM_FUNCTION = 1;	// a code of Setting.InitialDesktop() ("fixshortcut")
	public static final int ITEM_FILE = 2;		// a file or folder on the card
	public static final int ITEM_WEB = 3;		// a web page
	public static final int ITEM_WIDGET = 4;	// an AppWidget (appWidgetId)
	public static final int ITEM_FOLDER = 5;	// a desktop folder of apps, opened by CustomShortCut
	// A function's intent action is this prefix and its code.
	public static final String ACTION_CODE = "android.wincustome.";

	public static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// Version 1 with an empty onUpgrade, so raising this number runs no migration.
			super(context, "launcher.db", null, 1);
		}

		// Setting.createTables makes the tables.
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		// First run: the function icons in the first free cells.
		public void loadDefaultInfo(SQLiteDatabase db) {
			NoSortHashtable desk = Setting.InitialDesktop();
			// getKey(i) and get(i) walk the table by insertion index, so icons are placed in the
			// order InitialDesktop put them; each key is a function code and each value an icon
			// name.
			for (int i = 0; i < desk.size(); i++)
				AddFunction(db, desk.getKey(i).toString(), desk.get(i).toString());
		}
	}

	// A favorites row without its place.
	public static ContentValues Item(String title, Intent intent, int itemType, String iconResource, byte[] icon) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("intent", intent == null ? null : intent.toUri(0));
		values.put("itemType", itemType);
		values.put("iconResource", iconResource);
		values.put("icon", icon);
		return values;
	}

	// A function shortcut: code from Setting.InitialDesktop(), icon its drawable name.
	public static boolean AddFunction(SQLiteDatabase db, String code, String icon) {
		// The title comes from Launcher.GetTitle for the code, and the icon bytes are null, so
		// only the drawable name in iconResource identifies the picture.
		return AddItem(db, Item(Launcher.GetTitle(code), new Intent(ACTION_CODE + code), ITEM_FUNCTION, icon, null));
	}

	/**
	 * Puts the item in the first free cell of each orientation (one cell unless the item sets its
	 * span). True when it found one in the current orientation.
	 */
	public static boolean AddItem(SQLiteDatabase db, ContentValues item) {
		boolean added = false;
		for (int direction = 1; direction <= 2; direction++) {
			CellLayout.CellInfo cell = Setting.getVacantCell(Setting.CurrentScreen, direction, true);
			// A spanX of 0 means there is no vacant cell in that orientation, so the item is
			// simply not stored there.
			if (cell.spanX == 0)
				continue;
			// Each orientation works on a fresh copy, so the caller's item is never changed and
			// the span default below fills only the copy.
			ContentValues values = new ContentValues(item);
			values.put("screen", cell.screen);
			values.put("direction", direction);
			values.put("cellX", cell.cellX);
			values.put("cellY", cell.cellY);
			// A caller can preset spanX and spanY in item; otherwise the row takes one cell, and
			// the vacant cell's own span is not copied.
			if (!values.containsKey("spanX")) {
				values.put("spanX", 1);
				values.put("spanY", 1);
			}
			db.insert("favorites", null, values);
			added |= direction == Setting.GetScreenDirection();
		}
		return added;
	}
}
