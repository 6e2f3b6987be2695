/*
 * Tests desktop folders, which open as CustomShortCut windows. Each test first calls
 * folderOfNotesAndMaps. That installs Notes and Maps in the shadow package manager, starts the
 * launcher into l, creates a folder from the desktop menu and adds both apps through the folder's
 * "+" tile picker. The other helpers all read l and the open folder window. The folder's app list
 * is read from config, under a key cut from its intent URI. Its custom icon is read from the
 * favorites table. The tests cover launching an app, deleting an icon, setting and restoring the
 * folder icon, and reordering and removing apps in the picker.
 */
package com.bratadex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.bratadex.Control.SettingShortCut;
import com.bratadex.Launcher.ApplicationInfo;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.SystemInfo;
import com.bratadex.host.ShadowHostWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class CustomShortCutTest {
	/**
	 * Set only by folderOfNotesAndMaps; every helper below reads it, so that call must come first.
	 */
	private Launcher l;

	private GridView grid() throws Exception {
		GridView g = Desk.all(Desk.window(l, CustomShortCut.class), GridView.class).get(0);
		// The app fills the grid in the background. Waiting until every item has a child view lets
		// later code use an adapter position as a child index.
		Desk.waitFor("the app", () -> g.getAdapter() != null && g.getChildCount() == g.getCount());
		return g;
	}

	// The position of the folder's tile that shows this title.
	private int tile(GridView g, String title) {
		// Items are SystemInfo.PInfo, so a tile is found by appname. The result is the adapter
		// position.
		for (int i = 0; i < g.getCount(); i++)
			if (((SystemInfo.PInfo) g.getItemAtPosition(i)).appname.equals(title))
				return i;
		throw new AssertionError("no tile " + title);
	}

	private void tap(String title) throws Exception {
		GridView g = grid();
		// The position doubles as the child index, which holds because grid() waited for one child
		// per item.
		g.performItemClick(g.getChildAt(tile(g, title)), tile(g, title), 0);
		Desk.idle();
	}

	private void longPress(String title, String menu) throws Exception {
		GridView g = grid();
		int at = tile(g, title);
		// Calls the long-click listener directly, passing the position as the id. Idling then lets
		// the menu appear before Desk.menu picks from it.
		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(at), at, at);
		Desk.idle();
		Desk.menu(l, menu);
	}

	/** A new desktop folder (long press on the desktop), opened and given Notes and Maps by its "+" tile. */
	private View folderOfNotesAndMaps() throws Exception {
		Desk.installApp("com.example.notes", "com.example.notes.Main", "Notes");
		Desk.installApp("com.example.maps", "com.example.maps.Main", "Maps");
		l = Desk.start();
		// A long click on the view tagged Desktop opens the desktop menu that holds CreateFolder.
		Desk.longClick(l.al.findViewWithTag("Desktop"));
		Desk.menu(l, "CreateFolder");
		// The new folder's desktop icon shows the MenuCreateFolder text, so that text finds it.
		View folder = Desk.button(l.al, Setting.GetText("MenuCreateFolder"));
		Desk.click(folder);
		// Tapping the tile titled WndUnInstalledApps opens the app picker.
		tap(Setting.GetText("WndUnInstalledApps"));
		SettingShortCut picker = picker();
		Desk.tick(picker, "Notes");
		Desk.tick(picker, "Maps");
		Desk.click(Desk.button(picker, "OK"));
		return folder;
	}

	// The folder's app picker, once it lists the apps.
	private SettingShortCut picker() throws Exception {
		SettingShortCut picker = Desk.all(Desk.window(l, CustomShortCut.class), SettingShortCut.class).get(0);
		// The picker loads the installed apps in the background, so this waits until a Maps row
		// shows.
		Desk.waitFor("the app", () -> Desk.text(picker, "Maps") != null);
		return picker;
	}

	private String apps(View folder) {
		// The config key is the part of the folder intent's URI from CustomeFolder onward. Its
		// value lists each app as package:class^label followed by a comma, as the assertions below
		// show.
		String uri = ((ApplicationInfo) folder.getTag()).intent.toUri(0);
		return Setting.GetConfig(uri.substring(uri.indexOf("CustomeFolder")), "");
	}

	private Bitmap folderIcon() {
		// The first favorites row with itemType 5 is read as the folder. A null icon blob means no
		// custom icon has been set.
		Cursor c = Setting.db.query("favorites", new String[] { "icon" }, "itemType=5", null, null, null, null);
		c.moveToFirst();
		byte[] icon = c.getBlob(0);
		c.close();
		return icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length);
	}

	@Test
	public void aDesktopFolderHoldsPickedAppsThatLaunch() throws Exception {
		View folder = folderOfNotesAndMaps();
		assertEquals("com.example.notes:com.example.notes.Main^Notes,com.example.maps:com.example.maps.Main^Maps,", apps(folder));
		assertEquals(3, grid().getCount()); // and the "+" tile
		while (shadowOf(l).getNextStartedActivity() != null);
		tap("Maps");
		assertEquals("com.example.maps.Main", shadowOf(l).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deleteAnIconAndSetOrRestoreTheFolderIcon() throws Exception {
		View folder = folderOfNotesAndMaps();
		longPress("Maps", "DeleteIcon");
		assertEquals(Setting.GetText("RemoveDirAppTips"), Desk.message());
		Desk.confirm();
		assertFalse(apps(folder).contains("maps"));
		assertEquals(2, grid().getCount());

		// Before SetAsDirIcon, the folder has no stored icon.
		assertNull(folderIcon());
		longPress("Notes", "SetAsDirIcon");
		Desk.confirm();
		assertNull("the folder closes", Desk.frame(l, "CustomShortCut"));
		Bitmap notes = Setting.drawableToBitmap(l.getPackageManager().getActivityIcon(
				new ComponentName("com.example.notes", "com.example.notes.Main")));
		assertTrue(notes.sameAs(folderIcon()));

		// Opens the folder again from its desktop icon, since SetAsDirIcon closed it.
		Desk.click(Desk.button(l.al, Setting.GetText("MenuCreateFolder")));
		longPress("Notes", "RestoreDirIcon");
		Desk.confirm();
		// Restoring stores the desktop_mydocument drawable as the folder icon.
		assertTrue(Setting.drawableToBitmap(l.getResources().getDrawable(R.drawable.desktop_mydocument)).sameAs(folderIcon()));
	}

	@Test
	public void thePickerReordersAndRemovesTheFolderApps() throws Exception {
		View folder = folderOfNotesAndMaps();
		longPress("Notes", "AddRemove");
		SettingShortCut picker = picker();
		// The picker's second grid lists the apps already in the folder. The first grid lists
		// every app.
		GridView picked = Desk.all(picker, GridView.class).get(1);
		Desk.waitFor("the app", () -> picked.getChildCount() == 2);
		// Left before any picked row is ticked shows the CannotMoveLeft alert.
		Desk.click(Desk.button(picker, "Left"));
		assertEquals(Setting.GetText("CannotMoveLeft"), Desk.message());
		Desk.tick(picked, "Maps");
		// Moves Maps from second to first. The order is saved when OK is pressed.
		Desk.click(Desk.button(picker, "Left"));
		Desk.click(Desk.button(picker, "OK"));
		assertEquals("com.example.maps:com.example.maps.Main^Maps,com.example.notes:com.example.notes.Main^Notes,", apps(folder));
		assertEquals(0, tile(grid(), "Maps"));

		longPress("Notes", "AddRemove");
		SettingShortCut again = picker();
		GridView now = Desk.all(again, GridView.class).get(1);
		Desk.waitFor("the app", () -> now.getChildCount() == 2);
		Desk.tick(now, "Maps");
		Desk.click(Desk.button(again, "Remove"));
		assertEquals(Setting.GetText("ConfirmRemoveApp"), Desk.message());
		Desk.confirm();
		// Waits for the picked grid to rebuild without Maps.
		Desk.waitFor("the app", () -> now.getChildCount() == 1);
		Desk.click(Desk.button(again, "OK"));
		assertEquals("com.example.notes:com.example.notes.Main^Notes,", apps(folder));
		assertEquals(2, grid().getCount());
	}

	@Test
	public void thePickerTicksOnlyTheRowItsButtonsActOn() throws Exception {
		Desk.installApp("com.example.clock", "com.example.clock.Main", "Clock");
		View folder = folderOfNotesAndMaps();
		longPress("Notes", "AddRemove");
		SettingShortCut picker = picker();
		// Ticking Clock in the all-apps grid adds it to the picked grid, which then has three
		// rows.
		Desk.tick(Desk.all(picker, GridView.class).get(0), "Clock");
		GridView picked = Desk.all(picker, GridView.class).get(1);
		Desk.waitFor("the app", () -> picked.getChildCount() == 3);
		Desk.tick(picked, "Maps");
		Desk.click(Desk.button(picker, "Remove"));
		Desk.confirm();
		Desk.waitFor("the app", () -> picked.getChildCount() == 2);
		// After the removal, no row is left ticked.
		assertEquals(0, ticked(picked).size());

		// Right acts on a row, and afterwards that row, Notes, is the only one ticked.
		Desk.click(Desk.button(picker, "Right"));
		Desk.waitFor("the app", () -> picked.getChildCount() == 2);
		assertEquals(1, ticked(picked).size());
		// The ticked check box's parent is its row, which shows Notes.
		assertNotNull(Desk.text((View) ticked(picked).get(0).getParent(), "Notes"));
		Desk.click(Desk.button(picker, "Remove"));
		Desk.confirm();
		Desk.waitFor("the app", () -> picked.getChildCount() == 1);
		Desk.click(Desk.button(picker, "OK"));
		// Both Maps and Notes were removed, leaving only Clock in the folder.
		assertEquals("com.example.clock:com.example.clock.Main^Clock,", apps(folder));
	}

	/**
	 * Collects every checked CheckBox under the grid, in drawing order.
	 */
	private static List<CheckBox> ticked(GridView g) {
		List<CheckBox> on = new ArrayList<CheckBox>();
		for (CheckBox cb : Desk.all(g, CheckBox.class))
			if (cb.isChecked())
				on.add(cb);
		return on;
	}
}
