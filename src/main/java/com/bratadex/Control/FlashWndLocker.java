/*
 * A slide-to-unlock strip made of a track image, a hint button and a lock knob. While the finger
 * is down, the knob follows its x position. On release the knob snaps back to the left. If the
 * finger ends more than a third of the width to the right of where it went down, the unlock
 * listener fires with null.
 */
package com.bratadex.Control;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class FlashWndLocker extends AbsoluteLayout {
	private ImageView imgPos;
	/**
	 * The x position recorded at ACTION_DOWN, from which the drag distance is measured.
	 */
	private int startPos=0;
	public FlashWndLocker(Context mainContext, LayoutParams lp) {
		super(mainContext);
		
		this.setLayoutParams(lp);
		Setting objSetting = new Setting();
		objSetting.AddImageView(this,
				R.drawable.lockscreen_password, 0, (lp.height - Setting.Ratio(35)) / 2, Setting.Ratio(362), Setting.Ratio(35));
		
		ImageButtonEx btn_pwd = new ImageButtonEx(mainContext,
				Setting.GetText("UnlockTips"), R.drawable.clearbg, 0, 0, false);
		
		// The arguments are width, height, x and y: the hint button is Setting.int200 wide, full
		// height, at x = Setting.int100.
		this.addView(btn_pwd, new AbsoluteLayout.LayoutParams(Setting.int200,
				lp.height, Setting.int100, 0));
		
		imgPos=objSetting.AddImageView(this,
				R.drawable.lockscreen, 4,  (lp.height - Setting.Ratio(68)) / 2, Setting.Ratio(68), Setting.Ratio(68));
		this.setClickable(true);
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int pos=(int)event.getX();
				// While dragging, the knob is a square as tall as the strip with its left edge at
				// the finger.
				imgPos.setLayoutParams(new LayoutParams(lp.height,lp.height, pos, 0));
				if (event.getAction() == MotionEvent.ACTION_UP) {
					imgPos.setLayoutParams(new LayoutParams(Setting.Ratio(68), Setting.Ratio(68), 0, 0));
					// Worked example: with a width of 360 the threshold is 120; going down at 10
					// and up at 150 gives 140, so unlock fires.
					if (pos-startPos>lp.width/3){
						EventPool.OperateManager om=new EventPool().new OperateManager();
				        om.addOperateListener(listener);
				        om.fireOperate(null);	
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startPos = (int)event.getX();
				}
				// Returning false lets the clickable view's own touch handling run, so it keeps
				// receiving the move and up events after the down.
				return false;              
			}
		});
		
	}

	  private EventPool.OperateEventListener listener;

	    public void setOnUnLockListener(EventPool.OperateEventListener listener){
	        this.listener= listener;
	    }
}
