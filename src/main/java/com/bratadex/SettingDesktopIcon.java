/*
 * Builds a settings window where the user picks apps and function shortcuts to place on the
 * launcher desktop, then hands the choice to the launcher as one encoded string. The constructor
 * lays out a title, three labelled grids and a row of three buttons, then UpdateData queues a
 * message whose handler loads the data. Apps whose package/class pair is missing from the
 * launcher's installed-app string fill lvApp, and function entries not yet on the desktop fill
 * lvFunctionMenu. Ticking a box stores that row's position as a string in cbsApplicaton or
 * cbsFunction; lvSelected mirrors cbsApplicaton and lets an app be removed through a popup menu.
 * Confirm turns both position lists back into entries, passes them to DrawDeskIcons and closes,
 * while AdjustPosition redoes the layout on resize.
 */
package com.bratadex;

import android.content.Context;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingDesktopIcon extends SuperWindow{ 
	 	private TextView labelTitle,labelSelected,labelFunctionMenu;
    private	GridView lvApp;
    /**
     * Window rectangle taken from the layout params; its width sizes every grid and its height
     * drives the collapsed layout in AdjustByFunctionMenu.
     */
    private Setting.Rect rcWnd;
    private WindowButton buttonLogin, buttonHelp, buttonCancel;
    /**
     * Height shared by the three grids, recomputed in AdjustPosition from the new params.
     */
    private int listHeight;
    private GridView lvSelected;
    private GridView lvFunctionMenu;
    /**
     * Apps not yet on the desktop, built by MessageHandler and null until that handler has run;
     * every index stored in cbsApplicaton is a position in this table.
     */
    private NoSortHashtable listApp;
    /**
     * Rebuilt from empty on each SaveDesktopInfo call and holds only the app half of the saved
     * string.
     */
    private String DesktopMenuList = "";
    /**
     * Positions in listApp as decimal strings, in the order the boxes were ticked, which is also
     * the order of the saved entries; every SelectedListAdapter is built over this same list.
     */
    private List<String> cbsApplicaton = new ArrayList<String>();
    /**
     * Positions in listFunctionMenu as decimal strings; only the checkboxes of
     * FunctionMenuListAdapter change it.
     */
    private List<String> cbsFunction = new ArrayList<String>();
    /**
     * Function entries, each a map with Code and Name keys, appended by FillFunctionMenuList; when
     * it stays empty the function grid is hidden.
     */
    private List<Map<String, Object>> listFunctionMenu = new ArrayList<Map<String, Object>>();
    /**
     * Launcher's installed-app string from QueryInstallApps, searched by substring to drop both
     * apps and function entries already on the desktop.
     */
    private String apps = "";
    /**
     * Bound to the looper of the thread that ran the constructor, so handleMessage runs on that
     * thread and not on the worker thread.
     */
    private Handler messageHandler;
    private Context context;

    public SettingDesktopIcon(Context context, final AbsoluteLayout.LayoutParams lp) {
        super(context);
        this.context = context;

        this.setLayoutParams(lp);
        Setting s = new Setting();
        rcWnd = Setting.GetRect(lp);
        super.setBackgroundColor(Color.parseColor("#E7E7E7"));
        
        // Splits what remains after the title, labels, button row and gaps among three equal
        // grids; a height of 900 less a subtracted total of 195 leaves 705, so each grid gets 235,
        // and integer division drops any remainder.
        listHeight = (lp.height - Setting.int60 - 5 - Setting.int30 * 3 - Setting.int10 * 2) / 3;
        labelTitle = s.AddTextView(this, Setting.GetText("SelectDesktopIconTips"), 0, 0, lp.width, Setting.int40, true);
        labelTitle.setTextColor(Color.BLACK);
        labelTitle.setTextSize(Setting.RatioFont(16));
        Setting.Rect rcTitle = Setting.GetRect(labelTitle);

        lvApp = new GridView(context);
        // Column count is how many ListColsWidth cells fit across the screen width, not across the
        // window width.
        lvApp.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
        lvApp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press is handled: it calls the launcher's DesktopClick, ignoring any
                // exception, and stores the raw screen coordinates in Setting.MouseX and MouseY.
                // Returning false leaves the event to the grid, so scrolling and item clicks still
                // work; the other two grids use the same listener body.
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
        lvApp.setTag("lvApp");
        super.addView(lvApp, new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight,0,rcTitle.bottom));
        Setting.Rect rcApp = Setting.GetRect(lvApp);
        labelSelected = s.AddTextView(this, Setting.GetText("DeskAppList"), 0, rcApp.bottom, rcTitle.width, rcTitle.height, true);
        labelSelected.setTextColor(Color.BLACK);
        labelSelected.setTextSize(Setting.RatioFont(16));
        Setting.Rect rcSelected = Setting.GetRect(labelSelected);
     
        lvSelected = new GridView(context);
        // Columns are screen width divided by int96, since each cell here is an icon stacked over
        // a name.
        lvSelected.setNumColumns(Setting.ScreenWidth / Setting.int96);
        lvSelected.setTag("lvSelected");
        lvSelected.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// SelectedListAdapter.getItem returns the listApp position parsed back to an
				// Integer, so item indexes listApp, not lvSelected.
				final int item = (Integer)parent.getItemAtPosition(position);
				// One menu option; the text after the colon is the value the listener below
				// compares against.
				Object[] menuArr = {Setting.GetText("MenuRemoveAppToStartmenu")+":RemoveAppToStartmenu1"};
				MenuPanel mp = new MenuPanel(context,menuArr);
				mp.setTag("MenuPanel_1");
				mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener(){
					@Override
					public void Operate(EventPool.OperateEvent oe) {
						if (oe.getPara().toString().equals("RemoveAppToStartmenu1"))
                        {
							// item + "" rebuilds the same decimal string that was stored, so
							// remove(Object) drops the entry by value; the contains check makes a
							// repeated choice a no-op.
							if (cbsApplicaton.contains(item + ""))
                            {
								cbsApplicaton.remove(item + "");
                            }
                            // Both grids get fresh adapters: lvApp so the removed app's checkbox
                            // redraws unticked, lvSelected so its icon disappears.
                            lvApp.setAdapter(new ApplicationListAdapter(context, listApp));
                            lvSelected.setAdapter(new SelectedListAdapter(context, cbsApplicaton));
                        }
					}					
				});				
				try {
					// The popup goes into the launcher's al container rather than this window; if
					// the launcher lookup throws, the menu is simply not shown.
					Setting.GetLauncher(context).al.addView(mp);
				} catch (Exception e) {
				}					
			}        	
        });
        lvSelected.setOnTouchListener(new View.OnTouchListener() {
            @Override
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
        // Sits int10 below its label, a gap that lvApp does not have under the title.
        super.addView(lvSelected, new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight,0,rcSelected.bottom+Setting.int10));
        Setting.Rect rcListSelected = Setting.GetRect(lvSelected);
        labelFunctionMenu = s.AddTextView(this, Setting.GetText("DeskFunctionList"), 0, rcListSelected.bottom, rcTitle.width, rcTitle.height, true);
        labelFunctionMenu.setTextColor(Color.BLACK);
        labelFunctionMenu.setTextSize(Setting.RatioFont(16));
        Setting.Rect rcFunctionMenu = Setting.GetRect(labelFunctionMenu);
        
        lvFunctionMenu = new GridView(context);
        lvFunctionMenu.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
        lvFunctionMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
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
        super.addView(lvFunctionMenu, new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight,0,rcFunctionMenu.bottom+Setting.int10));
        lvFunctionMenu.setTag("lvSelected");
        // AdjustByFunctionMenu may hide this grid once the data is loaded.
        lvFunctionMenu.setVisibility(View.VISIBLE);    
        
        // This first placement at rcApp.bottom + 5 only gives the buttons a size; all three move
        // to the bottom row further down once every width is known.
        buttonLogin = s.AddWindowButton(this, R.drawable.btn_save, Setting.GetText("Confirm"), 10, rcApp.bottom + 5);
        Setting.Rect rcLogin = Setting.GetRect(buttonLogin);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	SaveDesktopInfo();
            }
        });
        buttonHelp = s.AddWindowButton(this, R.drawable.btn_help, Setting.GetText("BtnHelp"), rcLogin.width * 2+ 10, rcLogin.top);
        Setting.Rect rcHelp = Setting.GetRect(buttonHelp);
        buttonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Setting.ShowMessage(Setting.GetText("DesktopIconHelp"));
            }
        });
        buttonCancel = s.AddWindowButton(this, R.drawable.btn_close, Setting.GetText("Cancel"), rcLogin.width * 3+ 10, rcLogin.top);
        final Setting.Rect rcCancel = Setting.GetRect(buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Setting.CloseWindowInButton(v);
            }
        });
        // Centres the row: the three widths plus int30 are subtracted from the window width and
        // halved, with the buttons flush to the bottom edge. With a 600 width, three 100-wide
        // buttons and an int30 of 30, Confirm starts at x 135, Help at 245 and Cancel at 355 after
        // the 10-pixel gaps; rcLogin is reread after each move so the next button chains on.
        buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,rcLogin.height,(lp.width - rcLogin.width -rcHelp.width-rcCancel.width-Setting.int30)/2, lp.height - rcLogin.height));rcLogin = Setting.GetRect(buttonLogin);
        buttonHelp.setLayoutParams(new AbsoluteLayout.LayoutParams(rcHelp.width,rcLogin.height, rcLogin.right+10, rcLogin.top));rcLogin = Setting.GetRect(buttonHelp);
        buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width,rcLogin.height, rcLogin.right+10, rcLogin.top));             
        // Loading waits for the queued message, so the grids start empty and the function grid
        // starts visible.
        UpdateData();
    }
    
    @Override
    public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
        // Reapplies the constructor's layout rules to the new params, reading each widget's rect
        // after moving it so the next one stacks beneath.
        super.setLayoutParams(lp);
        rcWnd = Setting.GetRect(lp);
             
        listHeight = (lp.height - Setting.int60 - 5 - Setting.int30 * 3 - Setting.int10 * 2) / 3;
        labelTitle.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int40));
        Setting.Rect rcTitle = Setting.GetRect(labelTitle);
        lvApp.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth); 
        lvApp.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight,0,rcTitle.bottom));
        Setting.Rect rcApp = Setting.GetRect(lvApp);
        labelSelected.setLayoutParams(Setting.CreateLayoutParams(0, rcApp.bottom, rcTitle.width, rcTitle.height));
        Setting.Rect rcSelected = Setting.GetRect(labelSelected);
        lvSelected.setNumColumns(Setting.ScreenWidth / Setting.int96); 
        lvSelected.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight,0,rcSelected.bottom+Setting.int10));
        Setting.Rect rcListSelected = Setting.GetRect(lvSelected);
        labelFunctionMenu.setLayoutParams(Setting.CreateLayoutParams(0, rcListSelected.bottom, rcTitle.width, rcTitle.height));
        Setting.Rect rcFunctionMenu = Setting.GetRect(labelFunctionMenu);
        lvFunctionMenu.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth); 
        lvFunctionMenu.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight,0,rcFunctionMenu.bottom+Setting.int10));

        // Button sizes come from their current rects, so only their positions change.
        Setting.Rect rcLogin = Setting.GetRect(buttonLogin);
        Setting.Rect rcHelp= Setting.GetRect(buttonHelp);
        Setting.Rect rcCancel= Setting.GetRect(buttonCancel);
        buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,rcLogin.height,(lp.width - rcLogin.width -rcHelp.width-rcCancel.width-Setting.int30)/2, lp.height - rcLogin.height));rcLogin = Setting.GetRect(buttonLogin);
        buttonHelp.setLayoutParams(new AbsoluteLayout.LayoutParams(rcHelp.width,rcLogin.height, rcLogin.right+10, rcLogin.top));rcLogin = Setting.GetRect(buttonHelp);
        buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width,rcLogin.height, rcLogin.right+10, rcLogin.top));   
        
        // Must come last: the steps above restore the three-grid layout, and this collapses it
        // again when there are no function entries.
        AdjustByFunctionMenu();
    }    
        
    private void UpdateData() {
        // Looper.myLooper() is the calling thread's looper, so the handler, and with it all
        // loading and adapter work, runs on that thread.
        Looper looper = Looper.myLooper();
        messageHandler = new MessageHandler(looper);
        new Thread() {
            @Override
            public void run() {
                // The worker thread only posts an empty message; Message.obtain() carries no data
                // because handleMessage ignores msg.
                messageHandler.sendMessage(Message.obtain());
            }
        }.start();
    }
    
    /**
     * Collapses to two grids when listFunctionMenu is empty and leaves the three-grid layout
     * untouched otherwise.
     */
    private void AdjustByFunctionMenu(){
    	if (listFunctionMenu.size() <= 0)
        {
    	    lvFunctionMenu.setVisibility(View.INVISIBLE);
    	    labelFunctionMenu.setVisibility(View.INVISIBLE);    	
    	    Setting.Rect rcApp = Setting.GetRect(lvApp);
            // lvApp takes half the window height, keeping its left and top; a window 1000 tall
            // makes it 500 tall.
            lvApp.setLayoutParams(new AbsoluteLayout.LayoutParams(rcApp.width, rcWnd.height / 2,rcApp.left,rcApp.top));
    	    rcApp = Setting.GetRect(lvApp);
    	    Setting.Rect rcSelected = Setting.GetRect(labelSelected);
            labelSelected.setLayoutParams(new AbsoluteLayout.LayoutParams(rcSelected.width, rcSelected.height,rcSelected.left,rcApp.bottom));
    	    rcSelected = Setting.GetRect(labelSelected);       
    	    Setting.Rect rcFunctionMenu = Setting.GetRect(lvFunctionMenu);
            // lvSelected now starts right under its label, without the int10 gap, and stretches
            // down to the old bottom of the hidden function grid, taking over that space.
            lvSelected.setLayoutParams(new AbsoluteLayout.LayoutParams(rcSelected.width, rcFunctionMenu.bottom - rcSelected.bottom,rcSelected.left,rcSelected.bottom)); 
        }
    }
    
    private void FillFunctionMenuList() {
        // Entries come from Setting.InitialDesktop as a key-to-value table read by index; the key
        // becomes Code and the value Name.
        NoSortHashtable InitDesktop = Setting.InitialDesktop();
        // Appends without clearing, so each call adds to what the list already holds; an entry is
        // dropped when the installed-app string contains android.wincustome. followed by its key.
        for (int hsIndex = 0; hsIndex < InitDesktop.size(); hsIndex++) {
            String key = (String) InitDesktop.getKey(hsIndex);
            String value = (String) InitDesktop.get(hsIndex);
            if (apps.indexOf("android.wincustome." + key) == -1) { // Filter off installed ...
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("Code", key); 
                map.put("Name", value); 
                listFunctionMenu.add(map); 
            }
        }
        // The table is cleared once its entries have been copied into maps.
        InitDesktop.clear();
    }
    
    private void SaveDesktopInfo() {// Build the desktop icon list from the selected apps and function shortcuts
    	// Reset first so a second Confirm does not append to the previous string.
    	DesktopMenuList = "";
        for (int position = 0; position < cbsApplicaton.size(); position++) {
        	// Each stored string is parsed back to a listApp position; each selected app yields
        	// favorite, package name and class name joined by commas and ended by a colon.
        	SystemInfo.PInfo dp = (SystemInfo.PInfo)listApp.get(Setting.parseInt(cbsApplicaton.get(position)));
        	DesktopMenuList += "favorite,"+dp.pname+","+dp.cname +":";
        }
        String DesktopFunctionMenu = "";
        for (int position = 0; position < cbsFunction.size(); position++) {   
        	Map<String, Object> dp =listFunctionMenu.get(Setting.parseInt(cbsFunction.get(position)));
        	// Function entries use fixshortcut with Code and Name; two apps and one function give
        	// favorite,p1,c1:favorite,p2,c2:fixshortcut,code,name: with apps before functions.
        	DesktopFunctionMenu += "fixshortcut,"+dp.get("Code").toString()+","+dp.get("Name").toString() +":";
        }
        try {
            // An exception from the launcher is swallowed and Close() still runs, so the window
            // shuts whether or not the icons were drawn.
            Setting.GetLauncher(context).DrawDeskIcons(DesktopMenuList + DesktopFunctionMenu );
        } catch (Exception e) {
        }
        Close();      	
    }
    
    /**
     * Drives lvSelected: one cell per entry of cbsApplicaton, each showing the icon and full name
     * of the listApp app it points to.
     */
    public class SelectedListAdapter extends BaseAdapter {
        private List<String> list;
        private class ViewHolder {
            TextView txtName;
            ImageView icon;
        }
        public SelectedListAdapter(Context context, List<String> list) {
            this.list = list;
        }
        public int getCount() {
            return list.size();
        }
        public Object getItem(int position) {
            // Reads cbsApplicaton directly rather than list; the two are the same list because
            // every instance is built with cbsApplicaton, and the returned Integer is what the
            // lvSelected item listener casts.
            return Setting.parseInt(cbsApplicaton.get(position));
        }
        public long getItemId(int position) {
        	return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Builds the vertical icon-over-name cell once and keeps its children in a ViewHolder
            // tag, so a recycled cell only gets new content.
            if (convertView == null) {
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
	    			holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int40, Setting.int40));
	    			holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);  	    		                  
	    			myLayout.addView(holder.icon);    	    			
	    			myLayout.addView(holder.txtName);    	    			
                convertView = myLayout;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            } 
            convertView.setVisibility(View.VISIBLE);
            // The stored string is parsed back to a listApp position to find the app to draw.
            final SystemInfo.PInfo dp = (SystemInfo.PInfo) listApp.get(Setting.parseInt(cbsApplicaton.get(position)));            
            holder.icon.setImageDrawable(dp.icon);
            holder.txtName.setText(dp.appname);

            return convertView;
        }
    }
    
    /**
     * Drives lvApp: one row per listApp entry with icon, checkbox and a name cut by
     * Setting.Substring to 10 with a .. suffix.
     */
    public class ApplicationListAdapter extends BaseAdapter {
        private NoSortHashtable list;
        private class ViewHolder {
            TextView txtName;
            ImageView icon;
            CheckBox cbSelect;
        }


        public ApplicationListAdapter(Context context, NoSortHashtable listApp) {
            list = listApp;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            // Returns the SystemInfo.PInfo stored at that position.
            return list.get(position);
        }
        public long getItemId(int position) {
        	return position;
        }
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LinearLayout myLayout1 = new LinearLayout(context);
                myLayout1.setOrientation(LinearLayout.HORIZONTAL);
                holder = new ViewHolder();
                holder.cbSelect = new CustomCheckBox(context);
                // Keeping the checkbox unfocusable stops it from taking focus away from the grid.
                holder.cbSelect.setFocusable(false);
                holder.cbSelect.setFocusableInTouchMode(false);
                holder.cbSelect.setTextColor(Color.BLACK);
                holder.cbSelect.setSingleLine(); 
                holder.cbSelect.setLayoutParams(new AbsListView.LayoutParams(Setting.int30, Setting.int50));
                holder.txtName = new TextView(context);
                holder.txtName.setTextColor(Color.BLACK);
                holder.txtName.setTextSize(Setting.RatioFont(14));
                // The name fills the window width minus int60 and the icon's int45.
                holder.txtName.setLayoutParams(new AbsListView.LayoutParams(rcWnd.width - Setting.int60 - Setting.int45, Setting.int50));
                holder.icon = new ImageView(context);
                holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int45, Setting.int45));
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                myLayout1.addView(holder.icon);    	    			
                myLayout1.addView(holder.cbSelect);
                myLayout1.addView(holder.txtName);                		
                convertView = myLayout1;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows get a new tag and listener on every call; the tag holds the row's
            // position as a string, the exact value added to or removed from cbsApplicaton.
            holder.cbSelect.setTag(position + "");
            holder.cbSelect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String pos = ((CheckBox) v).getTag().toString();
                    if (((CheckBox) v).isChecked()) {
                    	cbsApplicaton.add(pos);
                    } else {
                    	// remove(Object) drops the string by value, not by index.
                    	cbsApplicaton.remove(pos);
                    }
                    // Rebuilds lvSelected so the selection strip follows each tick at once.
                    lvSelected.setAdapter(new SelectedListAdapter(context, cbsApplicaton));
                }
            });
            final SystemInfo.PInfo dp = (SystemInfo.PInfo) list.get(position);
            // Ticked state comes from cbsApplicaton, so a recycled row shows its own state;
            // setChecked does not fire the click listener.
            holder.cbSelect.setChecked(cbsApplicaton.contains(position + ""));
            holder.txtName.setText(Setting.Substring(dp.appname, 10, ".."));
            holder.icon.setImageDrawable(dp.icon);

            return convertView;
        }

    }  
      
    /**
     * Drives lvFunctionMenu with the same row layout as ApplicationListAdapter, over the Code/Name
     * maps.
     */
    public class FunctionMenuListAdapter extends BaseAdapter {
        private List<Map<String, Object>> list;
        private class ViewHolder {
            TextView txtName;
            ImageView icon;
            CustomCheckBox cbSelect;
        }

        public FunctionMenuListAdapter(Context context, List<Map<String, Object>> list) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LinearLayout myLayout1 = new LinearLayout(context);
                myLayout1.setOrientation(LinearLayout.HORIZONTAL);
                holder = new ViewHolder();
                holder.cbSelect = new CustomCheckBox(context);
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
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.cbSelect.setTag(position + "");
            // Only updates cbsFunction; nothing is redrawn on a tick.
            holder.cbSelect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String pos = ((CheckBox) v).getTag().toString();
                    if (((CheckBox) v).isChecked()) {
                    	cbsFunction.add(pos);
                    } else {
                    	cbsFunction.remove(pos);
                    }
                }
            });
             
            Map<String, Object> dp = list.get(position);
            holder.cbSelect.setChecked(cbsFunction.contains(position + "")); 
	        // The label is the localized text for Code, while Name selects the icon.
	        holder.txtName.setText(Setting.GetText(dp.get("Code").toString()));
	        // Name lowercased must be a drawable name in the app package; getIdentifier returns 0
	        // when none matches, and getDrawable then throws.
	        int btnImgId = context.getResources().getIdentifier("com.bratadex:drawable/" + dp.get("Name").toString().toLowerCase(), null, null);
	        holder.icon.setImageDrawable(context.getResources().getDrawable(btnImgId)); 
            return convertView;
        }

    }
    
    
    /**
     * Loads the data on the looper given at construction; UpdateData sends it one message.
     */
    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
            	// Any exception here or below ends loading silently and leaves the grids without
            	// adapters.
            	apps = Setting.GetLauncher(context).QueryInstallApps();
                NoSortHashtable allApps = SystemInfo.listPackages();             
                listApp = new NoSortHashtable();
                for (int hsIndex = 0; hsIndex < allApps.size(); hsIndex++) { // Remove installed apps
                    String key = (String) allApps.getKey(hsIndex);
                    SystemInfo.PInfo value = (SystemInfo.PInfo) allApps.get(hsIndex);
                	// Keys have the form package:class; a key without a colon makes split(":")[1]
                	// throw, which the catch swallows.
                	String pName = key.split(":")[0];
             	    String cName = key.split(":")[1];
                    // Builds the package/shortened-class form to search for: key
                    // com.ex.app:com.ex.app.Main gives com.ex.app/.Main, and replace removes every
                    // occurrence of the package name in the class.
                    String coName = pName + "/" + cName.replace(pName, "");
                    // A substring test, so a match anywhere in apps marks the app as already
                    // installed.
                    if (apps.indexOf(coName) == -1) {  
                    	listApp.put(key, value);                    	     
                    } 
                }
                // Runs after apps is set, since its filter reads that string.
                FillFunctionMenuList();
                
                lvApp.setAdapter(new ApplicationListAdapter(context, listApp));
                lvFunctionMenu.setAdapter(new FunctionMenuListAdapter(context, listFunctionMenu));
                // Called after the adapters are set so an empty function list collapses the
                // layout.
                AdjustByFunctionMenu();
            } catch (Exception e) { }
        }
    }
    
}
