/*
 * Builds a settings window where the user ticks up to ten installed apps for the start menu and
 * saves them to the "StartMenuAppList" config entry. The constructor lays out a title, a
 * two-thirds-height grid of all packages, a label, a one-third-height grid of the chosen apps and
 * four buttons along the bottom. It then reads the saved list and calls UpdateData. Package
 * loading is deferred through a Handler message; once listApp is filled, RedrawSelectedAppList
 * turns saved pname:cname entries back into positions. Both grids share cbsApplicaton, which holds
 * listApp positions as strings, and every change rebuilds the lower grid's adapter.
 */
package com.bratadex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratadex.Control.CustomCheckBox;
import com.bratadex.Control.EventPool;
import com.bratadex.Control.MenuPanel;
import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.WindowButton;
import com.bratadex.MobileTool.NoSortHashtable;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.SystemInfo;

import java.util.ArrayList;
import java.util.List;

public class SettingStartMenuIcon extends SuperWindow
{
	/**
	 * Saved start-menu string, read from config in the constructor and rebuilt by SaveDesktopInfo;
	 * entries look like "pname:cname^" between commas, e.g. ",p1:c1^,p2:c2^,".
	 */
	private String StartMenuAppList = "";
	/**
	 * Installed packages as loaded in MessageHandler; an entry's position in this table is the ID
	 * stored in cbsApplicaton, so it stays null until the handler has run.
	 */
	private NoSortHashtable listApp;
	/**
	 * Selected apps as listApp positions in decimal string form, e.g. "3", in the order they were
	 * ticked or matched; the checkbox handler refuses additions at 10, and contains checks keep
	 * out duplicates.
	 */
	private List<String> cbsApplicaton = new ArrayList<String>();
	private Context context;

	//窗口区域
	private Setting.Rect rcWnd;
	//显示列表的高度
	private int listHeight;

	private TextView labelTitle;
	private GridView lvApp;
	private TextView labelSelected;
	private GridView lvSelected;
	private WindowButton buttonLogin;
	private WindowButton buttonReset;
	private WindowButton buttonHelp;
	private WindowButton buttonCancel;

	public SettingStartMenuIcon(Context context, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		this.context = context;
		this.setLayoutParams(lp);

		//读取设置
		Setting setting = new Setting();
		//读取窗口区域
		rcWnd = Setting.GetRect(lp);
		setBackgroundColor(Color.parseColor("#E7E7E7"));
		// Splits the height left after the title, label, button row and fixed gaps into thirds:
		// the app grid gets two, the selected grid one. With a height of 800 and, say, int60=60,
		// int30=30, int10=10: (800-60-5-60-10)/3 = 221, giving 442 and 221.
		listHeight = (lp.height - Setting.int60 - 5 - Setting.int30 * 2 - Setting.int10) / 3;

		labelTitle = setting.AddTextView(this, Setting.GetText("StartMenuSetTips"), 0, 0, lp.width, Setting.int40, true);
		labelTitle.setTextColor(Color.BLACK);
		labelTitle.setTextSize(Setting.RatioFont(16));
		Setting.Rect rcTitle = Setting.GetRect(labelTitle.getLayoutParams());

		lvApp = new GridView(context);
		// Integer division, so a 1080-wide screen with 360-wide columns gives 3 columns and any
		// remainder is dropped.
		lvApp.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
		lvApp.setTag("lvApp");
		lvApp.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				// Only the press is handled, and returning false lets the grid still scroll and
				// deliver clicks; a failing DesktopClick is ignored so the coordinates are still
				// recorded.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					//点面板上的空白区域，全部放回桌面
					try{
						Setting.GetLauncher(context).DesktopClick();
					} catch (Exception ex){

					}
					Setting.MouseX = (int)event.getRawX();
					Setting.MouseY = (int)event.getRawY();

				}
				return false;
			}
		});
		addView(lvApp, new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight * 2, 0, rcTitle.bottom));

		Setting.Rect rcApp = Setting.GetRect(lvApp.getLayoutParams());
		labelSelected = setting.AddTextView(this, Setting.GetText("StartMenuApplistDesc"), 0, rcApp.bottom, rcTitle.width, rcTitle.height, true);
		labelSelected.setTextColor(Color.BLACK);
		labelSelected.setTextSize(Setting.RatioFont(16));

		Setting.Rect rcSelected = Setting.GetRect(labelSelected.getLayoutParams());
		lvSelected = new GridView(context);
		lvSelected.setNumColumns(Setting.ScreenWidth / Setting.int96);
		lvSelected.setTag("lvSelected");
		lvSelected.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				// The clicked position goes through SelectedListAdapter.getItem, which returns the
				// position itself as an Integer, to a cbsApplicaton entry whose string is parsed
				// back to the listApp index.
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					//删除应用：取出所选位置对应的程序序号
					int item = Setting.parseInt(cbsApplicaton.get((Integer)parent.getItemAtPosition(position)));

					//从开始菜单删除应用
					final Object[] menuArr =
					{
						Setting.GetText("MenuRemoveAppToStartmenu") + ":RemoveAppToStartmenu1"
					};

					MenuPanel mp = new MenuPanel(context, menuArr);
					mp.setTag("MenuPanel_1");
					mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener()
						{
							public void Operate(EventPool.OperateEvent e)
							{
								// Removing the index and rebuilding both adapters unticks the app
								// in the upper grid and drops it from the lower one; the contains
								// check makes a repeated removal harmless.
								if (e.getPara().toString().equals("RemoveAppToStartmenu1"))
								{
									//执行控件删除
									if (cbsApplicaton.contains(item + ""))
									{
										cbsApplicaton.remove(item + "");
									}

									lvApp.setAdapter(new ApplicationListAdapter(context, listApp));
									lvSelected.setAdapter(new SelectedListAdapter(context, cbsApplicaton));
								}
							}
						});

					try{
						// The menu is added to the launcher's layout, not to this window; if the
						// launcher cannot be reached the exception is swallowed and no menu
						// appears.
						Setting.GetLauncher(context).al.addView(mp);
					} catch (Exception ex) {
					}
				}
			});
		lvSelected.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					//点面板上的空白区域，全部放回桌面
					try{
						Setting.GetLauncher(context).DesktopClick();
					} catch (Exception ex)
					{
					}
					Setting.MouseX = (int)event.getRawX();
					Setting.MouseY = (int)event.getRawY();
				}
				return false;
			}
		});

		// The selected grid sits int10 below its label and is one listHeight tall.
		addView(lvSelected, new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight, 0, rcSelected.bottom + Setting.int10));

		//确定按钮
		buttonLogin = setting.AddWindowButton(this, R.drawable.btn_save, Setting.GetText("Confirm"), 10, rcApp.bottom);
		// The buttons are first placed provisionally so their sizes can be measured through
		// GetRect; the block further down repositions all four.
		Setting.Rect rcLogin = Setting.GetRect(buttonLogin);
		buttonLogin.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					//把选中的项目保存到开始菜单清单中
					SaveDesktopInfo();
				}
			});

		//恢复按钮
		buttonReset = setting.AddWindowButton(this, R.drawable.btn_restore, Setting.GetText("BtnRestore"), rcLogin.width + 10, rcApp.bottom);
		Setting.Rect rcReset = Setting.GetRect(buttonReset);
		buttonReset.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					//重置开始菜单
					ResetDesktopInfo();
				}
			});

		//帮助按钮
		buttonHelp = setting.AddWindowButton(this, R.drawable.btn_help, Setting.GetText("BtnHelp"), rcLogin.width * 2 + 10, rcLogin.top);
		Setting.Rect rcHelp = Setting.GetRect(buttonHelp);
		buttonHelp.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					//显示帮助
					Setting.ShowMessage(Setting.GetText("StartMenuAddTips"));
				}
			});

		//关闭按钮
		buttonCancel = setting.AddWindowButton(this, R.drawable.btn_close, Setting.GetText("Cancel"), rcLogin.width * 3 + 10, rcLogin.top);
		Setting.Rect rcCancel = Setting.GetRect(buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Setting.CloseWindowInButton(v);
				}
			});

		// Centres the four buttons at the window bottom by subtracting their widths plus three
		// 10-pixel gaps from the width and halving. With width 480 and four 100-wide buttons, x =
		// (480-400-30)/2 = 25, and the others start at 135, 245 and 355. rcLogin is reused to hold
		// each previously placed button's rectangle.
		buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height,
				(lp.width - rcLogin.width - rcReset.width - rcHelp.width - rcCancel.width - 30) / 2, lp.height - rcLogin.height));
		rcLogin = Setting.GetRect(buttonLogin.getLayoutParams());
		buttonReset.setLayoutParams(new AbsoluteLayout.LayoutParams(rcReset.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));
		rcLogin = Setting.GetRect(buttonReset.getLayoutParams());
		buttonHelp.setLayoutParams(new AbsoluteLayout.LayoutParams(rcHelp.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));
		rcLogin = Setting.GetRect(buttonHelp.getLayoutParams());
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));

		//获取开始菜单应用列表
		StartMenuAppList = Setting.GetConfig("StartMenuAppList", "");

		//更新数据
		UpdateData();

		// The saved list has to be read before UpdateData, because the deferred handler passes
		// StartMenuAppList to RedrawSelectedAppList. Making the window clickable lets it consume
		// touches no child handles, so they do not fall through to views behind it.
		this.setClickable(true);
		this.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Setting.MouseX = (int)event.getRawX();
					Setting.MouseY = (int)event.getRawY();
				}
				return false;
			}
		});
	}

	/**
	 * Repeats the constructor's geometry for new window bounds, re-reading the buttons' current
	 * sizes rather than creating them again; any layout change in the constructor has to be
	 * mirrored here.
	 */
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		this.setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		listHeight = (lp.height - Setting.int60 - 5 - Setting.int30 * 2 - Setting.int10) / 3;

		labelTitle.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int40));
		Setting.Rect rcTitle = Setting.GetRect(labelTitle.getLayoutParams());

		lvApp.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
		lvApp.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight * 2, 0, rcTitle.bottom));

		Setting.Rect rcApp = Setting.GetRect(lvApp.getLayoutParams());
		labelSelected.setLayoutParams(Setting.CreateLayoutParams(0, rcApp.bottom, rcTitle.width, rcTitle.height));

		Setting.Rect rcSelected = Setting.GetRect(labelSelected.getLayoutParams());
		lvSelected.setNumColumns(Setting.ScreenWidth / Setting.int96);
		lvSelected.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight, 0, rcSelected.bottom + Setting.int10));

		Setting.Rect rcLogin = Setting.GetRect(buttonLogin);
		Setting.Rect rcReset = Setting.GetRect(buttonReset);
		Setting.Rect rcHelp = Setting.GetRect(buttonHelp);
		Setting.Rect rcCancel = Setting.GetRect(buttonCancel);
		
		buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height,
										(lp.width - rcLogin.width - rcReset.width - rcHelp.width - rcCancel.width - 30) / 2, lp.height - rcLogin.height));
		rcLogin = Setting.GetRect(buttonLogin.getLayoutParams());
		buttonReset.setLayoutParams(new AbsoluteLayout.LayoutParams(rcReset.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));
		rcLogin = Setting.GetRect(buttonReset.getLayoutParams());
		buttonHelp.setLayoutParams(new AbsoluteLayout.LayoutParams(rcHelp.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));
		rcLogin = Setting.GetRect(buttonHelp.getLayoutParams());
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));
	}

	private Handler messageHandler;
	/**
	 * The handler is bound to the calling thread's looper, and the worker thread only posts an
	 * empty message, so listPackages and adapter setup run later on that looper's thread, after
	 * the constructor has returned. The field is assigned before the thread starts, so run always
	 * sees it.
	 */
	private void UpdateData()
	{
		//获取程序列表
		Looper looper = Looper.myLooper();
		messageHandler = new MessageHandler(looper);

		new Thread()
		{
			public void run()
			{
				messageHandler.sendMessage(Message.obtain());
			}
		}.start();
	}

	class MessageHandler extends Handler
	{
		public MessageHandler(Looper looper)
		{
			super(looper);
		}

		/**
		 * listApp must be set before either adapter reads it, and RedrawSelectedAppList must come
		 * last because it maps saved entries onto listApp positions.
		 */
		@Override
		public void handleMessage(Message msg)
		{
			//读取数据
			listApp = SystemInfo.listPackages();
			lvApp.setAdapter(new ApplicationListAdapter(context, listApp));
			RedrawSelectedAppList(StartMenuAppList);
		}
	}

	/**
	 * Feeds the upper grid from SystemInfo.PInfo entries; each row shows icon, checkbox and
	 * shortened name, and the checkbox toggles that position in cbsApplicaton.
	 */
	public class ApplicationListAdapter extends BaseAdapter
	{
		private NoSortHashtable list;
		public ApplicationListAdapter(Context context, NoSortHashtable listApp) {
			this.list = listApp;
		}

		public int getCount()
		{
			return list.size();
		}

		public Object getItem(int position)
		{
			return list.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			ViewHolder holder;
			// Rows are built in code once and then recycled; the holder kept in the tag spares
			// looking up child views again.
			if (convertView == null)
			{
				LinearLayout myLayout1 = new LinearLayout(context);
				myLayout1.setOrientation(LinearLayout.HORIZONTAL);

				holder = new ViewHolder();
				holder.cbSelect = new CustomCheckBox(context);
				// Keeps the checkbox from taking focus away from the grid row.
				holder.cbSelect.setFocusable(false);
				holder.cbSelect.setFocusableInTouchMode(false);
				holder.cbSelect.setTextColor(Color.BLACK);
				holder.cbSelect.setSingleLine();
				holder.cbSelect.setLayoutParams(new AbsListView.LayoutParams(Setting.int30, Setting.int50));

				holder.txtName = new TextView(context);
				holder.txtName.setTextColor(Color.BLACK);
				holder.txtName.setTextSize(Setting.RatioFont(14));
				holder.txtName.setLayoutParams(new AbsListView.LayoutParams(rcWnd.width - Setting.int60 - Setting.int45, Setting.int50));

				holder.icon = new ImageView(context);
				holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int45, Setting.int45));
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

				myLayout1.addView(holder.icon);
				myLayout1.addView(holder.cbSelect);
				myLayout1.addView(holder.txtName);

				convertView = myLayout1;
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			// Reset on every bind because a recycled row may now stand for a different app; the
			// click handler reads this tag back as the ID.
			holder.cbSelect.setTag(position + "");
			holder.cbSelect.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						String pos = ((CheckBox) v).getTag().toString();
						if (((CheckBox) v).isChecked())
						{
							// At 10 entries the tick is undone and a notice shown, so
							// cbsApplicaton never grows past 10 through this path.
							if (cbsApplicaton.size() >= 10)
							{
								((CheckBox) v).setChecked(false);
								Setting.ShowMessage(Setting.GetText("StartMenTenAppNotice"));
								return;
							}
							cbsApplicaton.add(pos);
						}
						else
						{
							// remove(Object) drops the first equal string, the only one while
							// duplicates are kept out.
							cbsApplicaton.remove(pos);
						}

						lvSelected.setAdapter(new SelectedListAdapter(context, cbsApplicaton));

					}
				});

			SystemInfo.PInfo dp = (SystemInfo.PInfo)list.get(position);
			// Checked state comes from cbsApplicaton, not from the view, so recycled rows match
			// the selection; setChecked does not fire the click listener set above.
			holder.cbSelect.setChecked(cbsApplicaton.contains(position + ""));
			// Long names are shortened through Setting.Substring with a limit of 10 and a ".."
			// suffix.
			holder.txtName.setText(Setting.Substring(dp.appname, 10, ".."));
			holder.icon.setImageDrawable(dp.icon);
			return convertView;
		}

		private class ViewHolder
		{
			CustomCheckBox cbSelect;
			TextView txtName;
			ImageView icon;
		}
	}

	/**
	 * Feeds the lower grid; each cell resolves one cbsApplicaton entry to its listApp package and
	 * shows its icon and full name.
	 */
	public class SelectedListAdapter extends BaseAdapter
	{
		private List<String> list;
		public SelectedListAdapter(Context context, List<String> list) {
			this.list = list;
		}

		public int getCount()
		{
			return list.size();
		}

		/**
		 * Returns the position itself, which lvSelected's item-click handler casts to Integer to
		 * index cbsApplicaton.
		 */
		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				LinearLayout myLayout = new LinearLayout(context);
				myLayout.setOrientation(LinearLayout.VERTICAL);
				myLayout.setGravity(Gravity.CENTER_HORIZONTAL);

				holder.txtName = new TextView(context);
				holder.txtName.setGravity(Gravity.CENTER_HORIZONTAL);
				holder.txtName.setTextColor(Color.BLACK);
				holder.txtName.setSingleLine();
				holder.txtName.setTextSize(Setting.RatioFont(14));
				holder.txtName.setLayoutParams(new AbsListView.LayoutParams(Setting.int85, Setting.int25));

				holder.icon = new ImageView(context);
				holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int45, Setting.int45));
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

				myLayout.addView(holder.icon);
				myLayout.addView(holder.txtName);

				convertView = myLayout;
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			convertView.setVisibility(View.VISIBLE);

			// Reads cbsApplicaton and listApp from the window; every construction shown passes
			// cbsApplicaton as the list, so cell n shows the n-th selected app.
			SystemInfo.PInfo dp = (SystemInfo.PInfo)listApp.get(Setting.parseInt(cbsApplicaton.get(position)));
			holder.icon.setImageDrawable(dp.icon);
			holder.txtName.setText(dp.appname);

			return convertView;
		}

		private class ViewHolder
		{
			TextView txtName;
			ImageView icon;
		}
	}

	//重新在列表上显示已有的应用
	private void RedrawSelectedAppList(String strSelectedApp)
	{
		// Wrapping in commas and collapsing ",," gives clean entries: ",a:b^,c:d^," becomes
		// ",,a:b^,c:d^,," then ",a:b^,c:d^," and splits into "", "a:b^", "c:d^". The empty first
		// entry is skipped below, and an empty config yields no entries at all.
		String[] arrSelectedApp = ("," + strSelectedApp + ",").replace(",,", ",").split(",");
		// Every package is compared with every saved entry, so positions are added in listApp
		// order, not saved order; saved apps no longer installed match nothing.
		for (int position = 0; position < listApp.size(); position ++)
		{
			SystemInfo.PInfo dp = (SystemInfo.PInfo)listApp.get(position);
			for(int index = 0; index < arrSelectedApp.length; index++)
			{
				String para = arrSelectedApp[index];
				if (!para.equals(""))
				{
					String[] info = Setting.GetFileTitle(para);
					// Only entries that GetFileTitle splits into exactly two parts count; the
					// first must equal the package's pname:cname, the form SaveDesktopInfo writes
					// before "^".
					if (info != null && info.length == 2)
					{
						String btnCode = info[0];	//包名:类名组合
						if (btnCode.equals(dp.pname + ":" + dp.cname) && !cbsApplicaton.contains(position + ""))
						{
							//增加
							cbsApplicaton.add(position + "");
						}
					}
				}
			}
		}

		lvSelected.setAdapter(new SelectedListAdapter(context, cbsApplicaton));

		arrSelectedApp = null;
	}

	//保存开始菜单中的信息
	private void SaveDesktopInfo()
	{
		// Nothing is saved unless the launcher's VerifyLogin succeeds; any exception, including a
		// failing launcher lookup, is swallowed and the window stays open.
		try
		{
			if (Setting.GetLauncher(context).VerifyLogin())
			{
				// Saving accepts at most 10 entries, as many as can be ticked.
				if (cbsApplicaton.size() <= 10)
				{
					// Builds the leading-comma format RedrawSelectedAppList reads back: two apps
					// give ",p1:c1^,p2:c2^,", none gives ",".
					StartMenuAppList = ",";
					for (int position = 0; position < cbsApplicaton.size(); position++)
					{
						SystemInfo.PInfo dp = (SystemInfo.PInfo)listApp.get(Setting.parseInt(cbsApplicaton.get(position)));
						StartMenuAppList += dp.pname + ":" + dp.cname + "^,";
					}

					Setting.SetConfig("StartMenuAppList", StartMenuAppList);
					// The list is stored first; then the launcher's start menu is uninstalled and
					// the window closed.
					Setting.GetLauncher(context).UninstallStartMenu();
					Close();
				}
				else
				{
					Setting.ShowMessage(Setting.GetText("StartMenuAddMoreTen"));
				}
			}
		}
		catch (Exception ex)
		{ }
	}

	//重置开始菜单中的参数
	private void ResetDesktopInfo()
	{
		//重置开始菜单数据
		new AlertDialog.Builder(context).setTitle(Setting.GetText("Alarm")).setMessage(Setting.GetText("ConfirmRestoreStartMenu"))
							.setIcon(R.drawable.icon_question).setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming stores an empty list, uninstalls the launcher's start menu
						// with errors ignored, and closes without touching cbsApplicaton.
						Setting.SetConfig("StartMenuAppList", "");
						try
						{
							Setting.GetLauncher(context).UninstallStartMenu();
						}
						catch (Exception ex)
						{
						}
						Close();
					}
				}).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();
	}
}
