/*
 * Shows installed apps as paged icon grids inside a launcher window. The apps are split into
 * user-named sorts, chosen from a tab strip, plus an "OtherApp" tab for every package that no sort
 * claims. Sorts live in Setting.AppList, keyed by name, each with a comma-separated string of
 * "app^title" entries. After each change the whole table is written back to the "AppList" config
 * as "name^entries|" pairs, and custom titles for unsorted apps go to the "CustomeAppTitle"
 * config. Dialogs and the long-press menu edit that state, rebuild the tab strip when sorts
 * change, then call UpdateData, which posts a refresh that filters SystemInfo.listPackages() for
 * the current sort and lays the result out as GridView pages in a ScrollLayout with a page
 * indicator.
 */
package com.bratadex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratadex.Control.AlwaysMarqueeTextView;
import com.bratadex.Control.AppTopMenuBar;
import com.bratadex.Control.EventPool;
import com.bratadex.Control.MenuPanel;
import com.bratadex.Control.PostionShower;
import com.bratadex.Control.ScrollLayout;
import com.bratadex.Control.SettingShortCut;
import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.TabPage;
import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.NoSortHashtable;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.SystemInfo;

import java.util.regex.Matcher;

public class InstalledApps extends SuperWindow {
	/**
	 * Key of the shown tab. "OtherApp" selects the tab of packages in no sort; any other value
	 * must be a key of Setting.AppList, because several methods read AppList.get(currentSort)
	 * without a null check.
	 */
	public String currentSort = "";
	/**
	 * True when at least one sort exists. The tab strip is then Setting.int40 high and the
	 * long-press menu offers Move To; otherwise the strip has zero height and that menu item is an
	 * empty string.
	 */
	public boolean hasTapPage = false;
	private Context context;
	private Handler messageHandler;
	/**
	 * Tab keys in the order the tabs were added, cleared and refilled by each AddTabPage.
	 */
	private NoSortHashtable nshTab = new NoSortHashtable();
	private ScrollLayout mScrollLayout = null;
	/**
	 * Icons per grid page, recomputed by initViews from the space available and read by each
	 * ImageAdapter when it slices out its page.
	 */
	private int APP_PAGE_SIZE = 16;

	private PostionShower ps;
	private AbsoluteLayout.LayoutParams lp;

	private AppTopMenuBar tmb;
	private Setting.Rect rcTmb;

	private Setting.Rect rcWnd;
	private TabPage tp;
	private Setting.Rect rcTp;
	private int tapHeight;

	public InstalledApps(Context c, AbsoluteLayout.LayoutParams alp) {
		super(c);
		context = c;
		this.setLayoutParams(alp);
		lp = alp;
		rcWnd = Setting.GetRect(alp);
		// AddTabPage overwrites this with 0 when there are no sorts.
		tapHeight = Setting.int40;

		currentSort = "OtherApp";
		Setting.IsNeedCheckAppList = true;

		tmb = new AppTopMenuBar(c, new AbsoluteLayout.LayoutParams(rcWnd.width, Setting.int40, 0, 0));
		addView(tmb);
		// rcTmb must be set before AddTabPage runs, since the tab strip is placed at rcTmb.bottom.
		rcTmb = Setting.GetRect(tmb);

		AddTabPage();

		this.addStatesFromChildren();
	}

	/**
	 * Re-lays out after a size change in a fixed order: top bar, then the tab strip below it, then
	 * the grid, then any open SettingShortCut overlay, stretched over the whole window. The grid
	 * is rebuilt synchronously here rather than through UpdateData.
	 */
	public void AdjustPosition(AbsoluteLayout.LayoutParams llp) {
		this.setLayoutParams(llp);
		lp = llp;
		rcWnd = Setting.GetRect(llp);
		tmb.AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, Setting.int40, 0, 0));
		rcTmb = Setting.GetRect(tmb);

		tp.AdjustPosition(new AbsoluteLayout.LayoutParams(llp.width, tapHeight, 0, rcTmb.bottom));
		rcTp = Setting.GetRect(tp);

		RefreshAppList();

		for (int ii = 0; ii < this.getChildCount(); ii++) {
			if (this.getChildAt(ii).getTag() != null && this.getChildAt(ii).getTag().toString().startsWith("SettingShortCut")) {
				((SettingShortCut) this.getChildAt(ii)).AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
			}
		}

	}

	/**
	 * Asks for a new title for one app entry (app is "pname:cname"). A title that is non-empty and
	 * differs from the current one is stored through SetCustomeAppTitle, and the grid is then
	 * refreshed.
	 */
	private void Rename(final String app, final String orgTitle) {
		final EditText edit = new EditText(context);
		edit.setText(orgTitle);
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setIcon(R.drawable.icon_alert).setTitle(Setting.GetText("InputTips")).setMessage(Setting.GetText("RenameAppTips")).setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				// The four delimiter characters of the stored formats are stripped, so "My|App" is
				// saved as "MyApp" and cannot split an entry or a sort.
				String sortTitle = edit.getText().toString().trim().replace("|", "").replace("^", "").replace(",", "").replace(":", "");
				if (sortTitle.equals("") || sortTitle.equals(orgTitle)) {
					Setting.ShowMessage(Setting.GetText("RenameAppTips"));
				} else {
					SetCustomeAppTitle(app, sortTitle);
					UpdateData();
				}
			}
		}).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.setView(edit);
		builder.show();
	}

	/**
	 * Keeps one ",app^title," entry per app in the CustomeAppTitle config. app is first normalized
	 * to start with a comma and end with a caret, so the lookup matches a whole app and not the
	 * tail of a longer one.
	 */
	private void SetCustomeAppTitle(String app, String sortTitle) {
		if (!app.startsWith(",")) app = "," + app;
		if (!app.endsWith("^")) app += "^";
		String customeAppTitle = Setting.GetConfig("CustomeAppTitle", "");
		if (customeAppTitle.contains(app)) {
			// An existing entry is rewritten in place through Setting.replace. The caret is
			// escaped and the replacement is passed through Matcher.quoteReplacement so that regex
			// metacharacters in them are taken literally.
			customeAppTitle = Setting.replace(customeAppTitle, Matcher.quoteReplacement(app + sortTitle + ","), app.replace("^", "\\^"), ",");
		} else {
			customeAppTitle += app + sortTitle + ",";
		}
		// Appending ",a:b^T," to a value that already ends in "," leaves ",,"; collapsing it keeps
		// one comma between entries.
		customeAppTitle = customeAppTitle.replace(",,", ",");
		Setting.SetConfig("CustomeAppTitle", customeAppTitle);
		SystemInfo.refreshApps();
	}

	/**
	 * Builds a fresh TabPage with one tab per non-blank sort key in AppList index order, then
	 * OtherApp last and selected. This only adds a strip, so callers that already have one must
	 * remove it first, as the sort dialogs do.
	 */
	private void AddTabPage() {
		hasTapPage = Setting.AppList.size() > 0;
		tapHeight = hasTapPage ? Setting.int40 : 0;
		nshTab.clear();
		tp = new TabPage(context, new AbsoluteLayout.LayoutParams(lp.width, tapHeight, 0, rcTmb.bottom));

		String key = "";
		for (int hsIndex = 0; hsIndex < Setting.AppList.size(); hsIndex++) {
			key = ((String) Setting.AppList.getKey(hsIndex)).trim();
			if (!key.equals("")) {
				tp.AddTab(tp.new TabButtonData(key, "apps_icon", key, key));
				nshTab.put(key, key);
			}
		}
		tp.AddTab(tp.new TabButtonData("OtherApp", "apps_icon", Setting.GetText("MenuOtherApp"), "OtherApp"));
		nshTab.put("OtherApp", "OtherApp");

		tp.setOnTabButtonClickListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent e) {
				// A tab's parameter is its sort key, which becomes currentSort before the grid
				// reloads.
				currentSort = e.getPara().toString();
				UpdateData();
			}
		});
		tp.Show();
		tp.SwitchTo("TabButton_OtherApp");
		addView(tp);

		tp.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width, tapHeight, 0, rcTmb.bottom));
		// The refresh is posted to this thread's looper, so on the UI thread it runs only after
		// this method has set rcTp, which initViews needs for the grid's top edge.
		UpdateData();

		rcTp = Setting.GetRect(tp);
	}

	/**
	 * Renames a sort through a dialog. Blank names, unchanged names and names already taken are
	 * refused with a message.
	 */
	public void UpdateSort(final String orgSortName) {
		final EditText edit = new EditText(context);
		edit.setText(orgSortName);
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setIcon(R.drawable.icon_alert).setTitle(Setting.GetText("InputTips")).setMessage(Setting.GetText("UpdateSortTips")).setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				String sortName = edit.getText().toString().trim().replace("|", "").replace("^", "").replace(",", "").replace(":", "");
				if (sortName.equals("") || sortName.equals(orgSortName)) {
					Setting.ShowMessage(Setting.GetText("UpdateSortTips"));
				} else if (Setting.AppList.containsKey(sortName)) {
					// Another sort's name is refused, as in CreateSort, so that sort keeps its apps.
					Setting.ShowMessage(Setting.GetText("CreateSortFailure"));
				} else {
					// AppList is rebuilt by copying every entry in index order with only the
					// matching key swapped; the new table then replaces the shared one.
					NoSortHashtable nhAppList = new NoSortHashtable();
					String key = "";
					String apps = "";
					String strApp = "";
					for (int hsIndex = 0; hsIndex < Setting.AppList.size(); hsIndex++) {
						key = ((String) Setting.AppList.getKey(hsIndex)).trim();
						apps = ((String) Setting.AppList.get(hsIndex)).trim();
						if (orgSortName.equals(key)) key = sortName;
						nhAppList.put(key, apps);
					}
					Setting.AppList.clear();
					Setting.AppList = nhAppList;

					// Serializes as "name^entries|" per sort: a sort Games holding ",a:b^," and an
					// empty sort Work become "Games^,a:b^,|Work^|".
					for (int hsIndex = 0; hsIndex < Setting.AppList.size(); hsIndex++) {
						key = ((String) Setting.AppList.getKey(hsIndex)).trim();
						apps = ((String) Setting.AppList.get(hsIndex)).trim();
						strApp += key + "^" + apps + "|";
					}
					Setting.SetConfig("AppList", strApp);
					((InstalledApps) tp.getParent()).removeView(tp);
					AddTabPage();
					tp.SwitchTo("TabButton_" + sortName);
					currentSort = sortName;
					UpdateData();
				}
			}
		}).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.setView(edit);
		builder.show();
	}

	/**
	 * After confirmation, drops the sort and persists the rest. Its apps are then listed in no
	 * sort, so RefreshAppList shows them under OtherApp, which this method switches to.
	 */
	public void DeleteSort(final String sortName) {
		new AlertDialog.Builder(context).setTitle(Setting.GetText("Alarm")).setMessage(Setting.GetText("ConfirmDeleteSort")).setIcon(R.drawable.icon_question).setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String key = "";
				String apps = "";
				String strApp = "";
				Setting.AppList.remove(sortName);
				for (int hsIndex = 0; hsIndex < Setting.AppList.size(); hsIndex++) {
					key = ((String) Setting.AppList.getKey(hsIndex)).trim();
					apps = ((String) Setting.AppList.get(hsIndex)).trim();
					strApp += key + "^" + apps + "|";
				}
				Setting.SetConfig("AppList", strApp);

				((InstalledApps) tp.getParent()).removeView(tp);
				AddTabPage();
				tp.SwitchTo("TabButton_OtherApp");
				currentSort = "OtherApp";
				UpdateData();
			}
		}).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * Adds an empty sort named by the user, refusing blank names and names already in AppList,
	 * then rebuilds the tabs and opens the new sort.
	 */
	public void CreateSort() {
		final EditText edit = new EditText(context);
		edit.setText("");
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setIcon(R.drawable.icon_alert).setTitle(Setting.GetText("InputTips")).setMessage(Setting.GetText("CreateSortTips")).setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				String sortName = edit.getText().toString().trim().replace("|", "").replace("^", "").replace(",", "").replace(":", "");
				if (sortName.equals("")) {
					Setting.ShowMessage(Setting.GetText("CreateSortTips"));
				} else {
					String key = "";
					String apps = "";
					String strApp = "";

					for (int hsIndex = 0; hsIndex < Setting.AppList.size(); hsIndex++) {
						key = ((String) Setting.AppList.getKey(hsIndex)).trim();
						if (sortName.equals(key)) {
							Setting.ShowMessage(Setting.GetText("CreateSortFailure"));
							// return leaves only this click handler; the dialog closes with
							// nothing changed.
							return;
						}
					}

					// A new sort starts with an empty entry string, stored as "name^|".
					Setting.AppList.put(sortName, "");

					for (int hsIndex = 0; hsIndex < Setting.AppList.size(); hsIndex++) {
						key = ((String) Setting.AppList.getKey(hsIndex)).trim();
						apps = ((String) Setting.AppList.get(hsIndex)).trim();
						strApp += key + "^" + apps + "|";
					}
					Setting.SetConfig("AppList", strApp);

					((InstalledApps) tp.getParent()).removeView(tp);
					AddTabPage();
					tp.SwitchTo("TabButton_" + sortName);
					currentSort = sortName;
					UpdateData();
				}
			}
		}).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.setView(edit);
		builder.show();
	}

	/**
	 * Moves one app entry (app is "pname:cname") from currentSort to the sort named in a "MoveTo_"
	 * menu id, carrying its custom title along. The title goes into CustomeAppTitle when the app
	 * leaves for OtherApp, and is read back from CustomeAppTitle when the app arrives from
	 * OtherApp.
	 */
	private void MoveMenu(String toSort, String app) {
		toSort = toSort.replace("MoveTo_", "");
		// flag is the literal start of the entry; flagPart is the same text with the caret
		// escaped, for the pattern arguments of the Setting helpers.
		String flag = "," + app + "^";
		String flagPart = "," + app + "\\^";
		String str = "";
		String root = "";

		String strApp = "";
		// Reached only from a named sort, because the menu offers OtherApp as a target only when
		// currentSort is not OtherApp, so AppList.get(currentSort) exists.
		if (toSort.equals("OtherApp")) {
			str = Setting.AppList.get(currentSort).toString();
			// For an entry ",a:b^Mail," the title "Mail" is saved in CustomeAppTitle so it is not
			// lost once the entry leaves the sort.
			String title = Setting.getStrPart(str, flagPart, ",").replace(flag, "").replace(",", "");
			if (!title.equals("")) {
				SetCustomeAppTitle(flag, title);
			}
			// The entry is cut from the source sort, leaving a single comma in its place.
			str = Setting.replace(str, ",", flagPart, ",");
			Setting.AppList.put(currentSort, str);
		} else {
			if (currentSort.equals("OtherApp")) {
				String customeAppTitle = Setting.GetConfig("CustomeAppTitle", "");
				String title = "";
				if (customeAppTitle.contains(flag)) {
					title = Setting.getStrPart(customeAppTitle, flagPart, ",").replace(flag, "").replace(",", "");
				}
				// An unsorted app gets a new entry carrying its saved custom title if it has one,
				// e.g. ",a:b^Mail," or ",a:b^,".
				root = "," + app + "^" + title + ",";
			} else {
				str = Setting.AppList.get(currentSort).toString();
				// Between named sorts, the existing entry is cut from the source string and later
				// appended to the target.
				root = Setting.getStrPart(str, flagPart, ",");
				str = str.replace(root, ",");
				Setting.AppList.put(currentSort, str);
				String title = Setting.getStrPart(str, flagPart, ",").replace(flag, "").replace(",", "");
				if (!title.equals("")) {
					root = Setting.replace(root, flag + title + ",", flag, ",");
				}
			}
			str = Setting.AppList.get(toSort).toString() + root;
			// Appending ",a:b^," to a string ending in "," yields ",,", which is collapsed to one
			// comma.
			str = str.replace(",,", ",");
			Setting.AppList.put(toSort, str);
		}

		String key = "";
		String apps = "";
		for (int hsIndex = 0; hsIndex < Setting.AppList.size(); hsIndex++) {
			key = ((String) Setting.AppList.getKey(hsIndex)).trim();
			apps = ((String) Setting.AppList.get(hsIndex)).trim();
			strApp += key + "^" + apps + "|";
		}
		Setting.SetConfig("AppList", strApp);

		// The view follows the app to its new sort.
		tp.SwitchTo("TabButton_" + toSort);
		currentSort = toSort;
		UpdateData();
	}

	/**
	 * Must be called on a thread with a Looper, since the handler is bound to Looper.myLooper().
	 * The message is sent from a short-lived thread, so RefreshAppList runs later on this thread's
	 * looper rather than inside the caller.
	 */
	private void UpdateData() {
		Looper looper = Looper.myLooper();
		messageHandler = new MessageHandler(looper);
		new Thread() {
			public void run() {
				messageHandler.sendMessage(Message.obtain());
			}
		}.start();
	}

	/**
	 * Every message, whatever its content, triggers a full RefreshAppList on the looper the
	 * handler was created with.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			RefreshAppList();
		}
	}

	private void RefreshAppList() {
		NoSortHashtable listApp = new NoSortHashtable();
		// All sort strings are joined behind a leading comma, so membership of an app in any sort
		// is one contains check for ",app^".
		String apps = ",";

		for (int hsIndex = 0; hsIndex < Setting.AppList.size(); hsIndex++) {
			apps += ((String) Setting.AppList.get(hsIndex)).trim() + ",";
		}

		NoSortHashtable orgAppList = SystemInfo.listPackages();

		String app = "";
		// OtherApp lists every package whose key appears in no sort, in listPackages order.
		if (currentSort.equals("OtherApp")) {
			for (int hsIndex = 0; hsIndex < orgAppList.size(); hsIndex++) {
				app = ((String) orgAppList.getKey(hsIndex)).trim();
				SystemInfo.PInfo item = (SystemInfo.PInfo) orgAppList.get(hsIndex);
				if (app.equals("")) continue;
				String flag = "," + app + "^";
				if (apps.contains(flag)) continue;
				listApp.put(app, item);
			}
		} else {
			// A named sort lists its entries in stored order. Pieces lacking ":" or "^", such as
			// the empty strings around the outer commas, are skipped, and only entries whose
			// package is still returned by listPackages are kept.
			String[] arrApp = Setting.AppList.get(currentSort).toString().trim().split(",");
			for (String curApp : arrApp) {
				if (!curApp.contains(":") || !curApp.contains("^")) continue;
				for (int hsIndex = 0; hsIndex < orgAppList.size(); hsIndex++) {
					app = ((String) orgAppList.getKey(hsIndex)).trim();
					SystemInfo.PInfo item = (SystemInfo.PInfo) orgAppList.get(hsIndex);
					if (app.equals("")) continue;
					String flag = app + "^";
					if (curApp.contains(flag)) {
						listApp.put(app, item);
						break;
					}
				}
			}
			// A final tile is keyed "a"; the click handler treats pname "a" as the add button and
			// opens AddOrMoveApp for it.
			SystemInfo.PInfo item = new SystemInfo().new PInfo();
			item.appname = Setting.GetText("WndUnInstalledApps");
			item.pname = "a";
			item.cname = "a";
			item.icon = context.getResources().getDrawable(R.drawable.add);
			listApp.put("a", item);
		}
		initViews(listApp);
	}

	/**
	 * Replaces the previous ScrollLayout and page indicator with new ones and fills one GridView
	 * per page.
	 */
	public void initViews(final NoSortHashtable listApp) {
		if (mScrollLayout != null) this.removeView(mScrollLayout);
		mScrollLayout = new ScrollLayout(context, null);
		// The grid fills the window below the tab strip, so rcTp must already be set.
		this.addView(mScrollLayout, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height - rcTp.bottom, 0, rcTp.bottom));
		Setting.Rect rtScroll = Setting.GetRect(mScrollLayout);
		// Page size is cells per row times rows, each cell Setting.int110 square. A 720-wide
		// screen and a 500-high grid with int110 at 110 give 6 columns, 4 rows and 24 icons per
		// page, so 50 apps need ceil(50/24) = 3 pages.
		int cols = Setting.ScreenWidth / Setting.int110;
		int rows = rtScroll.height / Setting.int110;
		APP_PAGE_SIZE = rows * cols;

		int PageCount = (int) Math.ceil((float) listApp.size() / APP_PAGE_SIZE);

		if (ps != null) removeView(ps);
		ps = new PostionShower(context, new AbsoluteLayout.LayoutParams(rcWnd.width, Setting.int16, 0, rcWnd.height - Setting.int18), PageCount);
		this.addView(ps);
		// The indicator sits Setting.int18 above the window bottom and is hidden only when the
		// count is exactly one page.
		ps.setVisibility(PageCount == 1 ? View.INVISIBLE : View.VISIBLE);
		ps.bringToFront();

		for (int i = 0; i < PageCount; i++) {
			final GridView appPage = new GridView(context);
			// Each adapter copies only its own slice of listApp, using the APP_PAGE_SIZE just
			// computed.
			ImageAdapter adapter = new ImageAdapter(context, listApp, i);
			appPage.setAdapter(adapter);
			appPage.setNumColumns(cols);
			appPage.setOnItemClickListener(new GridView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					try {
						SystemInfo.PInfo item = (SystemInfo.PInfo) parent.getItemAtPosition(position);
						// Exceptions anywhere in this handler, including a failed launch, become
						// an OpenAppError message instead of escaping the list.
						if (item.pname.equals("a")) AddOrMoveApp();
						else
							Execute.ExcuteApp(context, item.pname, item.cname);
					} catch (Exception e) {
						Setting.ShowMessage(Setting.GetText("OpenAppError"));
					}
				}
			});

			appPage.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
					SystemInfo.PInfo dp = (SystemInfo.PInfo) parent.getItemAtPosition(pos);
					final String pname = dp.pname;
					final String cname = dp.cname;
					final String title = dp.appname;

					// menuMoveTo has one slot per sort plus a last one for OtherApp. The current
					// sort's slot stays null, and so does the last slot when the current tab is
					// already OtherApp.
					Object[] menuMoveTo = new Object[Setting.AppList.size() + 1];
					Object[] menuUpdate = new Object[Setting.AppList.size()];
					Object[] menuDelete = new Object[Setting.AppList.size()];

					String key = "";
					for (int hsIndex = 0; hsIndex < Setting.AppList.size(); hsIndex++) {
						key = ((String) Setting.AppList.getKey(hsIndex)).trim();
						if (!currentSort.equals(key)) {
							menuMoveTo[hsIndex] = key + ":MoveTo_" + key;
						}
						menuDelete[hsIndex] = key + ":Delete_" + key;
						menuUpdate[hsIndex] = key + ":Update_" + key;
					}

					// OtherApp is offered as a target only from a named sort, which MoveMenu
					// relies on.
					if (!currentSort.equals("OtherApp"))
						menuMoveTo[Setting.AppList.size()] = Setting.GetText("MenuOtherApp") + ":MoveTo_OtherApp";
					// With no sorts, the Move To submenu is replaced by an empty string.
					Object[] menuArr = new Object[]{
						Setting.GetText("MenuOpenApp") + ":OpenApp",

						Setting.GetText("MenuUninstallApp") + ":UninstallApp",

						Setting.GetText("MenuCreateShutCut") + ":CreateShutCut",

						Setting.GetText("MenuRenameFile") + ":Rename",

						Setting.GetText("MenuDetailApp") + "-:DetailApp",

						!hasTapPage ? "" : new Object[]{Setting.GetText("MenuMoveTo") + ":MoveTo", menuMoveTo}
					};

					MenuPanel mp = new MenuPanel(context, menuArr);
					mp.setTag("MenuPanel_1");
					mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
						public void Operate(EventPool.OperateEvent e) {
							// Sort commands carry the sort name after their prefix, so they are
							// matched with contains and the prefix is then stripped.
							String menuName = e.getPara().toString();
							if (menuName.equals("OpenApp")) {
								Execute.ExcuteApp(context, pname, cname);
							} else if (menuName.equals("UninstallApp")) {
								Execute.UnInstallApp(context, pname);
								// The window closes once the uninstall has been requested.
								Close();
							} else if (menuName.equals("DetailApp")) {
								Setting.showInstalledAppDetails(context, pname);
							} else if (menuName.equals("CreateShutCut")) {
								CreateShutCut(pname, cname);
							} else if (menuName.contains("MoveTo_")) {
								MoveMenu(menuName, pname + ":" + cname);
							} else if (menuName.equals("CreateSort")) {
								CreateSort();
							} else if (menuName.contains("Delete_")) {
								DeleteSort(menuName.replace("Delete_", ""));
							} else if (menuName.contains("Update_")) {
								UpdateSort(menuName.replace("Update_", ""));
							} else if (menuName.equals("Rename")) {
								Rename(pname + ":" + cname, title);
							} else if (menuName.equals("AppBackground")) {
								Setting.GetLauncher(context).SetAppBackground(true);
							} else if (menuName.equals("ClearAppBackground")) {
								Setting.GetLauncher(context).SetAppBackground(false);
							}
						}
					});
					try {
						// The menu is shown by adding it to the launcher's layout. Failures here
						// are ignored, and the long press still counts as handled.
						Setting.GetLauncher(context).al.addView(mp);
					} catch (Exception e) {
					}
					// Returning true consumes the long press, so the item click does not fire as
					// well.
					return true;
				}
			});

			appPage.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// On each press, the launcher's DesktopClick runs and the raw screen position
					// is recorded in Setting.MouseX and Setting.MouseY.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						try {
							Setting.GetLauncher(context).DesktopClick();
							Setting.MouseX = (int) event.getRawX();
							Setting.MouseY = (int) event.getRawY();
						} catch (Exception e) {
						}
					}
					// false leaves the event to the GridView, so taps and long presses still reach
					// the item listeners.
					return false;
				}
			});

			// Keeps the indicator on the page the ScrollLayout reports. The same kind of listener
			// is installed again on each pass through the loop.
			mScrollLayout.setOnSwichedPage(new EventPool().new OperateEventListener() {
				public void Operate(EventPool.OperateEvent e) {
					int page = Integer.parseInt(e.getPara().toString());
					if (ps != null) ps.switchToPage(page);
				}
			});

			mScrollLayout.addView(appPage);
		}
	}

	/**
	 * Asks the launcher to add a desktop shortcut and closes this window on success. A failed add
	 * shows a message, while exceptions are ignored.
	 */
	private void CreateShutCut(String packageName, String className) {
		try {
			if (Setting.GetLauncher(context).AddShortCut(packageName, className, null)) {
				Setting.ShowMessage(Setting.GetText("CreateShutCutSuccess"));
				Close();
			} else {
				Setting.ShowMessage(Setting.GetText("MenuCreateShutCutFailure"));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens ScanActivity from the launcher; any exception from the lookup or the start is ignored.
	 */
	public void QRCodeInstall() {
		try {
			Intent intent = new Intent();
			intent.setClass(Setting.GetLauncher(context), ScanActivity.class);
			// The scan result comes back to the launcher's onActivityResult under this request code.
			Setting.GetLauncher(context).startActivityForResult(intent, Launcher.REQUEST_SCAN);
		} catch (Exception e) {
		}
	}

	/**
	 * Reached only from the add tile, which RefreshAppList adds for named sorts only, so
	 * currentSort is a key of AppList here. Opens a SettingShortCut picker over the whole window,
	 * seeded with the sort's entry string.
	 */
	public void AddOrMoveApp() {
		String currentSortApp = Setting.AppList.get(currentSort).toString();
		SettingShortCut sd = new SettingShortCut(context, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0), currentSortApp);
		sd.bringToFront();
		sd.setTag("SettingShortCut");
		sd.setOnSelectedAppListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent e) {
				String currentSortApp = e.getPara().toString();

				CloseWindow("SettingShortCut");

				// The picker is closed first in either case; it reports "CloseEvent" when nothing
				// should change.
				if (currentSortApp.equals("CloseEvent")) return;

				// The result replaces the sort's entries, wrapped in commas for the ",app^"
				// lookups: ",a:b^," becomes ",,a:b^,," and collapses back to ",a:b^,".
				currentSortApp = ("," + currentSortApp + ",").replace(",,", ",");
				Setting.AppList.put(currentSort, currentSortApp);
				String strApp = "";
				String key = "";
				String apps = "";

				for (int hsIndex = 0; hsIndex < Setting.AppList.size(); hsIndex++) {
					key = ((String) Setting.AppList.getKey(hsIndex)).trim();
					apps = ((String) Setting.AppList.get(hsIndex)).trim();
					strApp += key + "^" + apps + "|";
				}
				Setting.SetConfig("AppList", strApp);
				UpdateData();
			}
		});
		addView(sd);
	}

	/**
	 * Holds one page of icons, copied from listApp at construction.
	 */
	public class ImageAdapter extends BaseAdapter {
		private NoSortHashtable list = new NoSortHashtable();

		public ImageAdapter(Context c, NoSortHashtable listApp, int page) {
			// Page p covers indexes from p*size up to but not including (p+1)*size. Page 2 with 24
			// per page takes indexes 48 to 71, or fewer on the last page.
			int i = page * APP_PAGE_SIZE;
			int iEnd = i + APP_PAGE_SIZE;

			for (; i < listApp.size(); i++) {
				if (i >= iEnd) break;
				list.put(listApp.getKey(i), listApp.get(i));
			}
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A cell is built on first use as a vertical layout holding a Setting.int72 square icon
		 * and a marquee title. Recycled cells reuse the views kept in their ViewHolder tag and
		 * only get a new icon and name.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				LinearLayout myLayout = new LinearLayout(context);
				myLayout.setOrientation(LinearLayout.VERTICAL);
				myLayout.setGravity(Gravity.CENTER_HORIZONTAL);

				holder = new ViewHolder();

				holder.icon = new ImageView(context);
				holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int72, Setting.int72));
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.icon.setPadding(Setting.int8, Setting.int8, Setting.int8, 0);
				myLayout.addView(holder.icon);

				Setting s = new Setting();
				holder.txtName = s.AddAlwaysMarqueeTextView(myLayout, "", 0, 0, 0, 0);
				holder.txtName.setGravity(Gravity.CENTER_HORIZONTAL);
				holder.txtName.setTextColor(Color.BLACK);
				holder.txtName.setTextSize(Setting.RatioFont(14));
				holder.txtName.setPadding(Setting.int8, Setting.int8, 0, 0);

				myLayout.addStatesFromChildren();
				convertView = myLayout;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SystemInfo.PInfo dp = (SystemInfo.PInfo) list.get(position);
			holder.icon.setImageDrawable(dp.icon);

			holder.txtName.setText(dp.appname);
			return convertView;
		}

		/**
		 * Cached child views of one cell, stored as that cell's tag.
		 */
		private class ViewHolder {
			ImageView icon;
			AlwaysMarqueeTextView txtName;
		}
	}
}
