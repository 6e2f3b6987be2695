/*
 * Builds the address row of the MyComputer window: two image buttons (ieback, iepre) on the left,
 * then a three-piece input background whose middle piece hosts an ExplorerNaviBar. Button clicks
 * call BackDir and PreDir on the parent, and clicks in the ExplorerNaviBar call browseTo with the
 * event parameter, so the bar must sit directly inside a MyComputer. rcInput, the middle piece's
 * bounds, is the shared state that tells ReloadNavigateBar where to place each new
 * ExplorerNaviBar.
 */
package com.bratadex.Control;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bratadex.MobileTool.Setting;
import com.bratadex.MyComputer;
import com.bratadex.R;

public class MyComputerNavigateBar extends AbsoluteLayout {
	private Context context;
	private Setting.Rect rcWnd;
	private ImageView imgInputLeft;
	private ImageButtonEx btnPre;
	private Setting.Rect rcInput;
	private ImageView imgInputRight;
	private ImageView imgInputMiddle;

	private ImageButtonEx btnBack;
	private Setting.Rect rcBack;
	private ExplorerNaviBar enb;

	public MyComputerNavigateBar(Context context,
			AbsoluteLayout.LayoutParams layoutParams) {
		super(context);
		this.context = context;
		this.setLayoutParams(layoutParams);
		rcWnd = Setting.GetRect(layoutParams);
		Setting setting = new Setting();
		btnBack = new ImageButtonEx(context, "ieback",
				new AbsoluteLayout.LayoutParams(Setting.Ratio(31), Setting.Ratio(34), 0, 0));

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MyComputer) MyComputerNavigateBar.this.getParent()).BackDir();
			}

		});
		this.addView(btnBack);
		// Each piece is placed from the previous piece's rect, chaining back button, iepre button,
		// left cap and middle, while the right cap is pinned to the window's right edge.
		rcBack = Setting.GetRect(btnBack);
		btnPre = new ImageButtonEx(context, "iepre",
				new AbsoluteLayout.LayoutParams(Setting.Ratio(28), rcBack.height,
						rcBack.right, rcBack.top));
		btnPre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MyComputer) MyComputerNavigateBar.this.getParent()).PreDir();
			}

		});
		this.addView(btnPre);
		Setting.Rect rcPre = Setting.GetRect(btnPre);
		imgInputLeft = setting.AddImageView(this, R.drawable.explorer_bg_left,
				rcPre.right, rcPre.top, Setting.Ratio(46), rcPre.height);
		Setting.Rect rcInputLeft = Setting.GetRect(imgInputLeft);
		imgInputRight = setting.AddImageView(this,
				R.drawable.explorer_bg_right, rcWnd.width - Setting.int8, rcPre.top,
				Setting.int8, rcPre.height);
		// The middle piece fills the gap: for a window 300 wide whose left cap ends at 120, it
		// spans from 120 up to 300 minus int8.
		imgInputMiddle = setting.AddImageView(this, R.drawable.iemid,
				rcInputLeft.right, rcPre.top, (rcWnd.width - rcInputLeft.right
						- Setting.int8), rcPre.height);
		rcInput = Setting.GetRect(imgInputMiddle);
		// rcInput must already be set here, because the new ExplorerNaviBar is sized and placed
		// from it.
		ReloadNavigateBar("");
	}

	public void ReloadNavigateBar(String path) {
		// Delegates to the three-argument form with empty path, root and disk mark.
		ReloadNavigateBar("", "", "");
	}

	public void ReloadNavigateBar(String path, String root, String diskMark) {
		// Removes each child whose tag starts with ExplorerNaviBar before adding the new one, so
		// repeated reloads do not stack controls.
		for (int i = 0; i < this.getChildCount(); i++) {
			if (this.getChildAt(i).getTag() != null) {
				if (this.getChildAt(i).getTag().toString()
						.startsWith("ExplorerNaviBar")) {
					this.removeViewAt(i);
				}
			}
		}
		enb = new ExplorerNaviBar(context, path, root, diskMark,
				new AbsoluteLayout.LayoutParams(rcInput.width, rcInput.height,
						rcInput.left, rcInput.top));
		enb.setTag("ExplorerNaviBar");
		enb.setOnNavigateBarClickListener(new EventPool().new OperateEventListener() {

			@Override
			public void Operate(EventPool.OperateEvent event) {
				String path = event.getPara().toString();
				((MyComputer) MyComputerNavigateBar.this.getParent())
						.browseTo(path);
			}
		});
		this.addView(enb);
	}

	/**
	 * Moves the existing pieces to the constructor's geometry for lp; the current ExplorerNaviBar
	 * keeps its old bounds until the next ReloadNavigateBar.
	 */
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		this.setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		btnBack.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.Ratio(31), Setting.Ratio(34), 0, 0));
		Setting.Rect rcBack = Setting.GetRect(btnBack);
		btnPre.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.Ratio(28), rcBack.height,
				rcBack.right, rcBack.top));
		Setting.Rect rcPre = Setting.GetRect(btnPre);
		imgInputLeft.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.Ratio(46),
				rcPre.height, rcPre.right, rcPre.top));
		Setting.Rect rcInputLeft = Setting.GetRect(imgInputLeft);
		imgInputRight.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.int8,
				rcPre.height, rcWnd.width - Setting.int8, rcPre.top));
		imgInputMiddle.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcWnd.width - rcInputLeft.right - Setting.int8, rcPre.height,
				rcInputLeft.right, rcPre.top));
		// Taken after imgInputMiddle is re-laid out, so the next ReloadNavigateBar uses its new
		// bounds.
		rcInput = Setting.GetRect(imgInputMiddle);
	}
}
