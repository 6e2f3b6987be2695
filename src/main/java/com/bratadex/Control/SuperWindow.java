/*
 * Base container for windows. It is a light-grey absolute layout with hooks that are empty here
 * (AdjustPosition, FireSpecialOperate, FireCloseWindows), plus Open and Close, which go through
 * the launcher returned by Setting.GetLauncher. A window holding other windows removes them by
 * matching each child's tag against a name. FireEvent sends data to the one listener set with
 * setOnDataPassListener, through a fresh EventPool.OperateManager each time.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Color;
import android.widget.AbsoluteLayout;

import com.bratadex.MobileTool.Setting;

public class SuperWindow extends AbsoluteLayout
{
	private EventPool.OperateEventListener listener = null;
	protected Setting.Rect rcWnd = new Setting.Rect();
	private Context context;

	/** 构造函数 */
	public SuperWindow(Context context)
	{
		super(context);
		this.context = context;
		setBackgroundColor(Color.parseColor("#E7E7E7"));
	}
	
	/** 调整位置 */
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{}
	
	/** 关闭窗口 */
	public void Close()
	{
		// The window is named by its own tag. Without a tag, toString on the null tag throws, the
		// catch swallows it, and nothing closes.
		try { Setting.GetLauncher(this.context).CloseWindow(getTag().toString()); }
		catch(Exception ex) {}
	}
	
	/** 打开窗口 */
	public void Open(String name, String title)
	{
		// Any failure from the launcher lookup or CreateWindow is swallowed; the third argument is
		// always empty.
		try { Setting.GetLauncher(this.context).CreateWindow(name, title, ""); }
		catch(Exception ex) {}
	}
	
	/** 触发特殊事件 */
	public void FireSpecialOperate()
	{}
	
	/** 触发事件 */
	public void FireEvent(Object data)
	{
		// Without a listener the data is dropped. Each call builds a new manager holding only the
		// current listener, so nothing is registered between calls.
		if (listener != null)
		{
			EventPool ep = new EventPool();
			EventPool.OperateManager om = ep.new OperateManager();
			om.addOperateListener(listener);
			om.fireOperate(data);
		}
	}
	
	/** 按屏幕比例缩放 */
	protected int Scale(int size)
	{
		// HVGA and QVGA keep the size; any other rate scales by 1.5, truncated, so Scale(15) gives
		// 22.
		return ((Setting.CurrentScreenRate == Setting.ScreenRate.HVGA || Setting.CurrentScreenRate == Setting.ScreenRate.QVGA) ? size : (int) (size * 1.5));
	}
	
	/** 设置数据传递 */
	public void setOnDataPassListener(EventPool.OperateEventListener listener)
	{
		this.listener = listener;
	}
	
	/** 关闭窗口 */
	public void CloseWindow(String name)
	{
		for(int i = 0; i < getChildCount(); i++)
		{
			// Untagged children cannot name a window and are skipped.
			if (getChildAt(i).getTag() == null)
				continue;
			
			String wndName = getChildAt(i).getTag().toString();
			if (wndName.equals(name))
			{
				try
				{
					// This window's close hook runs before each matching child is removed.
					FireCloseWindows();
					removeViewAt(i);
				}
				catch(Exception ex) {}
			}
		}
	}
	
	/** 关闭窗口 */
	public void CloseWindowNoFire(String name)
	{
		for(int i = 0; i < getChildCount(); i++)
		{
			if (getChildAt(i).getTag() == null)
				continue;
			
			String wndName = getChildAt(i).getTag().toString();
			if (wndName.equals(name))
			{
				try
				{
					// Same tag matching as CloseWindow(String) but without calling
					// FireCloseWindows.
					removeViewAt(i);
				}
				catch(Exception ex) {}
			}
		}
	}
	
	/** 关闭窗口 */
	public void CloseWindow(SuperWindow from, String name)
	{
		for(int i = 0; i < getChildCount(); i++)
		{
			if (getChildAt(i).getTag() == null)
				continue;
			
			String wndName = getChildAt(i).getTag().toString();
			if (wndName.equals(name))
			{
				try
				{
					// The hook runs on the window passed as from, not on this container.
					from.FireCloseWindows();
					removeViewAt(i);
				}
				catch(Exception ex) {}
			}
		}
	}
	
	/** 触发关闭窗口 */
	public void FireCloseWindows()
	{}
}
