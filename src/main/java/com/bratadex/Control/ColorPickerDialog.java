/*
 * Builds a dialog with no title, entirely in code: a preview strip, a grid of sixteen swatches in
 * rows of four, and a Confirm/Cancel row. The current choice lives in the color field and starts
 * at initialColor. Each swatch tap overwrites it and repaints the preview. Only Confirm passes the
 * choice on, after it dismisses the dialog.
 */
package com.bratadex.Control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bratadex.MobileTool.Setting;

/**
 * Colour picker: a palette of solid swatches, a preview of the chosen colour and Confirm/Cancel.
 * Confirm hands the chosen colour to the listener; Cancel hands over nothing.
 */
public class ColorPickerDialog extends Dialog
{
	/**
	 * Receives the colour as a packed ARGB int, the same form as the palette entries.
	 */
	public interface OnColorChangedListener
	{
		void colorChanged(int color);
	}

	// 调色板：每行四种颜色
	private static final int[] COLORS = {
		0xff000000, 0xff808080, 0xffc0c0c0, 0xffffffff,
		0xff800000, 0xffff0000, 0xffff8000, 0xffffff00,
		0xff008000, 0xff00ff00, 0xff008080, 0xff00ffff,
		0xff000080, 0xff0000ff, 0xff800080, 0xffff00ff
	};
	/**
	 * Swatches per row; the 16 palette entries divide evenly by it, so the last row is full.
	 */
	private static final int COLUMNS = 4;

	private OnColorChangedListener listener;
	/**
	 * Current choice; it stays initialColor until a swatch is tapped, so Confirm with no tap
	 * returns the initial colour.
	 */
	private int color;
	private View preview;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor)
	{
		super(context);
		this.listener = listener;
		this.color = initialColor;
		// Must come before setContentView, because Dialog rejects window features that are
		// requested after content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(Setting.Ratio(10), Setting.Ratio(10), Setting.Ratio(10), Setting.Ratio(10));
		root.setBackgroundColor(Color.LTGRAY);
		root.setMinimumWidth(Setting.Ratio(260));

		// 当前颜色
		preview = new View(context);
		preview.setBackgroundColor(color);
		root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Setting.Ratio(30)));

		// 色块
		LinearLayout row = null;
		for (int i = 0; i < COLORS.length; i++)
		{
			// A new row starts at indices 0, 4, 8 and 12; row is never null when it is used,
			// because index 0 always creates one.
			if (i % COLUMNS == 0)
			{
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				root.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Setting.Ratio(44)));
			}
			// Copied to a final local so that each listener keeps its own swatch's colour.
			final int swatchColor = COLORS[i];
			View swatch = new View(context);
			swatch.setBackgroundColor(swatchColor);
			swatch.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					color = swatchColor;
					preview.setBackgroundColor(color);
				}
			});
			// A width of 0 with weight 1 splits each row into four equal cells.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
			lp.setMargins(Setting.Ratio(2), Setting.Ratio(2), Setting.Ratio(2), Setting.Ratio(2));
			row.addView(swatch, lp);
		}

		// 确定、取消
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button btnOk = new Button(context);
		btnOk.setText(Setting.GetText("Confirm"));
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
				// Reads color at click time, so the last swatch tapped wins.
				ColorPickerDialog.this.listener.colorChanged(color);
			}
		});
		buttons.addView(btnOk, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button btnCancel = new Button(context);
		btnCancel.setText(Setting.GetText("Cancel"));
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}
}
