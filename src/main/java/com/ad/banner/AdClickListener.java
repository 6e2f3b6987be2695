/*
 * Handles a tap on the ad banner: in list mode it reloads the list ads, otherwise it starts the
 * AdItem tagged on the flipper's visible view.
 */
package com.ad.banner;

import android.view.View;

import com.ad.task.AdItem;
import com.mobileapps.vip.main.GEInstance;

class AdClickListener implements View.OnClickListener {
	 
	 final AdBanner host;
	  

	 AdClickListener(AdBanner host) {
		this.host = host;
	  }
	
	@Override
	public void onClick(View v) {
		//判断当前广告条是否展开成列表模式
		if(GEInstance.isOpenList){	
			GEInstance.loadListAd();			
		}else{
			((AdItem)host.flipper.getCurrentView().getTag()).start(host.context);		
		}
	}

}
