/*
 * Stand-in for the third-party GifView library view (com.ant.liao.GifView), which is not served
 * by Maven Central: a small working replacement with only the members this app uses. It decodes
 * a resource with android.graphics.Movie when it is a GIF (and plays it), else with BitmapFactory,
 * and draws it at the size given by setShowDimension.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View
{
	/** How the image is shown while it decodes; it is decoded at once here, so all are alike. */
	public enum GifImageType
	{
		COVER
	}

	private Movie movie;
	private Bitmap bitmap;
	private long movieStart = 0;
	private int showWidth = -1;
	private int showHeight = -1;

	public GifView(Context context)
	{
		super(context);
	}

	/** Reads the drawable or raw resource; a GIF plays as a Movie, anything else shows still. */
	public void setGifImage(int resId)
	{
		movie = null;
		bitmap = null;
		movieStart = 0;
		byte[] data = readResource(resId);
		if (data.length >= 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F')
			movie = Movie.decodeByteArray(data, 0, data.length);
		if (movie == null)
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		requestLayout();
		invalidate();
	}

	public void setShowDimension(int width, int height)
	{
		showWidth = width;
		showHeight = height;
		requestLayout();
		invalidate();
	}

	public void setGifImageType(GifImageType type)
	{
	}

	private byte[] readResource(int resId)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			InputStream in = getResources().openRawResource(resId);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			in.close();
		}
		catch (IOException e)
		{
		}
		return out.toByteArray();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = showWidth, h = showHeight;
		if (w < 0 || h < 0)
		{
			w = movie != null ? movie.width() : bitmap != null ? bitmap.getWidth() : 0;
			h = movie != null ? movie.height() : bitmap != null ? bitmap.getHeight() : 0;
		}
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int w = getWidth(), h = getHeight();
		if (movie != null && movie.width() > 0 && movie.height() > 0)
		{
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) movieStart = now;
			int duration = movie.duration();
			movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
			canvas.save();
			canvas.scale((float) w / movie.width(), (float) h / movie.height());
			movie.draw(canvas, 0, 0);
			canvas.restore();
			// Next frame.
			if (duration > 0) postInvalidateDelayed(50);
		}
		else if (bitmap != null)
		{
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), null);
		}
	}
}
