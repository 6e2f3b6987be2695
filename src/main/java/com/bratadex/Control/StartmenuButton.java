/*
 * Builds a start-menu entry as an absolute layout that stacks a background image, an icon and a
 * white single-line title, and highlights it while it is touched. The constructor places all three
 * children from the given layout params. It then installs a click listener that does nothing, and
 * a touch listener that records where the press happened and swaps the background on press and
 * release.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class StartmenuButton extends AbsoluteLayout
{
    private TextView mText;

    /** 构造函数 */
    public StartmenuButton(Context context, int imgid, String title, AbsoluteLayout.LayoutParams lp)
    {
        super(context);
        setLayoutParams(lp);
        Setting mst = new Setting();
        // Centres the background vertically. With a height of 40 and an image height of 24, y =
        // (40 - 24) / 2 = 8.
        mst.AddImageView(this, R.drawable.startmenu_btnbg, 0, (lp.height - Setting.int24) / 2, Setting.int32, Setting.int24);
        // ImageView
        mst.AddImageView(this, imgid, Setting.int8, (lp.height - Setting.int16) / 2, Setting.int16, Setting.int16);
        // Title
        mText = mst.AddTextView(this, title, Setting.int34, 0, lp.width, lp.height);
        // Padding is cleared so the left-aligned text starts exactly at x = Setting.int34, to the
        // right of the icon.
        mText.setPadding(0, 0, 0, 0);
        mText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mText.setTextColor(Color.WHITE);
        mText.setSingleLine();
        mText.setTextSize(Setting.RatioFont(14));
        setClickable(true);
        setFocusable(true);
        // View keeps only one click listener, so a caller's later setOnClickListener replaces this
        // empty one.
        setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
            }
        });
        setOnTouchListener(new OnTouchListener()
        {
        	public boolean onTouch(View view, MotionEvent event)
        	{
        		switch(event.getAction())
        		{
        		case MotionEvent.ACTION_DOWN:
        			// Raw screen coordinates of each press go into static fields shared through
        			// Setting. WindowButton writes the same fields, so they hold whichever button
        			// was pressed last.
        			Setting.MouseX = (int) event.getRawX();
        			Setting.MouseY = (int) event.getRawY();
        			
        			setBackgroundResource(R.drawable.desktop_btnbg);
        			break;
        		case MotionEvent.ACTION_CANCEL:
        		case MotionEvent.ACTION_UP:
        			// A resource id of 0 removes the background drawable entirely.
        			setBackgroundResource(0);
        			break;
        		}
        		// Returning false passes the event on to normal handling. Because the view is
        		// clickable, that handling consumes DOWN, so UP (or CANCEL) still arrives and
        		// clears the highlight.
        		return false;
        	}
        });
    }
    
    /** 设置文字颜色 */
    public void SetTextColor(int color)
    {
    	// Changes only the title; the images are untouched.
    	mText.setTextColor(color);	
    }
}
