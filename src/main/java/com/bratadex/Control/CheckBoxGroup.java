/*
 * Shows a grid of check boxes, three per row and Setting.int50 tall, built from a NoSortHashtable
 * that maps keys to labels, and reports which ones are checked. SetData rebuilds the boxes. It
 * tags each box "CheckBox" plus its key, and GetValue, the click handler and AdjustPosition find
 * boxes by that prefix. Each click builds a table of key to label and fires it to the listener set
 * through setOnMenuItemClickListener. In multi-select mode the table holds every checked box; in
 * single-select mode it holds only the clicked box. SetData sizes cells from wndRect, which the
 * constructor sets first.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;

import com.bratadex.MobileTool.NoSortHashtable;
import com.bratadex.MobileTool.Setting;

public class CheckBoxGroup extends AbsoluteLayout {

	/**
	 * Read when a box is clicked, not when the boxes are built, so it can be set before or after
	 * SetData; a null listener is skipped when the event fires.
	 */
	private EventPool.OperateEventListener listener;

	/**
	 * Re-flows the existing boxes into the same three-column grid using the new width; children
	 * without the "CheckBox" tag prefix keep their positions.
	 */
	public void AdjustPosition(LayoutParams lp) {
		this.setLayoutParams(lp);
		wndRect=Setting.GetRect(lp);
		
		
		int i=-1;
		int intCol=0;
		int intCols=3;
		int iconHeight=Setting.int50;
		int iconWidth=wndRect.width/intCols;
		for (int ii=0;ii<this.getChildCount();ii++){
			if (this.getChildAt(ii).getTag()!=null&&this.getChildAt(ii).getTag().toString().startsWith("CheckBox")){
				i++;
				// Worked cell: the fifth box has i=4, so row 4/3=1 gives top=1*int50, and intCol,
				// reset at i=3, is 1, giving left=iconWidth.
				if (i%intCols==0) intCol=0;
				int top=(i/intCols)*iconHeight;
				int left=intCol*iconWidth;
				intCol++;					
				this.getChildAt(ii).setLayoutParams(Setting.CreateLayoutParams(left, top, iconWidth, Setting.int50));
			}
		}
	}
	private Setting.Rect wndRect;
	public CheckBoxGroup(Context mainContext, LayoutParams lp) {
		super(mainContext);
		
		setLayoutParams(lp);
		setBackgroundColor(Color.LTGRAY);
		wndRect=Setting.GetRect(lp);
	}
	public NoSortHashtable GetValue(){
		NoSortHashtable nshSideBars=new NoSortHashtable();
		for (int ii=0;ii<this.getChildCount();ii++){
			if (this.getChildAt(ii).getTag()!=null){
				String wndName=this.getChildAt(ii).getTag().toString();
				if (wndName.startsWith("CheckBox")){					
					CheckBox cb=(CheckBox)this.getChildAt(ii);
					// substring(8) strips the 8-character "CheckBox" prefix, leaving the key given
					// to SetData.
					if (cb.isChecked()) nshSideBars.put(wndName.substring(8),cb.getText());
				}
			}
		}
		return nshSideBars;
	}
	public void SetEnable(boolean isEnable){
	}
	
	public void SetData(NoSortHashtable hsCheckbox,String strCheckedValue,boolean isEnable){
		SetData(hsCheckbox, strCheckedValue, isEnable, true);
	}
	public void SetData(NoSortHashtable hsCheckbox,String strCheckedValue,boolean isEnable,final boolean isMultiSelect){
		// Wrapping the list in commas makes the later test match whole keys only: with "1,12" the
		// text ",1,12," contains ",12," but not ",2,".
		String strChecked=","+strCheckedValue+",";

		// Clears the old boxes so that calling SetData again replaces the grid instead of adding
		// to it.
		this.removeAllViews();
		Setting objSetting=new Setting();
		
		
		int i=-1;
		int intCol=0;
		int intCols=3;
		int iconHeight=Setting.int50;
		int iconWidth=wndRect.width/intCols;
		for (int ii=0;ii<hsCheckbox.size();ii++){
			String k=hsCheckbox.getKey(ii).toString();
			String v=hsCheckbox.get(ii).toString();
			i++;
			if (i%intCols==0) intCol=0;
			int top=(i/intCols)*iconHeight;
			int left=intCol*iconWidth;
			intCol++;					
			
			CustomCheckBox cb= objSetting.AddCheckBox(this,v , k, left, top, iconWidth, Setting.int50);
			cb.setTag("CheckBox"+k);
			cb.setTextColor(Color.rgb(0, 0, 0));
			cb.setEnabled(isEnable);
			cb.setChecked((strChecked.indexOf(","+k+",")!=-1));
			
			cb.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					
					NoSortHashtable nshSideBars=new NoSortHashtable();
					// By the time onClick runs, the click has already toggled the box, so this
					// table reflects the new state.
					if (isMultiSelect){
						for (int ii=0;ii<CheckBoxGroup.this.getChildCount();ii++){
							if (CheckBoxGroup.this.getChildAt(ii).getTag()!=null){
								String wndName=CheckBoxGroup.this.getChildAt(ii).getTag().toString();
								if (wndName.startsWith("CheckBox")){								
									CheckBox cb=(CheckBox)CheckBoxGroup.this.getChildAt(ii);
									if (cb.isChecked()) nshSideBars.put(wndName.substring(8),cb.getText());
								}
							}
						}
					}else{
						// Single-select behaves like a radio group: every other box is cleared and
						// the clicked one is forced on, so clicking an already checked box leaves
						// it checked.
						CheckBox cb=(CheckBox)v;
						for (int ii=0;ii<CheckBoxGroup.this.getChildCount();ii++){
							if (CheckBoxGroup.this.getChildAt(ii).getTag()!=null){
								String wndName=CheckBoxGroup.this.getChildAt(ii).getTag().toString();
								if (wndName.startsWith("CheckBox")){								
									CheckBox cb1=(CheckBox)CheckBoxGroup.this.getChildAt(ii);
									if (!cb.getTag().toString().equals(wndName)) cb1.setChecked(false);
								}
							}
						}
						cb.setChecked(true);
						nshSideBars.put(cb.getTag().toString().substring(8),cb.getText());
					}
					// A fresh manager with just this one listener is built for each click, so no
					// registrations carry over between clicks.
					EventPool.OperateManager om=new EventPool().new OperateManager();
					om.addOperateListener(listener);
					om.fireOperate(nshSideBars);

				}
			});
		}
		
		
	}
	public void setOnMenuItemClickListener(EventPool.OperateEventListener listener){
		this.listener=listener;
	}
}
