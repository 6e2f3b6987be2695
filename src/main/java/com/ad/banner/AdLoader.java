/*
 * Parses the ad response held on the banner and builds one centred, single-line text row per ad,
 * each row tagged with its AdItem. Every row is posted to the banner's handler as message 200, so
 * the view is attached on the handler's thread and not here. A parse or missing-field error is
 * logged and ends the loop, and rows already posted stay in the flipper.
 */
package com.ad.banner;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ad.task.AdItem;
import com.mobileapps.vip.utils.ResourceUtils;

import org.json.JSONObject;

class AdLoader implements Runnable{

	 
	 final AdBanner host;
	 AdLoader(AdBanner host) {
		this.host = host;
	  }

	@Override
	public void run() {
		 try{
			 
			 AdBanner.log(host, "content:" + host.response);
			 
			 // A body of exactly "Null" skips all work; a null response throws into the catch
			 // below.
			 if(!host.response.equals("Null")){
				 JSONObject json = new JSONObject(host.response);
				 int code = json.getInt("status");
				 AdBanner.log(host, "status:" + code);
				 
				 // Any status other than 1 builds nothing and logs nothing further.
				 if(code == 1){ //1表示请求成功
					 
					int widthPixel = host.context.getResources().getDisplayMetrics().widthPixels;
					int heightPixel = host.context.getResources().getDisplayMetrics().heightPixels;
					AdBanner.log(host, "widthPixel=" + widthPixel + "\theightPixel=" + heightPixel);
					// The scale factor is the shorter screen side over 480; e.g. 720x1280 gives
					// 720/480 = 1.5, so text becomes 14 * 1.5 = 21.
					float sysScaleWidth = widthPixel < heightPixel ? widthPixel/480f : heightPixel/480f;
					AdBanner.log(host, "sysScaleWidth=" + sysScaleWidth);
					
					 JSONObject data = new JSONObject(json.getString("data"));
					 int count = data.length(); //服务器返回的广告项

					 TextView[] text = new TextView[count];
					 LinearLayout[] bg = new LinearLayout[count];
					
					 // Ads are read under keys "1" to count, so data must hold consecutive numeric
					 // keys; a gap throws and stops the loop at that ad.
					 for(int i=0; i<count; i++){
						// 处理广告信息部分
						JSONObject ad = new JSONObject(data.getString(String.valueOf(i+1)));
						String title = ad.getString("title"); //广告标题
						int appid = ad.getInt("appid"); //软件ID
						String logo = ad.getString("logo"); //图标链接
						int linktype = ad.getInt("linktype"); //下载链接类型
						String download = ad.getString("download"); //下载链接
						String recommend = ad.getString("recommend"); //广告描述
						Drawable icon = ResourceUtils.loadDrawable(logo);		
						String packagename = ad.getString("packagename"); //包名
						
						//处理广告显示的部分
						LinearLayout item = new LinearLayout(host.context);
						item.setLayoutParams(new ViewGroup.LayoutParams(widthPixel, ViewGroup.LayoutParams.WRAP_CONTENT));
						text[i] = new TextView(host.context);
						// Text only grows when the factor exceeds 1; smaller screens keep size 14
						// and never shrink below it.
						if (sysScaleWidth > 1){
							text[i].setTextSize(14 * sysScaleWidth);
						}else{
							text[i].setTextSize(14);
						}
						text[i].setBackgroundColor(host.backgroundColor);
						text[i].setTextColor(host.textColor);
						text[i].setGravity(Gravity.CENTER); //使得文字居中
						
						AdItem adItem = new AdItem(appid, linktype, download, title, recommend,ResourceUtils.toBytes(icon), packagename);
						item.setTag(adItem);     
						
						text[i].setCompoundDrawablesWithIntrinsicBounds(
					            ResourceUtils.scaleDrawable(host.context, icon, 40, 40), null, null, null);  
					    text[i].setText(" " + recommend);
					    text[i].setSingleLine(true);
						
						item.setGravity(Gravity.CENTER);
						item.addView(text[i]);
					
						bg[i] = item; 	
						// Each row is sent as soon as it is built, so the flipper gains rows one
						// at a time while parsing continues.
						Message msg = new Message();
						msg.what = 200;
						msg.obj = item;
						host.handler.sendMessage(msg);	
						
					 }					
				 }
			 }
		 }catch (Exception e) {
	      e.printStackTrace();
	      AdBanner.log( host, "analysisJsonException"); 
		 }
		 
	}



}
