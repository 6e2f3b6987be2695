/*
 * Builds the column of sidebar tiles listed in the "ToolBars" setting and stacks them vertically
 * inside a ScrollView. Each entry's key names a class in this package, created through
 * Setting.createWindowInstance and tagged "SideBar_" plus its code so that GetSideBar can find it.
 * The first tile's top depends on SideBarFromMode (top, bottom or centred), and AdjustPosition
 * repeats the same placement for new bounds. Nothing is built when IsShowSideBars is off or the
 * setting yields no bar list.
 */
package com.bratadex.Control;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;

import com.bratadex.Launcher.CustomWidgetView;
import com.bratadex.MobileTool.NoSortHashtable;
import com.bratadex.MobileTool.Setting;

public class SideBars extends AbsoluteLayout {

	/**
	 * Shared helper that reads the bar list and creates the tiles.
	 */
	Setting setting = new Setting();
	int barWidth;
	int barSpace;
	/**
	 * Running y position of the next tile during layout.
	 */
	int top;
	String toolBars;
	NoSortHashtable hsBarInfo;
	ScrollView scrollView;
	AbsoluteLayout barContainer;
	
	public SideBars(Context context, LayoutParams lp) {
		super(context);
        setLayoutParams(lp);
        if(Setting.IsShowSideBars){
            barWidth=Setting.Ratio(130);
            barSpace=Setting.Ratio(10);
            top=0;
            
            toolBars=Setting.GetConfig("ToolBars", Setting.InitSideBars);
            hsBarInfo=setting.GetSideBars(toolBars);
            if(hsBarInfo!=null){
                if(Setting.SideBarFromMode.equals("SideBarFrogetTop()")){
                    top=0;
                }
                else if(Setting.SideBarFromMode.equals("SideBarFrogetBottom()")){
                    // Bottom mode starts at the bottom edge and subtracts each tile's height plus
                    // one gap. On a 600 px column with tiles 180 and 200 high and a gap of 10, top
                    // = 600 - 190 - 210 = 200, so the last tile ends at 590.
                    top=lp.height;
                    for(int i=0;i<hsBarInfo.size();i++){
                        Setting.BarInfo barInfo=(Setting.BarInfo)hsBarInfo.get(i);
                        top=top-Setting.Ratio(barInfo.height)-barSpace;
                    }
                }
                else{
                    // Centre mode subtracts half of each height and half a gap. The same tiles
                    // give 300 - 95 - 105 = 100, so the stack spans 100 to 490.
                    top=lp.height/2;
                    for(int i=0;i<hsBarInfo.size();i++){
                        Setting.BarInfo barInfo=(Setting.BarInfo)hsBarInfo.get(i);
                        top=top-Setting.Ratio(barInfo.height)/2-barSpace/2;
                    }
                }
            	
                scrollView=new ScrollView(context);
                // Tiles go into a CustomWidgetView, the parent type that SideBarClock and
                // SideBarUserStatus cast to on attach.
                barContainer=new CustomWidgetView(context);
                for(int i=0;i<hsBarInfo.size();i++){
                    String key=hsBarInfo.getKey(i).toString();
                    // If a tile's class fails to load or build, the tile is skipped, and because
                    // top does not advance, the next tile takes its place.
                    try{
                    	Setting.BarInfo barInfo=(Setting.BarInfo)hsBarInfo.get(i);
                        String className="com.bratadex.Control."+key;
                        // Every tile is barWidth wide, and its height is the entry's height scaled
                        // by Setting.Ratio.
                        AbsoluteLayout wnd=setting.createWindowInstance(className, new AbsoluteLayout.LayoutParams(barWidth, Setting.Ratio(barInfo.height), 0, top));
                        if(wnd!=null){
                        	wnd.setTag("SideBar_"+barInfo.code);
                        	barContainer.addView(wnd);
                            // The next tile starts one gap below this one's bottom.
                            top=Setting.GetRect(wnd.getLayoutParams()).bottom+barSpace;
                        }
                    }catch(Exception ex){}
                }
                
                scrollView.addView(barContainer);
                this.addView(scrollView,new AbsoluteLayout.LayoutParams(lp.width, lp.height, 0, 0));
                
            }
        }
	}
	
	/**
	 * Needs the bars built by the constructor, because hsBarInfo, barContainer and scrollView must
	 * be set.
	 */
	public void AdjustPosition(LayoutParams lp) {
		setLayoutParams(lp);
        if(Setting.SideBarFromMode.equals("SideBarFrogetTop()")){
            top=0;
        }
        else if(Setting.SideBarFromMode.equals("SideBarFrogetBottom()")){
            top=lp.height;
            for(int i=0;i<hsBarInfo.size();i++){
                Setting.BarInfo barInfo=(Setting.BarInfo)hsBarInfo.get(i);
                top=top-Setting.Ratio(barInfo.height)-barSpace;
            }
        }
        else{
            top=lp.height/2;
            for(int i=0;i<hsBarInfo.size();i++){
                Setting.BarInfo barInfo=(Setting.BarInfo)hsBarInfo.get(i);
                top=top-Setting.Ratio(barInfo.height)/2-barSpace/2;
            }
        }
        
        for(int i=0; i<barContainer.getChildCount(); i++){
        	if(barContainer.getChildAt(i).getTag()!=null && barContainer.getChildAt(i).getTag().toString().startsWith("SideBar_")){
            	// Only children tagged "SideBar_" are moved; each keeps its current height.
            	barContainer.getChildAt(i).setLayoutParams(new AbsoluteLayout.LayoutParams(barWidth, barContainer.getChildAt(i).getLayoutParams().height, 0, top));
                top=Setting.GetRect(barContainer.getChildAt(i).getLayoutParams()).bottom+barSpace;
        	}
        }

        scrollView.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width, lp.height, 0, 0));
	}
	
	/**
	 * Linear search by tag that returns the first child tagged "SideBar_" plus name, or null when
	 * none matches.
	 */
	public AbsoluteLayout GetSideBar(String name) {
		int i;
		for (i = 0; i < this.barContainer.getChildCount(); i++) {
			if (this.barContainer.getChildAt(i).getTag() != null) {
				String wndName = this.barContainer.getChildAt(i).getTag()
						.toString();
				if (wndName.equals("SideBar_" + name)) {
					try {
						return ((AbsoluteLayout) this.barContainer.getChildAt(i));
					} catch (Exception ex) {
					}
				}
			}
		}
		return null;
	}
}
