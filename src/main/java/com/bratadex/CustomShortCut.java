/*
 * Shows a grid of app shortcuts for one folder, keyed by `code`, which is read from the view's tag
 * on first attach. From the grid the user can launch, uninstall or inspect an app, edit the
 * folder's contents, and set or restore the folder's desktop icon. The chosen apps are kept as a
 * comma-separated config string under `code`, which RefreshApps parses into PInfo copies and
 * caches in SystemInfo.mapApps. ReDrawList shows the cached list, or rebuilds it through a queued
 * Handler message when the cache has no entry. A trailing placeholder whose pname is "a" opens the
 * SettingShortCut picker, and its result is saved to config before the list is rebuilt.
 */
package com.bratadex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratadex.Control.BaseWindow;
import com.bratadex.Control.CustomTextView;
import com.bratadex.Control.EventPool;
import com.bratadex.Control.ImageButtonEx;
import com.bratadex.Control.MenuPanel;
import com.bratadex.Control.SettingShortCut;
import com.bratadex.Control.SuperWindow;
import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.SystemInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomShortCut extends SuperWindow {
	/**
	 * After RefreshApps or ReDrawList this is the same object stored in SystemInfo.mapApps under
	 * code, so clearing it or adding the placeholder also changes the cached list.
	 */
	private List<SystemInfo.PInfo> listApp = new ArrayList<SystemInfo.PInfo>();
	private Context context;
	private Setting.Rect rcWnd;
	private GridView gridview;
	private AbsoluteLayout.LayoutParams lp;
	private Handler messageHandler;
	/**
	 * Key for both the config string and the mapApps cache, taken from the tag text after
	 * "_Para_"; for a tag "Dir_Para_x1" it becomes "x1".
	 */
	private String code;
	/**
	 * Integer division gives the column count, e.g. a width of 480 with a gridWidth of 96 gives 5,
	 * and any leftover pixels are dropped.
	 */
	private int gridWidth, columnCount;
	private String appType = "";
	/**
	 * Ensures onAttachedToWindow parses the tag and loads the list only on the first attach; later
	 * reattachments keep the current grid.
	 */
	private boolean isFirstRun = true;

	public CustomShortCut(Context c, AbsoluteLayout.LayoutParams lpLayout) {
		super(c);
		context = c;
		setLayoutParams(lpLayout);

		lp = lpLayout;
		rcWnd = Setting.GetRect(lpLayout);

		setBackgroundColor(Color.parseColor("#e6e6e6"));

		gridWidth = Setting.int96;
		columnCount = lpLayout.width / gridWidth;
		gridview = new GridView(c);
		gridview.setNumColumns(columnCount);
		gridview.setHorizontalSpacing(0);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				try {
					// Any exception from reading or launching the item ends in the OpenAppError
					// message instead of propagating out of the click.
					SystemInfo.PInfo tempApp = (SystemInfo.PInfo) parent.getItemAtPosition(position);
					if (!tempApp.pname.equals("")) {
						// "a" marks the add/remove placeholder entry
						if (tempApp.pname.equals("a")) {
							AddOrMoveApp();
						} else {
							Execute.ExcuteApp(context, tempApp.pname, tempApp.cname);
						}
					}

				} catch (Exception e) {
					Setting.ShowMessage(Setting.GetText("OpenAppError"));
				}
			}
		});

		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				MenuPanel mp;
				SystemInfo.PInfo dp;
				// The item is read from the adapter, so it may be the "a" placeholder or an entry
				// with an empty pname.
				dp = (SystemInfo.PInfo) parent.getItemAtPosition(pos);
				final String pname = dp.pname;
				final String cname = dp.cname;
				final String appname = dp.appname;

				// The placeholder and empty entries get only the add/remove item, since they have
				// no app to open or remove.
				if ((dp.pname.equals("a")) || (dp.pname.equals(""))) {
					Object menuArr[] = new Object[] {
							Setting.GetText("MenuAddRemove") + ":AddRemove" };
					mp = new MenuPanel(context, menuArr);
				} else {
					// When appType is "MoreApps" the menu leaves out the items that edit the
					// folder or its desktop icon.
					if (appType.equals("MoreApps")) {
						Object menuArr[] = new Object[] { Setting.GetText("MenuOpenApp") + ":OpenApp",
								Setting.GetText("MenuUninstallApp") + ":UninstallApp",
								Setting.GetText("MenuDetailApp") + ":DetailApp" };
						mp = new MenuPanel(context, menuArr);
					} else {
						Object menuArr[] = new Object[] { Setting.GetText("MenuOpenApp") + ":OpenApp",
								Setting.GetText("MenuUninstallApp") + ":UninstallApp",
								Setting.GetText("MenuDetailApp") + "-:DetailApp",
								Setting.GetText("MenuAddRemove") + ":AddRemove",
								Setting.GetText("MenuDeleteIcon") + "-:DeleteIcon",
								Setting.GetText("MenuSetAsDirIcon") + ":SetAsDirIcon",
								Setting.GetText("MenuRestoreDirIcon") + ":RestoreDirIcon" };
						mp = new MenuPanel(context, menuArr);
					}
				}

				mp.setTag("MenuPanel_1");

				// The pressed item is kept so SetAsDirIcon can use its icon once the menu is
				// chosen.
				final SystemInfo.PInfo dpTemp = dp;
				// The handler compares event.getPara() with the keys that follow the colon in the
				// menuArr labels.
				mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
					public void Operate(EventPool.OperateEvent event) {
						String menuName = event.getPara().toString();
						if (menuName.equals("OpenApp")) {
							Execute.ExcuteApp(context, pname, cname);
						} else if (menuName.equals("UninstallApp")) {
							Execute.UnInstallApp(context, pname);
						} else if (menuName.equals("DetailApp")) {
							Setting.showInstalledAppDetails(context, pname);
						} else if (menuName.equals("CreateShutCut")) {
							CreateShutCut(pname, cname, appname);
						} else if (menuName.equals("AddRemove")) {
							AddOrMoveApp();
						} else if (menuName.equals("DeleteIcon")) {
							// The key is rebuilt as pname:cname^appname so DeleteIcon can cut that
							// exact text out of the config string.
							DeleteIcon(pname + ":" + cname + "^" + appname);
						} else if (menuName.equals("SetAsDirIcon")) {
							UpdateIcon(parent, dpTemp.icon);
						} else if (menuName.equals("RestoreDirIcon")) {
							UpdateDefaultIcon(parent);
						}
					}
				});

				try {
					// The menu is added to the launcher's layout, and if this fails the exception
					// is swallowed and no menu appears.
					Setting.GetLauncher(context).al.addView(mp);
				} catch (Exception e) {
				}
				// Returning true consumes the long press so the item click listener does not also
				// fire.
				return true;
			}
		});

		gridview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// On each touch-down the desktop is notified and the raw screen position is stored
				// before any menu is built.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						Setting.GetLauncher(context).DesktopClick();
					} catch (Exception e) {
					}

					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
					// With no entries there are no items to long-press, so touching the empty grid
					// offers the add/remove menu instead.
					if (listApp == null || listApp.size() <= 0) {
						showAddMenu();
					}
				}
				// Returning false leaves the touch to the GridView, so clicks and long presses
				// still reach its listeners.
				return false;
			}
		});

		addView(gridview, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
	}

	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lpLayout) {
		setLayoutParams(lpLayout);

		lp = lpLayout;
		rcWnd = Setting.GetRect(lpLayout);

		columnCount = lpLayout.width / gridWidth;
		if (!appType.equals("MoreApps"))
			ReDrawList();

		gridview.setNumColumns(columnCount);
		gridview.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));

		for (int ii = 0; ii < getChildCount(); ii++) {
			// Children without a tag are skipped so that getTag().toString() cannot throw.
			if (getChildAt(ii).getTag() == null) {
				continue;
			}

			if (getChildAt(ii).getTag().toString().startsWith("SettingShortCut")) {
				((SettingShortCut) getChildAt(ii))
						.AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
			}
		}
	}

	/**
	 * After confirmation, goes two parents above the passed grid view to a BaseWindow whose para
	 * is the desktop button, gives that button the chosen icon, and closes. If para is not an
	 * ImageButtonEx nothing changes and the window stays open.
	 */
	private void UpdateIcon(final View view, final Drawable icon) {
		new AlertDialog.Builder(context).setTitle(Setting.GetText("Alarm"))
				.setMessage(Setting.GetText("SetAsDefaultDirIcon")).setIcon(R.drawable.icon_question)
				.setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Object para = ((BaseWindow) view.getParent().getParent()).para;
						if (para instanceof ImageButtonEx) {
							ImageButtonEx ibe = (ImageButtonEx) para;
							try {
								Setting.GetLauncher(context).UpdateBtuttonIcon(ibe, icon);
							} catch (Exception e) {
							}
							Close();
						}
					}
				}).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Follows the same parent path as UpdateIcon but gives the button the desktop_mydocument
	 * drawable.
	 */
	private void UpdateDefaultIcon(final View view) {
		new AlertDialog.Builder(context).setTitle(Setting.GetText("Alarm"))
				.setMessage(Setting.GetText("RestoreDefaultDirIcon")).setIcon(R.drawable.icon_question)
				.setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Object para = ((BaseWindow) view.getParent().getParent()).para;
						if (para instanceof ImageButtonEx) {
							ImageButtonEx ibe = (ImageButtonEx) para;
							try {
								Setting.GetLauncher(context).UpdateBtuttonIcon(ibe,
										Setting.GetLauncher(context).getResources()
												.getDrawable(R.drawable.desktop_mydocument));
							} catch (Exception e) {
							}
							Close();
						}
					}
				}).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Builds the one-item add/remove menu used when the grid is empty.
	 */
	private void showAddMenu() {
		Object menuArr[] = new Object[] { Setting.GetText("MenuAddRemove") + ":AddRemove" };
		MenuPanel mp = new MenuPanel(context, menuArr);
		mp.setTag("MenuPanel_1");

		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent event) {
				String menuName = event.getPara().toString();
				if (menuName.equals("AddRemove")) {
					AddOrMoveApp();
				}
			}
		});
		try {
			Setting.GetLauncher(context).al.addView(mp);
		} catch (Exception e) {
		}
	}

	/**
	 * String.replace removes every occurrence of the entry text but leaves its comma, so
	 * "p:c^A,q:d^B" becomes ",q:d^B". The leading empty segment this leaves is then skipped by
	 * RefreshApps.
	 */
	private void DeleteIcon(final String app) {
		new AlertDialog.Builder(context).setTitle(Setting.GetText("Alarm"))
				.setMessage(Setting.GetText("RemoveDirAppTips")).setIcon(R.drawable.icon_question)
				.setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Setting.SetConfig(code, Setting.GetConfig(code, "").replace(app, ""));

						RefreshApps(Setting.GetConfig(code, ""));
						ReDrawList();
					}
				}).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Opens the picker over the grid, seeded with the current config string. Its listener closes
	 * it by tag and, unless the result is "CloseEvent", saves the result as the new config and
	 * rebuilds the list.
	 */
	public void AddOrMoveApp() {
		SettingShortCut sd = new SettingShortCut(context,
				new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0), Setting.GetConfig(code, ""));
		sd.bringToFront();
		sd.setTag("SettingShortCut");

		sd.setOnSelectedAppListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent event) {
				String selectedApps = event.getPara().toString();
				CloseWindow("SettingShortCut");
				if (!selectedApps.equals("CloseEvent")) {
					Setting.SetConfig(code, selectedApps);
					RefreshApps(Setting.GetConfig(code, ""));
					ReDrawList();
				}
			}
		});

		addView(sd);
	}

	/**
	 * The window closes only when the shortcut is created; on failure it stays open and shows the
	 * failure text.
	 */
	private void CreateShutCut(String packageName, String className, String Title) {
		if (Setting.CreateShutcut(packageName, className, Title)) {
			Close();
			Setting.ShowMessage(Setting.GetText("CreateShutCutSuccess"));
		} else {
			Setting.ShowMessage(Setting.GetText("MenuCreateShutCutFailure"));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		if (isFirstRun) {
			if (getTag().toString().indexOf("_Para_") != -1) {
				code = getTag().toString().substring(getTag().toString().indexOf("_Para_") + "_Para_".length());
			}

			isFirstRun = false;
			ReDrawList();
		}

		super.onAttachedToWindow();
	}

	/**
	 * Recomputes the column count, then shows the cached list with a fresh placeholder, or queues
	 * a rebuild from config when the cache has no entry for code.
	 */
	private void ReDrawList() {
		columnCount = lp.width / gridWidth;
		if (SystemInfo.mapApps.containsKey(code)) {
			listApp = SystemInfo.mapApps.get(code);
			PutAddIcon();
			gridview.setAdapter(new ImageAdapter(context, listApp));
		} else {
			UpdateData();
		}
	}

	/**
	 * Removes any earlier "a" entries first, so repeated calls leave exactly one placeholder,
	 * always last.
	 */
	private void PutAddIcon() {
		for (Iterator<SystemInfo.PInfo> it = listApp.iterator(); it.hasNext();) {
			SystemInfo.PInfo pi = it.next();
			if (pi.pname.equals("a")) {
				it.remove();
			}
		}

		SystemInfo.PInfo item = new SystemInfo().new PInfo();
		item.appname = Setting.GetText("WndUnInstalledApps");
		item.pname = "a";
		item.cname = "a";
		item.icon = context.getResources().getDrawable(R.drawable.add);
		listApp.add(item);
	}

	/**
	 * The handler is bound to the calling thread's looper, and the thread only posts an empty
	 * message. RefreshApps and the adapter update therefore run later on that looper rather than
	 * inside this call.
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
	 * Each comma-separated entry must give exactly two parts from GetFileTitle: part 0 is compared
	 * with "pname:cname" of the installed packages, and part 1 becomes the label. Entries with no
	 * installed match are dropped, and the result replaces the cache entry for code.
	 */
	private void RefreshApps(String menus) {
		String[] arrSelectedApp = menus.split(",");
		listApp.clear();
		for (int index = 0; index < arrSelectedApp.length; index++) {
			String para = arrSelectedApp[index];
			if (!para.equals("")) {
				String[] info = Setting.GetFileTitle(para);
				if (info != null && info.length == 2) {
					String btnCode = info[0];
					for (int position = 0; position < SystemInfo.listPackages().size(); position++) {
						SystemInfo.PInfo dp = (SystemInfo.PInfo) SystemInfo.listPackages().get(position);
						// The first matching package is used and the search stops there.
						if (btnCode.equals(dp.pname + ":" + dp.cname)) {
							// The folder's label goes on a copy, so the shared package object
							// returned by listPackages, and other folders, keep their own labels.
							SystemInfo.PInfo item = new SystemInfo().new PInfo();
							item.pname = dp.pname;
							item.cname = dp.cname;
							item.icon = dp.icon;
							item.appname = info[1];
							listApp.add(item);
							break;
						}
					}
				}
			}
		}

		SystemInfo.mapApps.put(code, listApp);
	}

	/**
	 * Holds the caller's list without copying it, and uses each position as its item id.
	 */
	public class ImageAdapter extends BaseAdapter {
		private List<SystemInfo.PInfo> list;

		public ImageAdapter(Context c, List<SystemInfo.PInfo> list) {
			this.list = list;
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
		 * New cells are built as a vertical icon-and-label layout and keep their holder in the
		 * view tag. Recycled cells fetch that holder instead of rebuilding views.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LinearLayout myLayout = new LinearLayout(context);
				myLayout.setOrientation(LinearLayout.VERTICAL);
				myLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				holder = new ViewHolder();
				holder.icon = new ImageView(context);
				holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int60, Setting.int60));
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.icon.setPadding(Setting.int8, Setting.int8, Setting.int8, Setting.int8);
				holder.txtName = new CustomTextView(context);
				holder.txtName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
				holder.txtName.setTextColor(Color.BLACK);
				holder.txtName.setTextSize(Setting.RatioFont(14));
				holder.txtName.setLayoutParams(new AbsListView.LayoutParams(gridWidth, Setting.int45));
				myLayout.addView(holder.icon);
				myLayout.addView(holder.txtName);
				convertView = myLayout;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SystemInfo.PInfo dp = list.get(position);

			// Both fields are set on every call so a recycled cell never shows the previous item's
			// icon or name.
			holder.icon.setImageDrawable(dp.icon);
			holder.txtName.setText(dp.appname);

			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView txtName;
		}
	}

	/**
	 * Ignores the message contents: each message rebuilds the list from config, re-adds the
	 * placeholder and installs a new adapter.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			RefreshApps(Setting.GetConfig(code, ""));
			PutAddIcon();
			gridview.setAdapter(new ImageAdapter(context, listApp));
		}
	}
}
