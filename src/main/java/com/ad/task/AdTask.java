/*
 * Runs an ad's action off the UI thread, chosen by its link type. It can fetch a download ID and
 * install the app, report a click and open the link in a view intent, or reload the list ads. The
 * Boolean result is always null, and completion only clears the AdItem's running flag.
 */
package com.ad.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.mobileapps.vip.main.GEInstance;
import com.mobileapps.vip.utils.AppInstaller;
import com.mobileapps.vip.utils.ResourceUtils;

import org.json.JSONObject;

class AdTask extends AsyncTask<Void, Void, Boolean>{
	 private Context context = null;   //Context对象
	 final AdItem host;
	 
	 public AdTask(AdItem host, Context context){
		 this.host = host;
		 this.context = context;
	 }
	 
	/**
	 * Returns 0 when the status is not 1 or parsing throws; runTask treats 0 as no download.
	 */
	private int fetchDid(int appid){  //获取下载ID，用于下载的程序并关联统计
		int did = 0;  //默认下载ID为 0	
		String url = AdConfig.baseUrl + "down.php?" + "appid=" + 
						appid + AdConfig.suffix;
		String response = ResourceUtils.httpGet(url, null, null);		
		did = parseDid(response);
		return did;
	}
	
    private int parseDid(String content){//解析did内容的子函数
    	int did = 0;
    	try {
			// Every parsed reply posts its message text to the UI handler as what=2 before the
			// status is checked, so failures are shown as well.
			if(!content.equals("Null")){
			      JSONObject json = new JSONObject(content);
			      GEInstance.requestMessage = json.getString("message");
				  Message msg = new Message();
				  msg.what = 2;
				  msg.getData().putString("requestMessage", GEInstance.requestMessage );
				  GEInstance.uiHandler.sendMessage(msg);
			      int code = json.getInt("status");
			      if(code == 1){ //1表示请求成功
				       did = json.getInt("did"); //获取did		 
			      }
			     
			}
		} catch (Exception e) {
		    e.printStackTrace();
		    Log.e("GEInstance", "analysisJsonException");
		}
		return did;
    }
	
    private void openLink(String link, int appid){ //直接打开链接地址的函数
    	
    	// The click is reported first and its reply is ignored; the link opens either way.
    	ResourceUtils.httpGet(AdConfig.baseUrl + "appclick.php?" + "appid=" + appid + AdConfig.suffix, null, null);

		Uri uri = Uri.parse(link);  
		Intent it = new Intent(Intent.ACTION_VIEW, uri);  
		try {
			context.startActivity(it); 
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
    
    /**
     * Link type 1 installs only with a nonzero download ID, 2 opens the link, and 3 or any other
     * value reloads the list ads.
     */
    protected Boolean runTask(Void... params) {

    	switch (host.linkType) {
		case 1:		
			int did = fetchDid(host.appId);		

			if(did != 0){					
				AppInstaller installer = new AppInstaller(context,host.title,host.recommend,host.link,host.icon,host.packageName, did);					
				installer.install();							
			}
			break;
			
		case 2:	
			openLink(host.link, host.appId);
			break;
			
		case 3:			
			GEInstance.loadListAd();
			
			break;
			
		default:			
			GEInstance.loadListAd();
		}
			 
		return null;
    }
    
	@Override
	protected Boolean doInBackground(Void... params) {
		return runTask(params);	
	}

	
	protected void finishTask(Boolean finish) {
		super.onPostExecute(finish);
		// Runs on the UI thread once the background work has returned.
		host.running = false;
	
    }
	@Override
	protected void onPostExecute(Boolean finish) {		
		finishTask(finish);
	}
	 
	protected void onPreExecute() {
		super.onPreExecute();
	}


}
