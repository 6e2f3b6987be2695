/*
 * Shows the signed-in user in a sidebar tile: a thumbnail inside a frame image, with the nickname
 * or a sign-up prompt along the bottom. The thumbnail comes from a per-widget PNG whose name
 * includes an id read from the parent CustomWidgetView on attach, so ShowLoginInfo runs only once
 * the view is attached. The decoded bitmap is owned by this view, which recycles it when it is
 * replaced or when the view detaches.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratadex.Launcher.CustomWidgetView;
import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

import java.io.File;

public class SideBarUserStatus extends AbsoluteLayout{
	
    private Context context;
    private ImageView imgThumb;
    private ImageView imgFrame;
    private TextView txtInfo;
    private Bitmap bmp;
    private String id;
    
	public SideBarUserStatus(Context context, LayoutParams lp) {
		super(context);
        this.context=context;
        setLayoutParams(lp);
        Setting setting = new Setting();
        AbsoluteLayout panel=this;
        // The thumbnail inset is scaled from a 130 by 180 layout: on a 260 by 360 tile it sits at
        // (20, 20) and measures 220 by 280.
        imgThumb=setting.AddImageView(panel, R.drawable.nopic, lp.width*10/130, lp.height*10/180, lp.width*110/130, lp.height*140/180);
        imgFrame=setting.AddImageView(panel, R.drawable.sidebar_frame, 0, 0, lp.width, lp.height);
        // The text spans the whole tile and relies on bottom gravity to sit under the picture.
        txtInfo=setting.AddTextView(panel, "", 0, 0, lp.width, lp.height);
        txtInfo.setTextSize(Setting.RatioFont(12));
        txtInfo.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        adjustEffect();
	}
	
	@Override   
    protected void onDetachedFromWindow() {   
        super.onDetachedFromWindow();   
        // Frees the thumbnail bitmap, which this view owns, and shows nopic in its place.
        if(bmp!=null){ bmp.recycle(); bmp=null; imgThumb.setImageResource(R.drawable.nopic); }
    }
	
    @Override   
    protected void onAttachedToWindow() {
		id="_id"+((CustomWidgetView)this.getParent()).id;
        ShowLoginInfo();
        super.onAttachedToWindow();   
    }
    
	public void onClick(){
		// If the launcher cannot be reached, the exception is swallowed and no menu appears.
		try{Setting.GetLauncher(context).ShowUserCenterMenu(id);}catch(Exception ex){}
	}
	
	public void ShowLoginInfo(){
		// An id of "_id3" gives CurrentAppPath plus "userthumb_id3.png".
		String thumbFile=Setting.CurrentAppPath+"userthumb"+id+".png";
		File file = new File(thumbFile);
		// With no file, the current image stays, which is nopic after construction or after a
		// detach.
		if(file.exists()){ 
			if(bmp!=null) bmp.recycle();
			bmp = Setting.fitSizeImg(thumbFile);
			imgThumb.setImageDrawable(new BitmapDrawable(bmp));
		}
	    if(Setting.LoginNick==""){
	    	txtInfo.setText("    "+Setting.GetText("AddUserCenter"));
	    }else{
	    	txtInfo.setText(Setting.LoginNick);
	    }
	}

	public void refresh() {
		ShowLoginInfo();
	}
	
	public void adjustEffect() {
		imgThumb.setAlpha(Setting.IsAdjustSiderBar?Setting.AppBarAlpha:255); 
		imgFrame.setAlpha(Setting.IsAdjustSiderBar?Setting.AppBarAlpha:255); 
		
		PorterDuffColorFilter colorFilter=new PorterDuffColorFilter(Setting.AppBarColor, PorterDuff.Mode.MULTIPLY);
		imgThumb.setColorFilter(Setting.IsAdjustSiderBar?colorFilter:null);
		imgFrame.setColorFilter(Setting.IsAdjustSiderBar?colorFilter:null); 
	}
}
