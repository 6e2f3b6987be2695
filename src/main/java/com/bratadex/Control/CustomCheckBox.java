/*
 * A check box that swaps its button image between the checked and unchecked drawables whenever its
 * state is set, and indents its text by Setting.int25.
 */
package com.bratadex.Control;

import android.content.Context;
import android.widget.CheckBox;

import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class CustomCheckBox extends CheckBox {
	public CustomCheckBox(Context context) {
		super(context);
	}
	@Override
	public void setChecked(boolean checked){
		setButtonDrawable(checked?R.drawable.checked:R.drawable.unchecked);
		 setPadding(Setting.int25, 0, 0, 0); 
		super.setChecked(checked);
	}
}
