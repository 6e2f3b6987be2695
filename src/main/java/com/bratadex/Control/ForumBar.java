/*
 * Draws a collapsible panel docked at the right of the work space. Collapsed, it shows only a
 * narrow strip image; expanded, it shows a background image and three buttons, each of which opens
 * a forum page in the browser. Clicking the strip expands the panel, and clicking the background
 * or any button collapses it. ShowPanel switches which children are visible and also moves and
 * resizes the whole bar, so every visible change goes through it.
 */
package com.bratadex.Control;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

/**
 * 论坛右侧工具栏
 */
public class ForumBar extends AbsoluteLayout {
    private Context context;
    private ImageView imgBg;
    private ImageView imgBar;
    private ImageButtonEx btnBBS;
    private ImageButtonEx btnChat;
    private ImageButtonEx btnInfo;

    /**
     * Applies the given params and stretches the background to the new size; the strip and buttons
     * keep their own params, and the next ShowPanel call replaces the bar's params again.
     */
    public void AdjustPosition(LayoutParams lp) {
        setLayoutParams(lp);
        imgBg.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
    }

    public ForumBar(Context mainContext, LayoutParams lp) {
        super(mainContext);
        context = mainContext;
        this.setLayoutParams(lp);

        Setting setting = new Setting();
        // The background and the strip both sit at the origin: the background fills the expanded
        // square, and the strip is Ratio(29) wide at the same height.
        imgBg = setting.AddImageView(this, R.drawable.forum_bg, 0, 0, Setting.Ratio(133), Setting.Ratio(133));
        imgBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPanel(false);
            }
        });
        imgBar = setting.AddImageView(this, R.drawable.forum_bar, 0, 0, Setting.Ratio(29), Setting.Ratio(133));
        imgBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPanel(true);
            }
        });
        // The three buttons share x Ratio(36) and are stacked at y Ratio(10), Ratio(52) and
        // Ratio(92).
        btnBBS = new ImageButtonEx(mainContext, Setting.GetText("BtnBarForum"),
                R.drawable.forum_bbs, Setting.int32, Setting.int32, false);
        this.addView(btnBBS,
                new LayoutParams(Setting.Ratio(80), Setting.Ratio(32), Setting.Ratio(36), Setting.Ratio(10)));
        btnBBS.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoUrl("forum_bbs.aspx");
            }
        });
        btnChat = new ImageButtonEx(mainContext, Setting.GetText("BtnChat"),
                R.drawable.forum_chat, Setting.int32, Setting.int32, false);
        this.addView(btnChat,
                new LayoutParams(Setting.Ratio(80), Setting.Ratio(32), Setting.Ratio(36), Setting.Ratio(52)));
        btnChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoUrl("forum_chat.aspx");
            }
        });
        btnInfo = new ImageButtonEx(mainContext, Setting.GetText("BtnBarInfo"),
                R.drawable.forum_info, Setting.int32, Setting.int32, false);
        this.addView(btnInfo,
                new LayoutParams(Setting.Ratio(80), Setting.Ratio(32), Setting.Ratio(36), Setting.Ratio(92)));
        btnInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoUrl("forum_info.aspx");
            }
        });

        // Starting collapsed means only the strip shows and the bar takes the strip's width.
        ShowPanel(false);
    }

    /**
     * Collapses first, then resolves the page name through Setting.GetUrl and opens it with
     * Execute.VisitUrl.
     */
    private void GotoUrl(String url) {
        ShowPanel(false);
        Execute.VisitUrl(context, Setting.GetUrl(url));
    }

    public void ShowPanel(boolean IsShowPanel) {
        // The panel items share one state and the strip gets the opposite one, so exactly one of
        // the two appearances is visible.
        int visibilityState = IsShowPanel ? View.VISIBLE : View.INVISIBLE;
        imgBg.setVisibility(visibilityState);
        btnBBS.setVisibility(visibilityState);
        btnChat.setVisibility(visibilityState);
        btnInfo.setVisibility(visibilityState);
        visibilityState = !IsShowPanel ? View.VISIBLE : View.INVISIBLE;
        imgBar.setVisibility(visibilityState);
        if (IsShowPanel) {
            // Expanded, x = ScreenWidth - Ratio(133) with width Ratio(133), so the right edge
            // lands on ScreenWidth; the bottom lands on WorkSpaceHeight the same way.
            setLayoutParams(Setting.CreateLayoutParams(Setting.ScreenWidth - Setting.Ratio(133), Setting.WorkSpaceHeight - Setting.Ratio(133), Setting.Ratio(133), Setting.Ratio(133)));
        } else {
            // Collapsed, the bar keeps the same bottom anchoring but narrows to the strip's width
            // near the screen's right edge.
            setLayoutParams(Setting.CreateLayoutParams(Setting.ScreenWidth - Setting.Ratio(28), Setting.WorkSpaceHeight - Setting.Ratio(133), Setting.Ratio(29), Setting.Ratio(133)));
        }
    }
}
