/*
 * Shows a full-screen lock-screen activity. It draws a background, a bottom layer, a logo holding
 * the user's thumbnail, an off image, a name image, an LED clock, an unlock slider and a checkbox.
 * Sliding to unlock saves the BootFlashWnd setting, plays the startup sound and finishes the
 * activity. Ticking the checkbox asks for confirmation to turn this lock screen off and to stop
 * its service. AdjustPosition re-lays every view from the current display size and reloads the
 * background; it runs after initViews and again whenever the orientation flips. A call-state
 * listener registered in onCreate finishes the activity once a call goes off-hook.
 */
package com.bratadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bratadex.Control.EventPool;
import com.bratadex.Control.FlashWndLocker;
import com.bratadex.Control.LEDClock;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.Setting.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FlashWnd extends Activity
{
	/**
	 * Last orientation that was laid out; -1 matches neither landscape nor portrait, so the first
	 * real orientation change triggers a relayout. Being static, it is shared across instances.
	 */
	private static int screendirection = -1;
	public static int MSG_LOCK_SUCESS = 1;
	/**
	 * bmp holds the thumbnail and bmpBg the background; each is recycled before it is replaced.
	 */
	private Bitmap bmp, bmpBg;
	private ImageView lockscreen_layer, lockscreen_left, lockscreen_logo, lockscreen_logo1, lockscreen_off,
			lockscreen_logoname;
	private FlashWndLocker seekBarGo;
	private CheckBox cbConfirm;
	private AbsoluteLayout al;
	private ImageButton windowBg;
	private LEDClock clock;
	private exPhoneCallListener pclistener;
	/**
	 * Created lazily by the off button and released in onDestroy.
	 */
	private PowerManager.WakeLock mWakeLock;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which runs inside initViews.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initViews();
		pclistener = new exPhoneCallListener();
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Starts call-state callbacks; onDestroy switches them off with LISTEN_NONE.
		tm.listen(pclistener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void initViews()
	{
		Setting tools = new Setting();
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		// Fills Setting.ScreenWidth and ScreenHeight, which are read just below.
		Setting.GetRealScreenSize(this);
		
		// The status bar pad is removed from the usable height here, but AdjustPosition later uses
		// the raw display height.
		int Height = Setting.ScreenHeight - Setting.StatusBarPad;		
		int Width = Setting.ScreenWidth;		

		al = new AbsoluteLayout(this);
		setContentView(al, new AbsoluteLayout.LayoutParams(Width, Height, 0, 0));
		
		windowBg = tools.AddImageButton(this, al, 0, 0, 0, Width, Height);
		windowBg.setBackgroundResource(R.drawable.wall_480_640);
		
		lockscreen_layer = tools.AddImageView(this, al, R.drawable.lockscreen_layer, 0, Height - Setting.Ratio(105), Width, Height);

		lockscreen_left = tools.AddImageView(this, al, R.drawable.lockscreen_left, Setting.Ratio(35), Height - Setting.Ratio(60), Setting.Ratio(82), Setting.Ratio(28));
		Rect dstLeftRect = Setting.GetRect(lockscreen_left);
		// A 180 square logo, centred and 400 scaled units above the bottom. For example, with a
		// width of 480 and a ratio of 1, x = (480 - 180) / 2 = 150.
		lockscreen_logo = tools.AddImageView(this, al, R.drawable.lockscreen_logo, (Width - Setting.Ratio(180)) / 2, Height - Setting.Ratio(400), Setting.Ratio(180), Setting.Ratio(180));
		Rect dstLogoRect = Setting.GetRect(lockscreen_logo);
		// The thumbnail is inset 27 and 24 scaled units inside the logo.
		lockscreen_logo1 = tools.AddImageView(this, al, R.drawable.lockscreen_logo1, dstLogoRect.left + Setting.Ratio(27), dstLogoRect.top + Setting.Ratio(24), Setting.Ratio(128), Setting.Ratio(128));
		lockscreen_off = tools.AddImageView(this, al, R.drawable.lockscreen_off, Width - Setting.Ratio(90), dstLeftRect.top, Setting.Ratio(58), Setting.Ratio(29));
		lockscreen_logoname = tools.AddImageView(this, al, R.drawable.lockscreen_logoname, (Width - Setting.Ratio(220)) / 2 + Setting.Ratio(16), dstLeftRect.top - Setting.Ratio(10), Setting.Ratio(220), Setting.Ratio(50));
		// Raises the logo above views that were added after it.
		lockscreen_logo.bringToFront();
		
		lockscreen_off.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Acquires a partial wake lock, which keeps the CPU running, at most once. The
				// isHeld check avoids stacking acquisitions on a reference-counted lock.
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				if (mWakeLock == null)
					mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WhatEver");
				if (!mWakeLock.isHeld())
					mWakeLock.acquire();
			}
		});

		int seekBarWidth = Setting.Ratio(362);
		int seekBarHeight = Setting.Ratio(72);
		// Centres the slider; with a width of 480 and a ratio of 1, x = (480 - 362) / 2 = 59.
		int seekBarX = (Width - Setting.Ratio(362)) / 2;
		int seekBarY = Height - Setting.Ratio(200);
		seekBarGo = new FlashWndLocker(this, new AbsoluteLayout.LayoutParams(seekBarWidth, seekBarHeight, seekBarX, seekBarY));
		al.addView(seekBarGo);
		Rect dstGoRect = Setting.GetRect(seekBarGo);
		seekBarGo.setOnUnLockListener(new EventPool().new OperateEventListener()
		{
			@Override
			public void Operate(EventPool.OperateEvent e)
			{
				// Saves the current flag value and marks the startup sound as played before the
				// activity closes.
				Setting.SetConfig("BootFlashWnd", Setting.IsBootFlashWnd);			
				Setting.playSound(FlashWnd.this, "startup");
				Setting.HasPlayStartSound = true;
				FlashWnd.this.finish();
			}
		});
		cbConfirm = tools.AddCheckBox(al, Setting.GetText("ShowFlashWnd"), "Confirm", dstGoRect.left, dstGoRect.bottom, dstGoRect.width + Setting.int100, Setting.Ratio(35));
		cbConfirm.setTextColor(Color.BLACK);
		cbConfirm.setChecked(false);
		cbConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Only ticking the box opens the dialog; unticking it does nothing.
				if (isChecked)
				{
					BootFlashWnd();
				}
			}
		});
		// A 200 by 100 clock, centred and placed 120 above the logo's top.
		clock = new LEDClock(this, new AbsoluteLayout.LayoutParams(Setting.int200, Setting.int100, (Width - Setting.int200) / 2, dstLogoRect.top - Setting.int120));
		al.addView(clock);
		// Brought to front after the clock is added so the slider draws over it.
		seekBarGo.bringToFront();
		ShowLoginInfo();
		// Repeats the layout using the real display size and loads the background for the current
		// orientation.
		AdjustPosition();
	}
	

	@Override
	public void onAttachedToWindow()
	{
		// Show as a keyguard dialog window
		this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		super.onAttachedToWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumes the back key so it can't dismiss the lock screen; all other keys fall through.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		int dir = this.getResources().getConfiguration().orientation;
		// Relayout happens only on a change to landscape or portrait; any other orientation value
		// is ignored and not remembered.
		if (dir != screendirection)
		{
            if (dir == Configuration.ORIENTATION_LANDSCAPE || dir == Configuration.ORIENTATION_PORTRAIT)
            {
            	screendirection = dir;            	
            	AdjustPosition();
            }
        }
	}
	

    /**
     * If a thumbnail file exists in the app path, a scaled copy replaces the logo drawable;
     * otherwise the built-in image stays.
     */
    private void ShowLoginInfo()
    {
        String thumbFile = Setting.CurrentAppPath + "userthumb_logo.png";
        File thumb = new File(thumbFile);
        if (thumb.exists())
        {
			if (bmp != null)
			{
				bmp.recycle();
			}
			bmp = Setting.fitSizeImg(thumbFile);
			lockscreen_logo1.setImageDrawable(new BitmapDrawable(bmp));			
        }
    }
	
	/**
	 * Uses the display's full height and width, and calls setContentView again with that size
	 * before every view is repositioned.
	 */
	private void AdjustPosition()
	{
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();		
		int Height = display.getHeight();		
		int Width = display.getWidth();		
		setContentView(al, new AbsoluteLayout.LayoutParams(Width, Height, 0, 0));
		
		windowBg.setLayoutParams(Setting.CreateLayoutParams(0, 0, Width, Height));

		lockscreen_layer.setLayoutParams(Setting.CreateLayoutParams(0, Height - Setting.Ratio(105), Width, Height));

		lockscreen_left.setLayoutParams(Setting.CreateLayoutParams(Setting.Ratio(35), Height - Setting.Ratio(60), Setting.Ratio(82), Setting.Ratio(28)));
		Rect dstLeftRect = Setting.GetRect(lockscreen_left);
		lockscreen_logo.setLayoutParams(Setting.CreateLayoutParams((Width - Setting.Ratio(180)) / 2, Height - Setting.Ratio(400), Setting.Ratio(180), Setting.Ratio(180)));
		Rect dstLogoRect = Setting.GetRect(lockscreen_logo);
		lockscreen_logo1.setLayoutParams(Setting.CreateLayoutParams(dstLogoRect.left + Setting.Ratio(27), dstLogoRect.top + Setting.Ratio(24), Setting.Ratio(128), Setting.Ratio(128)));
		lockscreen_off.setLayoutParams(Setting.CreateLayoutParams(Width - Setting.Ratio(90), dstLeftRect.top, Setting.Ratio(58), Setting.Ratio(29)));
		lockscreen_logoname.setLayoutParams(Setting.CreateLayoutParams((Width - Setting.Ratio(220)) / 2 + Setting.Ratio(16), dstLeftRect.top - Setting.Ratio(10), Setting.Ratio(220), Setting.Ratio(50)));
		seekBarGo.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.Ratio(362), Setting.Ratio(72), (Width - Setting.Ratio(362)) / 2, Height - Setting.Ratio(200)));
		
		Rect dstGoRect = Setting.GetRect(seekBarGo);
		cbConfirm.setLayoutParams(Setting.CreateLayoutParams(dstGoRect.left, dstGoRect.bottom, dstGoRect.width + Setting.int100, dstGoRect.height));
		clock.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.int200, Setting.int100, (Width - Setting.int200) / 2, dstLogoRect.top - Setting.int120));
		// A screen narrower than it is tall counts as vertical.
		checkIfChangeBg(Width < Height);
	}

	/**
	 * Confirm turns the flag off, saves it, updates the menu, stops the lock-screen service when
	 * its intent is set (errors are ignored), resets Setting and sets RESULT_OK. Cancel sets
	 * RESULT_CANCELED and unticks the box.
	 */
	private void BootFlashWnd()
	{
		new AlertDialog.Builder(this).setTitle(Setting.GetText("Tips")).setMessage(Setting.GetText("ShowFlashWndTips")).setIcon(R.drawable.icon_question).setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Setting.IsBootFlashWnd = false;
				Setting.SetConfig("BootFlashWnd", Setting.IsBootFlashWnd);
                Setting.setMenuStatus("BootFlashWnd", Setting.IsBootFlashWnd);
				if (Setting.intentLockScreent != null)
				{
					try
					{
						getApplicationContext().stopService(Setting.intentLockScreent);
						stopService(Setting.intentLockScreent);
					}
					catch (Exception e)
					{}
				}
				Setting.ReSet();
				setResult(RESULT_OK);
			}
		}).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				setResult(RESULT_CANCELED);
				cbConfirm.setChecked(false);
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * For "h", bg_h.jpg is preferred and bg_v.jpg is the fallback; any other value reverses the
	 * order. The built-in wallpaper is used when neither file exists or the configured vertical
	 * image is the built-in name.
	 */
	@SuppressWarnings("deprecation")
	private Drawable getDeskBgDrawable(String direction)
	{
		String fileName;
		Drawable deskImage;
		Boolean isFileExist = false;
		// Prefer the image for the requested orientation, fall back to the other one
		if (direction.equals("h"))
		{
			fileName = Setting.CurrentAppPath + "bg_h.jpg";
			if (new File(fileName).exists())
			{
				isFileExist = true;
			}
			else
			{
				fileName = Setting.CurrentAppPath + "bg_v.jpg";
				if (new File(fileName).exists())
				{
					isFileExist = true;
				}
			}
		}
		else
		{
			fileName = Setting.CurrentAppPath + "bg_v.jpg";
			if (new File(fileName).exists())
			{
				isFileExist = true;
			}
			else
			{
				fileName = Setting.CurrentAppPath + "bg_h.jpg";
				if (new File(fileName).exists())
				{
					isFileExist = true;
				}
			}
		}
		if (!isFileExist || Setting.DesktopVerticalBgImg.equals("wall_480_640"))
		{
			deskImage = getResources().getDrawable(Setting.GetDrawableId(this, "wall_480_640"));
		}
		else
		{
			try
			{
				if (bmpBg != null)
				{
					bmpBg.recycle();
				}
				   if (fileName.toLowerCase().endsWith(".png") || fileName.toLowerCase().endsWith(".jpg"))
				    {
				    	// Files under 300 KB (307200 bytes) are decoded directly; larger ones go
				    	// through fitSizeImg.
				    	if (new File(fileName).length() < 1024 * 300)
					    {
						   bmpBg = GetBitmap(fileName);					
					    }			
					    else
					    {
						   bmpBg = Setting.fitSizeImg(fileName);					
					    }
				    }
				    else
				    {
				    	bmpBg = Setting.fitSizeImg(fileName);			
				    }
			}
			catch (Exception e)
			{
				// Any decode error retries through fitSizeImg.
				bmpBg = Setting.fitSizeImg(fileName);
			}
			deskImage = new BitmapDrawable(bmpBg);
		}
		return deskImage;
	}
	/**
	 * Decodes through the file descriptor with purgeable options and a 12 KB temp buffer. Returns
	 * null if the file can't be opened or read; the stream is closed in finally.
	 */
	private Bitmap GetBitmap(String fileName)
	{
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inDither = false;
		bfOptions.inPurgeable = true;
		bfOptions.inTempStorage = new byte[12 * 1024];
		File file = new File(fileName);
		FileInputStream fs = null;
		try
		{
			fs = new FileInputStream(file);
		}
		catch (FileNotFoundException e)
		{}

		Bitmap bmp = null;
		if (fs != null)
		{
			try
			{
				bmp = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, bfOptions);
			}
			catch (IOException e)
			{}
			finally
			{
				if (fs != null)
				{
					try
					{
						fs.close();
					}
					catch (IOException e)
					{}
				}
			}
		}
		return bmp;
	}
	
	/**
	 * Returns the vertical background or the built-in wallpaper; an exception while loading leaves
	 * the result null.
	 */
	public Drawable getDeskBgDrawable()
	{
		Drawable deskImage = null;
		if (!Setting.DesktopVerticalBgImg.equals("wall_480_640"))
		{
			try
			{
				deskImage = getDeskBgDrawable("v");
			}
			catch (Exception e)
			{}
		}
		else
		{
			deskImage = getResources().getDrawable(Setting.GetDrawableId(this, "wall_480_640"));
		}
		return deskImage;
	}

	/**
	 * windowBg is hidden unless a custom background is enabled, and the image is only loaded when
	 * it will be shown.
	 */
	private void checkIfChangeBg(boolean isVertical)
	{
		windowBg.setVisibility(Setting.IsUseCustomBack ? View.VISIBLE : View.INVISIBLE);
		if (Setting.IsUseCustomBack)
		{
			windowBg.setBackgroundDrawable(getDeskBgDrawable(isVertical ? "v" : "h"));
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onDestroy()
	{
		// Stops the call listener and frees the off button's wake lock with the window.
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(pclistener, PhoneStateListener.LISTEN_NONE);
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
		super.onDestroy();
	}
	/**
	 * Off-hook finishes the activity and then falls into the idle case's break; ringing and idle
	 * do nothing.
	 */
	public class exPhoneCallListener extends PhoneStateListener
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			switch (state)
			{
			case TelephonyManager.CALL_STATE_RINGING:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				FlashWnd.this.finish();
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			}
		}
	}
}
