/*
 * Lays out a label, a date text field and a date button in one row. The button opens a
 * DatePickerDialog seeded from the field's text parsed as yyyy/MM/dd, or from today if the field
 * is empty or unparsable, and writes the chosen date back as year/month/day without zero padding.
 * AdjustPosition re-lays the row for new bounds.
 */
package com.bratadex.Control;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CalendarPicker extends AbsoluteLayout 
{
    private EditText text;
	private WindowButton button;
	private TextView label;
	/**
	 * Kept so AdjustPosition can rebuild the label and position the text field.
	 */
	private int labelWidth;
	
	public void AdjustPosition(LayoutParams lp)
	{
		setLayoutParams(lp);		

	    label.setLayoutParams(Setting.CreateLayoutParams(0, 0,labelWidth, lp.height));
		Setting.Rect rcLb=Setting.GetRect(label.getLayoutParams());
	    
	    Setting.Rect rcButton=Setting.GetRect(button.getLayoutParams());
	    // The button keeps its size and top and is right-aligned.
	    button.setLayoutParams(new LayoutParams(rcButton.width, rcButton.height, lp.width-rcButton.width, rcButton.top));
	    
	    // Text width is what the label and button leave, minus a 5-pixel gap: a 400-pixel row with
	    // a 100-pixel label and a 60-pixel button gives 235.
	    text.setLayoutParams(Setting.CreateLayoutParams(labelWidth, 0,lp.width-rcLb.width-rcButton.width-5, lp.height));
	}
	
	public CalendarPicker(final Context context,String labelTitle,String editTitle,String hintTitle,int labelWidth,LayoutParams lp){
		super(context);
		
	    Setting st=new Setting();
	    
	    this.labelWidth=labelWidth;
		
		// Add lable for the control.
	    label=st.AddTextView(this, labelTitle, 0, 0, labelWidth, lp.height);
	    label.setTextSize(Setting.RatioFont(16));
	    label.setTextColor(Color.BLACK);
	    label.setGravity(Gravity.CENTER_VERTICAL);
		Setting.Rect rcLb=Setting.GetRect(label.getLayoutParams());

		// Created at (0,5) and moved to the right edge once its size is known.
		button= st.AddWindowButton(this,R.drawable.btn_date,Setting.GetText("CanlendarSelect"), 0, 5);

	    Setting.Rect rcButton=Setting.GetRect(button.getLayoutParams());
		
	    button.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) 
		  {
			  // The text field is read when clicked, after the constructor has assigned it.
			  java.util.Date d = new java.util.Date();
              if (!text.getText().toString().equals(""))
              {
                  try
                  {
                      SimpleDateFormat myFmt = new SimpleDateFormat("yyyy/MM/dd");
                      // If parsing fails, the dialog opens on today.
                      d = new java.util.Date(myFmt.parse(text.getText().toString()).getTime());
                  }
                  catch (ParseException ex){}
              }

              try
              {
	              DatePickerDialog dateDlg = new DatePickerDialog(context,
                      new DatePickerDialog.OnDateSetListener() {
	                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
	                    {
	                        // The dialog's month is zero-based, hence the +1; the unpadded result
	                        // still parses with the same pattern next time.
	                        text.setText("" + year + "/" + (monthOfYear + 1) + "/"
	                                + dayOfMonth);
	                    }}, d.getYear() + 1900, d.getMonth(), d.getDate());
	              dateDlg.show();
              }
              catch(Exception e){}	      		    
		  }});
	    button.setLayoutParams(new LayoutParams(rcButton.width, rcButton.height, lp.width-rcButton.width, rcButton.top));
	    

		text=st.AddEditText(this, editTitle, labelWidth, 0, lp.width-rcLb.width-rcButton.width-5, lp.height);
		text.setHint(hintTitle);
		text.setTextSize(Setting.RatioFont(14));
		text.setGravity(Gravity.CENTER_VERTICAL);
		this.setLayoutParams(lp);		
	}
	
	public void SetText(String value){
		text.setText(value);
	}
	
	public EditText GetEditText() {
		return text;
	}
	
	public TextView GetTextView(){
		return label;
	}
	
	public String GetText(){
		return text.getText().toString();
	}
	
	/**
	 * Only the text field is disabled; the date button stays clickable and can still overwrite the
	 * text.
	 */
	public void SetEnable(boolean enable){
		text.setEnabled(enable);
	}
}
