/*
 * Slide-to-unlock tile. While the finger drags, a pointer image follows it sideways, and on
 * release the pointer springs back to x 10. Letting go past a third of the tile's width calls
 * Setting.DisableKeyguard.
 */
package com.bratadex.Control;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class SideBarLockScreen extends AbsoluteLayout {

	private Setting.Rect wndRect;
	private ImageView imgPointer;
	
	public SideBarLockScreen(Context context, LayoutParams lp) {
		super(context);
        setLayoutParams(lp);
        Setting setting = new Setting();
        // The tile's bounds are kept for the release threshold.
        wndRect=Setting.GetRect(lp);
        AbsoluteLayout al=this;

        setting.AddImageView(al, R.drawable.lockscreen_bg, 0, 0,lp.width, lp.height);
        // Rest position of the pointer: 55 by 48 px at (10, 9).
        imgPointer=setting.AddImageView(al, R.drawable.lockscreen, 10, 9,55, 48);
        
        setClickable(true); 
        setFocusable(true);
        setOnTouchListener(new OnTouchListener(){
        	@Override
        	public boolean onTouch(View v, MotionEvent me) {
        		// X relative to the tile, shifted by the 55 px pointer width so the finger
        		// sits at its right edge. It never goes below the rest position of 10.
        		int pointerX=(int)(me.getX()-55);
        		pointerX=pointerX<10?10:pointerX;
        		switch(me.getAction()){
        	    // ACTION_DOWN does nothing, and the pointer moves only on MOVE events.
        	    case MotionEvent.ACTION_DOWN:
        	    	break;
        	    case MotionEvent.ACTION_MOVE:
        	    	imgPointer.setLayoutParams(new AbsoluteLayout.LayoutParams(55, 48, pointerX, 9)); 
        	    	break;
        	    case MotionEvent.ACTION_UP:
        	    	imgPointer.setLayoutParams(new AbsoluteLayout.LayoutParams(55, 48, 10, 9)); 
        	    	// On a tile 300 px wide, pointerX must exceed 100, so the finger must lift
        	    	// past x 155.
        	    	if(pointerX>wndRect.width/3) Setting.DisableKeyguard();
        	    	break;
        		}
				return false;        	
        	}
        });
	}
}
