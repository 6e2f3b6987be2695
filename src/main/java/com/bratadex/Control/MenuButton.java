/*
 * Draws one row of a MenuPanel as absolute-positioned layers: a highlight background hidden at
 * rest, a check mark, a black label, and a "more" arrow. menuName is the id fired to the menu
 * listener. A non-null menuData holds a submenu's item array, which shows the arrow and makes
 * MenuPanel open a child panel on click.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class MenuButton extends AbsoluteLayout{
	private TextView btnText;
	private ImageView btnBg,btnChecked,btnMore;
	/**
	 * A submenu's Object[] spec, or null for a leaf item.
	 */
	public Object menuData;
	public String menuName;
	
	public MenuButton(Context context,String wndName,String text,Object para,LayoutParams lp) {
		super(context);
		Setting setting = new Setting();
		menuData=para;
		menuName=wndName;
		
		btnBg=setting.AddImageView(this, R.drawable.menubutton, 0, 0, lp.width, lp.height);
		btnBg.setVisibility(View.INVISIBLE);

		// The mark is centred and then raised by int8. With height 45 and 16-pixel icons it sits
		// at (45-16)/2-8 = 6.
		btnChecked=setting.AddImageView(this, R.drawable.menu_checked, Setting.int6, (lp.height-Setting.int16)/2-Setting.int8, Setting.int16, Setting.int16);
		// The check shows when Setting.getMenuStatus is true for this name, which
		// LanguageTopMenuBar sets through setMenuStatus.
		btnChecked.setVisibility(Setting.getMenuStatus(wndName)?View.VISIBLE:View.INVISIBLE);

		// Names starting with CustomMenu_ always get a larger dot at x 0 in place of the check
		// mark.
		if(wndName.startsWith("CustomMenu_")){
			btnChecked.setImageResource(R.drawable.menudot);
			btnChecked.setVisibility(View.VISIBLE);
			btnChecked.setLayoutParams(new LayoutParams(Setting.int24, Setting.int24, 0, (lp.height-Setting.int24)/2-Setting.int8));
		}
		
		btnText=setting.AddTextView(this, text, Setting.int30, -Setting.int8, lp.width-Setting.int16*2, lp.height);
		btnText.setTextColor(Color.BLACK);
		btnText.setTextSize(Setting.RatioFont(15));

		btnMore=setting.AddImageView(this, R.drawable.menu_buttonmore, lp.width-Setting.int36, (lp.height-Setting.int16)/2-Setting.int6, Setting.int16, Setting.int16);
		btnMore.setVisibility(para==null?View.INVISIBLE:View.VISIBLE);
		
		this.setLayoutParams(lp);
		
	}
	
	/**
	 * 设置状态
	 */
	public void SetPressedStatus(boolean Pressed){
		// A pressed row gets white text, the visible highlight and the pressed arrow, and an
		// unpressed row gets all three reset.
		if(Pressed){
			btnText.setTextColor(Color.WHITE);
			btnBg.setVisibility(View.VISIBLE);
			btnMore.setImageResource(R.drawable.menu_buttonmore_pressed);
		}
		else{
			btnText.setTextColor(Color.BLACK);
			btnBg.setVisibility(View.INVISIBLE);
			btnMore.setImageResource(R.drawable.menu_buttonmore);
		}
		
		
	}

}
