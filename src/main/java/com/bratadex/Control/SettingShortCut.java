/*
 * Lets the user pick desktop shortcuts from the installed apps, order them and confirm the list. A
 * background thread loads SystemInfo.listPackages() into the upper grid. The lower grid is rebuilt
 * from SelectedAppList, a comma-separated string of "pname:cname^title" entries. Checking an app
 * in the upper grid adds or removes its entry. Picking a row in the lower grid sets defaultApp,
 * the index that the move and remove buttons act on. Confirm passes the final string to the
 * registered listener, and Cancel passes "CloseEvent"; both then close the window.
 */
package com.bratadex.Control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratadex.MobileTool.NoSortHashtable;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.SystemInfo;
import com.bratadex.R;

import java.util.ArrayList;
import java.util.List;

public class SettingShortCut extends SuperWindow {
	private GridView lvApp, lvSelected;
	private Setting.Rect rcWnd;
	private AbsoluteLayout.LayoutParams lp;
	private Context context;
	private WindowButton buttonSave, buttonPre, buttonNext, buttonDelete, buttonCancel;
	private TextView labelApp, labelSelected;
	@SuppressWarnings("rawtypes")
	private NoSortHashtable listApp;
	private EventPool.OperateEventListener listener;
	/**
	 * Entries look like "pname:cname^title". After RedrawSelectedAppList each entry ends with a
	 * comma, so split(",") drops the trailing empty piece and indices line up with cbsApplicaton.
	 */
	private String SelectedAppList = "";
	/**
	 * Positions in SystemInfo.listPackages(), stored as strings and kept in SelectedAppList order.
	 * It is the same list the lower grid's adapter holds, so clearing it also empties what that
	 * adapter shows.
	 */
	private List<String> cbsApplicaton = new ArrayList<String>();
	private Setting setting = new Setting();
	/**
	 * Index into SelectedAppList of the entry picked in the lower grid. It is 0 when nothing is
	 * picked, which is also the index of the first entry.
	 */
	private int defaultApp = 0;
	/**
	 * Package positions with a comma on each side, such as ",3,7,". A lookup of ",7," therefore
	 * never matches 17.
	 */
	private String checkedIds = ",";
	/**
	 * Lower-grid row drawn as checked, or -1 for none.
	 */
	private int selectedIndex = -1;

	@SuppressWarnings({ "deprecation", "unchecked" })
	public SettingShortCut(Context context, AbsoluteLayout.LayoutParams lp,
			String apps) {
		super(context);
		this.context = context;
		this.setLayoutParams(lp);
		// This must be stored before AddAppPage runs, because the button centring there reads
		// lp.width.
		this.lp = lp;
		rcWnd = Setting.GetRect(lp);
		// The views must exist before RedrawAppList, whose handler fills lvApp and lvSelected.
		AddAppPage();
		this.setClickable(true);
		// Records where a press started and returns false, so child views still receive the event.
		this.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
				}
				return false;
			}
		});
		SelectedAppList = apps;
		// The passed string is only a starting value; once the package list is loaded it is
		// reparsed, and entries that match no installed app are dropped.
		RedrawAppList();
	}

	@Override
	public void AdjustPosition(android.widget.AbsoluteLayout.LayoutParams lp) {
		this.setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		labelApp.setLayoutParams(Setting.CreateLayoutParams(0, 10, 250,
				30));
		Setting.Rect rcLabelApp = Setting.GetRect(labelApp);
		// Integer division, so a 720-wide screen with 240-wide columns gives 3 columns.
		lvApp.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
		lvApp.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width,
				rcWnd.height / 2, 0, rcLabelApp.bottom));
		Setting.Rect rcApp = Setting.GetRect(lvApp);
		labelSelected
				.setLayoutParams(Setting.CreateLayoutParams(0, rcApp.bottom,
						rcLabelApp.width, rcLabelApp.height));
		Setting.Rect rcLabelSelected = Setting.GetRect(labelSelected);
		lvSelected.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
		// The lower grid takes what is left after the upper grid, both labels and the 60-unit
		// button strip.
		lvSelected.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcWnd.width, rcWnd.height - Setting.int60 - rcApp.height
						- rcLabelSelected.height * 2, 0,
				rcLabelSelected.bottom));
		Setting.Rect rcSave = Setting.GetRect(buttonSave);
		Setting.Rect rcPre = Setting.GetRect(buttonPre);
		Setting.Rect rcNext = Setting.GetRect(buttonNext);
		Setting.Rect rcDelete = Setting.GetRect(buttonDelete);
		Setting.Rect rcCancel = Setting.GetRect(buttonCancel);
		// With five gaps of 10, the centring offset is (width - sum of button widths - 50) / 2.
		int buttonCount = 5;
		buttonSave
				.setLayoutParams(new AbsoluteLayout.LayoutParams(rcSave.width,
						rcSave.height, (lp.width - rcSave.width - rcPre.width
								- rcNext.width - rcDelete.width
								- rcCancel.width - buttonCount * 10) / 2,
						rcWnd.height - 70));
		// Each button is placed at the previous button's right edge plus 10, so the rectangle is
		// read again after every move.
		rcSave = Setting.GetRect(buttonSave.getLayoutParams());
		buttonPre.setLayoutParams(new AbsoluteLayout.LayoutParams(rcPre.width,
				rcSave.height, rcSave.right + 10, rcSave.top));
		rcSave = Setting.GetRect(buttonPre);
		buttonNext.setLayoutParams(new AbsoluteLayout.LayoutParams(rcNext.width,
				rcSave.height, rcSave.right + 10, rcSave.top));
		rcSave = Setting.GetRect(buttonNext);
		buttonDelete.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcDelete.width, rcSave.height, rcSave.right + 10, rcSave.top));
		rcSave = Setting.GetRect(buttonDelete);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcCancel.width, rcSave.height, rcSave.right + 10, rcSave.top));
		rcCancel = Setting.GetRect(buttonCancel);
	}

	@SuppressWarnings("unchecked")
	private void AddAppPage() {
		labelApp = setting.AddTextView(this, Setting.GetText("AddShortcutApps"),
				0, Setting.int10, rcWnd.width, Setting.int40);
		labelApp.setTextColor(Color.BLACK);
		labelApp.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		Setting.Rect rcLabelApp = Setting.GetRect(labelApp);
		lvApp = new GridView(context);
		lvApp.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
		lvApp.setTag("lvApp");
		// On a press, calls the launcher's DesktopClick, ignoring any exception, and records the
		// point. It returns false so the grid still scrolls and its checkboxes still get clicks.
		lvApp.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						Setting.GetLauncher(context).DesktopClick();
					} catch (Exception e) {

					}
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
				}
				return false;
			}
		});
		this.addView(lvApp, new AbsoluteLayout.LayoutParams(rcWnd.width,
				rcWnd.height / 2, 0, rcLabelApp.bottom));
		Setting.Rect rcApp = Setting.GetRect(lvApp);
		labelSelected = setting.AddTextView(this,
				Setting.GetText("SelectedShortcuts"), 0, rcApp.bottom,
				rcLabelApp.width, rcLabelApp.height);
		labelSelected.setTextColor(Color.BLACK);
		labelSelected.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		Setting.Rect rcLabelSelected = Setting.GetRect(labelSelected);
		lvSelected = new GridView(context);
		lvSelected.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
		lvSelected.setTag("lvSelected");
		lvSelected.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						Setting.GetLauncher(context).DesktopClick();
					} catch (Exception e) {

					}
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();
				}
				return false;
			}
		});
		this.addView(lvSelected, new AbsoluteLayout.LayoutParams(rcWnd.width,
				rcWnd.height - Setting.int60 - rcApp.height
						- rcLabelSelected.height * 2, 0,
				rcLabelSelected.bottom));
		Setting.Rect rcSelected = Setting.GetRect(lvSelected);
		// The buttons are first added at rough positions only so their sizes can be read. They are
		// moved to a centred row further down.
		buttonSave = setting.AddWindowButton(this,R.drawable.btn_save,
				Setting.GetText("Confirm"), 10, rcSelected.bottom);
		Setting.Rect rcSave = Setting.GetRect(buttonSave);
		buttonSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SaveDesktopInfo();
			}
		});
		buttonPre = setting.AddWindowButton(this,R.drawable.previous,
				Setting.GetText("MoveLeft"), rcSave.width * 2 + 10, rcSave.top);
		Setting.Rect rcPre = Setting.GetRect(buttonPre);
		buttonPre.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MoveLeft();
			}
		});
		buttonNext = setting.AddWindowButton(this,R.drawable.next,
				Setting.GetText("MoveRight"), rcSave.width * 2 + 10, rcSave.top);
		Setting.Rect rcNext = Setting.GetRect(buttonNext);
		buttonNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MoveRight();
			}
		});
		buttonDelete = setting.AddWindowButton(this,R.drawable.btn_back, 
				Setting.GetText("Remove"), rcSave.width * 2 + 10, rcSave.top);
		Setting.Rect rcDelete = Setting.GetRect(buttonDelete);
		buttonDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				RemoveApp();
			}
		});
		buttonCancel = setting.AddWindowButton(this,R.drawable.btn_close,
				Setting.GetText("Cancel"), rcSave.width * 3 + 10, rcSave.top);
		Setting.Rect rcCancel = Setting.GetRect(buttonCancel);
		buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The listener receives the literal "CloseEvent", while Confirm sends the list
				// itself; the listener tells them apart by the string.
				EventPool.OperateManager oManager = new EventPool().new OperateManager();
				oManager.addOperateListener(listener);
				oManager.fireOperate("CloseEvent");
				FireCloseWindows();
			}
		});

		// With an 800-wide window and five 100-wide buttons, the first button's x is (800 - 500 -
		// 50) / 2 = 125, and the row sits 70 above the bottom.
		buttonSave.setLayoutParams(new AbsoluteLayout.LayoutParams(rcSave.width,
				rcSave.height, (lp.width - rcSave.width - rcPre.width
						- rcNext.width - rcDelete.width - rcCancel.width - 50) / 2,
				rcWnd.height - 70));
		rcSave = Setting.GetRect(buttonSave.getLayoutParams());
		buttonPre.setLayoutParams(new AbsoluteLayout.LayoutParams(rcPre.width,
				rcSave.height, rcSave.right + 10, rcSave.top));
		rcSave = Setting.GetRect(buttonPre);
		buttonNext.setLayoutParams(new AbsoluteLayout.LayoutParams(rcNext.width,
				rcSave.height, rcSave.right + 10, rcSave.top));
		rcSave = Setting.GetRect(buttonNext);
		buttonDelete.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcDelete.width, rcSave.height, rcSave.right + 10, rcSave.top));
		rcSave = Setting.GetRect(buttonDelete);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcCancel.width, rcSave.height, rcSave.right + 10, rcSave.top));
		rcCancel = Setting.GetRect(buttonCancel);
	}

	@SuppressWarnings("unchecked")
	private void RedrawSelectedAppList(String strSelectedApp) {
		// Wrapping in commas and collapsing doubled commas makes ",a,,b" and "a,b" split alike;
		// any empty pieces left are skipped below.
		String[] arrSelectedApp = ("," + strSelectedApp + ",").replace(",,", ",")
				.split(",");
		cbsApplicaton.clear();
		String apps = "";
		checkedIds = ",";
		for (int index = 0; index < arrSelectedApp.length; index++) {
			String para = arrSelectedApp[index];
			if (!para.equals("")) {
				String[] info = Setting.GetFileTitle(para);
				// Only entries that Setting.GetFileTitle splits into exactly two parts are used: a
				// code and a title, with underscores removed from the title, so "My_App" becomes
				// "MyApp".
				if (info != null && info.length == 2){
					String btnCode = info[0];
					String btnTitle = info[1].replace("_", "");
					for (int position = 0; position < SystemInfo.listPackages().size(); position++) {
						SystemInfo.PInfo dp = (SystemInfo.PInfo) SystemInfo.listPackages().get(position);
						// The code must equal an installed package's "pname:cname". An entry with
						// no match is left out of the rebuilt string.
						if (btnCode.equals(dp.pname + ":" + dp.cname)) {
							// A second entry for the same package is dropped from the list, though
							// its position is still appended to checkedIds.
							if (!cbsApplicaton.contains("" + position)) {
								apps += btnCode + "^" + btnTitle + ",";
								cbsApplicaton.add("" + position);
							}
							checkedIds += position + ",";
							break;
						}
					}
				}
			}
		}
		SelectedAppList = apps;
		// The adapter reads cbsApplicaton by reference, so it always reflects the latest rebuild.
		lvSelected.setAdapter(new SelectedListAdapter(context, cbsApplicaton));
		arrSelectedApp = null;
	}

	/**
	 * The listener is read when Confirm or Cancel is clicked, so it has to be set before then.
	 */
	public void setOnSelectedAppListener(
			EventPool.OperateEventListener listener) {
		this.listener = listener;
	}

	private void SaveDesktopInfo() {
		EventPool.OperateManager oManager = new EventPool().new OperateManager();
		oManager.addOperateListener(listener);
		// The string sent keeps its trailing comma, for example "a:b^A,c:d^C,".
		oManager.fireOperate(SelectedAppList);
		FireCloseWindows();
	}

	@SuppressWarnings("unchecked")
	private void RedrawAppList() {
		final ProgressDialog dialog = ProgressDialog.show(this.context,
				Setting.GetText("Tips"), Setting.GetText("CollectInstallApps"), true);
		// The handler is created here, so handleMessage runs on this thread's looper. That makes
		// it safe to touch the grids after the worker thread is done.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				lvApp.setAdapter(new ApplicationListAdapter(context, listApp));
				defaultApp = 0;
				selectedIndex = -1;
				RedrawSelectedAppList(SelectedAppList);
			}
		};
		// listApp is assigned before the message is sent, so the handler sees the loaded list.
		new Thread() {
			public void run() {
				listApp = SystemInfo.listPackages();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	@SuppressWarnings("rawtypes")
	public class ApplicationListAdapter extends BaseAdapter {
		private NoSortHashtable list;

		@SuppressWarnings("unchecked")
		public ApplicationListAdapter(Context context, NoSortHashtable listApp) {
			this.list = listApp;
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
		 * Rows are built in code once and then reused through the ViewHolder kept in the row's
		 * tag. Anything that depends on the position is set again on every bind.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				LinearLayout myLayout1 = new LinearLayout(context);
				myLayout1.setOrientation(LinearLayout.HORIZONTAL);
				myLayout1
						.setGravity(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL);
				holder = new ViewHolder();
				holder.cbSelect = new CustomCheckBox(context);
				holder.cbSelect.setFocusable(false);
				holder.cbSelect.setFocusableInTouchMode(false);
				holder.cbSelect.setTextColor(Color.BLACK);
				holder.cbSelect.setSingleLine();
				holder.cbSelect.setLayoutParams(new AbsListView.LayoutParams(
						Setting.int25, Setting.int50));
				holder.txtName = new CustomTextView(context);
				holder.txtName.setTextColor(Color.BLACK);
				holder.txtName.setTextSize(Setting.RatioFont(14));
				holder.txtName.setGravity(Gravity.CENTER_VERTICAL);
				holder.txtName.setLayoutParams(new AbsListView.LayoutParams(rcWnd.width-Setting.int60-Setting.int45, Setting.int50));
				holder.icon = new ImageView(context);
				holder.icon.setLayoutParams(new AbsListView.LayoutParams(
						Setting.int40, Setting.int40));
				holder.icon.setScaleType(ScaleType.CENTER_CROP);
				myLayout1.addView(holder.icon);
				myLayout1.addView(holder.cbSelect);
				myLayout1.addView(holder.txtName);
				convertView = myLayout1;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SystemInfo.PInfo dp = (SystemInfo.PInfo) list.get(position);
			// Uses the same "pname:cname" key that RedrawSelectedAppList matches, so a checked app
			// is found again after the redraw.
			final String cls = dp.pname + ":" + dp.cname;
			final String title = dp.appname;
			holder.cbSelect.setTag("" + position);
			// A new listener is attached on every bind, because a reused row may now show a
			// different position.
			holder.cbSelect.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					boolean isChecked = ((CustomCheckBox)v).isChecked();
					if (isChecked) {
						checkedIds += position + ",";
					} else {
						checkedIds = checkedIds.replace("," + position + ",", ",");
					}
					selectedIndex = -1;
					// Unchecking removes every occurrence of this text. The gap left behind is
					// cleaned up by the redraw. The title loses its "_" as the stored entries do.
					AddApp(cls + "^" + title.replace("_", ""), isChecked);
				}
			});
			// The checked state comes from checkedIds, not from the recycled checkbox, so
			// scrolling cannot carry a stale tick to another app.
			holder.cbSelect.setChecked(checkedIds.contains("," + position + ","));
			// Names are cut to 10 characters with ".." through Setting.Substring.
			holder.txtName.setText(Setting.Substring(title, 10, ".."));
			holder.icon.setImageDrawable(dp.icon);
			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			CheckBox cbSelect;
			TextView txtName;
		}
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	public class SelectedListAdapter extends BaseAdapter {
		private List<String> list;

		public SelectedListAdapter(Context context, List<String> list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			// Returns the package position rather than the stored string.
			return Setting.parseInt(cbsApplicaton.get(position));
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				LinearLayout myLayout1 = new LinearLayout(context);
				myLayout1.setOrientation(LinearLayout.HORIZONTAL);
				myLayout1
						.setGravity(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL);
				holder = new ViewHolder();
				holder.cbSelect = new CustomCheckBox(context);
				holder.cbSelect.setFocusable(false);
				holder.cbSelect.setFocusableInTouchMode(false);
				holder.cbSelect.setTextColor(Color.BLACK);
				holder.cbSelect.setSingleLine();
				holder.cbSelect.setLayoutParams(new AbsListView.LayoutParams(
						Setting.int25, Setting.int50));
				holder.txtName = new CustomTextView(context);
				holder.txtName.setTextColor(Color.BLACK);
				holder.txtName.setTextSize(Setting.RatioFont(14));
				holder.txtName.setGravity(Gravity.CENTER_VERTICAL);
				holder.txtName.setLayoutParams(new AbsListView.LayoutParams(rcWnd.width-Setting.int60-Setting.int45, Setting.int50));
				holder.icon = new ImageView(context);
				holder.icon.setLayoutParams(new AbsListView.LayoutParams(
						Setting.int40, Setting.int40));
				holder.icon.setScaleType(ScaleType.CENTER_CROP);
				myLayout1.addView(holder.icon);
				myLayout1.addView(holder.cbSelect);
				myLayout1.addView(holder.txtName);
				convertView = myLayout1;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cbSelect.setTag("" + position);
			holder.cbSelect.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					boolean checkStatus = ((CheckBox) v).isChecked();
					// Checking a row makes it the target of move and remove; unchecking clears the
					// target back to -1 and 0.
					selectedIndex = (checkStatus ? position : -1);
					String pos = ((CheckBox) v).getTag().toString();
					((CheckBox) v).setChecked(checkStatus);
					if(((CheckBox) v).isChecked()){
						defaultApp = Setting.parseInt(pos);
					}else{
						defaultApp = 0;
					}
				}
			});
			convertView.setVisibility(View.VISIBLE);
			// Only the row at selectedIndex is drawn checked when rows are bound.
			holder.cbSelect.setChecked(selectedIndex == position);
			// Resolves the stored package position back to its icon and name.
			SystemInfo.PInfo dp = (SystemInfo.PInfo) SystemInfo
					.listPackages().get(
							Setting.parseInt(cbsApplicaton
									.get(position)));
			holder.icon.setImageDrawable(dp.icon);
			holder.txtName.setText(dp.appname);
			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			CheckBox cbSelect;
			TextView txtName;
		}
	}

	/**
	 * Adding appends ",entry", and removing deletes every occurrence of the entry's text. The
	 * redraw then normalizes the string either way.
	 */
	private void AddApp(String app, boolean isChecked) {
		if (isChecked) {
			SelectedAppList += "," + app;
		} else {
			SelectedAppList = SelectedAppList.replace(app, "");
		}
		// The lower grid is rebuilt, so the pick index is reset.
		defaultApp = 0;
		RedrawSelectedAppList(SelectedAppList);
	}

	/**
	 * After confirmation, drops the entry at defaultApp and reloads everything. With nothing
	 * picked, defaultApp is 0, so the first entry is removed.
	 */
	private void RemoveApp() {
		new AlertDialog.Builder(context)
				.setTitle(Setting.GetText("Alarm"))
				.setMessage(Setting.GetText("ConfirmRemoveApp"))
				.setIcon(R.drawable.icon_question)
				.setPositiveButton(Setting.GetText("Confirm"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// With "A,B,C," and defaultApp 1, the kept pieces give "A,C,".
								String[] curAppArr = SelectedAppList.split(",");
								String apps = "";
								for (int i = 0; i < curAppArr.length; i++) {
									if (i != defaultApp) {
										apps += curAppArr[i] + ",";
									}
								}
								SelectedAppList = apps;
								// A full reload also rebuilds checkedIds, so the dropped app is
								// unticked in the upper grid.
								RedrawAppList();
							}
						})
				.setNegativeButton(Setting.GetText("Cancel"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * Swaps the picked entry with the one before it. At index 0 there is nothing to swap with, so
	 * a message is shown instead.
	 */
	private void MoveLeft() {
		if (defaultApp != 0) {
			String[] curAppArr = SelectedAppList.split(",");
			String apps = "";
			for (int i = 0; i < curAppArr.length; i++) {
				// With "A,B,C," and defaultApp 2, index 1 takes C and index 2 takes B, giving
				// "A,C,B,".
				if (i == defaultApp) {
					apps += curAppArr[i - 1] + ",";
				} else if (i == defaultApp - 1) {
					apps += curAppArr[i + 1] + ",";
				} else {
					apps += curAppArr[i] + ",";
				}
			}
			// The result is passed through Setting.DealTrim with ","; the redraw below normalizes
			// it in any case.
			apps = Setting.DealTrim(apps,",");
			defaultApp -= 1;
			// The checked row moves left with the entry, and is kept from dropping below 0.
			selectedIndex -= 1;
			if(selectedIndex<0){
				selectedIndex=0;
			}
			SelectedAppList = apps;
			RedrawSelectedAppList(SelectedAppList);
		} else {
			Setting.ShowMessage(Setting.GetText("CannotMoveLeft"));
		}
	}

	/**
	 * Swaps the picked entry with the one after it; the last entry cannot move right. An empty
	 * list splits to a single empty piece, so it also falls into the message branch.
	 */
	private void MoveRight() {
		String[] curAppArr = SelectedAppList.split(",");
		if (defaultApp != curAppArr.length - 1) {
			String apps = "";
			for (int i = 0; i < curAppArr.length; i++) {
				// With "A,B,C," and defaultApp 0, index 0 takes B and index 1 takes A, giving
				// "B,A,C,".
				if (i == defaultApp) {
					apps += curAppArr[i + 1] + ",";
				} else if (i == defaultApp + 1) {
					apps += curAppArr[i - 1] + ",";
				} else {
					apps += curAppArr[i] + ",";
				}
			}
			apps = Setting.DealTrim(apps,",");
			defaultApp += 1;
			// The checked row follows the moved entry to its new index.
			selectedIndex = defaultApp;
			if(selectedIndex>cbsApplicaton.size()){
				selectedIndex=cbsApplicaton.size()-1;
			}
			SelectedAppList = apps;
			RedrawSelectedAppList(SelectedAppList);
		} else {
			Setting.ShowMessage(Setting.GetText("CannotMoveRight"));
		}
	}
}
