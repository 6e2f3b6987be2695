/*
 * An image view that, whenever Setting.IsLogin() is false, draws the "RegisterHint" text in gray
 * over the image on a 45-degree diagonal.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.bratadex.MobileTool.Setting;

public class CustomImageView extends ImageView {
	private Paint mTextPaint=new Paint();
	public CustomImageView(Context context) {
		super(context);
		  mTextPaint.setAntiAlias(true);
		  mTextPaint.setTextSize(Setting.RatioFont(60));
		  mTextPaint.setColor(Color.GRAY);
		  mTextPaint.setTextAlign(Paint.Align.CENTER);
	}
	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!Setting.IsLogin()){
			
			// Translating to the centre first makes the rotation pivot there, and centre-aligned
			// text drawn at 0,0 then sits in the middle.
			canvas.translate(canvas.getWidth()/2 , canvas.getHeight()/2);
			canvas.rotate(45);
			canvas.drawText(Setting.GetText("RegisterHint"), 0, 0, mTextPaint);
				
		}
	}
	
}
