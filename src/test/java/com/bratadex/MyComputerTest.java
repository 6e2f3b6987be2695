/*
 * Robolectric tests of the My Computer file explorer working on real files on the card. open()
 * fakes data-partition stats, starts the desktop and writes the listed paths, where a trailing "/"
 * means an empty folder. It then opens the explorer, and settle() idles the main looper 200 ms
 * after each action so lists can refill. go walks from drive C through each segment of the card's
 * absolute path, and where() reads the address bar's last segment. menu, tick, pick and answerWith
 * drive the menu bar, row check boxes, folder picker and text prompts. Tests check both the
 * messages and the files.
 */
package com.bratadex;

import static com.bratadex.MobileTool.Setting.GetText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratadex.Control.ExplorerNaviBar;
import com.bratadex.Control.ImageButtonEx;
import com.bratadex.Control.MyComputerMenuBar;
import com.bratadex.Control.MyComputerNavigateBar;
import com.bratadex.Control.PostionShower;
import com.bratadex.Control.ScrollLayout;
import com.bratadex.Control.SelectDir;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Setting;
import com.bratadex.host.ShadowHostWebView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowHostWebView.class)
public class MyComputerTest {
	Launcher l;
	MyComputer mc;
	String sd;

	/** The desktop with the card holding the given files, and My Computer open on its overview. */
	void open(String... files) throws Exception {
		// Registers StatFs figures for the data directory so the drive overview has sizes to read;
		// the shortcut test calls ShadowStatFs.reset() to remove them.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 40000);
		l = Desk.start();
		sd = Setting.SDCardDir;
		for (String f : files)
			make(sd + f);
		Desk.tapIcon(l, "DeskMyComputer");
		mc = Desk.window(l, MyComputer.class);
		settle();
	}

	static void make(String path) throws Exception {
		// A path ending in "/" is created as a folder. Otherwise only its parent is created and
		// the file is written with its own path as content, which the zip test reads back.
		new File(path.endsWith("/") ? path : new File(path).getParent()).mkdirs();
		if (!path.endsWith("/"))
			try (FileWriter w = new FileWriter(path)) {
				w.write(path);
			}
	}

	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Taps drive C, then each folder down to the card's folder dir ("" for the card). */
	void go(String dir) {
		Desk.click(Desk.button(mc, GetText("DiskC")));
		settle();
		// substring(1) drops the leading "/" so split gives no empty first segment. For go("") the
		// path ends in "/", and split drops the trailing empty string.
		for (String seg : (sd + dir).substring(1).split("/")) {
			Desk.tapItem(mc, seg);
			settle();
		}
	}

	/** The last folder in the address bar. */
	String where() {
		// The last TextView of the ExplorerNaviBar holds the current folder's name.
		List<TextView> path = Desk.all(Desk.all(mc, ExplorerNaviBar.class).get(0), TextView.class);
		return path.get(path.size() - 1).getText().toString();
	}

	void menu(String button, String... codes) {
		Desk.click(Desk.button(Desk.all(mc, MyComputerMenuBar.class).get(0), GetText(button)));
		// Codes are picked in turn, so a nested choice is a chain such as "DirSequence",
		// "SortBySize".
		for (String code : codes)
			Desk.menu(l, code);
		settle();
	}

	void tick(String name) {
		// Scans the laid-out children of every list or grid and ticks each row where Desk.text
		// finds the name; rows with no child view are not reached.
		for (AbsListView lv : Desk.all(mc, AbsListView.class))
			for (int i = 0; i < lv.getChildCount(); i++)
				if (Desk.text(lv.getChildAt(i), name) != null)
					Desk.all(lv.getChildAt(i), CheckBox.class).get(0).setChecked(true);
	}

	/** In the open folder picker: opens its folder name (null: none), then confirms. */
	void pick(String name) throws Exception {
		// This local sd hides the field sd inside pick.
		SelectDir sd = Desk.all(mc, SelectDir.class).get(0);
		settle();
		if (name != null) {
			Desk.tapItem(sd, name);
			settle();
		}
		// The Confirm click goes through Desk.waitThreads, and callers check files and messages as
		// soon as pick returns.
		Desk.waitThreads(() -> Desk.click(Desk.button(sd, GetText("Confirm"))));
		settle();
	}

	static void answerWith(String text) {
		// Types into the first EditText of the newest alert dialog, then confirms it.
		Desk.all(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).get(0).setText(text);
		Desk.confirm();
		settle();
	}

	@Test
	public void browseOpenAFileGoBackAndForwardAndOpenASettingsPage() throws Exception {
		open("docs/a.txt");
		// The overview lists settings pages, and tapping the date entry starts
		// android.settings.DATE_SETTINGS.
		Desk.tapItem(mc, GetText("ACTION_DATE_SETTINGS"));
		assertEquals("android.settings.DATE_SETTINGS", shadowOf(l).getNextStartedActivity().getAction());
		go("docs");
		assertEquals("docs", where());
		Desk.tapItem(mc, "a.txt");
		Intent view = shadowOf(l).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The type comes from the .txt extension, and the data path is the file's absolute path.
		assertEquals("text/plain", view.getType());
		assertEquals(sd + "docs/a.txt", view.getData().getPath());

		List<ImageButtonEx> nav = Desk.all(Desk.all(mc, MyComputerNavigateBar.class).get(0), ImageButtonEx.class);
		String card = new File(sd).getName(), above = new File(sd).getParentFile().getName();
		// Button 0 goes back and button 1 forward: from docs, two backs reach the card, then the
		// folder above it (entered during go), and two forwards return to docs.
		String[] steps = { card, above, card, "docs" };
		for (int i = 0; i < 4; i++) {
			Desk.click(nav.get(i < 2 ? 0 : 1));
			settle();
			assertEquals(steps[i], where());
		}
	}

	@Test
	public void copyAndMoveThroughTheFolderPicker() throws Exception {
		open("docs/a.txt", "docs/sub/b.txt", "out/");
		go("docs");
		menu("BtnEdit", "CopyToDir");
		// Copying before select mode gives MustSwitchSelectMode; once confirmed, the retry reports
		// SelectDirFirst instead.
		assertEquals(GetText("MustSwitchSelectMode"), Desk.message());
		Desk.confirm();
		settle();
		menu("BtnEdit", "CopyToDir");
		assertEquals(GetText("SelectDirFirst"), Desk.message());

		tick("a.txt");
		menu("BtnEdit", "CopyToDir");
		pick("out");
		assertEquals(GetText("CopyFileSuccess"), Desk.message());
		assertTrue(new File(sd + "docs/a.txt").exists());
		assertTrue(new File(sd + "out/a.txt").exists());
		// The destination is stored in CopyDir with a trailing "/", and the explorer moves into
		// it.
		assertEquals(sd + "out/", Setting.GetConfig("CopyDir", ""));
		assertEquals("out", where());

		Desk.tapItem(mc, "..");
		settle();
		Desk.tapItem(mc, "docs");
		settle();
		tick("sub");
		menu("BtnEdit", "MoveToDir");
		pick("out");
		assertEquals(GetText("MoveFileSuccess"), Desk.message());
		assertFalse(new File(sd + "docs/sub").exists());
		// Moving a folder moves its contents with it.
		assertTrue(new File(sd + "out/sub/b.txt").exists());
	}

	@Test
	public void deleteRenameAndNewFolder() throws Exception {
		open("docs/a.txt", "docs/b.txt", "docs/c.txt");
		go("docs");
		menu("BtnEdit", "SelectMode");
		tick("a.txt");
		menu("BtnEdit", "DeleteIt");
		assertEquals(GetText("ConfirmDeleteFile"), Desk.message());
		Desk.confirm();
		assertEquals(GetText("DeleteFileSuccess"), Desk.message());
		assertFalse(new File(sd + "docs/a.txt").exists());
		settle();

		tick("b.txt");
		tick("c.txt");
		menu("BtnEdit", "RenameIt");
		// With two rows ticked, rename refuses with MustSelectOneDir.
		assertEquals(GetText("MustSelectOneDir"), Desk.message());
		tick("b.txt");
		menu("BtnEdit", "RenameIt");
		answerWith("d.txt");
		assertFalse(new File(sd + "docs/b.txt").exists());
		assertTrue(new File(sd + "docs/d.txt").exists());

		menu("BtnFile", "NewFolder");
		answerWith("new");
		assertEquals(GetText("CreatDirSuccess"), Desk.message());
		assertTrue(new File(sd + "docs/new").isDirectory());
		menu("BtnFile", "NewFolder");
		answerWith("new");
		// CreatDirExists holds a % format, so only the text before its first % is compared.
		assertTrue(Desk.message().startsWith(GetText("CreatDirExists").split("%")[0]));
		// A rename onto a folder fails, and says so.
		tick("d.txt");
		menu("BtnEdit", "RenameIt");
		answerWith("new");
		Desk.confirm();
		// The failure message is RenameFileFailure formatted with the File word, and d.txt is
		// kept.
		assertEquals(String.format(GetText("RenameFileFailure"), GetText("File")), Desk.message());
		assertTrue(new File(sd + "docs/d.txt").exists());
	}

	@Test
	public void zipAFolderAndUnzipIt() throws Exception {
		open("docs/sub/b.txt");
		go("docs");
		menu("BtnEdit", "SelectMode");
		tick("sub");
		menu("BtnFile", "AddZipFile");
		// pick(null) confirms the picker's starting folder; the zip lands in DownloadDir plus
		// GetYMD(), and the explorer moves there.
		pick(null);
		assertEquals(GetText("ZipSuccess"), Desk.message());
		String dir = Setting.DownloadDir + Setting.GetYMD() + "/";
		assertTrue(new File(dir + "sub.zip").isFile());
		assertEquals(Setting.GetYMD(), where());

		tick("sub.zip");
		menu("BtnFile", "UnZipFile");
		pick(null);
		assertEquals(GetText("UnZipSuccess"), Desk.message());
		// The unzipped file still holds the original path that make() wrote into it.
		assertEquals(sd + "docs/sub/b.txt", new com.bratadex.MobileTool.FileOperate().ReadText(dir + "sub/b.txt"));
	}

	@Test
	public void aFolderShortcutOpensTheFolderAlsoWithoutDriveC() throws Exception {
		open("docs/a.txt");
		// go("") stops at the card root, where docs is a row.
		go("");
		menu("BtnEdit", "SelectMode");
		tick("docs");
		menu("BtnFile", "CreateDesktopShortCut");
		assertEquals(GetText("CreateShutCutSuccess"), ShadowToast.getTextOfLatestToast());
		List<ImageButtonEx> buttons = Desk.all(Desk.frame(l, "MyComputer"), ImageButtonEx.class);
		// The third-from-last image button closes the explorer, and its frame is then gone.
		Desk.click(buttons.get(buttons.size() - 3));
		assertNull(Desk.frame(l, "MyComputer"));

		// With the stats removed, the shortcut still opens docs and no drive C entry appears.
		ShadowStatFs.reset();
		Desk.click(Desk.button(l.al, "docs"));
		mc = Desk.window(l, MyComputer.class);
		settle();
		assertNull(Desk.text(mc, GetText("DiskC")));
		assertEquals("docs", where());
		assertNotNull(Desk.text(mc, "a.txt"));
		buttons = Desk.all(Desk.frame(l, "MyComputer"), ImageButtonEx.class);
		Desk.click(buttons.get(buttons.size() - 2));
		settle();
		// After the second-from-last button, the page strip's width matches the explorer's width.
		assertEquals(mc.getLayoutParams().width, Desk.all(mc, ScrollLayout.class).get(0).getLayoutParams().width);
	}

	@Test
	@Config(qualifiers = "w640dp-h960dp")
	public void theAddressBarKeepsTheScreensScaleWhenTheWindowIsMaximised() throws Exception {
		open("docs/a.txt");
		go("docs");
		List<ImageButtonEx> buttons = Desk.all(Desk.frame(l, "MyComputer"), ImageButtonEx.class);
		Desk.click(buttons.get(buttons.size() - 2));
		settle();
		MyComputerNavigateBar bar = Desk.all(mc, MyComputerNavigateBar.class).get(0);
		assertEquals(Setting.Ratio(31), Desk.all(bar, ImageButtonEx.class).get(0).getLayoutParams().width);
		// The address bar starts after the Ratio-scaled widths 31, 28 and 46, so it is placed with
		// the screen's scale on this larger screen too.
		assertEquals(Setting.Ratio(31) + Setting.Ratio(28) + Setting.Ratio(46), Setting.GetRect(Desk.all(bar, ExplorerNaviBar.class).get(0)).left);
		assertEquals("docs", where());
	}

	@Test
	public void viewAndSortOptionsAreKeptAndPagesSwitch() throws Exception {
		open();
		// Twenty small files plus a 4000-character one, so a size sort puts zbig first and the
		// list fills three pages.
		for (int i = 0; i < 20; i++)
			make(sd + "docs/f" + (10 + i) + ".txt");
		try (FileWriter w = new FileWriter(sd + "docs/zbig.txt")) {
			w.write(new char[4000]);
		}
		go("docs");
		menu("BtnView", "DirSequence", "SortBySize");
		menu("BtnView", "DirSequence", "SortDESC");
		menu("BtnFile", "IsShowExtName");
		assertEquals("SortBySize", Setting.GetConfig("SortType", ""));
		assertEquals("SortDESC", Setting.GetConfig("SortSequcenceType", ""));
		assertEquals("false", Setting.GetConfig("IsShowExtName", ""));
		// Drive C lists too, with its root's dot files (such as /.dockerenv) named in full.
		go("docs");
		ScrollLayout pages = Desk.all(mc, ScrollLayout.class).get(0);
		// After "." and "..", row 2 is zbig: sizes run descending, and hidden extensions show it
		// without ".txt".
		assertNotNull(Desk.text(((AbsListView) pages.getChildAt(0)).getChildAt(2), "zbig"));
		// The current and parent folder entries keep their names.
		assertNotNull(Desk.text(((AbsListView) pages.getChildAt(0)).getChildAt(0), "."));
		assertNotNull(Desk.text(((AbsListView) pages.getChildAt(0)).getChildAt(1), ".."));

		PostionShower ps = Desk.all(mc, PostionShower.class).get(0);
		assertEquals(3, pages.getChildCount());
		long t = SystemClock.uptimeMillis();
		// A left swipe from x 330 to 30 in 50-pixel steps, 10 ms apart: DOWN at i=0, UP at i=6,
		// MOVE in between.
		for (int i = 0; i <= 6; i++)
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 330 - 50 * i, 100, 0));
		settle();
		List<ImageView> dots = Desk.all(ps, ImageView.class);
		// The second page is now current, so dot 1 is red and dot 0 green.
		assertEquals(R.drawable.reddot, shadowOf(dots.get(1).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.greendot, shadowOf(dots.get(0).getDrawable()).getCreatedFromResId());
		// In a folder with a dot in its name (shown as v1), a file without extension shows its name.
		make(sd + "v1.2/notes");
		go("");
		Desk.tapItem(mc, "v1");
		settle();
		assertNotNull(Desk.text(mc, "notes"));
	}
}
