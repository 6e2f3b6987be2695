/*
 * Entry activity: on an OPhone device it starts the Launcher activity, otherwise Execute shows the
 * home screen; any exception thrown there is ignored.
 */
package com.bratadex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bratadex.Launcher.Launcher;
import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.Setting;

public class BrataDex extends Activity{
	public static boolean hasShowFlashWnd=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	try{
    		if(Setting.IsOPhone(this)){
		    	Intent intent = new Intent();
		       	intent.setClass(this, Launcher.class);
		       	startActivity(intent);
    		}else{
    			Execute.ShowHomeScreen(this);	
    		}
    	}catch(Exception ex){
    	}
    }
}
