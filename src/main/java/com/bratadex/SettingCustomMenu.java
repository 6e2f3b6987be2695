/*
 * Builds a window where the user assembles a named group of installed apps, picks one of them as
 * the group's icon app, and saves or deletes the group in the comma-separated
 * Setting.CustomMenuList. The upper grid lists the packages from SystemInfo.listPackages() with
 * checkboxes. Ticking one appends its list position, as a string, to cbsApplicaton, and the lower
 * grid redraws from that list, where a single-choice checkbox sets defaultApp. Both grids and
 * SaveDesktopInfo look apps up in listApp by these positions, so cbsApplicaton and listApp must
 * describe the same package listing. When the window's tag holds "_Para_name", the saved entry for
 * that name is parsed back into the selection; otherwise the delete button is collapsed. Saving or
 * deleting rewrites the list, stores it via Setting.SetConfig and closes the window.
 */
package com.bratadex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratadex.Control.CustomCheckBox;
import com.bratadex.Control.EventPool;
import com.bratadex.Control.EventPool.OperateEvent;
import com.bratadex.Control.MenuPanel;
import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.TextEditView;
import com.bratadex.Control.WindowButton;
import com.bratadex.MobileTool.NoSortHashtable;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.Setting.Rect;
import com.bratadex.MobileTool.SystemInfo;
import com.bratadex.MobileTool.SystemInfo.PInfo;

import java.util.ArrayList;
import java.util.List;

public class SettingCustomMenu extends SuperWindow
{
	/**
	 * lvApp shows the installed apps with add checkboxes; lvSelected shows the chosen ones in
	 * order, each with a checkbox that marks the icon app.
	 */
	private GridView lvApp,lvSelected;
	private AbsoluteLayout.LayoutParams lp;
	private Rect rcWnd;
	private WindowButton buttonLogin,buttonReset,buttonCancel;
	private TextEditView textDirName;
	private TextView labelTitle,labelSelected;
	private int listHeight;
	private Context context;
	private Handler messageHandler;
	/**
	 * Assigned by MessageHandler after construction and again on attach when editing; every value
	 * stored in cbsApplicaton is a position in it.
	 */
	private NoSortHashtable listApp;	//应用程序列表
	/**
	 * Selected apps as decimal strings of their listApp positions, in saving order; because the
	 * checkbox tags are the same strings, contains and remove(pos) match them by value.
	 */
	private List<String> cbsApplicaton=new ArrayList<String>();
	/**
	 * Index into cbsApplicaton, not into listApp, of the app whose package and component become
	 * the group's icon entry; 0 means the first selected app.
	 */
	private int defaultApp=0;
	/**
	 * Every checkbox built by SelectedListAdapter rows, kept so a click can clear all of them and
	 * leave only one ticked.
	 */
	private List<CheckBox> cbsSelect=new ArrayList<CheckBox>();
	/**
	 * Name of the group being edited, read from the window tag on attach and empty for a new
	 * group; saving replaces, and deleting removes, the entry that starts with this name plus '~'.
	 */
	private String oldDirName="";
	
	public SettingCustomMenu(Context context, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		this.context=context;
		this.setLayoutParams(lp);
		this.lp=lp;
		Setting s=new Setting();
		rcWnd=Setting.GetRect(lp);
		// The height left after the title, label, name field and gaps is split in thirds: two for
		// the app grid, one for the selected grid. With lp.height 900 and the subtracted terms
		// totalling 300, listHeight is 200, giving grids of 400 and 200.
		listHeight=(lp.height-Setting.int60-Setting.int5-Setting.int30*2-Setting.int10-Setting.Ratio(60))/3;
		labelTitle=s.AddTextView(this, Setting.GetText("CustomDirAppTips"), 0, 0, lp.width, Setting.int30);
		labelTitle.setTextColor(Color.BLACK);
		labelTitle.setTextSize(Setting.RatioFont(16));
		//首先加载图标的列表框
		Rect rcTitle=Setting.GetRect(labelTitle.getLayoutParams());
		lvApp=new GridView(context);
		lvApp.setBackgroundColor(Color.LTGRAY);
		// Integer division, so a 720-wide screen with ListColsWidth 240 gives 3 columns.
		lvApp.setNumColumns(Setting.ScreenWidth/Setting.ListColsWidth);
		lvApp.setTag("lvApp");
		lvApp.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(android.view.View v, MotionEvent e)
			{
				// On press, notify the launcher's desktop and record the raw screen position; an
				// exception from the launcher lookup is swallowed so the touch still goes on.
				if(e.getAction()==MotionEvent.ACTION_DOWN)
				{
					try { Setting.GetLauncher(context).DesktopClick(); }
					catch(Exception ex) { }
					Setting.MouseX=(int)e.getRawX();
					Setting.MouseY=(int)e.getRawY();
				}
				// Returning false leaves the event to the GridView, so scrolling and row taps keep
				// working.
				return false;
			}
		});
		addView(lvApp,new AbsoluteLayout.LayoutParams(rcWnd.width,listHeight*2,0,rcTitle.bottom));
		Rect rcApp=Setting.GetRect(lvApp.getLayoutParams());
		labelSelected=s.AddTextView(this, Setting.GetText("CustomDirSelectedTips"), 0, rcApp.bottom, rcTitle.width, rcTitle.height);
		labelSelected.setTextColor(Color.BLACK);
		labelSelected.setTextSize(Setting.RatioFont(16));
		Rect rcSelected=Setting.GetRect(labelSelected);
		lvSelected=new GridView(context);
		lvSelected.setBackgroundColor(Color.LTGRAY);
		lvSelected.setNumColumns(Setting.ScreenWidth/Setting.ListColsWidth);
		lvSelected.setTag("lvSelected");
		lvSelected.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(android.view.View v, MotionEvent e)
			{
				if(e.getAction()==MotionEvent.ACTION_DOWN)
				{
					try { Setting.GetLauncher(context).DesktopClick(); }
					catch(Exception ex) { }
					Setting.MouseX=(int)e.getRawX();
					Setting.MouseY=(int)e.getRawY();
				}
				return false;
			}
		});
		// The selected grid starts int10 below its label and is one listHeight tall.
		addView(lvSelected,new AbsoluteLayout.LayoutParams(rcWnd.width,listHeight,0,rcSelected.bottom+Setting.int10));
		Rect rcLstSelected=Setting.GetRect(lvSelected);
		textDirName=s.AddTextEditView(this, Setting.GetText("CustomDirNameTips"), "", Setting.GetText("CustomDirNameHint"), Setting.int120, 0, rcLstSelected.bottom, lp.width, Setting.Ratio(60));
		// The buttons are first put at provisional spots so their measured sizes can be read back;
		// they are moved to the bottom row once all three exist.
		buttonLogin=s.AddWindowButton(this, R.drawable.btn_save, Setting.GetText("Confirm"), Setting.int10, rcApp.bottom);
		Rect rcLogin=Setting.GetRect(buttonLogin);
		buttonLogin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				SaveDesktopInfo();
			}
		});
		
		buttonReset=s.AddWindowButton(this, R.drawable.btn_config, Setting.GetText("MenuButtonDelete"), rcLogin.width+(Setting.int10), rcApp.bottom);
		Rect rcReset=Setting.GetRect(buttonReset);
		buttonReset.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				DeleteCurrentMenu();
			}
		});
		
		buttonCancel=s.AddWindowButton(this, R.drawable.btn_close, Setting.GetText("Cancel"), rcLogin.width*3+(Setting.int10), rcLogin.top);
		Rect rcCancel=Setting.GetRect(buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Setting.CloseWindowInButton(v);
			}
		});
		// Center the three buttons on the bottom edge, with gaps of int10 totalling int20. With
		// width 600, three 100-wide buttons and int10 of 10, save starts at (600-300-20)/2 = 140,
		// delete at 250 and cancel at 360.
		buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,rcLogin.height,(lp.width-rcLogin.width-rcReset.width-rcCancel.width-Setting.int20)/2,lp.height-rcLogin.height));
		rcLogin=Setting.GetRect(buttonLogin.getLayoutParams());
		buttonReset.setLayoutParams(new AbsoluteLayout.LayoutParams(rcReset.width,rcLogin.height,rcLogin.right+Setting.int10,rcLogin.top));
		rcLogin=Setting.GetRect(buttonReset.getLayoutParams());
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width,rcLogin.height,rcLogin.right+Setting.int10,rcLogin.top));
		// Starts the deferred package load; listApp stays unset until the posted message is
		// handled.
		UpdateData();
		setClickable(true);
		setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(android.view.View v, MotionEvent e)
			{
				if(e.getAction()==MotionEvent.ACTION_DOWN)
				{
					Setting.MouseX=(int)e.getRawX();
					Setting.MouseY=(int)e.getRawY();
				}
				return false;
			}
		});
	}
	
	/**
	 * Repeats the constructor's layout for new bounds, moving the existing children rather than
	 * creating them; button sizes are kept from their current layout.
	 */
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		this.setLayoutParams(lp);
		rcWnd=Setting.GetRect(lp);
		listHeight=(lp.height-Setting.int60-Setting.int5-Setting.int30*2-Setting.int10-Setting.Ratio(60))/3;
		labelTitle.setLayoutParams(Setting.CreateLayoutParams(0,0,lp.width,Setting.int30));
		Rect rcTitle=Setting.GetRect(labelTitle.getLayoutParams());
		lvApp.setNumColumns(Setting.ScreenWidth/Setting.ListColsWidth);
		lvApp.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width,listHeight*2,0,rcTitle.bottom));
		Rect rcApp=Setting.GetRect(lvApp.getLayoutParams());
		labelSelected.setLayoutParams(Setting.CreateLayoutParams(0,rcApp.bottom,rcTitle.width,rcTitle.height));
		Rect rcSelected=Setting.GetRect(labelSelected);
		lvSelected.setNumColumns(Setting.ScreenWidth/Setting.ListColsWidth);
		lvSelected.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width,listHeight,0,rcSelected.bottom+Setting.int10));
		Rect rcLstSelected=Setting.GetRect(lvSelected);
		textDirName.AdjustPosition(Setting.CreateLayoutParams(0, rcLstSelected.bottom, lp.width, Setting.Ratio(60)));
		Rect rcLogin=Setting.GetRect(buttonLogin);
		Rect rcReset=Setting.GetRect(buttonReset);
		Rect rcCancel=Setting.GetRect(buttonCancel);
		buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,rcLogin.height,(lp.width-rcLogin.width-rcReset.width-rcCancel.width-Setting.int20)/2,lp.height-rcLogin.height));
		rcLogin=Setting.GetRect(buttonLogin.getLayoutParams());
		buttonReset.setLayoutParams(new AbsoluteLayout.LayoutParams(rcReset.width,rcLogin.height,rcLogin.right+Setting.int10,rcLogin.top));
		rcLogin=Setting.GetRect(buttonReset.getLayoutParams());
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width,rcLogin.height,rcLogin.right+Setting.int10,rcLogin.top));
	}
	
	/**
	 * The worker thread only posts an empty message; the package listing itself runs in
	 * MessageHandler on the looper of the thread that built the window, so that thread must have a
	 * Looper, and the load happens after the constructor returns.
	 */
	private void UpdateData()
	{
		//后台线程发送消息，由当前Looper上的Handler加载应用程序列表
		Looper mainLooper=Looper.myLooper();
		messageHandler=new MessageHandler(mainLooper);
		Thread thread=new Thread()
		{
			public void run()
			{
				Message msg=Message.obtain();
				messageHandler.sendMessage(msg);
			}
		};
		thread.start();
	}
	
	/**
	 * Checks in order: a non-empty name, a name not used by another group (an unchanged name
	 * passes so a group can be saved in place), and at least two selected apps. Each failure shows
	 * a message and keeps the window open.
	 */
	private void SaveDesktopInfo()
	{
		String oneList="";	//格式：目录名~图标应用包名:组件名~应用1包名:组件名|应用2包名:组件名|...
		String dirName=textDirName.GetText().trim();
		if(dirName.equals("")) Setting.ShowMessage(Setting.GetText("CustomDirNameHint"));
		else if(!dirName.equals(oldDirName)&&Setting.CustomMenuList.indexOf(","+dirName+"~")!=-1)
		{
			Setting.ShowMessage(Setting.GetText("DirNameExists"));
		}
		else if(cbsApplicaton.size()>1)
		{
			oneList+=dirName+"~";
			// The icon entry is the app at index defaultApp of the selection, looked up through
			// its listApp position.
			PInfo dp=(PInfo)listApp.get(Setting.parseInt(cbsApplicaton.get(defaultApp)));
			oneList+=dp.pname+":"+dp.cname+"~";
			String apps="";
			// With selection ["4","7"], defaultApp 1 and the name Games, the entry becomes
			// Games~p7:c7~p4:c4|p7:c7, each app written as pname:cname, with no '|' after the last
			// app.
			for(int position=0;position<cbsApplicaton.size();position++)
			{
				PInfo d=(PInfo)listApp.get(Setting.parseInt(cbsApplicaton.get(position)));
				apps+=d.pname+":"+d.cname+(position==cbsApplicaton.size()-1?"":"|");
			}
			oneList+=apps;
			// Entries are each followed by a comma and the list starts with one, so a bare ','
			// seeds it and ',name~' lookups also match the first entry.
			if(Setting.CustomMenuList.equals("")) Setting.CustomMenuList=",";
			// When the old group is present, the list is rebuilt with that entry swapped for the
			// new one, keeping its place and allowing a rename; otherwise the new entry is
			// appended. Blank pieces between doubled commas are dropped in the rebuild.
			if(Setting.CustomMenuList.indexOf(","+oldDirName+"~")!=-1)
			{
				String menuList=",";
				String[] menuArr=Setting.CustomMenuList.split(",");
				for(String menu:menuArr)
				{
					if(!menu.trim().equals(""))
					{
						if(menu.startsWith(oldDirName+"~")) menu=oneList;
						menuList+=menu+",";
					}
				}
				Setting.CustomMenuList=menuList;
			}
			else Setting.CustomMenuList+=oneList+",";
			// The whole list is stored before the window closes.
			Setting.SetConfig("CustomMenuList",Setting.CustomMenuList);
			Close();
		}
		else Setting.ShowMessage(Setting.GetText("DirNameAddApps"));
	}
	
	// Takes an app out of the selection; the icon app keeps its index, or the first app becomes
	// the icon when the icon app goes.
	private void RemoveApp(String pos)
	{
		// With selection ["3","8","5"] and defaultApp 2, removing "8" (index 1) moves defaultApp
		// to 1, still pointing at "5"; removing "5" resets it to 0. A position not in the list
		// leaves defaultApp unchanged.
		int index=cbsApplicaton.indexOf(pos);
		if(index!=-1&&index<defaultApp) defaultApp--;
		else if(index==defaultApp) defaultApp=0;
		cbsApplicaton.remove(pos);
	}
	
	/**
	 * Asks for confirmation first; Cancel only dismisses the dialog and leaves the window open.
	 */
	private void DeleteCurrentMenu()
	{
		new AlertDialog.Builder(context)
		.setTitle(Setting.GetText("Alarm"))
		.setMessage(Setting.GetText("ConfirmDeleteDir"))
		.setIcon(R.drawable.icon_question)
		.setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// A group never saved has no entry to remove, so confirming just closes; otherwise
				// the list is rebuilt without entries starting with the old name plus '~', stored,
				// and the window closed.
				if(!oldDirName.trim().equals(""))
				{
					String menuList=",";
					String[] menuArr=Setting.CustomMenuList.split(",");
					for(String menu:menuArr)
					{
						if(!menu.trim().equals(""))
						{
							if(menu.startsWith(oldDirName+"~")) continue;
							menuList+=menu+",";
						}
					}
					Setting.CustomMenuList=menuList;
					Setting.SetConfig("CustomMenuList",Setting.CustomMenuList);
					Close();
				}
				else Close();
			}
		})
		.setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		}).show();
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		// The tag must be set before attachment, since toString is called on it unconditionally;
		// the text after '_Para_' names the group to edit, so a tag ending in '_Para_Games' edits
		// Games.
		if(getTag().toString().indexOf("_Para_")!=-1) oldDirName=getTag().toString().substring(getTag().toString().indexOf("_Para_")+"_Para_".length());
		else oldDirName="";
		// New group: clear the name, collapse the delete button to zero width and place save and
		// cancel around it.
		if(oldDirName.equals(""))
		{
			textDirName.SetText("");
			Rect rcLogin=Setting.GetRect(buttonLogin);
			Rect rcReset=Setting.GetRect(buttonReset);
			Rect rcCancel=Setting.GetRect(buttonCancel);
			buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,rcLogin.height,(lp.width-rcLogin.width-rcCancel.width-30)/2,lp.height-rcLogin.height));
			rcLogin=Setting.GetRect(buttonLogin.getLayoutParams());
			buttonReset.setLayoutParams(new AbsoluteLayout.LayoutParams(0,rcReset.height,rcLogin.right,rcLogin.top));
			rcLogin=Setting.GetRect(buttonReset.getLayoutParams());
			buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width,rcLogin.height,rcLogin.right+10,rcLogin.top));
		}
		else
		{
			// Editing: reload the packages on a worker thread behind a progress dialog. The
			// Handler belongs to the attaching thread, so RedrawSelectedAppList runs there, and
			// only after listApp has been assigned.
			textDirName.SetText(oldDirName);
			//先获取所有的已选程序列表
			final ProgressDialog dialog=ProgressDialog.show(context, Setting.GetText("Tips"), Setting.GetText("GetAppListTips"), true);
			final Handler handler=new Handler()
			{
				public void handleMessage(Message msg)
				{
					dialog.dismiss();
					RedrawSelectedAppList();
				}
			};
			Thread thr=new Thread()
			{
				public void run()
				{
					listApp=SystemInfo.listPackages();
					handler.sendEmptyMessage(0);
				}
			};
			thr.start();
		}
		super.onAttachedToWindow();
	}
	
	/**
	 * Rebuilds cbsApplicaton from the entry starting with oldDirName+'~', split on '~' into name,
	 * icon app and '|'-joined apps. Each app is matched to listApp by pname:cname; uninstalled
	 * apps are skipped and an app matched twice is added once. Only app lists containing '|' are
	 * parsed, which SaveDesktopInfo always writes since it needs two apps.
	 */
	private void RedrawSelectedAppList()
	{
		cbsApplicaton.clear();
		if(!oldDirName.equals(""))
		{
			String[] menuArr=Setting.CustomMenuList.split(",");
			for(String menu:menuArr)
			{
				if(!menu.trim().equals("")&&menu.startsWith(oldDirName+"~"))
				{
					int appPos;
					String apps=menu.split("~")[2];
					String iconApp=menu.split("~")[1];
					if(apps.indexOf("|")!=-1)
					{
						// appPos is the place the app takes in cbsApplicaton, which skips apps no
						// longer installed. defaultApp therefore points at the icon app among the
						// apps shown; with the icon app gone, at the app after it, else the first.
						appPos=-1;
						for(String app:apps.split("\\|"))
						{
							if(app.equals("")) continue;
							appPos=cbsApplicaton.size();
							if(app.equals(iconApp)) defaultApp=appPos;
							for(int position=0;position<listApp.size();position++)
							{
								PInfo dp=(PInfo)listApp.get(position);
								if(app.equals(dp.pname+":"+dp.cname)&&!cbsApplicaton.contains(""+position))
								{
									cbsApplicaton.add(""+position);
								}
							}
						}
						if(defaultApp>=cbsApplicaton.size()) defaultApp=0;
					}
				}
			}
			// The grid is refreshed whenever a name is set, showing an empty list if no entry
			// matched.
			lvSelected.setAdapter(new SelectedListAdapter(context,cbsApplicaton));
		}
	}
	
	/**
	 * Runs on the looper handed over by UpdateData; replaces listApp with a fresh listing and
	 * fills the app grid from it.
	 */
	class MessageHandler extends Handler
	{
        public MessageHandler(Looper looper)
        {
            super(looper);
        }
        public void handleMessage(Message msg)
        {
        	listApp=SystemInfo.listPackages();
        	lvApp.setAdapter(new ApplicationListAdapter(context,listApp));
        }
	}
	/**
	 * Adapter for the app grid: one row per listApp entry with icon, add checkbox and shortened
	 * name, reusing row views through a ViewHolder kept in the row's tag.
	 */
	public class ApplicationListAdapter extends BaseAdapter
	{
	    private NoSortHashtable list;
	    private class ViewHolder
	    {
	    	CustomCheckBox cbSelect;
	    	TextView txtName;
	    	ImageView icon;
	    }
	    public ApplicationListAdapter(Context context, NoSortHashtable listApp)
	    {
		    list=listApp;
	    }
        public int getCount()
        {
        	return this.list.size();
        }
        public Object getItem(int position)
        {
        	return this.list.get(position);
        }
        public long getItemId(int position)
        {
        	return position;
        }
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	ViewHolder holder;
	        if(convertView==null)
	        {
	    	    LinearLayout myLayout1=new LinearLayout(context);
		        myLayout1.setOrientation(LinearLayout.HORIZONTAL);
		        holder=new ViewHolder();
		        holder.cbSelect=new CustomCheckBox(context);
		        holder.cbSelect.setFocusable(false);
			    holder.cbSelect.setFocusableInTouchMode(false);
			    holder.cbSelect.setTextColor(Color.WHITE);
			    holder.cbSelect.setSingleLine();
			    holder.cbSelect.setLayoutParams(new AbsListView.LayoutParams(Setting.int30,Setting.int50));
			    holder.txtName=new TextView(context);
			    holder.txtName.setTextColor(Color.BLACK);
			    holder.txtName.setTextSize(Setting.RatioFont(14));
			    holder.txtName.setLayoutParams(new AbsListView.LayoutParams(rcWnd.width-Setting.int60-Setting.int45, Setting.int50));
				holder.icon=new ImageView(context);
				holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int45,Setting.int45));
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				myLayout1.addView(holder.icon);
				myLayout1.addView(holder.cbSelect);
				myLayout1.addView(holder.txtName);
		        convertView=myLayout1;
	            convertView.setTag(holder);
	        } else holder = (ViewHolder)convertView.getTag();
	        // The tag and listener are reset on every bind because a recycled row may have shown
	        // another app; the tag carries this row's listApp position.
	        holder.cbSelect.setTag(""+position);
	        holder.cbSelect.setOnClickListener(new View.OnClickListener()
	        {
	        	public void onClick(View v)
	        	{
	        		String pos=((CheckBox)v).getTag().toString();
			        if(((CheckBox)v).isChecked())
			        {
                        // Adding is capped at 10 apps: the eleventh tick is reverted and a notice
                        // shown.
                        if(cbsApplicaton.size()>=10)
                        {
                        	((CheckBox)v).setChecked(false);
                        	Setting.ShowMessage(Setting.GetText("StartMenTenAppNotice"));
                        	return;
                        }
						cbsApplicaton.add(pos);
					}
					else RemoveApp(pos);
					// Each change rebuilds the selected grid so its numbering and icon checkbox
					// follow cbsApplicaton.
					lvSelected.setAdapter(new SelectedListAdapter(context,cbsApplicaton));
	        	}
	        });
	        PInfo dp=(PInfo)list.get(position);
	        // The tick comes from membership in cbsApplicaton, so recycled rows show the right
	        // state; setChecked does not fire the click listener.
	        holder.cbSelect.setChecked(cbsApplicaton.contains(""+position));
	        holder.txtName.setText(Setting.Substring(dp.appname,10,".."));
	        holder.icon.setImageDrawable(dp.icon);
            return convertView;
		}
	}
	
	/**
	 * Adapter for the selected grid: row i shows cbsApplicaton entry i with a checkbox marking the
	 * icon app, and tapping the name opens a one-item remove menu.
	 */
	public class SelectedListAdapter extends BaseAdapter
	{
	    private List<String> list;
	    private class ViewHolder
	    {
	    	CustomCheckBox cbSelect;
	    	TextView txtName;
	    	ImageView icon;
	    }
	    public SelectedListAdapter(Context context, List<String> list)
	    {
		    this.list=list;
	    }
        public int getCount()
        {
        	return this.list.size();
        }
        public Object getItem(int position)
        {
        	return position;
        }
        public long getItemId(int position)
        {
        	return position;
        }
        public View getView(int position, View convertView, ViewGroup parent)
        {
	        ViewHolder holder;
	        if(convertView==null)
	        {
	    	    LinearLayout myLayout1=new LinearLayout(context);
		        myLayout1.setOrientation(LinearLayout.HORIZONTAL);
		        holder=new ViewHolder();
		        holder.cbSelect=new CustomCheckBox(context);
		        holder.cbSelect.setFocusable(false);
			    holder.cbSelect.setFocusableInTouchMode(false);
			    holder.cbSelect.setTextColor(Color.WHITE);
			    holder.cbSelect.setSingleLine();
			    holder.cbSelect.setLayoutParams(new AbsListView.LayoutParams(Setting.int30,Setting.int50));
			    // Newly built checkboxes are remembered in the shared cbsSelect list so a later
			    // click can clear all of them.
			    cbsSelect.add(holder.cbSelect);
			    holder.txtName=new TextView(context);
			    holder.txtName.setTextColor(Color.BLACK);
			    holder.txtName.setTextSize(Setting.RatioFont(14));
			    holder.txtName.setLayoutParams(new AbsListView.LayoutParams(rcWnd.width-Setting.int60-Setting.int45, Setting.int50));
				holder.icon=new ImageView(context);
				holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int45,Setting.int45));
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				myLayout1.addView(holder.icon);
				myLayout1.addView(holder.cbSelect);
				myLayout1.addView(holder.txtName);
		        convertView=myLayout1;
	            convertView.setTag(holder);
	        } else holder = (ViewHolder)convertView.getTag();
	        holder.cbSelect.setTag(""+position);
	        holder.cbSelect.setOnClickListener(new View.OnClickListener()
	        {
	        	public void onClick(View v)
	        	{
	        		try { Setting.GetLauncher(context).DesktopClick(); }
	        		catch(Exception e) { }
	        		String pos=((CheckBox)v).getTag().toString();
	        		boolean checkStatus=((CheckBox)v).isChecked();
	        		// Clear every tracked box, then restore the clicked box's new state, so at
	        		// most one stays ticked; ticking makes this row the icon app, while unticking
	        		// leaves defaultApp as it was.
	        		for(CheckBox box:cbsSelect)
	        		{
	        			box.setChecked(false);
	        		}
	        		((CheckBox)v).setChecked(checkStatus);
			        if(((CheckBox)v).isChecked()) defaultApp=Setting.parseInt(pos);
	        	}
	        });
	        holder.txtName.setTag(""+position);
	        holder.txtName.setOnClickListener(new View.OnClickListener()
	        {
	        	public void onClick(View v)
	        	{
	        		// The name's tag holds this row's index into cbsApplicaton, captured as final
	        		// for the menu callback.
	        		final int item=Setting.parseInt(((TextView)v).getTag().toString());
	        		Object[] menuArr=new Object[1];
	        		menuArr[0]=Setting.GetText("MenuRemoveAppToStartmenu")+":RemoveAppToStartmenu1";
		            MenuPanel mp=new MenuPanel(context,menuArr);
		            mp.setTag("MenuPanel_1");
		            mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener()
		            {
	                    public void Operate(OperateEvent event)
	                    {
	                        if(event.getPara().toString().equals("RemoveAppToStartmenu1"))
	                        {
	    		        		// Removal goes through RemoveApp so defaultApp is adjusted, and
	    		        		// both grids are rebuilt so the app grid loses its tick and the
	    		        		// selection renumbers.
	    		        		if(cbsApplicaton.contains(""+cbsApplicaton.get(item)))
	    		        		{
	    		        			RemoveApp(""+cbsApplicaton.get(item));
	    		        		}
	    		                lvApp.setAdapter(new ApplicationListAdapter(context,listApp));
	    		        		lvSelected.setAdapter(new SelectedListAdapter(context,cbsApplicaton));
	                        }
	                    }
		            });
		            // The panel is added through the launcher from Setting.GetLauncher; if that
		            // throws, the menu is simply not shown.
		            try { Setting.GetLauncher(context).al.addView(mp); }
		            catch(Exception e) {}
	        	}
	        });
	        holder.txtName.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(android.view.View v, MotionEvent e)
				{
					if(e.getAction()==MotionEvent.ACTION_DOWN)
					{
						try { Setting.GetLauncher(context).DesktopClick(); }
		    	        catch(Exception ex) { }
						Setting.MouseX=(int)e.getRawX();
						Setting.MouseY=(int)e.getRawY();
					}
					return false;
				}
			});
	        // The row position indexes cbsApplicaton, whose string is parsed back into the listApp
	        // position that supplies icon and name.
	        PInfo dp=(PInfo)listApp.get(Setting.parseInt(cbsApplicaton.get(position)));
	        // The ticked box follows defaultApp, so after a removal or redraw the icon choice
	        // appears on the matching row.
	        holder.cbSelect.setChecked(defaultApp==position);
	        holder.icon.setImageDrawable(dp.icon);
	        // The label is the 1-based order followed by '、' and the shortened name, so the first
	        // row starts with "1、".
	        holder.txtName.setText((position+1)+"、"+Setting.Substring(dp.appname,20,".."));
	        return convertView;
		}
	}
	
}
