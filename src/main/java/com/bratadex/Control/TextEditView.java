/*
 * Puts a black single-line label and an edit box on one row. The label is labelWidth wide, or as
 * wide as its measured text when labelWidth is 0. The edit box starts at the label's right edge
 * and fills the rest of the row minus Setting.int5. It is then centred vertically using its own
 * measured height. AdjustPosition repeats this layout for a new size, and the remaining methods
 * read or change only the edit box.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.bratadex.MobileTool.Setting;

public class TextEditView extends AbsoluteLayout
{
	private TextView label;
	private EditText text;
	/**
	 * Measured label text width, set only when labelWidth is 0.
	 */
	private int textWidth;
	private int labelWidth;

	/** 调整位置 */
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		setLayoutParams(lp);
		// Chooses the label width the same way the constructor did.
		label.setLayoutParams(new AbsoluteLayout.LayoutParams(labelWidth == 0 ? textWidth : labelWidth, lp.height, 0, 0));
		Setting.Rect rcLb = Setting.GetRect(label);
		Setting.Rect rcTxt = Setting.GetRect(text);
		// pad is half the height left over around the current edit box. A row of 50 with a box of
		// 40 gives pad 5 and a new box height of the label height minus 10.
		int pad = (lp.height - rcTxt.height) / 2;
		text.setLayoutParams(Setting.CreateLayoutParams(rcLb.right, pad, lp.width - rcLb.width - Setting.int5, rcLb.height - (pad * 2)));
	}

	/** 构造函数 */
	public TextEditView(Context context, String labelTitle, String editTitle, String hintTitle, int labelWidth, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		setLayoutParams(lp);
		Setting mst = new Setting();
		// Label
		this.labelWidth = labelWidth;
		label = mst.AddTextView(this, labelTitle, 0, 0, labelWidth, lp.height);
		label.setTextSize(Setting.RatioFont(16));
		label.setSingleLine();
		label.setTextColor(Color.BLACK);
		label.setGravity(Gravity.CENTER_VERTICAL);
		if (labelWidth == 0)
		{
			textWidth = Setting.GetTextViewWidth(labelTitle, Setting.RatioFont(16));
			label.setLayoutParams(new AbsoluteLayout.LayoutParams(textWidth, lp.height, 0, 0));
		}
		// Text
		Setting.Rect rcLb = Setting.GetRect(label);
		// First placement is inset by Setting.int5 at top and bottom; its measured rect then
		// drives the centring below.
		text = mst.AddEditText(this, editTitle, rcLb.right, Setting.int5, lp.width - rcLb.width - Setting.int5, rcLb.height - (Setting.int5 * 2));
		text.setHint(hintTitle);
		text.setSingleLine();
		text.setTextSize(Setting.RatioFont(14));
		text.setGravity(Gravity.CENTER_VERTICAL);
		Setting.Rect rcTxt = Setting.GetRect(text);
		// If the box kept its requested height, pad equals Setting.int5 and the final layout
		// matches the first placement.
		int pad = (lp.height - rcTxt.height) / 2;
		text.setLayoutParams(Setting.CreateLayoutParams(rcLb.right, pad, lp.width - rcLb.width - Setting.int5, rcLb.height - (pad * 2)));
	}
	
	/** 设置文字 */
	public void SetText(String value)
	{
		text.setText(value);
	}
	
	/** 设置文字颜色 */
	public void SetTextColor(int value)
	{
		text.setTextColor(value);
	}
	
	/** 获取文本框 */
	public EditText GetEditText()
	{
		return text;
	}
	
	/** 获取文本内容 */
	public String GetText()
	{
		return text.getText().toString();
	}
	
	/** 设置是否可用 */
	public void SetEnable(boolean enable)
	{
		// Only the edit box is disabled; the label looks the same.
		text.setEnabled(enable);
	}
}
