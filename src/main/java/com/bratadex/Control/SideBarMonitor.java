/*
 * Empty sidebar tile that only applies the layout parameters it is given.
 */
package com.bratadex.Control;

import android.content.Context;
import android.widget.AbsoluteLayout;

public class SideBarMonitor extends AbsoluteLayout {

	public SideBarMonitor(Context context,LayoutParams lp) {
		super(context);
        setLayoutParams(lp);
	}
}
