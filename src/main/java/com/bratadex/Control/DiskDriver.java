/*
 * Draws one disk row. A drive icon sits on the left, vertically centred. Beside it is a usage bar,
 * a background image with a blue fill sized by percent. The name text sits at the top of the bar
 * and the size text at the bottom of the row. The constructor creates the children, and
 * AdjustPosition lays the same children out again for new bounds using the same geometry and the
 * stored percent. Each placement reads the rect of the child placed before it, so the order of the
 * steps matters.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Color;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class DiskDriver extends AbsoluteLayout {

	private ImageView imgDriver;
	private ImageView imgBg;
	private ImageView imgProcess;
	private TextView txtDiskName;
	private TextView txtDiskSize;
	/**
	 * Kept so that AdjustPosition can resize the fill; the code expects 0 to 100. With a bar 204
	 * wide and percent 50, the fill width is (204-4)*50/100 = 100.
	 */
	private int     percent;

	private Setting.Rect rcWnd;
	public void AdjustPosition(LayoutParams lp) {
		this.setLayoutParams(lp);
		rcWnd=Setting.GetRect(lp);
		// Each vertical offset of (height minus child height)/2 centres that child in the row.
		imgDriver.setLayoutParams(Setting.CreateLayoutParams(0, (rcWnd.height-Setting.Ratio(48))/2,Setting.Ratio(48), Setting.Ratio(48)));
		Setting.Rect rcDriver=Setting.GetRect(imgDriver);
		// The bar starts 8 scaled units to the right of the icon and takes the rest of the row
		// width.
		imgBg.setLayoutParams(Setting.CreateLayoutParams(rcDriver.right+Setting.Ratio(8),  (rcWnd.height-Setting.Ratio(17))/2, rcWnd.width-(rcDriver.right+Setting.Ratio(8)),Setting.Ratio(17)));
		Setting.Rect rcBg=Setting.GetRect(imgBg);
		// The fill starts Ratio(2) inside the bar, and its height of 13 against the bar's 17
		// leaves a 2-unit band above and below.
		imgProcess.setLayoutParams(Setting.CreateLayoutParams(rcBg.left+Setting.Ratio(2),  (rcWnd.height-Setting.Ratio(13))/2, (rcBg.width-4)*percent/100, Setting.Ratio(13)));
		txtDiskName.setLayoutParams(Setting.CreateLayoutParams(rcBg.left,0,rcBg.width+Setting.Ratio(30),Setting.Ratio(30)));
		Setting.Rect rcDiskName=Setting.GetRect(txtDiskName);
		// The size text reuses the name's left edge, width and height, and sits flush with the
		// bottom of the row.
		txtDiskSize.setLayoutParams(Setting.CreateLayoutParams(rcDiskName.left, (rcWnd.height-rcDiskName.height)-(Setting.IsQVGA?0:0), rcDiskName.width, rcDiskName.height));
	}
	public DiskDriver(Context mainContext, String diskName, String diskSize,int percent,
			String diskPath,LayoutParams lp) {
		super(mainContext);
		

		this.setLayoutParams(lp);
		this.percent=percent;
		
		Setting objSetting=new Setting();
		rcWnd=Setting.GetRect(lp);
		// The system-disk icon is chosen only when the name contains "C:".
		imgDriver=objSetting.AddImageView(this,diskName.contains("C:")?R.drawable.mycomputer_sysdisk: R.drawable.mycomputer_nosysdisk, 0, (rcWnd.height-Setting.Ratio(48))/2,Setting.Ratio(48), Setting.Ratio(48));
		Setting.Rect rcDriver=Setting.GetRect(imgDriver);
		imgBg=objSetting.AddImageView(this, R.drawable.mycomputer_diskbg, rcDriver.right+Setting.Ratio(8),  (rcWnd.height-Setting.Ratio(17))/2, rcWnd.width-(rcDriver.right+Setting.Ratio(8)),Setting.Ratio(17));
		Setting.Rect rcBg=Setting.GetRect(imgBg);
		imgProcess=objSetting.AddImageView(this, R.drawable.mycomputer_diskbgblue, rcBg.left+Setting.Ratio(2),  (rcWnd.height-Setting.Ratio(13))/2, (rcBg.width-4)*percent/100, Setting.Ratio(13));
		txtDiskName=objSetting.AddTextView(this, diskName, rcBg.left,0,rcBg.width+Setting.Ratio(30),Setting.Ratio(30));
		txtDiskName.setTextColor(Color.BLACK);
		txtDiskName.setSingleLine();
		txtDiskName.setTextSize(Setting.RatioFont(14));
		Setting.Rect rcDiskName=Setting.GetRect(txtDiskName);
		txtDiskSize=objSetting.AddTextView(this, diskSize, rcDiskName.left, (rcWnd.height-rcDiskName.height)-(Setting.IsQVGA?0:0), rcDiskName.width, rcDiskName.height);
		txtDiskSize.setSingleLine();
		txtDiskSize.setTextSize(Setting.RatioFont(14));
		txtDiskSize.setTextColor(Color.BLACK);
		
		
		// Keeps the row from taking focus, in touch mode or otherwise.
		this.setFocusableInTouchMode(false);
		this.setFocusable(false);
	}

}
