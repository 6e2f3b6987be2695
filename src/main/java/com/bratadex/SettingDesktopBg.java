/*
 * Builds the settings window for the desktop wallpaper and the style of the desktop icon text: a
 * vertical and a horizontal background image path, text colour, text size, and bold, italic,
 * shadow and underline flags, with a wallpaper preview and a sample icon. The constructor stacks
 * the widgets with absolute coordinates, placing each one from the Setting.Rect of the view above
 * it, then calls RefreshButton and InitPara to load the stored config into the controls. Picking a
 * picture opens a SelectDir child tagged "SelectDir", whose callback writes the path into one of
 * the two text fields. Colour, size and checkbox changes all go through RefreshButton to restyle
 * the sample icon. Save and Default write the static Setting fields and config keys, and the
 * confirmation dialog then reapplies the wallpaper and calls Setting.ReSet; AdjustPosition repeats
 * the layout chain for a new window size.
 */
package com.bratadex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratadex.Control.ArrayAdapterEx;
import com.bratadex.Control.ColorPickerDialog;
import com.bratadex.Control.EventPool;
import com.bratadex.Control.ImageButtonEx;
import com.bratadex.Control.SelectDir;
import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.WindowButton;
import com.bratadex.MobileTool.ButtonStyle;
import com.bratadex.MobileTool.FileOperate;
import com.bratadex.MobileTool.Setting;

import java.io.File;
import java.io.IOException;

public class SettingDesktopBg extends SuperWindow {
	/**
	 * Working text colour, set by the colour picker and by InitPara; it is copied to
	 * Setting.DeskTextColor only in Save.
	 */
	private int textColor = Color.BLACK;
	/**
	 * Preview drawable; InitPara and ReLoadPic fall back to the built-in "wall_480_640" drawable
	 * when the file is missing or cannot be loaded.
	 */
	private Drawable img = null;
	/**
	 * Working text size, set by the spinner listener and by InitPara, and passed to the sample
	 * icon's ButtonStyle.
	 */
	private int textSize =14;
	/**
	 * X offset of the colour, size and style rows and of the two path fields; the constructor
	 * replaces it with Setting.int150 before any layout reads it.
	 */
	private int left = 150;
	/**
	 * Thirteen entries for sizes 10 to 22, each number followed by the localized "FontSize" text,
	 * so spinner position i means size 10 + i; InitPara and SpinnerSelectedListener both rely on
	 * the number being the leading characters.
	 */
	private String[] fontSizeItems = {"10"+Setting.GetText("FontSize"),"11"+Setting.GetText("FontSize"),"12"+Setting.GetText("FontSize"),"13"+Setting.GetText("FontSize"),"14"+Setting.GetText("FontSize"),
			"15"+Setting.GetText("FontSize"),"16"+Setting.GetText("FontSize"),"17"+Setting.GetText("FontSize"),"18"+Setting.GetText("FontSize"),"19"+Setting.GetText("FontSize"),
			"20"+Setting.GetText("FontSize"),"21"+Setting.GetText("FontSize"),"22"+Setting.GetText("FontSize")};
	private TextView labelBgPic,labelBgPic1,labelColor,labelSize,labelFont,labelFontStyle,labelStyle,labelPreview;
	private CheckBox ckBold,ckUnderLine,ckItalic,ckShadow;
	private ImageButtonEx btn;
	private EditText txtBgPic,txtBgPic1;
	/**
	 * The window's own rectangle, used to make SelectDir overlays cover the whole window.
	 */
	private Setting.Rect rcWnd;
	private Context context;
	private ImageView imgPreview;
	private WindowButton btnSelectPic,btnFontColor,buttonSave,buttonDefault,buttonHelp,buttonCancel,btnSelectPic1;
	private Spinner spinnerSize;

	/**
	 * The blocks below must keep this order, because each view's position is computed from the
	 * rectangle of the view placed just before it; moving a block shifts everything that follows.
	 */
	public SettingDesktopBg(Context context,AbsoluteLayout.LayoutParams lp) {
		super(context);
		
		this.context = context;
		this.setLayoutParams(lp);
		// Used only as a factory; each Add call creates a widget, adds it to this window at the
		// given coordinates and returns it.
		Setting st = new Setting();
		rcWnd = Setting.GetRect(lp);
		left = Setting.int150;
		this.setBackgroundColor(Color.parseColor("#E7E7E7"));
		this.labelBgPic=st.AddTextView(this, Setting.GetText("SelectBgImgTips"), 0, 0, lp.width, Setting.int30);
		this.labelBgPic.setTextColor(Color.BLACK);
		this.labelBgPic.setSingleLine();
		this.labelBgPic.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		Setting.Rect rcLabelBgPic = Setting.GetRect(labelBgPic);
		
		// Created at x = lp.width only so it can be measured; the next lines move it so its right
		// edge sits Setting.int10 inside the window.
		this.btnSelectPic = st.AddWindowButton(this, R.drawable.btn_image, Setting.GetText("BtnSelect"), lp.width, rcLabelBgPic.bottom-Setting.int5);
		btnSelectPic.setOnClickListener(new OnClickListener()
        {
            @Override
			public void onClick(View v) {
            	SelectPic(1);
			}
        });
		Setting.Rect rcBtnSelectPic = Setting.GetRect(btnSelectPic);
		btnSelectPic.setLayoutParams(new AbsoluteLayout.LayoutParams(rcBtnSelectPic.width,rcBtnSelectPic.height, lp.width-rcBtnSelectPic.width-Setting.int10, rcBtnSelectPic.top));
		rcBtnSelectPic = Setting.GetRect(btnSelectPic);
		
		// Fills the space from left up to Setting.int10 before the select button: width =
		// rcBtnSelectPic.left - left - Setting.int10.
		this.txtBgPic = st.AddEditText(this, "", left, rcLabelBgPic.bottom, rcBtnSelectPic.left-left-Setting.int10,Setting.int50);
		this.txtBgPic.setTextSize(Setting.RatioFont(12));
		txtBgPic.setSingleLine();
		txtBgPic.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Setting TYPE_NULL stops the soft keyboard from typing into the field, since the
				// path is meant to come from the picker; returning false leaves the normal touch
				// handling in place.
				txtBgPic.setInputType(InputType.TYPE_NULL);
				return false;
			}
		});
		Setting.Rect rcTxtBgPic = Setting.GetRect(txtBgPic);
		
		this.labelBgPic1=st.AddTextView(this, Setting.GetText("SelectBgImgTips1"),0, rcTxtBgPic.bottom, lp.width, Setting.int30);
		this.labelBgPic1.setTextColor(Color.BLACK);
		this.labelBgPic1.setSingleLine();
		this.labelBgPic1.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		Setting.Rect rcLabelBgPic1 = Setting.GetRect(labelBgPic1);
		
		this.btnSelectPic1 = st.AddWindowButton(this, R.drawable.btn_image, Setting.GetText("BtnSelect"), lp.width, rcLabelBgPic.bottom-Setting.int5);
		btnSelectPic1.setOnClickListener(new OnClickListener()
        {
            @Override
			public void onClick(View v) {
            	SelectPic(2);
			}
        });
		// The second select button reuses the first button's measured size and is right-aligned
		// the same way, but placed under the second label.
		btnSelectPic1.setLayoutParams(new AbsoluteLayout.LayoutParams(rcBtnSelectPic.width,rcBtnSelectPic.height, lp.width-rcBtnSelectPic.width-Setting.int10, rcLabelBgPic1.bottom));
		Setting.Rect rcBtnSelectPic1 = Setting.GetRect(btnSelectPic1);
		
		// Same width rule as txtBgPic, measured against the second select button.
		this.txtBgPic1 = st.AddEditText(this, "", left, rcLabelBgPic1.bottom, rcBtnSelectPic1.left-left-Setting.int10,Setting.int50);
		this.txtBgPic1.setTextSize(Setting.RatioFont(12));
		txtBgPic1.setSingleLine();
		txtBgPic1.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				txtBgPic1.setInputType(InputType.TYPE_NULL);
				return false;
			}
		});
		Setting.Rect rcTxtBgPic1 = Setting.GetRect(txtBgPic1);
		
		this.labelFontStyle = st.AddTextView(this, Setting.GetText("FontStyleDesc"), 0, rcTxtBgPic1.bottom, lp.width, rcLabelBgPic.height);
		this.labelFontStyle.setTextColor(Color.BLACK);
		this.labelFontStyle.setSingleLine();
		this.labelFontStyle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		Setting.Rect rcLabelFontStyle = Setting.GetRect(labelFontStyle);

		// Passed a height of 0; its bottom becomes the top of the colour row.
		this.labelFont = st.AddTextView(this, Setting.GetText("FontNameDesc"), 0, rcLabelFontStyle.bottom, Setting.int80,0);
		this.labelFont.setTextColor(Color.BLACK);
		Setting.Rect rcLabelFont = Setting.GetRect(labelFont);

		this.labelColor=st.AddTextView(this, Setting.GetText("FontColorDesc"),left, rcLabelFont.bottom, Setting.int80, rcLabelBgPic.height);
		this.labelColor.setTextColor(Color.BLACK);
		this.labelColor.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		Setting.Rect rcLabelColor = Setting.GetRect(labelColor);
		
		// Starts at the colour label's right edge and is raised by Setting.int10 to line up with
		// the label.
		this.btnFontColor = st.AddWindowButton(this, R.drawable.btn_color, Setting.GetText("BtnSelect"), rcLabelColor.right, rcLabelColor.top-Setting.int10);
		this.btnFontColor.setOnClickListener(new OnClickListener()
        {
            @Override
			public void onClick(View v) {
            	ShowColorPicker();
			}
        });
		Setting.Rect rcBtnColor = Setting.GetRect(btnFontColor);

		this.labelSize = st.AddTextView(this, Setting.GetText("FontSizeDesc"),left, rcBtnColor.bottom, rcLabelColor.width, Setting.int56);
		this.labelSize.setTextColor(Color.BLACK);
		this.labelSize.setSingleLine();
		this.labelSize.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		Setting.Rect rcLabelSize = Setting.GetRect(labelSize);
		
		// Created directly instead of through st; it is twice as wide as the colour button and
		// starts at the size label's right edge.
		spinnerSize=new Spinner(context);
		ArrayAdapterEx adapter = new ArrayAdapterEx(context, 
				android.R.layout.simple_spinner_item, fontSizeItems);
		spinnerSize.setAdapter(adapter);
		spinnerSize.setOnItemSelectedListener(new SpinnerSelectedListener());
		addView(spinnerSize, new AbsoluteLayout.LayoutParams(rcBtnColor.width*2,Setting.int60,rcLabelSize.right,rcLabelSize.top));
		Setting.Rect rcSpinSize = Setting.GetRect(spinnerSize);
		
		this.labelStyle = st.AddTextView(this, Setting.GetText("FontNameDesc"), rcLabelColor.left,rcSpinSize.bottom+Setting.int10, rcLabelColor.width, rcLabelColor.height);
		this.labelStyle.setTextColor(Color.BLACK);
		this.labelStyle.setSingleLine();
		this.labelStyle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		Setting.Rect rcLabelStyle = Setting.GetRect(labelStyle);

		// The four checkboxes form one row, each starting at the right edge of the previous one;
		// underline is Setting.int16 wider than the rest.
		this.ckBold = st.AddCheckBox(this, Setting.GetText("FontBoldDesc"), "Bold", rcLabelStyle.right, rcLabelStyle.top, Setting.int70, Setting.int45);
		this.ckBold.setTextColor(Color.BLACK);
		this.ckBold.setSingleLine();
		this.ckBold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {RefreshButton();}
		});
		Setting.Rect rcCkBold = Setting.GetRect(ckBold);

		this.ckItalic = st.AddCheckBox(this, Setting.GetText("FontItalicDesc"), "Italic", rcCkBold.right, rcCkBold.top, rcCkBold.width, rcCkBold.height);
		this.ckItalic.setTextColor(Color.BLACK);
		this.ckItalic.setSingleLine();
		this.ckItalic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {RefreshButton();}
		});
		Setting.Rect rcCkItalic = Setting.GetRect(ckItalic);

		this.ckShadow = st.AddCheckBox(this, Setting.GetText("FontShadowDesc"), "Shadow", rcCkItalic.right, rcCkBold.top, rcCkBold.width, rcCkBold.height);
		this.ckShadow.setTextColor(Color.BLACK);
		this.ckShadow.setSingleLine();
		this.ckShadow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {RefreshButton();}
		});
		Setting.Rect rcCkShadow = Setting.GetRect(ckShadow);

		this.ckUnderLine = st.AddCheckBox(this, Setting.GetText("FontUnderlineDesc"), "Underline", rcCkShadow.right, rcCkBold.top, rcCkBold.width+Setting.int16, rcCkBold.height);
		this.ckUnderLine.setTextColor(Color.BLACK);
		this.ckUnderLine.setSingleLine();
		this.ckUnderLine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {RefreshButton();}
		});
		Setting.Rect rcCkUnderLine = Setting.GetRect(ckUnderLine);

		this.labelPreview = st.AddTextView(this, Setting.GetText("ImgPreviewDesc"), 0, rcCkUnderLine.bottom, lp.width, rcLabelFontStyle.height);
		this.labelPreview.setTextColor(Color.BLACK);
		this.labelPreview.setSingleLine();
		this.labelPreview.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		Setting.Rect rcLabelPreview = Setting.GetRect(labelPreview);

		// Temporary placement only; the real preview size is set once the button row is placed,
		// because the preview fills the space between its label and the buttons.
		this.imgPreview = st.AddImageView(this, R.drawable.clearbg, rcLabelPreview.right, rcLabelPreview.bottom, lp.width-rcLabelPreview.right, Setting.int30);
		
		// The four bottom buttons are first created at a placeholder position just to measure
		// their widths.
		this.buttonSave = st.AddWindowButton(this, R.drawable.btn_save, Setting.GetText("BtnSave"), Setting.int10,Setting.int20);
		Setting.Rect rcView = Setting.GetRect(buttonSave);
		this.buttonSave.setOnClickListener(new OnClickListener()
        {
            @Override
			public void onClick(View v) {
            	Save();
			}
        });
		this.buttonDefault = st.AddWindowButton(this, R.drawable.btn_restore, Setting.GetText("BtnDefault"), Setting.int10,Setting.int20);
		Setting.Rect rcDefault = Setting.GetRect(buttonDefault);
		this.buttonDefault.setOnClickListener(new OnClickListener()
        {
            @Override
			public void onClick(View v) {
            	Default();
			}
        });
		this.buttonHelp = st.AddWindowButton(this, R.drawable.btn_help, Setting.GetText("FontHelp"), Setting.int10,Setting.int20);
		Setting.Rect rcHelp = Setting.GetRect(buttonHelp);
		this.buttonHelp.setOnClickListener(new OnClickListener()
        {
            @Override
			public void onClick(View v) {
            	Help();
			}
        });
		this.buttonCancel = st.AddWindowButton(this, R.drawable.btn_close, Setting.GetText("Cancel"), Setting.int10,Setting.int20);
		Setting.Rect rcCancel = Setting.GetRect(buttonCancel);
		this.buttonCancel.setOnClickListener(new OnClickListener()
        {
            @Override
			public void onClick(View v) {
            	Setting.CloseWindowInButton(v);
			}
        });
		
		// Centres the button row: the four widths and three Setting.int10 gaps (Setting.int30) are
		// taken from the window width, and half of the rest becomes the left margin. For a width
		// of 480, buttons 100 wide and Setting.int30 of 30, gap = (480 - 400 - 30) / 2 = 25, so
		// the row runs from 25 to 455.
		int gap = (lp.width-rcView.width-rcDefault.width-rcHelp.width-rcCancel.width-Setting.int30)/2;
		// The row sits on the bottom edge: top = lp.height - button height.
		buttonSave.setLayoutParams(new AbsoluteLayout.LayoutParams(rcView.width, rcView.height, gap, lp.height - rcHelp.height));
		rcView = Setting.GetRect(buttonSave);
		
		// Left-to-right order is Save, Default, Cancel, Help, each Setting.int10 after the
		// previous right edge.
		buttonDefault.setLayoutParams(new AbsoluteLayout.LayoutParams(rcDefault.width, rcView.height, rcView.right +Setting.int10, rcView.top));
		rcView = Setting.GetRect(buttonDefault);
		
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcView.height, rcView.right +Setting.int10, rcView.top));
		rcView = Setting.GetRect(buttonCancel);
		
		buttonHelp.setLayoutParams(new AbsoluteLayout.LayoutParams(rcHelp.width, rcView.height, rcView.right +Setting.int10, rcView.top));
		
		// rcView is Cancel's rectangle here, which shares the row's top. The preview height is the
		// space between the preview label and the row, minus Setting.int30, and the width keeps
		// the screen's aspect ratio. With a height of 300 on a 480x800 screen the width is
		// 300*480/800 = 180, centred at x = (lp.width - 180) / 2.
		int tmpPreviewHeight = rcView.top - rcLabelPreview.bottom-Setting.int30;
		int tmpPreviewWidth = tmpPreviewHeight*Setting.ScreenWidth/Setting.ScreenHeight;
		imgPreview.setLayoutParams(new AbsoluteLayout.LayoutParams(tmpPreviewWidth, tmpPreviewHeight, (lp.width-tmpPreviewWidth)/2,rcLabelPreview.bottom));
		Setting.Rect rcImgPreview=Setting.GetRect(imgPreview);
		
		// Sample desktop icon, drawn with the current text style by RefreshButton.
		btn = new ImageButtonEx(context,Setting.GetText("BtnTest"),R.drawable.desktop_mycomputer,true);
		imgPreview.setVisibility(VISIBLE);
		btn.setVisibility(VISIBLE);
		labelPreview.setVisibility(VISIBLE);
		// Too little room for a preview: hide it
		if(tmpPreviewHeight<Setting.int50){
			imgPreview.setVisibility(INVISIBLE);
			btn.setVisibility(INVISIBLE);
			labelPreview.setVisibility(INVISIBLE);
			// btn is still added while hidden, so RefreshButton and AdjustPosition always find it
			// as a child.
			this.addView(btn,new AbsoluteLayout.LayoutParams(Setting.IconHeight,Setting.IconHeight,rcImgPreview.left,rcLabelPreview.top));
		}else if(Setting.IsQVGA){
			// On QVGA the sample icon sits Setting.int40 above the preview; otherwise it is inset
			// Setting.int20 inside the preview's top-left corner.
			this.addView(btn,new AbsoluteLayout.LayoutParams(Setting.IconHeight,Setting.IconHeight,rcImgPreview.left,rcImgPreview.top-Setting.int40));
		}else{
			this.addView(btn,new AbsoluteLayout.LayoutParams(Setting.IconHeight,Setting.IconHeight,rcImgPreview.left+Setting.int20,rcImgPreview.top+Setting.int20));
		}
		
		// Must follow the creation of btn, because the checkbox listeners and RefreshButton use
		// it. InitPara then sets the checkboxes, which fires those listeners again.
		RefreshButton();
		InitPara();
	}
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp){
		this.setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		this.labelBgPic.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int30));
		Setting.Rect rcLabelBgPic = Setting.GetRect(labelBgPic);
		
		// Read before moving, because the button keeps its earlier width and only its x changes.
		Setting.Rect rcBtnSelectPic = Setting.GetRect(btnSelectPic);
		this.btnSelectPic.setLayoutParams(new AbsoluteLayout.LayoutParams(rcBtnSelectPic.width,rcBtnSelectPic.height, lp.width-rcBtnSelectPic.width-Setting.int10, rcBtnSelectPic.top));
		rcBtnSelectPic = Setting.GetRect(btnSelectPic);
		
		this.txtBgPic.setLayoutParams(Setting.CreateLayoutParams(left, rcLabelBgPic.bottom, rcBtnSelectPic.left-left-Setting.int10,Setting.int50));
		Setting.Rect rcTxtBgPic = Setting.GetRect(txtBgPic);
		
		this.labelBgPic1.setLayoutParams(Setting.CreateLayoutParams(0, rcTxtBgPic.bottom, lp.width, Setting.int30));
		Setting.Rect rcLabelBgPic1 = Setting.GetRect(labelBgPic1);
		
		this.btnSelectPic1.setLayoutParams(new AbsoluteLayout.LayoutParams(rcBtnSelectPic.width,rcBtnSelectPic.height, lp.width-rcBtnSelectPic.width-Setting.int10, rcLabelBgPic1.bottom));
		Setting.Rect rcBtnSelectPic1 = Setting.GetRect(btnSelectPic1);
		
		this.txtBgPic1.setLayoutParams(Setting.CreateLayoutParams(left, rcLabelBgPic1.bottom, rcBtnSelectPic1.left-left-Setting.int10,Setting.int50));
		Setting.Rect rcTxtBgPic1 = Setting.GetRect(txtBgPic1);
		
		this.labelFontStyle.setLayoutParams(Setting.CreateLayoutParams(0, rcTxtBgPic1.bottom, lp.width, rcLabelBgPic.height));
		Setting.Rect rcLabelFontStyle = Setting.GetRect(labelFontStyle);

		this.labelFont.setLayoutParams(Setting.CreateLayoutParams(0, rcLabelFontStyle.bottom, Setting.int80,0));
		Setting.Rect rcLabelFont = Setting.GetRect(labelFont);

		this.labelColor.setLayoutParams(Setting.CreateLayoutParams(left, rcLabelFont.bottom, Setting.int80, rcLabelBgPic.height));
		Setting.Rect rcLabelColor = Setting.GetRect(labelColor);

		Setting.Rect rcBtnColor = Setting.GetRect(btnFontColor);

		this.labelSize.setLayoutParams(Setting.CreateLayoutParams(left, rcBtnColor.bottom, rcLabelColor.width, Setting.int56));
		Setting.Rect rcLabelSize = Setting.GetRect(labelSize);
		
		spinnerSize.setLayoutParams(new AbsoluteLayout.LayoutParams(rcBtnColor.width*2,Setting.int60,rcLabelSize.right,rcLabelSize.top));
		Setting.Rect rcSpinSize = Setting.GetRect(spinnerSize);

		this.labelStyle.setLayoutParams(Setting.CreateLayoutParams(rcLabelColor.left,rcSpinSize.bottom+Setting.int10, rcLabelColor.width, rcLabelColor.height));
		Setting.Rect rcLabelStyle = Setting.GetRect(labelStyle);

		this.ckBold.setLayoutParams(Setting.CreateLayoutParams(rcLabelStyle.right, rcLabelStyle.top, Setting.int70, Setting.int45));
		Setting.Rect rcCkBold = Setting.GetRect(ckBold);

		this.ckItalic.setLayoutParams(Setting.CreateLayoutParams(rcCkBold.right, rcCkBold.top, rcCkBold.width, rcCkBold.height));
		Setting.Rect rcCkItalic = Setting.GetRect(ckItalic);

		this.ckShadow.setLayoutParams(Setting.CreateLayoutParams(rcCkItalic.right, rcCkBold.top, rcCkBold.width, rcCkBold.height));
		Setting.Rect rcCkShadow = Setting.GetRect(ckShadow);

		this.ckUnderLine.setLayoutParams(Setting.CreateLayoutParams(rcCkShadow.right, rcCkBold.top, rcCkBold.width+Setting.int16, rcCkBold.height));
		Setting.Rect rcCkUnderLine = Setting.GetRect(ckUnderLine);

		this.labelPreview.setLayoutParams(Setting.CreateLayoutParams(0, rcCkUnderLine.bottom, lp.width, rcLabelFontStyle.height));
		Setting.Rect rcLabelPreview = Setting.GetRect(labelPreview);

		this.imgPreview.setLayoutParams(Setting.CreateLayoutParams(rcLabelPreview.right, rcLabelPreview.bottom, lp.width-rcLabelPreview.right, Setting.int30));

		Setting.Rect rcView = Setting.GetRect(buttonSave);
		Setting.Rect rcDefault = Setting.GetRect(buttonDefault);
		Setting.Rect rcHelp = Setting.GetRect(buttonHelp);
		Setting.Rect rcCancel = Setting.GetRect(buttonCancel);
		
		int gap = (lp.width-rcView.width-rcDefault.width-rcHelp.width-rcCancel.width-Setting.int30)/2;
		buttonSave.setLayoutParams(new AbsoluteLayout.LayoutParams(rcView.width, rcView.height, gap, lp.height - rcHelp.height));
		rcView = Setting.GetRect(buttonSave);
		
		buttonDefault.setLayoutParams(new AbsoluteLayout.LayoutParams(rcDefault.width, rcView.height, rcView.right +Setting.int10, rcView.top));
		rcView = Setting.GetRect(buttonDefault);
		
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcView.height, rcView.right +Setting.int10, rcView.top));
		rcView = Setting.GetRect(buttonCancel);
		
		buttonHelp.setLayoutParams(new AbsoluteLayout.LayoutParams(rcHelp.width, rcView.height, rcView.right +Setting.int10, rcView.top));

		int tmpPreviewHeight = rcView.top - rcLabelPreview.bottom-Setting.int30;
		int tmpPreviewWidth = tmpPreviewHeight*Setting.ScreenWidth/Setting.ScreenHeight;
		imgPreview.setLayoutParams(new AbsoluteLayout.LayoutParams(tmpPreviewWidth, tmpPreviewHeight, (lp.width-tmpPreviewWidth)/2,rcLabelPreview.bottom));
		Setting.Rect rcImgPreview=Setting.GetRect(imgPreview);
		imgPreview.setVisibility(VISIBLE);
		btn.setVisibility(VISIBLE);
		labelPreview.setVisibility(VISIBLE);
		if(tmpPreviewHeight<Setting.int50){
			imgPreview.setVisibility(INVISIBLE);
			btn.setVisibility(INVISIBLE);
			labelPreview.setVisibility(INVISIBLE);
			btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.IconHeight,Setting.IconHeight,rcImgPreview.left,rcLabelPreview.top));
		}else if(Setting.IsQVGA){
			btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.IconHeight,Setting.IconHeight,rcImgPreview.left,rcImgPreview.top-Setting.int40));
		}else{
			btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.IconHeight,Setting.IconHeight,rcImgPreview.left+Setting.int20,rcImgPreview.top+Setting.int20));
		}
		
		// Resize any open directory picker to the new window size
		for(int ii=0;ii<this.getChildCount();ii++){
			// Matches children by the tag prefix that SelectPic sets; the cast assumes every child
			// with such a tag is a SelectDir.
			if(this.getChildAt(ii).getTag()!=null&&this.getChildAt(ii).getTag().toString().startsWith("SelectDir")){
				((SelectDir)this.getChildAt(ii)).AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width,rcWnd.height,0,0));
			}
		}
	}
	
	/**
	 * Fills the FontHelpDesc format with the screen width, the screen height and the SD card
	 * directory; SelectPic also shows it when the chosen path is empty or is a directory.
	 */
	private void Help(){
		Setting.ShowMessage(String.format(Setting.GetText("FontHelpDesc"), Setting.ScreenWidth,Setting.ScreenHeight,Setting.SDCardDir));
	}

	/**
	 * The picker starts from the current textColor; each change restyles the sample at once, but
	 * nothing is stored until Save.
	 */
	private void ShowColorPicker(){
		new ColorPickerDialog(context, new ColorPickerDialog.OnColorChangedListener() {
			@Override
			public void colorChanged(int color) {
				textColor = color;
				RefreshButton();
			}
		}, textColor).show();
	}
	
	/**
	 * Writes the built-in defaults to the static fields and to config, and clears the horizontal
	 * image key; the controls in this window are not updated.
	 */
	private void Default() { 
		Setting.DesktopVerticalBgImg = "wall_480_640";
		Setting.DeskTextColor = Color.WHITE;
		Setting.DeskTextFont ="Courier New";
	    Setting.DeskTextBold =false;
	    Setting.DeskTextUnderLine=false;
	    Setting.DeskTextItalic=false;
	    Setting.DeskTextShadow=true;
	    Setting.DeskTextSize = 14;
	    
		Setting.SetConfig("DesktopVerticalBgImg", Setting.DesktopVerticalBgImg) ;
		Setting.SetConfig("DesktopHorizontalBgImg", "") ;		Setting.SetConfig("DesktopFontColor", Setting.DeskTextColor+"" ) ;
		Setting.SetConfig("DesktopFontBold", Setting.DeskTextBold) ;
		Setting.SetConfig("DesktopFontUnderLine", Setting.DeskTextUnderLine) ;
		Setting.SetConfig("DesktopFontItalic", Setting.DeskTextItalic) ;
		Setting.SetConfig("DesktopFontShadow", Setting.DeskTextShadow) ;
		Setting.SetConfig("DesktopFontSize", Setting.DeskTextSize+"") ;
		new AlertDialog.Builder(context)
	    	.setTitle(Setting.GetText("Alarm"))
	    	.setMessage(Setting.GetText("RestoreDefaultBgSuccess"))
	    	.setIcon(R.drawable.icon_question)
	    	.setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {
	    		// A failure in SetPaper is swallowed, so Setting.ReSet still runs.
	    		public void onClick(DialogInterface dialog, int whichButton){
                   try{
                	   Setting.GetLauncher(context).SetPaper();                      
                   }catch(Exception ex){}
                   Setting.ReSet();
	    	}})
	    	.show();
	}
	/**
	 * Copies the control state into the static Setting fields and then into config; colour and
	 * size are stored as strings and the four flags as booleans.
	 */
	private void Save() {
		Setting.DesktopVerticalBgImg= txtBgPic.getText().toString().trim();
		Setting.DesktopHorizontalBgImg= txtBgPic1.getText().toString().trim();
		Setting.DeskTextColor = textColor;
		// This window has no font-name control, so the name is taken from the stored
		// "DesktopFontName" config.
		Setting.DeskTextFont =Setting.GetConfig("DesktopFontName", "");
	    Setting.DeskTextBold =ckBold.isChecked();
	    Setting.DeskTextUnderLine=ckUnderLine.isChecked();
	    Setting.DeskTextItalic=ckItalic.isChecked();
	    Setting.DeskTextShadow=ckShadow.isChecked();
	    Setting.DeskTextSize = textSize;
	    
	    // An empty vertical path becomes the default name, so config never stores an empty
	    // vertical image; InitPara turns that name back into an empty field.
	    if(Setting.DesktopVerticalBgImg.equals("")){
	    	Setting.DesktopVerticalBgImg = "wall_480_640";
	    }
	   
		Setting.SetConfig("DesktopVerticalBgImg", Setting.DesktopVerticalBgImg) ;
		Setting.SetConfig("DesktopHorizontalBgImg", Setting.DesktopHorizontalBgImg) ;
		Setting.SetConfig("DesktopFontColor", Setting.DeskTextColor+"" ) ;
		Setting.SetConfig("DesktopFontBold", Setting.DeskTextBold) ;
		Setting.SetConfig("DesktopFontUnderLine", Setting.DeskTextUnderLine) ;
		Setting.SetConfig("DesktopFontItalic", Setting.DeskTextItalic) ;
		Setting.SetConfig("DesktopFontShadow", Setting.DeskTextShadow) ;
		Setting.SetConfig("DesktopFontSize", Setting.DeskTextSize+"") ;
		new AlertDialog.Builder(context)
	    	.setTitle(Setting.GetText("Alarm"))
	    	.setMessage(Setting.GetText("ChangeBgSuccess"))
	    	.setIcon(R.drawable.icon_question)
	    	.setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton){
	    			// The checks below read the static fields after InitSetting has run.
	    			// CopyDesktopBg(1) runs only for a non-default vertical image, and
	    			// CopyDesktopBg(2) also needs a non-empty horizontal path.
	    			Setting.InitSetting(context);
	    			if(!Setting.DesktopVerticalBgImg.equals("wall_480_640")){
	    				Setting.CopyDesktopBg(1);
	    				if(!Setting.DesktopHorizontalBgImg.equals(""))
	    					Setting.CopyDesktopBg(2);
	    			}
                   // As in Default, a SetPaper failure is ignored so that ReSet always runs.
                   try{
                	   Setting.GetLauncher(context).SetPaper();                      
                   }catch(Exception ex){}
                   Setting.ReSet();
	    	}})
	    	.show();
	}
	/**
	 * Loads the stored config into the controls and the preview; it must run after every control
	 * exists.
	 */
	private void InitPara() { 
		Setting.DesktopVerticalBgImg = Setting.GetConfig("DesktopVerticalBgImg", "wall_480_640");
		// The default name leaves the field empty, so the user sees a path only for a custom
		// image.
		if(!Setting.DesktopVerticalBgImg.equals("wall_480_640"))txtBgPic.setText(Setting.DesktopVerticalBgImg);
		
		Setting.DesktopHorizontalBgImg = Setting.GetConfig("DesktopHorizontalBgImg", "");
		txtBgPic1.setText(Setting.DesktopHorizontalBgImg);
		
		// The default name is not an existing file, so it takes the built-in drawable branch, as
		// does any missing path; a decoding failure also falls back to the built-in drawable.
		File fileBgImg = new File(Setting.DesktopVerticalBgImg);
		if(!fileBgImg.exists()){
			img = context.getResources().getDrawable(Setting.GetDrawableId(context,"wall_480_640"));
		}else{
			try{
				// The image is first fitted by fitSizeImg and then scaled to the screen size.
				img = new BitmapDrawable(Setting.zoomImage(Setting.fitSizeImg(fileBgImg.getPath()), Setting.ScreenWidth, Setting.ScreenHeight));
			}catch(Exception ex){
				img = context.getResources().getDrawable(Setting.GetDrawableId(context,"wall_480_640"));
			}
		}
		// The fallback "-1" is 0xFFFFFFFF as an int, the same value as Color.WHITE, which Default
		// stores.
		textColor = Setting.parseInt(Setting.GetConfig("DesktopFontColor", "-1")) ;
		// A flag is set only when the stored text is exactly "true"; shadow defaults to on and the
		// other three to off. Each setChecked fires RefreshButton while textSize may still hold
		// its old value.
		ckBold.setChecked((Setting.GetConfig("DesktopFontBold", "false").equals("true") ? true : false )) ;
		ckUnderLine.setChecked((Setting.GetConfig("DesktopFontUnderLine", "false").equals("true") ? true : false )) ;
		ckItalic.setChecked((Setting.GetConfig("DesktopFontItalic", "false").equals("true") ? true : false )) ;
		ckShadow.setChecked((Setting.GetConfig("DesktopFontShadow", "true").equals("true") ? true : false )) ;
		textSize = Setting.parseInt(Setting.GetConfig("DesktopFontSize", "14"));
		// Picks the entry whose text starts with the stored size, e.g. 14 gives index 4. If
		// several entries match, the last one wins, and a size with no match leaves the spinner
		// where it was.
		for(int i=0;i<fontSizeItems.length;i++){if(fontSizeItems[i].startsWith(textSize+""))spinnerSize.setSelection(i);}
		if(img!=null)imgPreview.setImageDrawable(img);
	}
	/**
	 * Reloads the preview after the vertical image is picked; a missing file or any exception
	 * leaves img null, which then falls back to the built-in drawable.
	 */
	private void ReLoadPic(String filePath) { 
		img = null;
		try{
			if(new File(filePath).exists()){
				// Unlike InitPara, this uses extractMiniThumb instead of zoomImage.
				img = new BitmapDrawable(Setting.extractMiniThumb(Setting.fitSizeImg(filePath), Setting.ScreenWidth, Setting.ScreenHeight, true));
			}
		}catch(Exception ex){}
		
		if(img == null){
			img = context.getResources().getDrawable(Setting.GetDrawableId(context,"wall_480_640"));
		}
		if(img!=null)imgPreview.setImageDrawable(img);
	}
	/**
	 * Rebuilds the sample icon's style from textColor, textSize and the four checkboxes.
	 */
	private void RefreshButton() {
		btn.SetButtonStyle(
				Setting.GetText("BtnTest"),
				new ButtonStyle("",textColor,textSize,ckBold.isChecked(),ckItalic.isChecked(),ckShadow.isChecked(),ckUnderLine.isChecked())
				);
	}

	/**
	 * direction 1 fills the vertical path and reloads the preview; any other value fills only the
	 * horizontal path. The picker covers the whole window and is tagged "SelectDir", so
	 * AdjustPosition can resize it and CloseWindow("SelectDir") can remove it.
	 */
	private void SelectPic(final int direction){
		SelectDir sd = new SelectDir(context,"SelectPicDir",Setting.GetText("BrowseBgDirTips"), Setting.BackgroundDir,SelectDir.SelectMode.Image,new AbsoluteLayout.LayoutParams(rcWnd.width,rcWnd.height, 0, 0));
		sd.bringToFront();
		sd.setTag("SelectDir");
		sd.setOnSelectedDirListener(new EventPool().new OperateEventListener(){	
			@Override
			@SuppressWarnings("SdCardPath")
			public void Operate(EventPool.OperateEvent event) {
				// The event parameter is the chosen path, or "CloseEvent" when the picker is
				// dismissed without a choice; the picker is closed in both cases before the path
				// is used.
				String orgDescPath = event.getPara().toString();
				CloseWindow("SelectDir");
				if(!orgDescPath.equals("CloseEvent")){
					// Pictures outside the background folder are copied into it first
					if(!orgDescPath.startsWith(Setting.BackgroundDir)){
						try{
							File pic = new File(orgDescPath) ;
							// An empty path or a directory shows Help and returns, leaving both
							// fields unchanged.
							if(orgDescPath.equals("")||pic == null ||pic.isDirectory()){
						    	Help();
						    	return;
							}
							// The copy goes into BackgroundDir under the same file name. If
							// copyFile throws IOException, orgDescPath keeps the original path,
							// because it is reassigned only after the copy returns.
							String newDescPath = Setting.BackgroundDir+FileOperate.getFileName(orgDescPath);
							FileOperate fo = new FileOperate();
							fo.copyFile(new File(orgDescPath), new File(newDescPath));
							orgDescPath=newDescPath;
						}catch(IOException ioex){}
					}
					if(direction ==1){
						txtBgPic.setText(orgDescPath);
						ReLoadPic(orgDescPath);
					}else{
			        	 txtBgPic1.setText(orgDescPath);
					 }
				}
			}
		});
		this.addView(sd);
	}
	
	/**
	 * Turns the chosen entry back into a number by removing the localized suffix, e.g. "16" plus
	 * the FontSize text gives 16, and then restyles the sample.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(final AdapterView<?> parent, View view, int position,long id) {
            parent.setVisibility(View.VISIBLE);
            // position indexes fontSizeItems directly, so the adapter and the array must keep the
            // same order.
            textSize = Setting.parseInt(fontSizeItems[position].replace(Setting.GetText("FontSize"),""));
        	RefreshButton();
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {}
	}
}
