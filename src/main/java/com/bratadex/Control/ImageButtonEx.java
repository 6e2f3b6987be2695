/*
 * Builds a compound button from a LinearLayout holding an ImageView and, in most constructors, a
 * single-line marquee label. The constructors that take a drawable or drawable id and text set
 * buttonStyle, then hand off to DrawImageButton, which lays the children out as a centred vertical
 * column or as a horizontal row. The background-resource constructor and the AbsoluteLayout
 * constructor build their own layouts instead. Touch listeners give press feedback, and in the
 * first two layouts they also store the raw touch point in the static Setting.MouseX and
 * Setting.MouseY for other views to read. Every touch listener returns false, so the event still
 * goes on to click handling.
 */
package com.bratadex.Control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratadex.MobileTool.ButtonStyle;
import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class ImageButtonEx extends LinearLayout {	

	private AlwaysMarqueeTextView mText;
	private ImageView mImage;
	/**
	 * Resource ids of the normal and pressed images, set only by the AbsoluteLayout constructor;
	 * getIdentifier yields 0 when no drawable has that name.
	 */
	private int btnImgId;
	private int btnImgOverId;
	public String FilePath;
	public String Name;
	private ButtonStyle buttonStyle;
	/**
	 * Adds no children, so mImage, mText and buttonStyle stay null until something else sets them.
	 */
	public ImageButtonEx(Context context) {
		super(context);
	}
	
	/**
	 * Loads the drawable from the id and sizes the image Setting.Ratio(48) in both dimensions,
	 * with a fresh default ButtonStyle.
	 */
	public ImageButtonEx(Context context, String txt, int imageid,
			boolean iscustomSize) {
		super(context);
		buttonStyle=new ButtonStyle();
		Resources res = context.getResources();
		Drawable dw = res.getDrawable(imageid);	
		DrawImageButton(context, txt, dw, Setting.Ratio(48), Setting.Ratio(48), iscustomSize);
	}
	
	public ImageButtonEx(Context context, String txt, Drawable dw,
			boolean iscustomSize) {
		super(context);
		buttonStyle=new ButtonStyle();
		DrawImageButton(context, txt, dw, Setting.Ratio(48), Setting.Ratio(48), iscustomSize);

	}
	

	public ImageButtonEx(Context context, String txt, int imageid, int imageWidth,
			int imageHeight, boolean iscustomSize) {
		super(context);
		buttonStyle=new ButtonStyle();
		Resources res = context.getResources();
		Drawable dw = res.getDrawable(imageid);	
		DrawImageButton(context, txt, dw, imageWidth, imageHeight, iscustomSize);
	}
	
	public ImageButtonEx(Context context, String txt, Drawable dw, int imageWidth,
			int imageHeight, boolean iscustomSize) {
		super(context);
		buttonStyle=new ButtonStyle();
		DrawImageButton(context, txt, dw, imageWidth, imageHeight, iscustomSize);
	}
	

	public ImageButtonEx(Context context, String txt, int imageid,
			boolean iscustomSize,ButtonStyle style) {
		super(context);
		// buttonStyle must be assigned before DrawImageButton runs, because its custom-size branch
		// passes it to SetButtonStyle, which reads its fields at once.
		buttonStyle=style;
		Resources res = context.getResources();
		Drawable dw = res.getDrawable(imageid);
		DrawImageButton(context, txt, dw, Setting.Ratio(48), Setting.Ratio(48), iscustomSize);
	}
	
	//从左到右显示或者从上到下显示
	public ImageButtonEx(Context context, String txt, Drawable dw,
			boolean iscustomSize,ButtonStyle style) {
		super(context);
		buttonStyle=style;
		DrawImageButton(context, txt, dw, Setting.Ratio(48), Setting.Ratio(48), iscustomSize);

	}
	

	public ImageButtonEx(Context context, String txt, int imageid, int imageWidth,
			int imageHeight, boolean iscustomSize,ButtonStyle style) {
		super(context);
		buttonStyle=style;
		Resources res = context.getResources();
		Drawable dw = res.getDrawable(imageid);
		DrawImageButton(context, txt, dw, imageWidth, imageHeight, iscustomSize);
	}
	
	//从左到右显示或者从上到下显示
    @SuppressLint("ClickableViewAccessibility")
	public ImageButtonEx(Context context, String txt, Drawable dw, int imageWidth,
			int imageHeight, boolean iscustomSize,ButtonStyle style) {
		super(context);
		buttonStyle=style;
		DrawImageButton(context, txt, dw, imageWidth, imageHeight, iscustomSize);
	}
	
	/**
	 * Builds a horizontal row over the drawbg background: an icon of picSize_x by picSize_y, then
	 * a left-aligned label in txtColor at RatioFont(11).
	 */
	public ImageButtonEx(Context context, String txt, int txtColor,
			int drawbg, int size_x, int size_y, int drawIcons, int picSize_x,
			int picSize_y) {
		super(context);	
		buttonStyle=new ButtonStyle();
		setBackgroundResource(drawbg);
		mImage = new ImageView(context);
		mImage.setPadding(0, 2, 0, 0);
		mImage.setLayoutParams(new LinearLayout.LayoutParams(picSize_x, picSize_y));
		mImage.setImageResource(drawIcons);
		this.addView(mImage);	
		Setting s=new Setting();
		mText=s.AddAlwaysMarqueeTextView(this, txt, 0, 0, 0, 0);
		mText.setPadding(1, 2, 0, 0);
		mText.setGravity(Gravity.LEFT);
		mText.setTextColor(txtColor);
		mText.setTextSize(Setting.RatioFont(11));
		setClickable(true);
		setFocusable(true);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});
		setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 按下
					Setting.MouseX = (int) event.getRawX();  
					Setting.MouseY = (int) event.getRawY();    
					// Pressing moves the label 2 pixels right and down and adds a shadow, so it
					// looks pushed in; ACTION_UP and ACTION_CANCEL restore padding (1, 2) and drop
					// the shadow, so a cancelled gesture does not leave it pressed.
					mText.setPadding(3, 4, 0, 0);
					mText.setShadowLayer(2, 5, 3, Color.BLACK);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:			
					mText.setPadding(1, 2, 0, 0);
					mText.setShadowLayer(0, 0, 0, 0);
					break;
				}
				return false;
			}});	
		this.addStatesFromChildren();
		this.setOrientation(HORIZONTAL);
		this.setVerticalGravity(Gravity.CENTER_VERTICAL);
		this.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
	}	
	
	/**
	 * Needs mText, which the AbsoluteLayout constructor never creates; the given style also
	 * replaces buttonStyle for later reads.
	 */
	public void SetButtonStyle(String text,ButtonStyle style){
		buttonStyle=style;
		mText.setTextColor(buttonStyle.fontColor);
		mText.setTextSize(Setting.RatioFont(buttonStyle.fontSize));	
		if(buttonStyle.isShadow){
			mText.setShadowLayer(2, 5, 3, Color.BLACK);
		}else{
			mText.setShadowLayer(0, 0, 0, 0);
		}
		TextPaint tp=mText.getPaint();
		// Bold is faked on the paint instead of through markup, so it applies to the whole label.
		tp.setFakeBoldText(buttonStyle.isBold);
		String str=text;
		
		// Underline wraps outside italic: for "Open" with both set, str becomes
		// <u><i>Open</i></u>. Since all text goes through Html.fromHtml, a label containing < or &
		// is parsed as markup too.
		if(buttonStyle.isItalic) str="<i>"+text+"</i>";
		
		if(buttonStyle.isUnderline) str="<u>"+str+"</u>";
		
		mText.setText(Html.fromHtml(str));
		
	}
	
	/**
	 * Clears the same image background slot the touch listener in DrawImageButton uses for its
	 * press highlight.
	 */
	public void ClearBackGround(){
		mImage.setBackgroundResource(0);	
	}
	
	/**
	 * Adds the image before the label, so the image comes first, on top or at the left.
	 * iscustomSize picks a vertical, centred column whose label follows buttonStyle, or a
	 * horizontal row with a left-aligned black label.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void DrawImageButton(Context context, String txt, Drawable dw, int imageWidth,
			int imageHeight, boolean iscustomSize){	
		mImage = new ImageView(context);
		mImage.setPadding(0, 0, 0, 0);
		mImage.setImageDrawable(dw);
		mImage.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
		this.addView(mImage);	
		Setting s=new Setting();
		mText=s.AddAlwaysMarqueeTextView(this, "", 0, 0, 0, 0);
		mText.setPadding(0, 0, Setting.int4, 0);
		mText.setTextSize(Setting.RatioFont(14));
		mText.setSingleLine();
		if (iscustomSize) {
			mText.setGravity(Gravity.CENTER_HORIZONTAL);	
			// SetButtonStyle replaces the size 14 set above with buttonStyle.fontSize and sets the
			// text itself, so in this branch txt is shown through Html.fromHtml.
			SetButtonStyle(txt, buttonStyle);			
		} else {
			mText.setGravity(Gravity.LEFT);
			mText.setText(txt);
		}		
		setClickable(true);
		if (!iscustomSize) {
			// The grey colour and the clearbg resource below both set the layout background, so
			// clearbg is what remains; the black text and the 5-pixel gap to the right of the
			// image stay.
			setBackgroundColor(Color.GRAY);
			mText.setTextColor(Color.BLACK);
			mImage.setPadding(0, 0, 5, 0);
			this.setBackgroundResource(R.drawable.clearbg);
		}
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		setOnTouchListener(new View.OnTouchListener() {			   
            public boolean onTouch( View v , MotionEvent event) {
               switch (event.getAction()) {   
                   case MotionEvent.ACTION_DOWN:   
                	   Setting.MouseX = (int) event.getRawX();  
                	   Setting.MouseY = (int) event.getRawY();    
                	   // The highlight sits behind the image only while the finger is down.
                	   // ACTION_UP or ACTION_CANCEL clears it with resource 0.
                	   mImage.setBackgroundResource(R.drawable.desktop_btnbg);
                      break;   
                  case MotionEvent.ACTION_CANCEL:
                  case MotionEvent.ACTION_UP:   
                  {   
                	   mImage.setBackgroundResource(0);   
                      break;   
                  }   
               }   
               return false;   
            }   
         });			
		// A vertical custom-size button centres its children across its width; a horizontal row
		// centres them top to bottom.
		this.setOrientation(iscustomSize == true ? VERTICAL:HORIZONTAL);
		if(iscustomSize){
			this.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		}else{
			this.setVerticalGravity(Gravity.CENTER_VERTICAL);
		}
		// The layout takes its drawable state from its children rather than only from its own.
		this.addStatesFromChildren();
	}
	
	
	public void setOnDoubleClickListener(EventPool.OperateEventListener listener) {
	}
	
	public void SetTextColor(int color){
		mText.setTextColor(color);
	}

	/**
	 * size goes straight to TextView.setTextSize, in scaled-pixel units, without the
	 * Setting.RatioFont scaling that the constructors apply.
	 */
	public void SetTextSize(float size){
		mText.setTextSize(size);
	}
	
	public ImageView GetImageView(){
		return mImage;
	}	
	
    public TextView GetTextView(){
        return mText;
    }
	//button
	@SuppressLint("ClickableViewAccessibility")
	public ImageButtonEx(Context context, String img,
			AbsoluteLayout.LayoutParams lpara) {
		// Looks up the lowercased name and the name plus _over in the app's drawables: for img
		// "Ok" the ids come from drawable/ok and drawable/ok_over. The image is stretched with
		// FIT_XY to fill lpara's width and height, and lpara also places this view in its
		// AbsoluteLayout. No label is made, so mText and buttonStyle stay null.
		super(context);
		btnImgId = this.getResources().getIdentifier(					   
					"com.bratadex:drawable/" + img.toLowerCase(), null, null);
		btnImgOverId = this.getResources().getIdentifier(
					"com.bratadex:drawable/" + img.toLowerCase()+"_over", null, null);	
		mImage = new ImageView(context);
		mImage.setPadding(0, 0, 0, 0);
		mImage.setLayoutParams(new LinearLayout.LayoutParams(lpara.width, lpara.height));
		mImage.setImageResource(btnImgId);
		mImage.setScaleType(ImageView.ScaleType.FIT_XY);
		setClickable(true);
		setFocusable(true);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});
		setOnTouchListener(new View.OnTouchListener() {			   
            public boolean onTouch( View v , MotionEvent event) {
               switch (event.getAction()) {   
                   case MotionEvent.ACTION_DOWN:   
                	   // The pressed image is shown only while the finger is down; up or cancel
                	   // swaps the normal one back.
                	   mImage.setImageResource(btnImgOverId);  
                      break;   
                  case MotionEvent.ACTION_CANCEL:
                  case MotionEvent.ACTION_UP: 
                	  mImage.setImageResource(btnImgId);  
                      break;   
               }   
               return false;   
            }   
         });	
		this.addView(mImage);
		this.setLayoutParams(lpara);
	}
	
	/**
	 * Clears the layout's own background, such as drawbg or clearbg, not the image's.
	 */
	public void ClearBg() {	
		setBackgroundResource(0);
	}
	
	/**
	 * Fades only the image. View's own setAlpha takes a float, so this int overload sits beside
	 * it, and a float argument still fades the whole button.
	 */
	public void setAlpha(int alpha) {
		mImage.setAlpha(alpha);
	}	
	
	/**
	 * Tints only the image; the label and the backgrounds are unchanged.
	 */
	public void setColorFilter(PorterDuffColorFilter colorFilter) {
		mImage.setColorFilter(colorFilter);
	}
}
