/*
 * Runs on its Looper's thread. For each row posted as message 200 it adds the row to the flipper,
 * makes the flipper the container's only child, restarts flipping, and logs the child count and
 * the ad's description.
 */
package com.ad.banner;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.ad.task.AdItem;

class FlipperHandler extends Handler{
	 final AdBanner host;
	  

	 FlipperHandler(AdBanner host) {
		this.host = host;
	  }
	 
	  public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 200:
	    	LinearLayout item = (LinearLayout) msg.obj;
	    	host.flipper.addView(item);		
			host.container.removeAllViews();
			host.flipper.startFlipping();
			host.container.addView(host.flipper);
			AdBanner.log(host, "miniViewFlipper.getChildCount()=" + host.flipper.getChildCount() + "\t" + ((AdItem)item.getTag()).describe());
	      break;
	    }
 
	  }
	};
