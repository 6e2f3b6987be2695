/*
 * Builds a horizontal bar with one button for each open launcher window and each recent app, plus
 * a pop-up menu for each button and for the bar itself. DrawAppBarButton() posts a message, and
 * the handler rebuilds the bar from two sources, chosen by the static Setting flags: children of
 * the launcher's al container tagged "Wnd_...|title", and Setting.GetRecentTask() entries keyed by
 * package name plus "[pe]". Entries that do not fit in wndWidth are reachable only through the
 * overflow button's menu. Alpha and color choices are not applied here; they are fired as events
 * to the listener given to setOnPositionChangeListener. Pointer position, alpha and display flags
 * live in static Setting fields that other code shares.
 */
package com.bratadex.Control;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.NoSortHashtable;
import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

import java.util.List;

/**
 * The constructor sets the width before the first draw request, because the draw uses it to decide
 * how many buttons fit.
 */
public class RunningAppBar extends LinearLayout
{
	private Context context;
	/**
	 * Pixel width available to the bar. (wndWidth - overflow width) / button width gives the
	 * number of visible buttons.
	 */
	private int wndWidth;
	/**
	 * Rebuilt on every draw. Keys are window tags or package+"[pe]". Values are the window title
	 * string or the RecentTaskInfo. Buttons and the overflow menu both read entries by index, so
	 * the bar order follows the table's index order.
	 */
	private NoSortHashtable hsOpened = new NoSortHashtable();
	/**
	 * Receives alpha values as Integers and color requests as "color..." strings. It stays null
	 * until setOnPositionChangeListener is called.
	 */
	private EventPool.OperateEventListener listener;
	
	public RunningAppBar(Context context,int WndWidth)
	{
		super(context);
		this.context = context;
		wndWidth = WndWidth;
		DrawAppBarButton();
		ShowClickMenu();
	}

	/**
	 * Only stores the new width and requests a rebuild, so a wider bar fits more buttons on the
	 * next draw.
	 */
	public void AdjustPosition(int WndWidth) 
	{
		wndWidth = WndWidth;		
		DrawAppBarButton();
	}

	/**
	 * Installs three handlers on the bar itself: a long press opens the settings menu, a
	 * touch-down records the pointer, and a click goes to the desktop.
	 */
	private void ShowClickMenu()
	{  		
		this.setOnLongClickListener(new OnLongClickListener(){
			public boolean onLongClick(View v) 
			{
				try
				{
					// Each string pairs a translated label with the name after the colon. That
					// name is what the menu event delivers back and what the handler below
					// compares against. A nested Object[] groups a parent entry with its child
					// entries.
					Object[] menuArr = new Object[]
					{
							new Object[]{Setting.GetText("MenuAppBarDisplayMode")+":AppBarDisplayMode",
							new Object[]{Setting.GetText("MenuAppBarShowWindows")+":AppBarShowWindows",
							Setting.GetText("MenuAppBarShowApps")+":AppBarShowApps"}},
							new Object[]{Setting.GetText("MenuShowBottomControls")+"-:ShowBottomControls",
							new Object[]{Setting.GetText("MenuShowQQ")+":ShowQQ",
							Setting.GetText("MenuShowAudio")+":ShowAudio",
							Setting.GetText("MenuShowSignal")+":ShowSignal",
							Setting.GetText("MenuShowWifi")+":ShowWifi",
							Setting.GetText("MenuShowBattary")+":ShowBattary",}},
							Setting.GetText("MenuAlphaSetting")+":AlphaSetting",
							Setting.GetText("MenuFilterColor")+":FilterColor",
							Setting.GetText("MenuRestoreFilterColor")+":RestoreFilterColor",
							
							new Object[]{Setting.GetText("MenuSynAdjust")+"-:SynAdjust",
							new Object[]{Setting.GetText("MenuIsAdjustStartButton")+":IsAdjustStartButton",
							Setting.GetText("MenuIsAdjustStartMenu")+":IsAdjustStartMenu",
							Setting.GetText("MenuIsAdjustSiderBar")+":IsAdjustSiderBar",
							Setting.GetText("MenuIsAdjustStatusBar")+":IsAdjustStatusBar",}},
							Setting.GetText("MenuAdjustStatusBarPos")+":AdjustStatusBarPos",
					};						
					
					
					MenuPanel mp = new MenuPanel(context,menuArr);
					// Every menu created in this class uses this same tag.
					mp.setTag("MenuPanel_1");
					mp.setOnMenuItemClickListener((new EventPool()).new OperateEventListener()
					{
	 					public void Operate(EventPool.OperateEvent event)
	 					{
	 						String menuName =event.getPara().toString();
	 		                // Names with no branch here, such as the parent entries
	 		                // ShowBottomControls, SynAdjust and AppBarDisplayMode, fall through
	 		                // and do nothing.
	 		                if (menuName.equals("CloseAll")) return;
	 		                if (menuName.equals("AppBarShowWindows") || menuName.equals("AppBarShowApps"))
	 		                   setAppBarDisplay(menuName);
	 		                else if (menuName.equals("TaskManage"))
	 		                   Setting.GetLauncher(context).ShowTaskManager();	
	 		                else if (menuName.equals("ShowQQ"))
	 		                   Setting.GetLauncher(context).ShowQQMenu();	
	 		                else if (menuName.equals("ShowAudio"))
	 		                   Setting.GetLauncher(context).ShowAudioMenu(); 		               
	 		                else if (menuName.equals("ShowSignal"))
	 		                   Setting.GetLauncher(context).ShowSignalMenu();	
	 		                else if (menuName.equals("ShowWifi"))
	 		                   Setting.GetLauncher(context).ShowWifiMenu();  	 		               
	 		                else if (menuName.equals("ShowBattary"))
	 		                   Setting.GetLauncher(context).ShowBattaryMenu(); 	
	 		                else if (menuName.equals("AlphaSetting"))
	 		                   ShowseekBar(); 	
	 		                else if (menuName.equals("FilterColor"))
	 		                   FilterColor();  	
	 		                else if (menuName.equals("RestoreFilterColor"))
	 		                {
	 		                	// Restore sends the bare string "color" with no value after it.
	 		                	// FilterColor(String) always appends the chosen value, so the
	 		                	// listener can tell the two requests apart.
	 		                	EventPool.OperateManager ma = (new EventPool()).new OperateManager();
			                   	ma.addOperateListener(listener);
			                   	ma.fireOperate("color");		                		                	
	 		                }
	 		                else if (menuName.equals("IsAdjustSiderBar") || menuName.equals("IsAdjustStatusBar") ||
	 	 		               menuName.equals("IsAdjustStartButton") || menuName.equals("IsAdjustStartMenu"))
	 		                	Setting.GetLauncher(context).AdjustStartMenu(menuName);
	 		                else if (menuName.equals("AdjustStatusBarPos"))
	 		                    Setting.GetLauncher(context).AdjustStatusBarPos();
	 					}								
					});
					// The menu appears by being added to the launcher's al container. Any
					// exception while building or adding it is swallowed, so a menu that fails
					// shows nothing. Returning true consumes the long press.
					Setting.GetLauncher(context).al.addView(mp);
				}
				catch (Exception ex)
				{
				}
				return true;
			}
        });
	    this.setClickable(true);
	    // Returns false so the touch still reaches the click and long-click handlers. The raw
	    // screen coordinates from ACTION_DOWN are left in static Setting fields for other code to
	    // read.
	    this.setOnTouchListener(new OnTouchListener()
	    {
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction()==MotionEvent.ACTION_DOWN)
				{
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();						
				}
				return false;
			}    	
	    });
	    this.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				try
				{
					// A tap on the bar outside any button is forwarded to the launcher as a
					// desktop click. Failures are ignored.
					Setting.GetLauncher(context).DesktopClick();
				}
				catch(Exception ex)
				{					
				}
			}
        });
	}
	
	/**
	 * The last color picked, starting at black. It seeds the picker dialog the next time it opens.
	 */
	private int textColor = Color.BLACK;
	public void FilterColor()
	{
		ColorPickerDialog cpd = new ColorPickerDialog(context, new ColorPickerDialog.OnColorChangedListener() 
		{  
                public void colorChanged(int color) 
                {  
                	textColor=color;   
                	// The color is sent as its signed decimal text. For example, Color.RED
                	// (0xFFFF0000) becomes "-65536", so the event string is "color-65536".
                	RunningAppBar.this.FilterColor(textColor+""); 
                }
            }, textColor);
            cpd.show();
	}
	
    public void FilterColor(String str)
    {
    	// A fresh manager is built for each request and holds only the current listener. If no
    	// listener has been set, null is what gets registered.
    	EventPool.OperateManager ma = (new EventPool()).new OperateManager();
		ma.addOperateListener(listener);
	    ma.fireOperate("color"+str);   
    }
	
	private SeekBar bar;
	public void ShowseekBar()
	{
		// Each dialog gets a new SeekBar. The field then points at the bar of the most recent
		// dialog, which the Confirm handler reads.
		if (bar!=null) bar=null;
		bar = new SeekBar(context);
		// The range 0 to 255 matches an alpha channel.
		bar.setMax(255);
		// The progress is set before the change listener is attached, so the starting value does
		// not fire an event.
		bar.setProgress(Setting.AppBarAlpha);
		// Captured as final so the Cancel handler can resend the value the dialog opened with.
		final int savedAlpha = Setting.AppBarAlpha;
		
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
	        public void onStopTrackingTouch(SeekBar seekBar) {}
	        public void onStartTrackingTouch(SeekBar seekBar) {}
	        // Every move is sent to the listener as a live preview; the listener stores it, so
	        // Cancel sends back the alpha the dialog opened with.
	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	        {
			   	// Fires once per progress step, each time through a new manager, and sends the raw
			   	// int without any "color" prefix.
			   	EventPool.OperateManager ma = (new EventPool()).new OperateManager();
			   	ma.addOperateListener(listener);
			   	ma.fireOperate(progress);
	        }
		 });
		
		AlertDialog.Builder builder = (new AlertDialog.Builder(context)).setIcon(R.drawable.icon_notify)
		        .setTitle(Setting.GetText("SettingWndAlpha"))
		        .setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() 
		        {
                    public void onClick(DialogInterface dialog, int whichButton) 
                    {
                    	// Confirm stores the value in memory and in config, then asks the parent
                    	// to resync. The bar's parent must be an AppBar, or the cast throws.
                    	int position = bar.getProgress();
                    	Setting.AppBarAlpha = position;  
                    	Setting.SetConfig("AppBarAlpha", position+"");
                    	((AppBar) getParent()).synAdjust();
                    }
                }).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() 
                {
	                public void onClick(DialogInterface dialog, int whichButton) 
	                {
	                    dialog.cancel();
	                    // Cancel sends the alpha from before the dialog, undoing the preview.
	                    EventPool.OperateManager ma = (new EventPool()).new OperateManager();
		                ma.addOperateListener(listener);
		                ma.fireOperate(savedAlpha);
	                }
	            });
		builder.setView(bar);
        builder.show();				
	}
	
    /**
     * Holds a single listener; a later call replaces the earlier one. It is the target for every
     * alpha and color event fired in this class.
     */
    public void setOnPositionChangeListener(EventPool.OperateEventListener listener)
    {
    	this.listener = listener;
    }
    
    private Handler messageHandler;
	/**
	 * Does not draw directly. It only schedules DrawAppBarButton(true) through UpdateData().
	 */
	public void DrawAppBarButton()
	{
		UpdateData();
	}
    
	private void UpdateData()
	{
        // The handler is bound to the caller's looper. The new thread only posts a message, so the
        // rebuild runs later on the calling thread, after the current callback returns. Each call
        // replaces messageHandler.
        Looper l = Looper.myLooper();			 
	    messageHandler = new MessageHandler(l);			 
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
         * Every message, whatever it contains, triggers a full rebuild.
         */
        public void handleMessage(Message msg) 
        {
        	DrawAppBarButton(true);
        }
    }
	
	/**
	 * The full rebuild: collect entries into hsOpened, remove all buttons, add buttons up to the
	 * width limit, then add the overflow button if needed.
	 */
	public void DrawAppBarButton(boolean isRefresh)
	{
		// Cleared first so that windows and apps that have gone since the last draw do not linger.
		hsOpened.clear();
		if (Setting.IsAppBarShowWindows) //显示窗口 
		{
			try
			{
				// An exception here ends window collection early and keeps the entries already
				// added. The app section below still runs.
				for (int i = 0; i < Setting.GetLauncher(context).al.getChildCount(); i++) 
				{
					if (Setting.GetLauncher(context).al.getChildAt(i).getTag() == null) continue;
					String wndName = Setting.GetLauncher(context).al.getChildAt(i).getTag().toString();
					// Only tags that start with "Wnd_" and contain "|" count. The stored title is
					// the second "|" segment, so "Wnd_Notes|My Notes" maps to "My Notes".
					if (wndName.startsWith("Wnd_") && wndName.indexOf("|")!=-1)
					{
						if  (!hsOpened.containsKey(wndName)) 
						{
							hsOpened.put(wndName, wndName.split("\\|")[1]);					
						}
					}
				}
			}
			catch(Exception ex)
			{				
			}
		}
		
		if (Setting.IsAppBarShowApps)
		{
			List<ActivityManager.RecentTaskInfo> recentTasks = Setting.GetRecentTask();//所有显示的应用
			for (int idx = 0; idx < recentTasks.size(); idx++) 
			{
				ActivityManager.RecentTaskInfo recentInfo = recentTasks.get(idx);
				// Keyed by package, so several tasks from one package collapse into the first one
				// listed. The "[pe]" suffix keeps app keys apart from window tags.
				String key = recentInfo.baseIntent.getComponent().getPackageName();
				if  (!hsOpened.containsKey(key+"[pe]"))
					hsOpened.put(key+"[pe]", recentInfo);					
			}
		}

		removeAllViews();
		if (hsOpened.size()>0)
		{
			// Example: if Ratio(70) is 70, Ratio(21) is 21 and wndWidth is 500, then num = (500 -
			// 21) / 70 = 6. At most six buttons fit, with 21 pixels left for the overflow button.
			int appWidth = Setting.Ratio(70);
			int curIndex = 0;int moreWidth = Setting.Ratio(21);
			int num = (wndWidth-moreWidth) / appWidth;
			for (int idx = 0; idx < hsOpened.size(); idx++) 
			{	
				String key = hsOpened.getKey(idx).toString();
				if (key.endsWith("[pe]"))
				{
					final ActivityManager.RecentTaskInfo recentInfo = (ActivityManager.RecentTaskInfo) hsOpened.get(idx);			
					// curIndex counts both kinds of entry and is incremented before the check. The
					// first num entries get buttons and the rest are skipped, leaving them to the
					// overflow menu.
					curIndex++;if (curIndex > num) continue;
					final RunningAppButton appBtn = new RunningAppButton(context,recentInfo,true);				
					appBtn.setOnClickListener(new View.OnClickListener() 
					{		
						public void onClick(View v) 
						{
							ExecuteIntent(recentInfo);
						}			
					});
					
					appBtn.setOnLongClickListener(new OnLongClickListener()
					{
						public boolean onLongClick(View v) 
						{
							// Shadows the outer button with the view that was actually pressed,
							// which is the same button.
							final RunningAppButton appBtn = (RunningAppButton)v;
							
					        Object[] menuArr = new Object[]
					        {
					                Setting.GetText("MenuOpenApp")+":OpenApp",
					                Setting.GetText("MenuUninstallApp")+":UninstallApp",
									Setting.GetText("MenuDetailApp")+"-:DetailApp",
									Setting.GetText("MenuAlphaSetting")+":AlphaSetting",
									new Object[]{Setting.GetText("MenuAppBarDisplayMode")+":AppBarDisplayMode",
											new Object[]{Setting.GetText("MenuAppBarShowWindows")+":AppBarShowWindows",
											Setting.GetText("MenuAppBarShowApps")+":AppBarShowApps"}},
									Setting.GetText("MenuTaskManage")+":TaskManage",	
									};
					        
					        MenuPanel mp = new MenuPanel(context,menuArr);
						    mp.setTag("MenuPanel_1");
						    mp.setOnMenuItemClickListener((new EventPool()).new OperateEventListener()
	 						{
	 							public void Operate(EventPool.OperateEvent event)
	 							{
	 								String menuName = event.getPara().toString();
	 								if (menuName.equals("OpenApp")) 
		 			                    ExecuteIntent(recentInfo);
		 			                else if (menuName.equals("CloseApp")) 
	 			                    {
		 			                	try
		 		                	    {
		 		                	    	// Errors are shown to the user, and the bar is redrawn
		 		                	    	// in either case so the button list reflects the new
		 		                	    	// state.
		 		                	    	Setting.am.restartPackage(appBtn.btnClass);
		 		                	    }
		 		                	    catch(Exception e)
		 		                	    {
		 		                	    	Setting.ShowMessage(e.getLocalizedMessage());
		 		                	    }
		 	                	    	DrawAppBarButton(); 
	 			                    }
		 			                else if (menuName.equals("CloseAll")) return;
		 			                else if (menuName.equals("AppBarShowWindows") || menuName.equals("AppBarShowApps"))
		 			                   setAppBarDisplay(menuName);
		 			                else if (menuName.equals("TaskManage"))
		 			                   try{Setting.GetLauncher(context).ShowTaskManager();}catch(Exception e){}		 			                   
		 			                else if (menuName.equals("AlphaSetting"))
		 			                   ShowseekBar(); 
		 			                else if (menuName.equals("UninstallApp"))
		 			                {
		 			                   // Uninstall and details both act on the package of the
		 			                   // task's base intent, not on btnClass.
		 			                   Execute.UnInstallApp(context, recentInfo.baseIntent.getComponent().getPackageName());			 			                		
		 			                }
		 			                else if (menuName.equals("DetailApp"))
		 			                {
		 			                   Setting.showInstalledAppDetails(context, recentInfo.baseIntent.getComponent().getPackageName());			 			                		
		 			                }
	 							}
	 						});
						    try
						    {
							    Setting.GetLauncher(context).al.addView(mp);
						    }
						    catch(Exception e)
						    {						    	
						    }
							
							return true;
						}					
					});
					
					addView(appBtn);
				}
				else
				{
					curIndex++;if (curIndex > num) continue;
					// The button is given key and title joined by "|". For example, "Wnd_Notes|My
					// Notes" becomes "Wnd_Notes|My Notes|My Notes".
					RunningAppButton appBtn = new RunningAppButton(context,hsOpened.getKey(idx).toString()+"|"+ hsOpened.get(idx).toString(),false);
					// Window buttons are tagged "AppBar1", "AppBar2" and so on in bar order. App
					// buttons get no tag, so RemoveButtons never matches them.
					appBtn.setTag("AppBar"+curIndex);
					appBtn.setOnClickListener(new View.OnClickListener() 
					{		
						public void onClick(View v) 
						{
							try
							{
							    Setting.GetLauncher(context).ShowWindow(((RunningAppButton)v).btnClass);
							}
							catch(Exception e)
							{								
							}
						}
                    });
					
					appBtn.setOnLongClickListener(new OnLongClickListener()
					{
						public boolean onLongClick(View v) 
						{
							final RunningAppButton appBtn = (RunningAppButton)v;
							Object[] menuArr = new Object[]
					        {
								Setting.GetText("MenuMaxWindow")+":MaxWindow",
								Setting.GetText("MenuMinWindow")+":MinWindow",
								Setting.GetText("MenuCloseWindow")+"-:CloseWindow",
								Setting.GetText("MenuAlphaSetting")+":AlphaSetting",
								new Object[]{Setting.GetText("MenuAppBarDisplayMode")+":AppBarDisplayMode",
										new Object[]{Setting.GetText("MenuAppBarShowWindows")+":AppBarShowWindows",
										Setting.GetText("MenuAppBarShowApps")+":AppBarShowApps"}},
								Setting.GetText("MenuTaskManage")+":TaskManage",	
							};
					       
							 try
							 {
								    MenuPanel mp = new MenuPanel(context,menuArr);
								    mp.setTag("MenuPanel_1");
						    		mp.setOnMenuItemClickListener((new EventPool()).new OperateEventListener()
	 		 						{
	 		 							public void Operate(EventPool.OperateEvent event)
	 		 							{
	 		 								String menuName =event.getPara().toString();
	 		 				                if (menuName.equals("MaxWindow")) 
	 		 				                	Setting.GetLauncher(context).ShowWindow(appBtn.btnClass,true);	 		                	    
	 		 				                else if (menuName.equals("MinWindow")) 
	 		 				                	Setting.GetLauncher(context).ShowWindow(appBtn.btnClass,false);
	 		 	                	    	else if (menuName.equals("CloseWindow")) 
	 	 		 				                	Setting.GetLauncher(context).CloseWindow(appBtn.btnClass);
	 		 				                else if (menuName.equals("CloseAll")) return;
	 		 				                else if (menuName.equals("AppBarShowWindows") || menuName.equals("AppBarShowApps"))
	 		 				                   setAppBarDisplay(menuName);
	 		 				                else if (menuName.equals("TaskManage"))
	 		 				                	Setting.GetLauncher(context).ShowTaskManager();
	 		 				                else if (menuName.equals("AlphaSetting"))
	 		 				                   ShowseekBar(); 
	 		 							}
	 		 						});
								    Setting.GetLauncher(context).al.addView(mp);
							 }
							 catch(Exception ex)
							 {
								 
							 }
							
							return true;
						}					
					});
					
					addView(appBtn);
				}
			}
			// Overflow button listing the entries that do not fit in the bar
			if (hsOpened.size()>num)
			{
			    // The button is placed at the bar's right edge. With the example numbers, x = 500
			    // - 21 = 479, width 21, at the bar height.
			    ImageButtonEx moreBtn = new ImageButtonEx(context,"appbutton_moreapp"+Setting.SystemFlag
			    		,new AbsoluteLayout.LayoutParams(moreWidth,Setting.AppBarHeight,wndWidth-moreWidth,0));
			    moreBtn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) 
					{
						// The check is repeated because hsOpened may have been rebuilt after this
						// button was made, while num is still the value from that earlier draw.
						if (hsOpened == null || hsOpened.size()<=0 || hsOpened.size()-num<=0) return;
						Setting.GetMousePosition(v);
						// One item per hidden entry. For example, with 9 entries and num 6, the
						// menu lists indexes 6, 7 and 8.
						Object[] menu = new Object[hsOpened.size()-num];
						for (int j = 0; j < hsOpened.size()-num; j++) 
						{
							int idx = num+j;
							String key = hsOpened.getKey(idx).toString();
							if (key.endsWith("[pe]"))
							{
								ActivityManager.RecentTaskInfo recentInfo = (ActivityManager.RecentTaskInfo) hsOpened.get(idx);
									           
						        Intent intent = new Intent(recentInfo.baseIntent);                             
						        if (recentInfo.origActivity != null)                
						           intent.setComponent(recentInfo.origActivity);                             
						        intent.setFlags((intent.getFlags()&~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) |  Intent.FLAG_ACTIVITY_NEW_TASK);	                             
					            // If the intent no longer resolves, menu[j] stays null for that
					            // entry.
					            ResolveInfo resolveInfo = Setting.pm.resolveActivity(intent, 0);	                             
					            if (resolveInfo != null) 
					            {                            
						            ActivityInfo info = resolveInfo.activityInfo;       
						            String title = info.loadLabel(Setting.pm).toString();	    
						            menu[j]=title + ":" + key;
					            }
							}
							else
							{
								String title = key.split("\\|")[1];
								// A window entry followed by an app entry gets "-" after its
								// label, the same marker some static menu labels carry before the
								// colon.
								if (j!=hsOpened.size()-num-1)
								{
									String nextKey = hsOpened.getKey(num+j+1).toString();
									if (nextKey.endsWith("[pe]")) title += "-";
								}								
								menu[j]=title + ":" + key;								
							}
						}
						
						try
						{
							MenuPanel mp = new MenuPanel(context,menu);
						    mp.setTag("MenuPanel_1");
						    mp.setOnMenuItemClickListener((new EventPool()).new OperateEventListener()
	 						{
 							   public void Operate(EventPool.OperateEvent event)
 							   {
 								   // The delivered name is the hsOpened key. It is matched only
 								   // against the hidden range, starting at index num.
 								   String key = event.getPara().toString();
 								   for (int j = 0; j < hsOpened.size()-num; j++) 
 								   {
 									   int idx = num+j;
 									   if (key.equals(hsOpened.getKey(idx).toString()))
 									   {
 										   // An app entry is relaunched. A window entry is shown
 										   // maximized using the tag part before the first "|",
 										   // for example "Wnd_Notes".
 										   if (key.endsWith("[pe]"))
 										   {
 											   ActivityManager.RecentTaskInfo recentInfo = (ActivityManager.RecentTaskInfo) hsOpened.get(idx);			
 											   ExecuteIntent(recentInfo);				 		                		
 										   }
 										   else
 											   Setting.GetLauncher(context).ShowWindow(key.split("\\|")[0],true);
 									   }
 								   }
 							   }
	 						});
						    Setting.GetLauncher(context).al.addView(mp);
						}
						catch(Exception ex)
						{
							
						}						
					}
			    });
			    addView(moreBtn);
			}
			
			// Installed only when there is at least one entry. It replaces the constructor's touch
			// listener with the same behavior.
			setClickable(true);
			setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event) 
				{
					if (event.getAction()==MotionEvent.ACTION_DOWN)
					{
						Setting.MouseX = (int) event.getRawX();
						Setting.MouseY = (int) event.getRawY();						
					}
					return false;
				}	    
			});   
		}
	}
	
	/**
	 * Relaunches a recent task from a copy of its base intent, switched to origActivity when one
	 * is recorded. Nothing happens if the intent does not resolve.
	 */
	private void ExecuteIntent(ActivityManager.RecentTaskInfo recentInfo)
	{
		Intent intent = new Intent(recentInfo.baseIntent);                             
        if (recentInfo.origActivity != null)                
           intent.setComponent(recentInfo.origActivity);                             
        // Clears FLAG_ACTIVITY_RESET_TASK_IF_NEEDED and adds FLAG_ACTIVITY_NEW_TASK, which Android
        // requires when starting an activity from a context that is not an activity.
        intent.setFlags((intent.getFlags()&~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) |  Intent.FLAG_ACTIVITY_NEW_TASK);	                             
        ResolveInfo resolveInfo = Setting.pm.resolveActivity(intent, 0);	                             
        if (resolveInfo != null) 
        {                            
		   try
		   {
			  context.startActivity(intent);
		   }
		   catch (Exception earg)
		   {
			  // Falls back to launching by package name. If that also fails, the bar is redrawn,
			  // which drops the entry if the task is gone.
			  try
		      {
       		     Execute.ExcuteApp(context, resolveInfo.activityInfo.packageName);  
		      }
		      catch(Exception ex)
		      {  		    	  
		    	  DrawAppBarButton();	
		      }
		   }
		}
	}
	
	/**
	 * Toggles one flag. Any name other than "AppBarShowWindows" toggles the apps flag. The new
	 * value is reflected in the menu and saved to config before the redraw. If both flags are off,
	 * the bar ends up empty.
	 */
	public void setAppBarDisplay(String appBarDisplay)
	{
		if (appBarDisplay.equals("AppBarShowWindows"))
		{
			Setting.IsAppBarShowWindows = !Setting.IsAppBarShowWindows;
			Setting.setMenuStatus("AppBarShowWindows", Setting.IsAppBarShowWindows);
			Setting.SetConfig("AppBarShowWindows", Setting.IsAppBarShowWindows);
		}
		else
		{
		    Setting.IsAppBarShowApps = !Setting.IsAppBarShowApps;
		    Setting.setMenuStatus("AppBarShowApps", Setting.IsAppBarShowApps);
		    Setting.SetConfig("AppBarShowApps", Setting.IsAppBarShowApps);
		}
		DrawAppBarButton();	
	}
	
	/**
	 * Removes every child whose tag starts with keyName. The index is not advanced after a
	 * removal, because the next child shifts into slot i. For example, tags [AppBar1, null,
	 * AppBar2] with "AppBar" remove both tagged buttons.
	 */
	public void RemoveButtons(String keyName)
	{
		int i=0;
		while (i<getChildCount()) 
		{
			if (getChildAt(i).getTag()==null) 
			{
				i++;continue;
			}
			String wndName = getChildAt(i).getTag().toString();
			if (wndName.startsWith(keyName)) 
			    removeViewAt(i);
			else
			   i++;
		}	
	}
	
    /**
     * Applies only to the current button children, so a later rebuild creates buttons without this
     * alpha. Children of any other type are ignored.
     */
    public void setAlpha(int alpha)
    {
    	for (int i = 0; i < getChildCount(); i++) 
    	{
    		if (getChildAt(i) instanceof RunningAppButton)
    			((RunningAppButton)getChildAt(i)).setAlpha(alpha);
    		if (getChildAt(i) instanceof ImageButtonEx)
    			((ImageButtonEx)getChildAt(i)).setAlpha(alpha);
		}
    }
    
    /**
     * Like setAlpha, this reaches only the buttons present now and does not carry over to a
     * rebuild.
     */
    public void setColorFilter(PorterDuffColorFilter colorFilter)
    {
    	for (int i = 0; i < getChildCount(); i++) 
    	{
   		    if (getChildAt(i) instanceof RunningAppButton)
   			    ((RunningAppButton)getChildAt(i)).setColorFilter(colorFilter);
   		    if (getChildAt(i) instanceof ImageButtonEx)
   			((ImageButtonEx)getChildAt(i)).setColorFilter(colorFilter);
		}
    }
}
