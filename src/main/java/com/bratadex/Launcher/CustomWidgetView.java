/*
 * Gives tiles click behaviour through reflection and turns each press inside the view into a
 * desktop click. Every child added gets a click listener if its class has a public no-argument
 * onClick. onInterceptTouchEvent records the press point and calls DesktopClick without taking the
 * event from the child.
 */
package com.bratadex.Launcher;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bratadex.MobileTool.Setting;

import java.lang.reflect.Method;

/**
 * Holds tiles on the desktop: the side-bar tiles, which read id for their own config keys
 * ("_id"+id), and AppWidget views (id = the widget id). A tap on a tile runs its public onClick().
 */
public class CustomWidgetView extends AbsoluteLayout {
	public int id;

	public CustomWidgetView(Context context) {
		super(context);
	}

	@Override
	public void onViewAdded(final View child) {
		super.onViewAdded(child);
		try {
			// getMethod finds only public methods, inherited ones included; a child without such a
			// method keeps whatever click listener it already had.
			final Method onClick = child.getClass().getMethod("onClick");
			child.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						onClick.invoke(child);
					} catch (Exception e) {
					}
				}
			});
		} catch (NoSuchMethodException e) {
		}
	}

	// A press on a tile is a desktop click; its place is where the tile's menu opens.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Setting.MouseX = (int) event.getRawX();
			Setting.MouseY = (int) event.getRawY();
			try {
				Setting.GetLauncher(getContext()).DesktopClick();
			} catch (Exception e) {
			}
		}
		return false;
	}
}
