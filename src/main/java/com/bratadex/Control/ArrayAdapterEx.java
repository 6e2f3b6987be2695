/*
 * Styles the spinner's String items. The closed view and the drop-down rows both reuse the
 * TextView that ArrayAdapter inflates and only recolour and resize it. The drop-down rows use the
 * platform's simple_spinner_dropdown_item layout.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bratadex.MobileTool.Setting;

/**
 * Spinner adapter whose items are black text, readable on the light window background and on the
 * white drop-down list.
 */
public class ArrayAdapterEx extends ArrayAdapter<String>
{
	public ArrayAdapterEx(Context context, int textViewResourceId, String[] objects)
	{
		super(context, textViewResourceId, objects);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The cast holds only if the textViewResourceId layout is itself a TextView, which
		// ArrayAdapter requires when no field id is given.
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setTextColor(Color.BLACK);
		// The size comes from Setting.RatioFont(14), not a fixed 14, so it follows the same
		// scaling as the rest of the UI.
		tv.setTextSize(Setting.RatioFont(14));
		return tv;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(Setting.RatioFont(14));
		tv.setBackgroundColor(Color.WHITE);
		return tv;
	}
}
