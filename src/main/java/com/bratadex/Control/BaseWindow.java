/*
 * Builds a framed window on an absolute layout: a two-layer background, a title bar with icon,
 * caption and close, maximise and minimise buttons, and a content view created by class name from
 * the window name. The content is a SuperWindow that is either added directly or wrapped in a
 * LinearLayout inside a ScrollView, depending on whether its class is in a fixed list. Events
 * raised by the content are relayed through FireEvent to the listener given to
 * setOnDataPassListener. AdjustPosition recomputes every child's bounds from new window bounds,
 * and ProcessPara, FireCloseWindows and FireSpecialOperate pass calls on to the content.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratadex.Launcher.ApplicationInfo;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MyComputer;
import com.bratadex.R;
import com.bratadex.UserReg;
import com.bratadex.WindowsIE;

public class BaseWindow extends AbsoluteLayout {
	
    private Context context;      
    public Object para;
    
    	
	public String Name;			//Window Name
	public String Title;			//Window Title
	
    private int titleBarHeight; 
	/**
	 * Horizontal step between title buttons: the maximise and minimise buttons each sit this far
	 * left of the previous button's left edge.
	 */
	private int titleBarWidth;
	
    private TextView txtTitle;
    private ImageButtonEx closeBtn;
    private ImageButtonEx minBtn;
    private ImageButtonEx maxBtn;
	/**
	 * True when the content class is in the fixed list; the content is then added without a
	 * ScrollView, and AdjustPosition branches on the same flag.
	 */
	private boolean hasScrollWnd;
    
	/**
	 * Stays null if the content class cannot be created; sv and al are only set when the content
	 * is wrapped for scrolling.
	 */
	private SuperWindow wnd = null;
	private ScrollView sv = null;
	private LinearLayout al;

	/**
	 * Background bitmap from SetBackground, recycled before each reload and in FireCloseWindows.
	 */
	private Bitmap bmp;
    private ImageView imgTitle;
    private ImageView imgIcon;
    private ImageView wndLeft;
    private ImageView wndRight;
    private ImageButton windowBg;
    private ImageButton windowBg1;

    // Create listener object
    private EventPool.OperateEventListener listener = null;

    public void setOnDataPassListener(EventPool.OperateEventListener listener) {
        this.listener=listener;
    }

    /**
     * Builds a new EventPool and OperateManager on every call, registers only the current listener
     * and fires para to it; with no listener set, nothing happens.
     */
    private void FireEvent(Object para) {
        // Launch event
        if (listener != null) {
        	EventPool ep = new EventPool();
        	EventPool.OperateManager om = ep.new OperateManager();
        	om.addOperateListener(listener);
            om.fireOperate(para);
        }
    }
    
	/**
	 * nameValue needs at least four characters, and paraValue must not be null once content is
	 * created, since its toString is called.
	 */
	public BaseWindow(Context context,String nameValue,String titleValue,Object paraValue,LayoutParams lp) 
	{
		super(context);
		
		para=paraValue;
		this.setLayoutParams(lp);
		this.context=context;
		
		titleBarHeight=Setting.TitleBarHeight;
		titleBarWidth=Setting.int40;
		
		this.Name=nameValue;
		Setting st=new Setting();
		this.Title=titleValue+(Setting.LoginNick==""?Setting.GetText("UnRegTips"):"");
	    // The flag is set by every window constructor, whether or not the content is created.
	    Setting.IsWndOpened=true;
	    
	    //Add background for window
	    windowBg=st.AddImageButton(this,0,0, 0,lp.width,lp.height);
	    windowBg.setEnabled(false);
	    windowBg.setBackgroundColor(Color.parseColor("#395A97"));
	    windowBg1=st.AddImageButton(this,0,1,1,lp.width-2,lp.height-2);
	    windowBg1.setEnabled(false);
	    windowBg1.setBackgroundColor(Color.parseColor("#E7E7E7"));
	    
	    // The first four characters of nameValue are dropped, and anything from the first "#" is
	    // cut off. For example, "abcdWindowsIE#2" gives the class "com.bratadex.WindowsIE".
	    // A name shorter than four characters throws.
	    String wndClass=nameValue.substring(4);
	    if (wndClass.indexOf("#")!=-1)
	    	wndClass=wndClass.substring(0,wndClass.indexOf("#"));
	    String className="com.bratadex."+wndClass;
	    // Content sits below the title bar inside the border: a 400x300 window with a 40-pixel
	    // title bar gives a 398x259 content area at (1,40).
	    wnd=(SuperWindow)st.createWindowInstance(className,new LayoutParams(lp.width-2, lp.height-titleBarHeight-1, 1, titleBarHeight));
		if (wnd!=null)
		{
			// An ImageButtonEx parameter must carry an ApplicationInfo tag; its intent URI is cut
			// from "CustomeFolder" onward, and a URI without that text makes substring throw. The
			// _Para_ suffix makes Name unique per parameter, and this extended Name is what the
			// close button passes to CloseWindow.
			if (paraValue instanceof ImageButtonEx)
			{
				ImageButtonEx ibe=(ImageButtonEx)paraValue;
				ApplicationInfo info=(ApplicationInfo)ibe.getTag();
				String uri=info.intent.toUri(0);
				uri=uri.substring(uri.indexOf("CustomeFolder"));
				Name+="_Para_"+uri;
			}
			else
			{
				if (!paraValue.toString().equals(""))
					Name+="_Para_"+paraValue.toString();
			}
			
			wnd.setTag(Name);
			// Relays every event from the content to this window's own listener.
			wnd.setOnDataPassListener(new EventPool().new OperateEventListener() {
				@Override
				public void Operate(EventPool.OperateEvent event) {
					FireEvent(event.getPara());
		        }
		    });		
			
			// The list starts and ends with a comma, so searching for the name wrapped in commas
			// matches only whole entries: ",WindowsIE," matches, ",Windows," does not.
			hasScrollWnd=",UserPreRegist,LanguageMaster,SettingDesktopBg,FindPass,AboutUs,SettingShortCut,CustomShortCut,FindFiles,SettingTheme,SettingCustomMenu,WindowsIE,RandomChat,MusicPlayer,TaskManager,InstalledApps,MyComputer,UnInstalledApps,SettingDesktopIcon,SettingStartMenuIcon,SettingSideBar,Usage,WeatherCity,".indexOf(","+wndClass+",")!=-1;
			if (hasScrollWnd)
			{
				if (wnd!=null)
					this.addView(wnd);				
			}
			else
			{
				// Wrap the window in a scroll view.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);  
				// The ScrollView spans the full width below the title bar at height
				// lp.height-titleBarHeight, so taller content can scroll.
				al=new LinearLayout(context);
				sv= new ScrollView(context);

				al.addView(wnd,params);
				sv.addView(al);				
				this.addView(sv,new LayoutParams(lp.width, lp.height-titleBarHeight, 0,titleBarHeight));
			}
		}
		
	    // Title bar images are added after the content, so they are drawn on top of it.
	    imgTitle=st.AddImageView(this, R.drawable.windowsbutton_bg,0,0,lp.width,titleBarHeight);
	    imgIcon=st.AddImageView(this, R.drawable.windowsbutton_icon,Setting.int5,0,Setting.int29,Setting.int35);
	    wndLeft=st.AddImageView(this, R.drawable.windowsbutton_left,0,0,Setting.int8,Setting.int37);
	    wndRight=st.AddImageView(this, R.drawable.windowsbutton_right,lp.width-Setting.int3,0,Setting.int4,Setting.int37);

		// Anchored 20 pixels, scaled via Setting.int20, in from the right edge at y=1; the
		// maximise and minimise positions are derived from its rectangle, so it must be placed
		// first.
		closeBtn=new ImageButtonEx(context,
			"windowsbutton_close",
			new LayoutParams(Setting.int34,Setting.int34,lp.width-Setting.int34-Setting.int20,1));
		closeBtn.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v)
			{
				try
				{
					Setting.playSound(context, "close");
					
					Setting.GetLauncher(context).DesktopClick();
					// Exceptions from the launcher calls are swallowed, so a failed close leaves
					// the window open with no error.
					Setting.GetLauncher(context).CloseWindow(Name);
				}catch(Exception e){}
			}
		});
		this.addView(closeBtn);
		
		Setting.Rect rcBtn= Setting.GetRect(closeBtn);
		//Add max button.
		maxBtn=new ImageButtonEx(context,
			"windowsbutton_max",
			new LayoutParams(Setting.int35,rcBtn.height,rcBtn.left-titleBarWidth,rcBtn.top));

		maxBtn.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v)
			{
				try
				{
					Setting.GetLauncher(context).DesktopClick();
					LayoutParams lp=(LayoutParams)getLayoutParams();
					// Passes the unsuffixed nameValue, and true when the window is narrower than
					// the screen, so a second click toggles back.
					Setting.GetLauncher(context).ResizeWindow(nameValue,lp.width!=Setting.ScreenWidth);
				}catch(Exception e){}
			}
		});
	    rcBtn= Setting.GetRect(maxBtn);
		this.addView(maxBtn);

		//Add min button.
		minBtn=new ImageButtonEx(context,
			"windowsbutton_min",
			new LayoutParams(Setting.int35,rcBtn.height,rcBtn.left-titleBarWidth,rcBtn.top));

		minBtn.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v)
			{
				Setting.playSound(context, "minimuswnd");
				
				try{
					Setting.GetLauncher(context).DesktopClick();
				}catch(Exception e){}
				
				if (wnd!=null)
					wnd.setVisibility(View.INVISIBLE);
				setVisibility(View.INVISIBLE);
			}
		});
		rcBtn= Setting.GetRect(minBtn);
		this.addView(minBtn);
		
		// Add TextView for Window Title.
		txtTitle=st.AddTextView(this, Title.replace("_", "-"), Setting.int32, 0, rcBtn.left-Setting.int32, titleBarHeight);
		txtTitle.setSingleLine();
		txtTitle.setTextSize(Setting.RatioFont(14));
		txtTitle.setTextColor(Color.LTGRAY);

		if (wnd!=null)
			wnd.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v)
				{
					try
					{
						Setting.GetLauncher(context).DesktopClick();
					}catch(Exception e){}
				}
			});
		
		// Runs last because the bitmap is applied to the already created content.
		SetBackground();
	}	
	
	/**
	 * An empty AppListBg setting triggers a one-time copy of wndbg.jpg from assets to
	 * CurrentAppPath and saves that path, so later windows reuse the file. The bitmap is decoded
	 * by fitSizeImg and set as the content background; decode failures are only printed.
	 */
	private void SetBackground()
	{
		String bgFile=Setting.GetConfig("AppListBg", "");
		if (bgFile.equals(""))
		{
			bgFile=Setting.CurrentAppPath+"wndbg.jpg";
			Setting.retrieveApkFromAssets(context, "wndbg.jpg",bgFile);
			
			Setting.SetConfig("AppListBg", bgFile);		
		}
		
		if (!bgFile.equals(""))
		{
			if (bmp!=null)
				bmp.recycle();
			
			try
			{
				bmp= Setting.fitSizeImg(bgFile);
				if (wnd!=null)
					wnd.setBackgroundDrawable(new BitmapDrawable(bmp));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Repeats the constructor's layout for new bounds. Listed content sits at (1,titleBarHeight),
	 * but wrapped content is placed at (0,0) because its position is relative to the ScrollView.
	 */
	public void AdjustPosition(LayoutParams lp)
	{
		setLayoutParams(lp);
		windowBg.setLayoutParams(new LayoutParams(lp.width,lp.height, 0, 0));
	    windowBg1.setLayoutParams(new LayoutParams(lp.width-2,lp.height-2, 1, 1));
	    if (hasScrollWnd)
	    {
	    	try 
			{
				if (wnd!=null)
					wnd.AdjustPosition(new LayoutParams(lp.width-2, lp.height-titleBarHeight-1, 1, titleBarHeight));
			}catch(Exception ex){}			    	
	    }
	    else
	    {
	    	try 
			{
	    		if (sv!=null)
	    			sv.setLayoutParams(new LayoutParams(lp.width, lp.height-titleBarHeight, 0, titleBarHeight));
	    		
	    		if (wnd!=null)
	    			wnd.AdjustPosition(new LayoutParams(lp.width-2, lp.height-titleBarHeight-1, 0, 0));
			}catch(Exception ex){}	    	
	    }
	    
	    imgTitle.setLayoutParams(new LayoutParams(lp.width, titleBarHeight,0,0));
	    imgIcon.setLayoutParams(new LayoutParams(Setting.int29, Setting.int35, Setting.int5, 0));
	    wndLeft.setLayoutParams(new LayoutParams(Setting.int8, Setting.int37,0, 0));
	    wndRight.setLayoutParams(new LayoutParams(Setting.int4, Setting.int37,lp.width-Setting.int3, 0));
	    
	    // Buttons are repositioned in the same close, maximise, minimise chain, since each
	    // position comes from the previous button's rectangle.
	    closeBtn.setLayoutParams(new LayoutParams(Setting.int34,Setting.int34,lp.width-Setting.int34-Setting.int20,1));
		Setting.Rect rcBtn= Setting.GetRect(closeBtn);
	    
	    maxBtn.setLayoutParams(new LayoutParams(Setting.int35,rcBtn.height,rcBtn.left-titleBarWidth,rcBtn.top));

	    rcBtn= Setting.GetRect(maxBtn);
	    minBtn.setLayoutParams(new LayoutParams(Setting.int35,rcBtn.height,rcBtn.left-titleBarWidth,rcBtn.top));
	    
	    txtTitle.setLayoutParams(new LayoutParams(rcBtn.left-Setting.int32, titleBarHeight, Setting.int32, 0));
	}
	
	/**
	 * Attaching and detaching both hide the soft keyboard; attaching also redraws the app bar
	 * buttons, and launcher errors are ignored.
	 */
	@Override
	protected void onDetachedFromWindow() 
	{
		try
		{
			Setting.GetLauncher(context).showSoftInput(false);
		}
		catch(Exception ex){}	
        super.onDetachedFromWindow();
    }
	
	@Override
	protected void onAttachedToWindow() {
		try
		{
			Setting.GetLauncher(context).showSoftInput(false);
			
			Setting.GetLauncher(context).DrawAppBarButton();
		}
		catch(Exception ex){}

	    super.onAttachedToWindow();
	}
	
	  /**
	   *
	   * @param para Object
	   */
	  public void ProcessPara(Object para) 
	  {
	    if (para != null) 
	    {
	      String res = para.toString().trim();
	      if (!res.equals("")) 
	      {
	    	  if (Name.indexOf("WindowsIE")!=-1)
	    	  {
	    		  WindowsIE wi=(WindowsIE)wnd;
	    		  wi.GotoUrl(res);	    		  
	    	  }
		      else if (Name.indexOf("MyComputer")!=-1)
		      {
		  		MyComputer wi=(MyComputer)wnd;
				String path=Setting.UrlDecode(res);
				wi.VisitDir(path);		    		  
		      }
		      else if (Name.indexOf("UserReg")!=-1)
			  {
				  UserReg wi=(UserReg)wnd;
				  wi.processPaypal(res);
			  }	  
	      }
	    }
	  }

	  /**
	   * Keeps the content's visibility in step with the frame, so ShowWindow shows or hides both.
	   */
	  @Override
	  public void setVisibility(int visibility) 
	  {
		  super.setVisibility(visibility);
		  if (wnd!=null)
		  {
		      wnd.setVisibility(visibility);
		  }
	  }

	  public void ShowWindow(boolean visible)
	  {
		  setVisibility(visible?View.VISIBLE:View.INVISIBLE);
	  }
				
	  /**
	   * Lets the content close first, then recycles the background bitmap.
	   */
	  public void FireCloseWindows()
	  {
		  if (wnd!=null)
			  wnd.FireCloseWindows();
		  
		  if (bmp!=null)
			  bmp.recycle();
	  }
	  
	  public void FireSpecialOperate()
	  {
		  if (wnd!=null)
			  wnd.FireSpecialOperate();
	  }
}
