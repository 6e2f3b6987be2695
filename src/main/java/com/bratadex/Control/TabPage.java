/*
 * Builds a tab strip. Entries are collected with AddTab, then Show draws the bottom image and one
 * TabButton per entry from left to right, each as wide as its measured title plus Setting.int20.
 * Clicking a tab calls SwitchTo with that button's tag. SwitchTo marks that tab pressed and the
 * others normal, then passes the tab's window name to the listener set by
 * setOnTabButtonClickListener. AdjustPosition moves imgBottom, so it needs Show to have run first.
 */
package com.bratadex.Control;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bratadex.MobileTool.NoSortHashtable;
import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class TabPage extends AbsoluteLayout
{
	private ImageView imgBottom = null;
	/**
	 * Tab data keyed by Name, read back by position in Show.
	 */
	private NoSortHashtable hsPage = new NoSortHashtable();
	private Context context; // 上下文
	private EventPool.OperateEventListener listener = null;
	private Setting.Rect rcWnd; // 窗口尺寸
	private AbsoluteLayout.LayoutParams lp; // 窗口布局
	
	/** 单个TabButton数据 */
	public class TabButtonData
	{
		/**
		 * Name keys the entry and forms the button's tag; wndName is the value a click reports.
		 */
		public TabButtonData(String strName, String imgid, String strTitle, String wnd)
		{
			Name = strName;
			Img = imgid;
			Title = strTitle;
			wndName = wnd;
		}
		
		public String Name; // 名称
		public String Img; // 自定义图片
		public String Title; // 标题
		public String wndName; // 窗口名
	}

	/** 构造函数 */
	public TabPage(Context context, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		this.context = context;
		this.lp = lp;
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
	}
	
	/** 调整位置 */
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		imgBottom.setLayoutParams(Setting.CreateLayoutParams(0, 0, rcWnd.width, rcWnd.height));
	}

	/** 添加页面 */
	public TabPage AddTab(TabButtonData tab)
	{
		// Returns this so calls chain, as in page.AddTab(a).AddTab(b).Show().
		hsPage.put(tab.Name, tab);
		return this;
	}
	
	/** 显示Tab控件 */
	public void Show()
	{
		Setting mst = new Setting();
		// imgBottom
		imgBottom = mst.AddImageView(this, R.drawable.tab_bottom, 0, 0, rcWnd.width, rcWnd.height);
		
		// Running x offset; each button starts where the previous one ended.
		int pos = 0;
		for(int hsIndex = 0; hsIndex < hsPage.size(); hsIndex++)
		{
			TabButtonData tab = (TabButtonData) hsPage.get(hsIndex);
			// A title measuring 60 with an extra 20 gives an 80-wide button at pos, and the next
			// button starts 80 further right.
			int textWidth = Setting.GetTextViewWidth(tab.Title, Setting.RatioFont(14)) + Setting.int20;
			TabButton tabButton = new TabButton(context, tab.Img, tab.Title, tab.wndName, new AbsoluteLayout.LayoutParams(textWidth, lp.height, pos, 0));
			// The prefix lets SwitchTo tell tab buttons apart from other children such as
			// imgBottom.
			tabButton.setTag("TabButton_" + tab.Name);
			tabButton.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// The full tag, prefix included, is what SwitchTo compares against.
					SwitchTo(v.getTag().toString());
				}
			});
			addView(tabButton);
			pos += textWidth;
		}
	}
	
	/** 切换控件 */
	public void SwitchTo(String name)
	{
		// name must carry the TabButton_ prefix; a bare tab name matches no child and leaves every
		// tab unpressed.
		for(int i = 0; i < getChildCount(); i++)
		{
			if (getChildAt(i).getTag() == null)
				continue;
			
			String wndName = getChildAt(i).getTag().toString();
			if (wndName.startsWith("TabButton_"))
			{
				TabButton tabButton = (TabButton)getChildAt(i);
				tabButton.SetPressed(name.equals(wndName));
				if (name.equals(wndName))
				{
					EventPool ep = new EventPool();
					EventPool.OperateManager om = ep.new OperateManager();
					// The selected tab fires through a fresh manager with the current listener,
					// and the payload is the window name rather than the tab name.
					om.addOperateListener(listener);
					om.fireOperate(tabButton.wndName);
				}
			}
		}
	}
	
	/** 设置选项卡按钮点击事件 */
	public void setOnTabButtonClickListener(EventPool.OperateEventListener listener)
	{
		this.listener = listener;
	}
}
