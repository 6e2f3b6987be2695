/*
 * Builds a pop-up menu from an Object[] spec in which each entry is either a "text:name" string or
 * an Object[]{"text:name", Object[] subitems} pair. A first pass measures the width and row count,
 * the panel is then placed near Setting.MouseX/MouseY within the screen, and a second pass draws
 * the frame and adds a MenuButton per row. A leaf click closes the MenuPanel_1 to MenuPanel_3
 * windows and fires the item name to the listener. A submenu click opens a child panel on the next
 * level, whose listener forwards choices to this panel's listener.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;

import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class MenuPanel extends AbsoluteLayout{
	// 结构：边框，分隔条，按钮
	public Object data;
	private Context context;
	/**
	 * The level name that decides which name the child panel gets.
	 */
	private String curMenuPanelName;
	private EventPool.OperateEventListener listener;

	/**
	 * Opens a top-level menu: it plays the menu sound and closes every open level first.
	 */
	public MenuPanel(Context mainContext,Object[] menuArr) {
		super(mainContext);
		context = mainContext;
		curMenuPanelName="MenuPanel_1";
		Setting.playSound(context,"menu");
		try{
			Setting.GetLauncher(context).CloseWindow("MenuPanel_3");
			Setting.GetLauncher(context).CloseWindow("MenuPanel_2");
			Setting.GetLauncher(context).CloseWindow("MenuPanel_1");
		}
		catch(Exception e){}
		
		CreateMenus(menuArr);
	}
	
	/**
	 * Opens a submenu level without the sound or the closing, which the parent's click handler
	 * does.
	 */
	public MenuPanel(Context mainContext,Object[] menuArr,String menuPanelName) {
		super(mainContext);
		context = mainContext;
		curMenuPanelName=menuPanelName;
		
		CreateMenus(menuArr);
	}
	
	public String GetMenuPanelName(){
		return curMenuPanelName;
	}
	
	@SuppressWarnings("deprecation")
	private void CreateMenus(Object[] menuArr) {
		Setting setting = new Setting();
		int menuWidth=0;
		int menuButtonCount=0;
		int spliterHeight=0;
		for(int i=0;i<menuArr.length;i++){
			if(menuArr[i]==null) continue;
			
			String menuText;
			// Arrays are recognised by their default toString, which contains "java.lang.Object".
			if(menuArr[i].toString().indexOf("lang.Object")!=-1){
				// The label is the text before the first ASCII colon, with full-width colons then
				// turned into ASCII ones. "Time：Now:clock" gives the label "Time:Now".
				menuText=((Object[])menuArr[i])[0].toString().split(":")[0].replace("：", ":");
				if(menuText.trim().equals("")) continue;
			}
			else{
				if(menuArr[i].toString().equals("")) continue;
				menuText=menuArr[i].toString().split(":")[0].replace("：", ":");
				if(menuText.trim().equals("")) continue;
			}

			menuButtonCount++;
			// Each separator below moves the following rows down by 2.
			if(menuText.endsWith("-")) spliterHeight+=2;
			// The int70 leaves room for the check mark and the arrow, and the widest label sets
			// the panel width.
			int textLength=Setting.GetTextViewWidth(menuText, Setting.RatioFont(16))+Setting.int70;
			if(textLength>menuWidth){
				menuWidth=textLength;
			}
		}
		

		// The height is one int45 per row plus int40 for the frame and 2 per separator. With 45
		// and 40, three rows give 175.
		int left=Setting.MouseX,top=Setting.MouseY,menuHeight=Setting.int45*menuButtonCount+Setting.int40+spliterHeight;
		// If the panel would run off the right edge it opens to the left of the anchor. With
		// ScreenWidth 480, left 400 and width 200 it starts at 200, and it is then clamped to 0.
		if(Setting.ScreenWidth-left<menuWidth){
			left-=menuWidth;
		}
		if(left<0){
			left=0;
		}
		if(Setting.WindowHeight-top<menuHeight){
			top-=menuHeight;
		}
		// If the panel does not fit above the anchor either, it is pinned so its bottom meets
		// WindowHeight.
		if(top<0){
			top=Setting.WindowHeight-menuHeight;
		}
		LayoutParams lp = new LayoutParams(menuWidth, menuHeight, left, top);
		// A panel that, with the app bar, passes the screen height is moved up another 30.
		if(lp.y+lp.height+Setting.AppBarHeight>Setting.ScreenHeight){
			lp.y-=30;
		}
	
		// The width of the left and right frame pieces added together, so the middle edges fill
		// the gap between the corners.
		int menuPadding=Setting.int24+Setting.int18;
		// 边框
		setting.AddImageView(this, R.drawable.menulefttop, 0, 0, Setting.int18, Setting.int18);
		setting.AddImageView(this, R.drawable.menurighttop, lp.width-Setting.int24, 0, Setting.int24, Setting.int18);
		setting.AddImageView(this, R.drawable.menutopmiddle, Setting.int18, 0, lp.width-menuPadding, Setting.int18);
		setting.AddImageView(this, R.drawable.menuleftbottom, 0, lp.height-Setting.int24, Setting.int18, Setting.int24);
		setting.AddImageView(this, R.drawable.menurightbottom, lp.width-Setting.int24, lp.height-Setting.int24, Setting.int24, Setting.int24);
		setting.AddImageView(this, R.drawable.menubottommiddle, Setting.int18, lp.height-Setting.int24, lp.width-menuPadding, Setting.int24);
		setting.AddImageView(this, R.drawable.menumiddleleft, 0, Setting.int18, Setting.int18, lp.height-menuPadding);
		setting.AddImageView(this, R.drawable.menumiddleright, lp.width-Setting.int24, Setting.int18, Setting.int24, lp.height-menuPadding);

		// A disabled button inset by int12 acts as the grey fill inside the frame.
		ImageButton menuBgImg=setting.AddImageButton(this, 0, Setting.int12, Setting.int12, lp.width-Setting.int24, lp.height-Setting.int24);
		menuBgImg.setBackgroundColor(Color.parseColor("#e6e6e6"));
		menuBgImg.setEnabled(false);
		
		int menuButtonHei=Setting.int45,menuButtonTop=Setting.int20;
		for(int i=0;i<menuArr.length;i++){
			if(menuArr[i]==null) continue;

			
			Object menuItem;
			Object menuData=null;
			String wndName;
			String menuText;
			if(menuArr[i].toString().indexOf("lang.Object")!=-1){
				menuItem=((Object[])menuArr[i])[0];
				menuData=((Object[])menuArr[i])[1];
				menuText=menuItem.toString().split(":")[0].replace("：", ":");
				if(menuText.trim().equals("")) continue;
				
				// The name is everything after the first colon. Without a colon, indexOf gives -1
				// and the whole string becomes the name.
				wndName=menuItem.toString().substring(menuItem.toString().indexOf(":")+1);
			}
			else{
				if(menuArr[i].toString().trim().equals("")) continue;
				
				menuItem=menuArr[i];
				menuText=menuArr[i].toString().split(":")[0].replace("：", ":");
				if(menuText.trim().equals("")) continue;
				
				wndName=menuArr[i].toString().substring(menuArr[i].toString().indexOf(":")+1);
			}

			// Every "-" is taken out of the label. The row is 10 narrower than the panel and sits
			// at x 5.
			MenuButton menuButton=new MenuButton(context,wndName,menuText.replace("-", ""),menuData,new LayoutParams(lp.width-10, menuButtonHei, 5, menuButtonTop));
			// The tag uses the array index, so skipped entries leave gaps in the numbering. The
			// touch handler finds rows by this prefix.
			menuButton.setTag("menuButton_"+i);
			menuButtonTop+=menuButtonHei;
			
			// On press, the raw touch point becomes the new anchor so a submenu opens at the
			// finger. Only the touched row is highlighted, and returning false lets the click
			// still fire.
			menuButton.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					String curWndName;
					if(v.getTag()!=null){
						curWndName=v.getTag().toString();
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							Setting.MouseX = (int) event.getRawX(); // 获取当前鼠标的位置
							Setting.MouseY = (int) event.getRawY();
							for(int j=0;j<getChildCount();j++){
								if(getChildAt(j).getTag()!=null){
									String wndName=getChildAt(j).getTag().toString();
									if(wndName.startsWith("menuButton_")){
										MenuButton mb=(MenuButton)getChildAt(j);
										mb.SetPressedStatus(curWndName.equals(wndName));
									}
								}
							}
						}
					}
					return false;
				}
			});
			
			menuButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v){
					try{
						// A leaf item closes every open panel, then sends its name to the listener. The
						// listener is read at click time, so one set after construction still receives
						// it.
						if(((MenuButton)v).menuData==null){
							// 点击，执行命令
							Setting.GetLauncher(context).CloseWindow("MenuPanel_3");
							Setting.GetLauncher(context).CloseWindow("MenuPanel_2");
							Setting.GetLauncher(context).CloseWindow("MenuPanel_1");
							EventPool.OperateManager om = new EventPool().new OperateManager();
							om.addOperateListener(listener);
							om.fireOperate(((MenuButton)v).menuName);
						}
						else{
							Object[] menuArr=(Object[])((MenuButton)v).menuData;
							
							// From the top level, both deeper levels close. A MenuPanel_2 opens
							// MenuPanel_3, and any other level opens MenuPanel_2.
							if(curMenuPanelName.equals("MenuPanel_1")){
								Setting.GetLauncher(context).CloseWindow("MenuPanel_2");
								Setting.GetLauncher(context).CloseWindow("MenuPanel_3");
							}
							
							String menuPanelName;
							if(curMenuPanelName.equals("MenuPanel_2")){
								menuPanelName="MenuPanel_3";
							}
							else{
								menuPanelName="MenuPanel_2";
							}
							Setting.GetLauncher(context).CloseWindow(menuPanelName);
							final MenuPanel mp = new MenuPanel(context,menuArr,menuPanelName);
							mp.setTag(menuPanelName);
							// The submenu forwards its choices to this panel's listener, so they reach
							// the top-level listener.
							mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
								public void Operate(EventPool.OperateEvent event) {
									EventPool.OperateManager om = new EventPool().new OperateManager();
									om.addOperateListener(listener);
									om.fireOperate(event.getPara().toString());
								}
							});
							Setting.GetLauncher(context).al.addView(mp);
							
						}
					}
					catch(Exception e){}
				}
			});

			this.addView(menuButton);
			if(menuText.endsWith("-")){
				// The line is drawn 4 above the next row's top, and the rows after it move down by
				// 2, as the height pass assumed.
				ImageButton spliter=setting.AddImageButton(this, 0, 5, menuButtonTop-4, lp.width-20, 2);
				spliter.setBackgroundColor(Color.LTGRAY);
				spliter.setEnabled(false);
				menuButtonTop+=2;
			}
			
		}

		// Lets the panel take focus when touched.
		this.setFocusableInTouchMode(true);
		this.setFocusable(true);
		this.setLayoutParams(lp);
	}
	
	
	/**
	 * 菜单项Click接口
	 */
	public void setOnMenuItemClickListener(EventPool.OperateEventListener listener) {
		// Stored for click time, and it may stay null if it is never set.
		this.listener = listener;
	}

}
