/*
 * Runs the home-screen activity: a single absolute layout stacks the wallpaper, the desktop grid,
 * the side bars, the forum tab and the taskbar, and anything added later (windows, menus, the
 * start menu, pickers) goes on top and is found again by its tag or window name. Desktop items
 * live in the "favorites" table of Setting.db, keyed by screen and orientation; every change
 * writes that table and then DrawDesktop rebuilds the grid from it. Menu entries and start-menu
 * rows carry "label:code" strings, and RunCode dispatches each code to a window, a menu, a setting
 * or an app launch. Settings that change the layout are written with SetConfig and then recreate
 * the activity, so onCreate lays everything out again. Widget views get updates only while
 * widgetHost listens, between onStart and onStop.
 */
package com.bratadex.Launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bratadex.Control.AppBar;
import com.bratadex.Control.AudioAdjust;
import com.bratadex.Control.BaseWindow;
import com.bratadex.Control.EventPool;
import com.bratadex.Control.ForumBar;
import com.bratadex.Control.ImageButtonEx;
import com.bratadex.Control.MenuPanel;
import com.bratadex.Control.SelectDir;
import com.bratadex.Control.SideBars;
import com.bratadex.Control.StartmenuButton;
import com.bratadex.FlashWnd;
import com.bratadex.MobileTool.ButtonStyle;
import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.NoSortHashtable;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.SystemInfo;
import com.bratadex.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The desktop. One AbsoluteLayout, al, holds the wallpaper, the icons, the side bars, the forum
 * tab and the taskbar, and on top of them the windows (BaseWindow, tagged Name+"|"+title), the
 * menus (MenuPanel_1..3), the start menu and the pickers. Every control is built with this
 * activity as its Context, so Setting.GetLauncher finds it.
 */
public class Launcher extends Activity {
	/**
	 * Child order is drawing order, so views added later cover earlier ones; OpenWindow and
	 * ShowWindow raise a window with bringToFront.
	 */
	public AbsoluteLayout al;
	/**
	 * Holds the items of the current screen and orientation only; DrawDesktop empties and refills
	 * it, and touches that reach it mark the empty desktop.
	 */
	private AbsoluteLayout desk;
	private AppBar appBar;
	/**
	 * Null when side bars are hidden; CallSideBar then fails inside its try and does nothing.
	 */
	private SideBars sideBars;
	/**
	 * Rebuilt on every opening by LoadStartMenu and set to null by UninstallStartMenu; it is a
	 * child of al only while the menu is open.
	 */
	private AbsoluteLayout startMenu;
	/**
	 * synAdjust tints this only while it is not null, that is, after a start menu has been built.
	 */
	private ImageView startMenuBg;
	/**
	 * Set on an icon's long press and read by DeleteIcon when the menu entry runs.
	 */
	private ApplicationInfo pressedIcon; // the desktop item whose menu is open
	/**
	 * Owns the ids of desktop widgets; the ids are stored in favorites, and the views are created
	 * again from them on each DrawDesktop.
	 */
	private AppWidgetHost widgetHost;
	/**
	 * The same host id is used on every launch, so widget ids saved in favorites still belong to
	 * this host.
	 */
	private static final int WIDGET_HOST_ID = 1024;
	/**
	 * Public so other code can start a scan with it; onActivityResult acts only on this request
	 * code.
	 */
	public static final int REQUEST_SCAN = 314159;
	// The app's functions in the start menu: desktop codes, or "Wnd" and a window class.
	private static final String[] START_FUNCTIONS = { "DeskMyComputer", "DeskIE", "DeskMusicVideo", "Search",
			"MenuApplist", "WndUnInstalledApps", "WndTaskManager", "LanguageMaster", "DeskControlPanel", "DeskEasyLife" };

	/**
	 * Also runs again after recreate(), which SetSideBars and AdjustStatusBarPos use to lay the
	 * screen out with new options.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first: every size used below (ScreenWidth, WorkSpaceHeight, Ratio) and every
		// config flag is read from Setting.
		Setting.InitSetting(this);
		// Created before DrawDesktop, because widget rows need the host to build their views.
		widgetHost = new AppWidgetHost(this, WIDGET_HOST_ID);

		al = new AbsoluteLayout(this);
		setContentView(al);
		desk = new AbsoluteLayout(this);
		desk.setTag("Desktop");
		// Stores the raw touch point in Setting.MouseX and MouseY before closing popups; returning
		// false leaves the touch to the long-click handling.
		desk.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
					DesktopClick();
				}
				return false;
			}
		});
		desk.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// The second entry is a nested array: a label followed by the side-bar options
				// from SideBarItems.
				ShowMenu(new Object[] { Setting.GetText("MenuCreateFolder") + ":CreateFolder",
						new Object[] { Setting.GetText("MenuSideBars") + ":SideBars", SideBarItems() } });
				return true;
			}
		});
		// The desk spans the full width even when side bars show; the side bars are added after
		// it, so they draw over its right edge.
		al.addView(desk, new AbsoluteLayout.LayoutParams(Setting.ScreenWidth, Setting.WorkSpaceHeight, 0, 0));
		// The wallpaper goes on al, not on desk, so it shows behind every layer.
		SetPaper();
		DrawDesktop();

		if (Setting.IsShowSideBars) {
			// The bars hug the right edge: with a 480 wide screen and 100 wide bars they start at
			// x 380 and run the full work-area height.
			sideBars = new SideBars(this, new AbsoluteLayout.LayoutParams(Setting.SideBarWidth, Setting.WorkSpaceHeight,
					Setting.ScreenWidth - Setting.SideBarWidth, 0));
			al.addView(sideBars);
		}
		// Added after the side bars, so the tab draws over them.
		al.addView(new ForumBar(this, Setting.CreateLayoutParams(Setting.ScreenWidth - Setting.Ratio(28),
				Setting.WorkSpaceHeight - Setting.Ratio(133), Setting.Ratio(29), Setting.Ratio(133))));
		// Added last among the fixed layers, at y = WorkSpaceHeight, just below the work area.
		DrawAppBar();

		// On OPhone devices the system's own home comes back: a receiver keeps this one in front.
		if (Setting.IsOPhone(this))
			Setting.AlarmOphoneHome();

		if (Setting.IsBootFlashWnd && !Setting.HasShowFlashWnd) {
			// Set before starting the splash, so a later onCreate in the same process, such as
			// after recreate(), skips it.
			Setting.HasShowFlashWnd = true;
			startActivity(new Intent(this, FlashWnd.class));
		}
		// The usage notes, until the user confirms them with "don't remind me" ticked.
		if (!Setting.IsAlarmHelp)
			RunCode("WndUsage");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Widget views get updates only while the host listens, so listening follows the
		// activity's visibility.
		widgetHost.startListening();
	}

	@Override
	protected void onStop() {
		super.onStop();
		widgetHost.stopListening();
	}

	@Override
	protected void onDestroy() {
		// Also runs on recreate(); DrawAppBar releases a replaced bar the same way.
		appBar.Unregister();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan or any other result without data does nothing; only REQUEST_SCAN with
		// RESULT_OK is handled.
		if (data == null)
			return;
		if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
			// A scanned web address opens in the browser, which closes after its download.
			String text = Setting.DealNull(data.getStringExtra("SCAN_RESULT"));
			// Only http and https addresses open the browser window; any other text, such as a
			// plain product code, is just shown.
			if (URLUtil.isNetworkUrl(text))
				OpenWindow("WindowsIE", GetTitle("DeskIE"), text + "#BarCode");
			else
				Setting.ShowMessage(text);
		}
	}

	// ---- Windows ----

	public void CreateWindow(String cls, String title, String para) {
		// A public entry point for other classes; it goes through OpenWindow, so a repeated call
		// with the same class and para reuses the open window.
		OpenWindow(cls, title, para);
	}

	/**
	 * Same as CreateWindow, but it returns the window so the caller can work with it.
	 */
	public BaseWindow CreateBaseWindow(String cls, String title, String para) {
		return OpenWindow(cls, title, para);
	}

	/**
	 * Shows the window of class com.bratadex.cls for this para, building it in the work area when
	 * it is not open yet, and hands it the para (WindowsIE, MyComputer and UserReg use it).
	 */
	private BaseWindow OpenWindow(String cls, String title, Object para) {
		BaseWindow bw = null;
		// Every child is checked and later matches overwrite earlier ones, so the topmost matching
		// window wins.
		for (int i = 0; i < al.getChildCount(); i++) {
			View v = al.getChildAt(i);
			// Both class and para key must match: MyComputer opened on two folders gives two
			// windows, while opening the same folder again raises the existing one.
			if (v instanceof BaseWindow && Setting.GetWindowName(((BaseWindow) v).Name).equals("Wnd_" + cls)
					&& ParaKey(((BaseWindow) v).para).equals(ParaKey(para)))
				bw = (BaseWindow) v;
		}
		if (bw == null) {
			// A new window gets the normal work area, left of the side bars when they show, and is
			// tagged so FindViews can match it by its full tag.
			bw = new BaseWindow(this, "Wnd_" + cls, title, para, WorkArea(false));
			bw.setTag(bw.Name + "|" + title);
			al.addView(bw);
		}
		// Showing, raising and ProcessPara run on every call, not only when the window is built.
		bw.ShowWindow(true);
		bw.bringToFront();
		bw.ProcessPara(para);
		return bw;
	}

	// A desktop folder's icon stands for its folder, whichever icon object it is.
	private String ParaKey(Object para) {
		// DrawDesktop makes new button objects on every redraw, but they keep their folder's
		// intent URI, so a folder's window is still found after the desktop is redrawn.
		if (para instanceof ImageButtonEx)
			return ((ApplicationInfo) ((ImageButtonEx) para).getTag()).intent.toUri(0);
		return para.toString();
	}

	// The screen above the taskbar; left of the side bars unless maximized.
	private AbsoluteLayout.LayoutParams WorkArea(boolean max) {
		// With a 480 wide screen and 100 wide side bars this gives 380; maximized, or with the
		// bars hidden, 480. The height is always WorkSpaceHeight and the origin is the top left.
		return new AbsoluteLayout.LayoutParams(max || !Setting.IsShowSideBars ? Setting.ScreenWidth
				: Setting.ScreenWidth - Setting.SideBarWidth, Setting.WorkSpaceHeight, 0, 0);
	}

	/**
	 * The children of al that name matches: by tag, or a window by its Name with or without
	 * its "_Para_" part.
	 */
	private List<View> FindViews(String name) {
		// Matches are collected first, so callers can remove them from al while walking the list
		// instead of al.
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < al.getChildCount(); i++) {
			View v = al.getChildAt(i);
			// A view without a tag never matches; a window matches by full tag, by Name, or by
			// Name without its para part, so "Wnd_MyComputer" reaches every window of that class.
			if (v.getTag() != null && (v.getTag().toString().equals(name) || v instanceof BaseWindow
					&& (((BaseWindow) v).Name.equals(name) || Setting.GetWindowName(((BaseWindow) v).Name).equals(name))))
				views.add(v);
		}
		return views;
	}

	public void CloseWindow(String name) {
		// The taskbar buttons are redrawn only when a window closed, not for menus, the start menu
		// or pickers.
		boolean isWindow = false;
		for (View v : FindViews(name)) {
			al.removeView(v);
			if (v instanceof BaseWindow) {
				((BaseWindow) v).FireCloseWindows();
				isWindow = true;
			}
		}
		if (isWindow)
			DrawAppBarButton();
	}

	// Shows and raises the window.
	public void ShowWindow(String name) {
		for (View v : FindViews(name)) {
			if (v instanceof BaseWindow) {
				((BaseWindow) v).ShowWindow(true);
				v.bringToFront();
			}
		}
	}

	// true: maximizes and shows the window; false: hides it (minimize).
	public void ShowWindow(String name, boolean max) {
		if (max) {
			// The size is changed first, so the window is raised already at full width.
			ResizeWindow(name, true);
			ShowWindow(name);
		} else {
			for (View v : FindViews(name))
				if (v instanceof BaseWindow)
					((BaseWindow) v).ShowWindow(false);
		}
	}

	public void ResizeWindow(String name, boolean max) {
		// max true gives the full screen width; false puts the window back left of the side bars.
		for (View v : FindViews(name))
			if (v instanceof BaseWindow)
				((BaseWindow) v).AdjustPosition(WorkArea(max));
	}

	public void DrawAppBarButton() {
		appBar.DrawAppBarButton();
	}

	public void CloseMenu() {
		// Closes the deepest menu level first and the top level last.
		CloseWindow("MenuPanel_3");
		CloseWindow("MenuPanel_2");
		CloseWindow("MenuPanel_1");
	}

	// A touch outside the popups closes them.
	public void DesktopClick() {
		// Also runs before a start-menu row or desktop item opens anything, so no popup stays over
		// the new window.
		CloseMenu();
		CloseWindow("StartMenu");
		CloseWindow("AudioAdjust");
	}

	public void showSoftInput(boolean show) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (show)
			imm.showSoftInput(getCurrentFocus() != null ? getCurrentFocus() : al, InputMethodManager.SHOW_IMPLICIT);
		else
			imm.hideSoftInputFromWindow(al.getWindowToken(), 0);
	}

	// ---- Codes and menus ----

	// An icon's title in the current language (Setting.GetDesktopIconsTitle), else its text.
	static String GetTitle(String code) {
		// The key is the code, an underscore and the language, e.g. "DeskIE_" + CurrentLanguage;
		// when that key is missing the plain text for the code is used.
		Object title = Setting.GetDesktopIconsTitle().get(code + "_" + Setting.CurrentLanguage);
		return title != null ? title.toString() : Setting.GetText(code);
	}

	// Runs a code of a desktop function, a start-menu row or a launcher menu.
	private void RunCode(String code) {
		// Exact codes are tested before prefixes, so order matters: "WndTaskManager" reaches the
		// "Wnd" branch and opens window class TaskManager titled with the text for
		// "WndTaskManager". A code containing a colon that matches nothing earlier launches
		// "package:class"; any other unknown code does nothing.
		try {
			if (code.equals("DeskMyComputer"))
				OpenWindow("MyComputer", GetTitle(code), "");
			else if (code.equals("DeskIE"))
				OpenWindow("WindowsIE", GetTitle(code), "");
			else if (code.equals("DeskMusicVideo"))
				OpenWindow("MusicPlayer", GetTitle(code), "");
			else if (code.equals("Search"))
				OpenWindow("FindFiles", GetTitle(code), "");
			else if (code.equals("MenuApplist"))
				OpenWindow("InstalledApps", GetTitle(code), "");
			else if (code.equals("LanguageMaster"))
				OpenWindow("LanguageMaster", GetTitle(code), "TranslateMode");
			else if (code.equals("DeskControlPanel"))
				ShowMenu(MenuItems("WndSettingDesktopBg", "WndSettingDesktopIcon", "WndSettingStartMenuIcon",
						"WndSettingCustomMenu", "WndSettingWidget"));
			else if (code.equals("DeskEasyLife"))
				ShowUserCenterMenu("");
			else if (code.equals("DeskMessage"))
				startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING));
			else if (code.equals("DeskPhone"))
				startActivity(new Intent(Intent.ACTION_DIAL));
			else if (code.equals("Forum"))
				Execute.VisitUrl(this, Setting.GetUrl("forum_bbs.aspx"));
			else if (code.equals("Chat"))
				Execute.VisitUrl(this, Setting.GetUrl("forum_chat.aspx"));
			else if (code.equals("Info"))
				Execute.VisitUrl(this, Setting.GetUrl("forum_info.aspx"));
			else if (code.equals("CreateFolder"))
				AddFolder();
			else if (code.equals("DeleteIcon"))
				DeleteIcon();
			else if (code.startsWith("Wnd"))
				OpenWindow(code.substring(3), Setting.GetText(code), "");
			else if (code.startsWith("CustomMenu_"))
				ShowCustomMenu(code.substring("CustomMenu_".length()));
			else if (code.equals("ShowSideBars"))
				SetSideBars("ShowSideBars", "" + !Setting.IsShowSideBars);
			else if (code.startsWith("SideBarFro"))
				SetSideBars("SideBarFromMode", code);
			else if (code.startsWith("SideBar_"))
				SetSideBars("ToolBars", ToggleBar(Setting.GetConfig("ToolBars", Setting.InitSideBars), code.substring(8)));
			else if (code.startsWith("EditCustomMenu_"))
				OpenWindow("SettingCustomMenu", Setting.GetText("WndSettingCustomMenu"), code.substring("EditCustomMenu_".length()));
			else if (code.indexOf(":") != -1)
				Execute.ExcuteApp(this, code.split(":")[0], code.split(":")[1]);
		} catch (Exception e) {
			// Any failure in a branch, such as a missing app, a window class that can't be built
			// or no activity for an intent, ends in this one message.
			Setting.ShowMessage(Setting.GetText("OpenAppError"));
		}
	}

	// The side-bar options: shown or not, where the stack starts, and the tiles (config ToolBars).
	private Object[] SideBarItems() {
		List<Object> items = new ArrayList<Object>();
		items.add(Setting.GetText("MenuShowSideBars") + "-:ShowSideBars");
		items.add(Setting.GetText("MenuSideBarFromTop") + ":SideBarFrogetTop()");
		items.add(Setting.GetText("MenuSideBarFromMiddle") + ":SideBarFromMiddle");
		items.add(Setting.GetText("MenuSideBarFromBottom") + "-:SideBarFrogetBottom()");
		String toolBars = Setting.GetConfig("ToolBars", Setting.InitSideBars);
		for (Setting.BarInfo bar : new Setting().SideBars()) {
			// Each tile's check mark comes from whether ",code," occurs in the ToolBars list,
			// which has a comma at both ends so the first and last tiles match too.
			Setting.setMenuStatus("SideBar_" + bar.code, toolBars.contains("," + bar.code + ","));
			items.add(bar.name + ":SideBar_" + bar.code);
		}
		return items.toArray();
	}

	private static String ToggleBar(String toolBars, String code) {
		// ",a,b," toggled with b gives ",a,"; with c it gives ",a,b,c,". The list must start and
		// end with a comma for this to work.
		return toolBars.contains("," + code + ",") ? toolBars.replace("," + code + ",", ",") : toolBars + code + ",";
	}

	// The side bars are laid out with the desktop, so it starts again with the new option.
	private void SetSideBars(String key, String value) {
		// Config is written first, so the onCreate that recreate() triggers reads the new value.
		Setting.SetConfig(key, value);
		recreate();
	}

	// Menu entries "label:code" for "Wnd" codes, labelled with the window title.
	private Object[] MenuItems(String... codes) {
		Object[] items = new Object[codes.length];
		for (int i = 0; i < codes.length; i++)
			items[i] = Setting.GetText(codes[i]) + ":" + codes[i];
		return items;
	}

	private void ShowMenu(Object[] items) {
		// Always a top-level panel tagged MenuPanel_1; it does not close a menu that is already
		// open, and the chosen entry's para is run as a code.
		MenuPanel mp = new MenuPanel(this, items);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent event) {
				RunCode(event.getPara().toString());
			}
		});
		al.addView(mp);
	}

	public void ShowUserCenterMenu(String id) {
		// The same fixed list is shown whether or not the user is logged in.
		ShowMenu(MenuItems("WndUserLogin", "WndUserInfo", "WndUserPass", "WndFindPass", "WndRegisterTips",
				"WndAboutUs", "WndUsage"));
	}

	// The apps of a custom menu folder (Setting.CustomMenuList ",name~iconApp~p1:c1|p2:c2,"), and Edit.
	private void ShowCustomMenu(String name) {
		// Apps that are no longer installed are left out; colons in app names become full-width
		// ones, so they cannot be taken for the label separator.
		NoSortHashtable apps = SystemInfo.listPackages();
		// Entries without exactly three "~" parts, including the empty ones from the outer commas,
		// are skipped; a duplicated name opens one menu per match.
		for (String menu : Setting.CustomMenuList.split(",")) {
			String[] parts = menu.split("~");
			if (parts.length == 3 && parts[0].equals(name)) {
				List<Object> items = new ArrayList<Object>();
				for (String app : parts[2].split("\\|"))
					if (apps.containsKey(app))
						items.add(((SystemInfo.PInfo) apps.get(app)).appname.replace(":", "：") + ":" + app);
				// The folder is edited or deleted in SettingCustomMenu opened with its name.
				items.add(Setting.GetText("BtnEdit") + ":EditCustomMenu_" + name);
				ShowMenu(items.toArray());
			}
		}
	}

	// ---- Start menu ----

	public void DisplayStartMenu() {
		// Works as a toggle: the open state is read before DesktopClick closes it, so a second
		// press only closes, and every opening builds the menu again with current config.
		boolean shown = !FindViews("StartMenu").isEmpty();
		DesktopClick();
		if (!shown) {
			LoadStartMenu();
			al.addView(startMenu);
		}
	}

	/**
	 * Builds the start menu above the taskbar: the user's apps (config StartMenuAppList) and
	 * custom menu folders on the left, the app's functions on the right.
	 */
	public void LoadStartMenu() {
		// Any earlier menu is closed and dropped before the new one is built.
		UninstallStartMenu();
		startMenu = new AbsoluteLayout(this);
		startMenu.setTag("StartMenu");
		startMenuBg = new Setting().AddImageView(startMenu, Setting.GetDrawableId(this, "appmenubar"), 0, 0, 0, 0);
		NoSortHashtable apps = SystemInfo.listPackages();
		int rows = 0;
		for (String app : Setting.GetConfig("StartMenuAppList", "").split(",")) {
			// Stored entries may carry "^" marks, which are stripped before the lookup;
			// uninstalled apps are skipped, so rows counts only the rows shown.
			String code = app.replace("^", "");
			if (apps.containsKey(code))
				AddStartRow(0, rows++, ((SystemInfo.PInfo) apps.get(code)).icon, ((SystemInfo.PInfo) apps.get(code)).appname, code);
		}
		// Custom folders follow the apps in the same left column; a folder shows the icon of its
		// second part's app, or the default icon when that app is gone.
		for (String menu : Setting.CustomMenuList.split(",")) {
			String[] parts = menu.split("~");
			if (parts.length == 3)
				AddStartRow(0, rows++, apps.containsKey(parts[1]) ? ((SystemInfo.PInfo) apps.get(parts[1])).icon : null,
						parts[0], "CustomMenu_" + parts[0]);
		}
		// Functions fill the right column from the top; the icon name comes from InitialDesktop,
		// else "desktop_applist", and the easy-life row shows the user's nickname once logged in.
		for (int i = 0; i < START_FUNCTIONS.length; i++) {
			String code = START_FUNCTIONS[i];
			Object icon = Setting.InitialDesktop().get(code);
			AddStartRow(1, i, getResources().getDrawable(Setting.GetDrawableId(icon != null ? icon.toString() : "desktop_applist")),
					code.equals("DeskEasyLife") && Setting.IsLogin() ? Setting.LoginNick : GetTitle(code), code);
		}
		// Two columns of Ratio(180) plus a margin of int20; the height takes the taller column, so
		// 3 app rows beside 10 functions gives int20 + 10 × int40.
		int width = Setting.int20 + 2 * Setting.Ratio(180);
		int height = Setting.int20 + Math.max(rows, START_FUNCTIONS.length) * Setting.int40;
		// The bottom edge sits on WorkSpaceHeight, the top of the taskbar, so the menu grows
		// upward as rows are added.
		startMenu.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, Setting.WorkSpaceHeight - height));
		startMenuBg.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
		// Applies the taskbar's alpha and tint to the new background at once.
		synAdjust();
	}

	private void AddStartRow(int column, int row, Drawable icon, String title, final String code) {
		// Column 0 starts at x int10 and column 1 at int10 + Ratio(180); row n sits at y int10 + n
		// × int40. The button's default picture stays unless an icon is given.
		StartmenuButton button = new StartmenuButton(this, R.drawable.desktop_applist, title, new AbsoluteLayout.LayoutParams(
				Setting.Ratio(180), Setting.int40, Setting.int10 + column * Setting.Ratio(180), Setting.int10 + row * Setting.int40));
		// A StartmenuButton's second child is its icon.
		if (icon != null)
			((ImageView) button.getChildAt(1)).setImageDrawable(icon);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Popups, the start menu among them, close before the code runs.
				DesktopClick();
				RunCode(code);
			}
		});
		startMenu.addView(button);
	}

	// Drops the start menu, so the next open builds it again.
	public void UninstallStartMenu() {
		// Closing by name takes the menu out of al if it is open; nulling the fields stops
		// synAdjust from tinting a discarded view.
		CloseWindow("StartMenu");
		startMenu = null;
		startMenuBg = null;
	}

	// ---- Taskbar ----

	private void DrawAppBar() {
		// The old bar is released and removed first, so only one taskbar exists at a time.
		if (appBar != null) {
			appBar.Unregister();
			al.removeView(appBar);
		}
		// The new bar sits at y = WorkSpaceHeight with AppBarHeight, and it is added on top of
		// everything now in al.
		appBar = new AppBar(this, new AbsoluteLayout.LayoutParams(Setting.ScreenWidth, Setting.AppBarHeight, 0, Setting.WorkSpaceHeight));
		al.addView(appBar);
	}

	// Flips Setting's flag field, with its menu check mark and its config key.
	private void Toggle(String field, String key) {
		// Works by reflection on a public static boolean of Setting, so the field name must match
		// exactly; a wrong or non-boolean name leaves everything unchanged because the exception
		// is ignored.
		try {
			boolean value = !Setting.class.getField(field).getBoolean(null);
			Setting.class.getField(field).setBoolean(null, value);
			// The new value becomes both the menu check mark and the config value under key.
			Setting.setMenuStatus(key, value);
			Setting.SetConfig(key, value);
		} catch (Exception e) {
		}
	}

	// The AppBar sizes its icons only when built, so it is built again.
	public void ShowQQMenu() {
		Toggle("IsShowQQ", "ShowQQ");
		DrawAppBar();
	}

	public void ShowAudioMenu() {
		// Same pattern: flip the flag, then build the taskbar again so the audio icon appears or
		// goes.
		Toggle("IsShowAudio", "ShowAudio");
		DrawAppBar();
	}

	public void ShowSignalMenu() {
		Toggle("IsShowSignal", "ShowSignal");
		DrawAppBar();
	}

	public void ShowWifiMenu() {
		Toggle("IsShowWifi", "ShowWifi");
		DrawAppBar();
	}

	public void ShowBattaryMenu() {
		Toggle("IsShowBattary", "ShowBattary");
		DrawAppBar();
	}

	// code: IsAdjustStartButton, IsAdjustStartMenu, IsAdjustSiderBar or IsAdjustStatusBar.
	public void AdjustStartMenu(String code) {
		// Here the Setting field and the config key share one name.
		Toggle(code, code);
		// The taskbar re-applies its effect after the flag changes.
		appBar.synAdjust();
	}

	// The taskbar's alpha and tint also go to the start menu and the side-bar tiles.
	public void synAdjust() {
		if (startMenuBg != null) {
			// With the option on, the background takes the taskbar's alpha; otherwise it is opaque
			// at 255.
			startMenuBg.setAlpha(Setting.IsAdjustStartMenu ? Setting.AppBarAlpha : 255);
			// The tint multiplies with AppBarColor; a color of -1 clears the filter instead.
			startMenuBg.setColorFilter(Setting.IsAdjustStartMenu && Setting.AppBarColor != -1
					? new PorterDuffColorFilter(Setting.AppBarColor, PorterDuff.Mode.MULTIPLY) : null);
		}
		// Every tile in the config list gets adjustEffect; a tile the side bars do not show fails
		// inside CallSideBar and is skipped.
		NoSortHashtable bars = new Setting().GetSideBars(Setting.GetConfig("ToolBars", Setting.InitSideBars));
		for (int i = 0; bars != null && i < bars.size(); i++)
			CallSideBar(bars.getKey(i).toString(), "adjustEffect");
	}

	// Calls a tile's public method (refresh, adjustEffect) when the side bars show that tile.
	private void CallSideBar(String code, String method) {
		try {
			// Calls a public method with no arguments by name; hidden side bars, a missing tile or
			// a missing method all end in the catch, and nothing happens.
			View bar = sideBars.GetSideBar(code);
			bar.getClass().getMethod(method).invoke(bar);
		} catch (Exception e) {
		}
	}

	/**
	 * Lifts the taskbar by its own height above the bottom edge (Setting.StatusBarPad), or puts it
	 * back; the desktop is laid out again.
	 */
	public void AdjustStatusBarPos() {
		// Flips between 0 and AppBarHeight: with a height of 48, 0 becomes 48 and 48 becomes 0.
		Setting.StatusBarPad = Setting.StatusBarPad == 0 ? Setting.AppBarHeight : 0;
		// Written before recreate(), so the new layout reads the new pad.
		Setting.SetConfig("StatusBarPad", Setting.StatusBarPad);
		recreate();
	}

	public void ShowAudioAdjustWnd(int x) {
		// A toggle like the start menu: the open state is read before DesktopClick closes every
		// popup.
		boolean shown = !FindViews("AudioAdjust").isEmpty();
		DesktopClick();
		if (!shown) {
			int width = Setting.Ratio(80), height = Setting.Ratio(300);
			// x is clamped so the panel stays on screen: x 460 with width 80 on a 480 wide screen
			// gives 400; the panel's bottom sits on the taskbar top.
			AudioAdjust aa = new AudioAdjust(this, new AbsoluteLayout.LayoutParams(width, height,
					Math.min(x, Setting.ScreenWidth - width), Setting.WorkSpaceHeight - height));
			aa.setTag("AudioAdjust");
			al.addView(aa);
		}
	}

	public void ShowTaskManager() {
		// Goes through RunCode, so a failure shows the usual error message.
		RunCode("WndTaskManager");
	}

	// ---- Clock ----

	public void setAlarmMode(String mode) {
		Setting.AlarmMode = mode;
		// The first argument lists the exclusive choices, and the mode given is the one marked.
		Setting.setMenuStatus("NoClock,HalfClock,OClock", mode);
		Setting.SetConfig("AlarmMode", mode);
		// The alarm schedule is updated after the config is written.
		Setting.UpdateAlarmClock(this);
	}

	public void setAlarmBeep(String beep) {
		Setting.AlarmBeep = beep;
		// Only "MusicAlarm" turns music alarms on; any other beep turns them off.
		Setting.isMusicAlarm = beep.equals("MusicAlarm");
		Setting.setMenuStatus("VoiceAlarm,MusicAlarm", beep);
		Setting.SetConfig("AlarmBeep", beep);
		Setting.UpdateAlarmClock(this);
	}

	public void setTimeFormat(String format) {
		Setting.TimeFormat = format;
		Setting.setMenuStatus("HMS,HM,YMD,Luner,Week,Alternate", format);
		// Unlike the two alarm settings, this does not call UpdateAlarmClock.
		Setting.SetConfig("TimeFormat", format);
	}

	// The hours that chime, kept as ",08,09,...,".
	public void AlarmHoursSet() {
		final String[] hours = new String[24];
		final boolean[] checked = new boolean[24];
		for (int i = 0; i < 24; i++) {
			// Hours are two digits, so 8 becomes "08" and ",08," cannot match inside ",18,".
			hours[i] = (i < 10 ? "0" : "") + i;
			checked[i] = Setting.AlarmHours.contains("," + hours[i] + ",");
		}
		new AlertDialog.Builder(this).setTitle(Setting.GetText("MenuAlarmHoursSet")).setIcon(R.drawable.icon_question)
				.setMultiChoiceItems(hours, checked, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// The checked array holds the dialog's live state; Cancel leaves
						// AlarmHours unchanged.
						checked[which] = isChecked;
					}
				}).setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The list is rebuilt from scratch with a leading comma; with nothing
						// ticked it is just ",".
						String alarmHours = ",";
						for (int i = 0; i < 24; i++)
							if (checked[i])
								alarmHours += hours[i] + ",";
						Setting.AlarmHours = alarmHours;
						Setting.SetConfig("AlarmHours", alarmHours);
					}
				}).setNegativeButton(Setting.GetText("Cancel"), null).show();
	}

	// The ring page; its ring zips (Tools/sound/) are unpacked by the browser window.
	public void AddWebRing() {
		OpenWindow("WindowsIE", GetTitle("DeskIE"), Setting.GetUrl("Tools/sound.aspx"));
	}

	// ---- Desktop ----

	/**
	 * The wallpaper for the current orientation: a drawable named in config, else the picture
	 * copied to bg_v.jpg / bg_h.jpg (the portrait one when there is no landscape one).
	 */
	public void SetPaper() {
		// A screen direction of 1 counts as portrait; the landscape file is used only when it
		// exists.
		boolean vertical = Setting.GetScreenDirection() == 1;
		File file = new File(Setting.CurrentAppPath + (vertical ? "bg_v.jpg" : "bg_h.jpg"));
		String img = vertical ? Setting.DesktopVerticalBgImg : Setting.DesktopHorizontalBgImg;
		if (!file.exists()) {
			file = new File(Setting.CurrentAppPath + "bg_v.jpg");
			img = Setting.DesktopVerticalBgImg;
		}
		Bitmap bmp = null;
		// A picture file is used only when img names no drawable and custom backgrounds are on; if
		// fitSizeImg gives null, the named drawable or wall_480_640 is used instead.
		if (Setting.GetDrawableId(this, img) == 0 && Setting.IsUseCustomBack)
			bmp = Setting.fitSizeImg(file.getPath());
		if (bmp != null)
			al.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
		else
			al.setBackgroundResource(Setting.GetDrawableId(this, Setting.GetDrawableId(this, img) != 0 ? img : "wall_480_640"));
	}

	// path: a picture to use as the portrait or the landscape wallpaper.
	public void SetBackground(String path, boolean isVertical) {
		if (isVertical) {
			Setting.DesktopVerticalBgImg = path;
			Setting.SetConfig("DesktopVerticalBgImg", path);
		} else {
			Setting.DesktopHorizontalBgImg = path;
			Setting.SetConfig("DesktopHorizontalBgImg", path);
		}
		// The chosen picture is copied to the portrait file for 1 or the landscape file for 2
		// before the wallpaper is applied again.
		Setting.CopyDesktopBg(isVertical ? 1 : 2);
		SetPaper();
	}

	// The windows' background (config AppListBg): a picture the user picks, or the default.
	public void SetAppBackground(boolean pick) {
		if (!pick) {
			// An empty value means the default background.
			Setting.SetConfig("AppListBg", "");
			return;
		}
		SelectDir sd = new SelectDir(this, "SelectPicDir", Setting.GetText("MenuAppBackground"), Setting.BackgroundDir,
				SelectDir.SelectMode.Image, WorkArea(false));
		// Tagged so the listener can close the picker by name.
		sd.setTag("SelectDir");
		sd.setOnSelectedDirListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent event) {
				String path = event.getPara().toString();
				CloseWindow("SelectDir");
				// A pick that is not an image closes the picker but changes nothing.
				if (Setting.IsImage(path))
					Setting.SetConfig("AppListBg", path);
			}
		});
		al.addView(sd);
	}

	// Shows the favorites rows of this screen and orientation.
	private void DrawDesktop() {
		// Only rows for the current screen and orientation are shown; the other rows stay in the
		// table.
		desk.removeAllViews();
		Cursor c = Setting.db.query("favorites", null, "screen=? and direction=?",
				new String[] { "" + Setting.CurrentScreen, "" + Setting.GetScreenDirection() }, null, null, null);
		try {
			while (c.moveToNext()) {
				// Cells become pixels: with IconWidth 80, cellX 2 gives x 160 and spanX 2 gives
				// width 160.
				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(Int(c, "spanX") * Setting.IconWidth,
						Int(c, "spanY") * Setting.IconHeight, Int(c, "cellX") * Setting.IconWidth, Int(c, "cellY") * Setting.IconHeight);
				if (Int(c, "itemType") == LauncherProvider.ITEM_WIDGET)
					AddWidgetView(Int(c, "appWidgetId"), lp);
				else
					AddIcon(c, lp);
			}
		} finally {
			c.close();
		}
	}

	private int Int(Cursor c, String column) {
		return c.getInt(c.getColumnIndex(column));
	}

	private void AddIcon(Cursor c, AbsoluteLayout.LayoutParams lp) {
		ApplicationInfo info = new ApplicationInfo();
		info.itemType = Int(c, "itemType");
		info.title = c.getString(c.getColumnIndex("title"));
		try {
			// A row whose intent can't be parsed is left off the desktop.
			info.intent = Intent.parseUri(c.getString(c.getColumnIndex("intent")), 0);
		} catch (Exception e) {
			return;
		}
		ImageButtonEx ibe = new ImageButtonEx(this, info.title, GetIcon(c, info.intent), true, new ButtonStyle());
		// OpenItem, ParaKey, DeleteIcon and UpdateBtuttonIcon all read the ApplicationInfo back
		// from this tag.
		ibe.setTag(info);
		ibe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DesktopClick();
				OpenItem((ImageButtonEx) v);
			}
		});
		ibe.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				pressedIcon = (ApplicationInfo) v.getTag();
				ShowMenu(new Object[] { Setting.GetText("MenuDeleteIcon") + ":DeleteIcon" });
				return true;
			}
		});
		desk.addView(ibe, lp);
	}

	// The stored picture, else the named drawable, else the app's own icon.
	private Drawable GetIcon(Cursor c, Intent intent) {
		try {
			// A stored picture comes first, so an icon set by UpdateBtuttonIcon wins over the
			// named drawable; any failure, such as an uninstalled app, gives the default icon.
			byte[] icon = c.getBlob(c.getColumnIndex("icon"));
			if (icon != null)
				return new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(icon, 0, icon.length));
			String name = c.getString(c.getColumnIndex("iconResource"));
			if (name != null)
				return getResources().getDrawable(Setting.GetDrawableId(name));
			return getPackageManager().getActivityIcon(intent);
		} catch (Exception e) {
			return getResources().getDrawable(R.drawable.desktop_applist);
		}
	}

	private void OpenItem(ImageButtonEx ibe) {
		ApplicationInfo info = (ApplicationInfo) ibe.getTag();
		try {
			// A function's intent action is ACTION_CODE followed by the code, so ACTION_CODE +
			// "DeskIE" runs "DeskIE".
			if (info.itemType == LauncherProvider.ITEM_FUNCTION)
				RunCode(info.intent.getAction().substring(LauncherProvider.ACTION_CODE.length()));
			else if (info.itemType == LauncherProvider.ITEM_APP)
				Execute.ExcuteApp(this, info.intent.getComponent().getPackageName(), info.intent.getComponent().getClassName());
			else if (info.itemType == LauncherProvider.ITEM_WEB)
				OpenWindow("WindowsIE", GetTitle("DeskIE"), info.intent.getDataString());
			else if (info.itemType == LauncherProvider.ITEM_FOLDER)
				OpenWindow("CustomShortCut", info.title, ibe);
			else if (new File(info.intent.getData().getPath()).isDirectory())
				OpenWindow("MyComputer", GetTitle("DeskMyComputer"), Setting.UrlEncode(info.intent.getData().getPath() + "/"));
			else
				Execute.openFile(this, info.intent.getData().getPath());
		} catch (Exception e) {
			Setting.ShowMessage(Setting.GetText("OpenAppError"));
		}
	}

	private static byte[] ToBytes(Drawable icon) {
		Bitmap bmp = Setting.drawableToBitmap(icon);
		// With no bitmap the icon column stays empty, so GetIcon falls back to the named drawable
		// or the app icon.
		if (bmp == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Adds desktop items from SettingDesktopIcon's list "favorite,pkg,cls:" (apps) and
	 * "fixshortcut,Code,drawableName:" (functions).
	 */
	public void DrawDeskIcons(String list) {
		// "favorite,pkg,pkg.Main:fixshortcut,DeskIE,desktop_ie" gives an app and a function;
		// entries with fewer than three parts, such as a trailing empty one, are skipped, and the
		// desktop is drawn once at the end.
		for (String entry : list.split(":")) {
			String[] parts = entry.split(",");
			if (parts.length < 3)
				continue;
			if (parts[0].equals("favorite"))
				AddApp(parts[1], parts[2], null);
			else if (parts[0].equals("fixshortcut"))
				LauncherProvider.AddFunction(Setting.db, parts[1], parts[2]);
		}
		DrawDesktop();
	}

	// One line per desktop item: its intent URI ("component=pkg/.Cls", "android.wincustome.Code").
	public String QueryInstallApps() {
		StringBuilder apps = new StringBuilder();
		// Reads every row with an intent, on every screen and in both orientations.
		Cursor c = Setting.db.query("favorites", new String[] { "intent" }, "intent is not null", null, null, null, null);
		while (c.moveToNext())
			apps.append(c.getString(0)).append("\n");
		c.close();
		return apps.toString();
	}

	private boolean AddApp(String packageName, String className, Drawable icon) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(packageName, className);
		String title;
		try {
			// The label comes from the activity itself; a missing package or class returns false
			// and nothing is added.
			title = getPackageManager().getActivityInfo(intent.getComponent(), 0).loadLabel(getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return LauncherProvider.AddItem(Setting.db, LauncherProvider.Item(title, intent, LauncherProvider.ITEM_APP, null, ToBytes(icon)));
	}

	public boolean AddShortCut(String packageName, String className, Drawable icon) {
		boolean added = AddApp(packageName, className, icon);
		// The desktop is redrawn whether or not the item was added.
		DrawDesktop();
		return added;
	}

	public boolean AddIEShortCut(String title, String url, Drawable icon) {
		boolean added = LauncherProvider.AddItem(Setting.db, LauncherProvider.Item(title, new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
				LauncherProvider.ITEM_WEB, icon == null ? "desktop_ie" : null, ToBytes(icon)));
		DrawDesktop();
		return added;
	}

	// path: a file, or a folder ending in "/".
	public void createFileFolder(String path) {
		// java.io.File drops a trailing "/", so a folder path still yields its last folder name as
		// the title.
		File file = new File(path);
		boolean isFolder = path.endsWith("/");
		boolean added = LauncherProvider.AddItem(Setting.db, LauncherProvider.Item(file.getName(), new Intent(Intent.ACTION_VIEW,
				Uri.fromFile(file)), LauncherProvider.ITEM_FILE, isFolder ? "explorer_folder" : null, isFolder ? null : ToBytes(Setting.GetFileIcon(file))));
		DrawDesktop();
		Setting.ShowHintMessage(Setting.GetText(added ? "CreateShutCutSuccess" : "MenuCreateShutCutFailure"));
	}

	// A desktop folder: its key after "CustomeFolder" names its app list in config.
	private void AddFolder() {
		// The millisecond suffix makes each folder's action unique, so its window, its app list
		// and DeleteIcon's intent match address that one folder.
		LauncherProvider.AddItem(Setting.db, LauncherProvider.Item(Setting.GetText("MenuCreateFolder"), new Intent(
				LauncherProvider.ACTION_CODE + "CustomeFolder" + System.currentTimeMillis()), LauncherProvider.ITEM_FOLDER, "desktop_mydocument", null));
		DrawDesktop();
	}

	// Takes the long-pressed item off the desktop, in both orientations.
	private void DeleteIcon() {
		// Every row with the same intent URI goes, on any screen.
		Setting.db.delete("favorites", "intent=?", new String[] { pressedIcon.intent.toUri(0) });
		DrawDesktop();
	}

	public void UpdateBtuttonIcon(ImageButtonEx ibe, Drawable icon) {
		ContentValues values = new ContentValues();
		// The new picture replaces the stored one, and GetIcon prefers it on the next draw.
		values.put("icon", ToBytes(icon));
		Setting.db.update("favorites", values, "intent=?", new String[] { ((ApplicationInfo) ibe.getTag()).intent.toUri(0) });
		DrawDesktop();
	}

	// Binds the widget to a new id of this host and puts it on the desktop.
	public void AddWidget(AppWidgetProviderInfo info) {
		// The id is allocated first, because binding and the stored row both need it.
		int id = widgetHost.allocateAppWidgetId();
		ContentValues item = LauncherProvider.Item("", null, LauncherProvider.ITEM_WIDGET, null, null);
		item.put("appWidgetId", id);
		// Spans round up: minWidth 150 with IconWidth 80 gives (150 + 79) / 80 = 2; a minimum of 0
		// still gives 1.
		item.put("spanX", Math.max(1, (info.minWidth + Setting.IconWidth - 1) / Setting.IconWidth));
		item.put("spanY", Math.max(1, (info.minHeight + Setting.IconHeight - 1) / Setting.IconHeight));
		// The row is stored only after binding succeeds; if binding is refused or the row can't be
		// added, the id is released, so none is left allocated.
		if (!AppWidgetManager.getInstance(this).bindAppWidgetIdIfAllowed(id, info.provider)
				|| !LauncherProvider.AddItem(Setting.db, item)) {
			widgetHost.deleteAppWidgetId(id);
			Setting.ShowMessage(Setting.GetText("WidgetBindFailure"));
			return;
		}
		DrawDesktop();
	}

	private void AddWidgetView(int id, AbsoluteLayout.LayoutParams lp) {
		CustomWidgetView view = new CustomWidgetView(this);
		view.id = id;
		// The widget's view fills the item's box from the corner of a wrapper that keeps the
		// widget id.
		view.addView(widgetHost.createView(this, id, AppWidgetManager.getInstance(this).getAppWidgetInfo(id)),
				new AbsoluteLayout.LayoutParams(lp.width, lp.height, 0, 0));
		desk.addView(view, lp);
	}

	// ---- User ----

	public void UpdateUserStatus() {
		// Only has an effect while the side bars show the user-status tile.
		CallSideBar("SideBarUserStatus", "refresh");
	}

	// True when logged in; otherwise says so and opens the login.
	public boolean VerifyLogin() {
		// Logged-in users pass at once; others see the registration hint and get the login window.
		if (Setting.IsLogin())
			return true;
		Setting.ShowMessage(Setting.RegistAlarm);
		OpenWindow("UserLogin", Setting.GetText("WndUserLogin"), "");
		return false;
	}

	// True when nobody is logged in: the caller stops.
	public boolean CheckLoginStatus() {
		return !VerifyLogin();
	}

	// Compares the latest version the server reported (config Version, from AboutUs) with this one.
	public void CheckNewVersion() {
		String version = Setting.GetConfig("Version", "");
		// An empty value means no version was ever reported; any other value that differs from
		// this one is announced as new.
		if (version.equals("") || version.equals(Setting.Version))
			Setting.ShowMessage(Setting.GetText("NoNewVersion"));
		else
			Setting.ShowMessage(String.format(Setting.GetText("NewVersionFound"), version));
	}

	// The registration prompt; its "Trial" event lets the caller go on.
	public BaseWindow RegUser() {
		return OpenWindow("UserPreRegist", Setting.GetText("RegistTips"), "");
	}

	// Trial uses left (config TryCorn); none at first.
	public int getTryCorn() {
		// With no stored value this is 0.
		return Setting.parseInt(Setting.GetConfig("TryCorn", "0"));
	}

	public void payTryCorn() {
		// Never goes below 0: 1 becomes 0, and 0 stays 0.
		Setting.SetConfig("TryCorn", Math.max(0, getTryCorn() - 1));
	}
}
