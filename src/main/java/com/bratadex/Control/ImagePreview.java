/*
 * Places a fixed-size preview popup at the touch point last stored in Setting.MouseX and
 * Setting.MouseY, shifting it left or up when it would run past the screen width or work-space
 * height. One Handler runnable both hides the popup and frees the current bitmap; SetImageUrl
 * restarts it, and detaching cancels it.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

/**
 * A 256x256 popup showing a thumbnail near the last touch point. It hides itself 3 seconds after
 * construction, and 3 seconds after each picture it shows.
 */
public class ImagePreview extends AbsoluteLayout {
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		public void run() {
			setVisibility(View.INVISIBLE);
			// Reposts itself, so while attached it keeps firing every 3 seconds, not just once.
			handler.postDelayed(this, 3000);
			if (bmp != null)
				bmp.recycle();
		}
	};	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(runnable);
		if (bmp != null)
			bmp.recycle();
	}
	public ImagePreview(Context context) {
		super(context);
		int width = 256;
		int height = 256;
		int x = Setting.MouseX;
		int y = Setting.MouseY;
		// With ScreenWidth 1080 and a touch at x 900, only 180 pixels remain, fewer than 256, so x
		// becomes 644 and the popup opens to the left of the touch.
		if (Setting.ScreenWidth - x < width)
			x -= width;
		if (Setting.WorkSpaceHeight - y < height)
			y -= height;
	
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, x, y);
		this.setLayoutParams(lp);
		Setting s=new Setting();
		s.AddImageView(this,
					R.drawable.explorer_previewbg, 0, 0, width, height);
		preImg = s.AddImageView(this, R.drawable.clearbg, 33, 44,
					190, 140);
		preImg.setBackgroundColor(Color.BLACK);
		handler.postDelayed(runnable, 3000);

	}

	private Bitmap bmp;
	private ImageView preImg;

	public void SetImageUrl(String imgurl) {

		this.setVisibility(View.VISIBLE);
		// Removing the pending hide before posting a new one leaves only one hide queued per shown
		// image.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 3000);
		try {
			if (bmp != null)
				bmp.recycle();
			// Any exception from loading is swallowed, so a bad path leaves no new image set.
			bmp = Setting.fitSizeImg(imgurl);
			preImg.setImageBitmap(bmp);
		} catch (Exception e) {

		}
	}
}
