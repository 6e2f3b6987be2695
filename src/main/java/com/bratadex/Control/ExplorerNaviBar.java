/*
 * A breadcrumb bar. It shows a "Computer" label, then a ">" separator and a drive label, which is
 * mark plus ":" when the path lies under rootPath and "C:" otherwise. After the drive come the
 * path segments, each separated by ">". Each label's tag holds the path it stands for, and a click
 * fires the listener with that tag. Labels are placed left to right, each starting at the right
 * edge of the one before, which DrawSplit and GetRect supply. An empty currentPath shows only
 * "Computer".
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bratadex.MobileTool.Setting;

public class ExplorerNaviBar extends AbsoluteLayout {
	Setting objSetting = new Setting();
	/**
	 * Read at click time, so it may be set after construction.
	 */
	private EventPool.OperateEventListener listener;

	private TextView txtComputer;
	private TextView txtDisk;

	private Setting.Rect rcWnd;

	public void AdjustPosition(LayoutParams lp) {
		this.setLayoutParams(lp);
		// Only updates the bar's own bounds; the labels keep their positions.
		rcWnd = Setting.GetRect(lp);

	}

	public ExplorerNaviBar(Context mainContext, String currentPath,
			String rootPath, String mark, LayoutParams lp) {
		super(mainContext);

		this.setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);

		// Defaults a null root to "/" and adds a trailing slash, so the prefix test and the
		// substring length below line up.
		if (rootPath == null)
			rootPath = "/";
		if (!rootPath.endsWith("/"))
			rootPath += "/";
		txtComputer = objSetting
				.AddTextView(this, Setting.GetText("Computer"), 0, 0,
						Setting.GetTextViewWidth(Setting.GetText("Computer"),
								12), rcWnd.height);
		txtComputer.setTextSize(Setting.RatioFont(12));
		// Clicking "Computer" fires an empty string.
		txtComputer.setTag("");
		txtComputer.setTextColor(Color.BLACK);
		txtComputer.setSingleLine();
		Setting.Rect rcComputer = Setting.GetRect(txtComputer);
		txtComputer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventPool.OperateManager om=new EventPool().new OperateManager();
				om.addOperateListener(listener);
				om.fireOperate(v.getTag());
			}
		});

		if (!currentPath.equals("")) {
			if (!currentPath.endsWith("/"))
				currentPath += "/";
			int splitRight = DrawSplit(rcComputer.right);

			boolean isSDCard = (currentPath.toLowerCase().startsWith(rootPath));
			String sdCardPath = "";
			if (isSDCard) {
				sdCardPath += mark + ":";
			} else
				sdCardPath += "C:";
			// The drive label navigates to rootPath for the card, or to "/" otherwise.
			String tag = isSDCard ? rootPath : "/";
			txtDisk = objSetting.AddTextView(this, sdCardPath, splitRight, 0,
					Setting.GetTextViewWidth(sdCardPath, 12), rcWnd.height);
			txtDisk.setTextSize(Setting.RatioFont(12));
			txtDisk.setSingleLine();
			txtDisk.setTag(tag);
			txtDisk.setTextColor(Color.BLACK);
			Setting.Rect rcDisk = Setting.GetRect(txtDisk);
			txtDisk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					EventPool.OperateManager om = new EventPool().new OperateManager();
					om.addOperateListener(listener);
					om.fireOperate(v.getTag());
				}
			});

			// When currentPath is the drive root itself, no separator follows the drive label.
			splitRight = rcDisk.right;
			if (!currentPath.equals("/")
					&& !currentPath.toLowerCase().equals(rootPath.toLowerCase()))
				splitRight = DrawSplit(rcDisk.right);
			// E.g. rootPath "/sdcard/" and currentPath "/sdcard/Music/Pop/" give segments "Music"
			// and "Pop", tagged "/sdcard/Music/" and "/sdcard/Music/Pop/". A path outside rootPath
			// is split from "/", under C:.
			String[] arrPath = currentPath.substring(isSDCard ? rootPath.length() : 1).split(
					"/");
			String tempPath = "";
			tempPath += isSDCard ? rootPath : "/";
			for (int ii = 0; ii < arrPath.length; ii++) {
				// Skips empty pieces, such as the one "//" would leave.
				if (!arrPath[ii].equals("")) {
					// tempPath grows one segment at a time, so each label's tag is the full path
					// up to and including it.
					tempPath += arrPath[ii] + "/";
					TextView txtPath = objSetting.AddTextView(this,
							arrPath[ii], splitRight, 0, Setting
									.GetTextViewWidth(arrPath[ii], 12),
							rcWnd.height);
					txtPath.setTextSize(Setting.RatioFont(12));
					txtPath.setTag(tempPath);
					txtPath.setSingleLine();
					txtPath.setTextColor(Color.BLACK);
					Setting.Rect rcPath = Setting.GetRect(txtPath);
					txtPath.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							EventPool.OperateManager om = new EventPool().new OperateManager();
							om.addOperateListener(listener);
							om.fireOperate(v.getTag());
						}
					});
					// No separator is drawn after the last segment.
					if (ii != arrPath.length - 1) {
						splitRight = DrawSplit(rcPath.right);
					}
				}
			}
		}
	}

	/**
	 * Adds a ">" label at startPos and returns its right edge, where the next label starts.
	 */
	private int DrawSplit(int startPos) {
		TextView txtSplit = objSetting.AddTextView(this, ">", startPos, 0, Setting.GetTextViewWidth(">", 12), rcWnd.height);
		txtSplit.setTextSize(Setting.RatioFont(12));
		txtSplit.setTextColor(Color.BLACK);
		return Setting.GetRect(txtSplit).right;
	}
    public void setOnNavigateBarClickListener(EventPool.OperateEventListener listener){
        this.listener= listener;
    }
}
