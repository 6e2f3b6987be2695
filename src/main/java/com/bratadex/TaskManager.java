/*
 * Wraps a TaskManagerCtrl in a SuperWindow, giving the control the window's full size at origin
 * 0,0 and passing size changes on to it.
 */
package com.bratadex;

import android.content.Context;
import android.widget.AbsoluteLayout;

import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.TaskManage.TaskManagerCtrl;
import com.bratadex.MobileTool.Setting;

public class TaskManager extends SuperWindow {
    TaskManagerCtrl tmc;

    public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
        this.setLayoutParams(lp);
        rcWnd = Setting.GetRect(lp);
        // The child is placed relative to this window, so only width and height carry over.
        tmc.AdjustPosition(new AbsoluteLayout.LayoutParams(lp.width, lp.height, 0, 0));
    }

    public TaskManager(Context context, AbsoluteLayout.LayoutParams lp) {
        super(context);
        this.setLayoutParams(lp);
        tmc = new TaskManagerCtrl(context, new AbsoluteLayout.LayoutParams(lp.width, lp.height, 0, 0));
        addView(tmc);
    }
}
