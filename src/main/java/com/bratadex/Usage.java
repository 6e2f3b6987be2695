/*
 * Shows a help window with a title, a scrollable help text, a "don't remind me" check box and
 * confirm/cancel buttons on an absolute layout. The constructor first stacks every child from top
 * to bottom. It then moves the buttons to the window's bottom edge and the check box just above
 * them, and AdjustPosition repeats that second pass when the window gets new bounds. Confirming
 * with the box ticked asks again in a dialog, stores the answer in the AlarmHelp config and in
 * Setting.IsAlarmHelp, and closes the window; without the tick the window stays open.
 */
package com.bratadex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.WindowButton;
import com.bratadex.MobileTool.Setting;

/**
 * 软件使用说明窗口
 */
public class Usage extends SuperWindow {

    /**
     * Re-lays out the children for new bounds while reusing each control's current size; only the
     * title width, the scroll view size and the positions change. rcRemeber, rcLogin and rcCancel
     * must be read before the buttons move, because their sizes feed the new positions.
     */
    @Override
    public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
        this.setLayoutParams(lp);
        this.rcWnd = Setting.GetRect(lp);
        // Height left for the help text after the title (int80), the check box (int50), the button
        // row (int60 + 5) and a 5 px gap. For example, height 800 with those constants at 80, 50
        // and 60 gives 800 - 65 - 80 - 50 - 5 = 600.
        infoHeight = lp.height - (Setting.int60 + 5) - Setting.int80 - Setting.int50 - 5;
        labelTitle.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int80));
        Setting.Rect titleRect = Setting.GetRect(labelTitle.getLayoutParams());
        sv.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width, infoHeight, 0, titleRect.bottom));
        Setting.Rect rcRemeber = Setting.GetRect(cbConfirm);
        Setting.Rect rcLogin = Setting.GetRect(buttonLogin);
        Setting.Rect rcCancel = Setting.GetRect(buttonCancel);
        // Horizontal start that places the two buttons side by side near the middle, with their
        // bottom edge flush with the window. For example, width 480 and two 120 px buttons give
        // (480 - 120 - 120 - 20) / 2 = 110.
        buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width - rcLogin.width - rcCancel.width - 20) / 2, lp.height - rcLogin.height));
        // Read again so the cancel button can sit 10 px right of the login button's new right
        // edge.
        rcLogin = Setting.GetRect(buttonLogin.getLayoutParams());
        buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));
        // The check box keeps its left edge and size and sits 5 px above the button row.
        cbConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcRemeber.width, rcRemeber.height, rcRemeber.left, rcLogin.top - rcRemeber.height - 5));
    }

    private CheckBox cbConfirm;
    private WindowButton buttonLogin;
    private WindowButton buttonCancel;
    private TextView labelDesc;
    private TextView labelTitle;
    private ScrollView sv;
    /**
     * Used by both the constructor and AdjustPosition, which compute it with the same formula.
     */
    private int infoHeight;

    public Usage(Context context, AbsoluteLayout.LayoutParams lp) {
        super(context);
        this.setLayoutParams(lp);
        Setting setting = new Setting();
        // Same formula as in AdjustPosition; change both together when changing the reserved
        // heights.
        infoHeight = lp.height - (Setting.int60 + 5) - Setting.int80 - Setting.int50 - 5;
        labelTitle = setting.AddTextView(this, Setting.GetText("ImportantHelpAlarm"), 0, 0, lp.width, Setting.int80);
        labelTitle.setGravity(Gravity.CENTER);
        labelTitle.setTextColor(Color.BLACK);
        labelTitle.setTextSize(Setting.RatioFont(20));
        Setting.Rect titleRect = Setting.GetRect(labelTitle.getLayoutParams());
        labelDesc = new TextView(context);
        labelDesc.setGravity(Gravity.TOP | Gravity.LEFT);
        labelDesc.setTextColor(Color.BLACK);
        labelDesc.setPadding(10, 0, 10, 0);
        labelDesc.setTextSize(Setting.RatioFont(14));
        // Underscores in the localized text become hyphens first. String.format then inserts
        // Setting.SDCardDir, so the text needs a placeholder for that path, and any literal
        // percent sign in it must be escaped.
        String UsageHelpContent = Setting.GetText("UsageHelpContent").replace("_","-");
        UsageHelpContent =  String.format(UsageHelpContent, Setting.SDCardDir);
        labelDesc.setText(UsageHelpContent);
        sv = new ScrollView(context);
        sv.addView(labelDesc);
        // The scroll view starts at the title's bottom and is infoHeight tall, so long help text
        // scrolls instead of pushing the check box and buttons down.
        this.addView(sv, new AbsoluteLayout.LayoutParams(lp.width, infoHeight, 0, titleRect.bottom));
        Setting.Rect rcDesc = Setting.GetRect(sv);
        // The check box first sits right under the scroll view; only its size and left edge
        // survive the repositioning at the end.
        cbConfirm = setting.AddCheckBox(this, Setting.GetText("NextTimeNotRemindMe"), "Confirm", 0, rcDesc.bottom, lp.width, Setting.int50);
        Setting.Rect rcRemeber = Setting.GetRect(cbConfirm);
        cbConfirm.setTextColor(Color.BLACK);
        // This position is provisional: only the button's size is kept, because the block at the
        // end moves it to the bottom.
        buttonLogin = setting.AddWindowButton(this, R.drawable.btn_login, Setting.GetText("Confirm"), 10, rcRemeber.bottom + Setting.int20);
        Setting.Rect rcLogin = Setting.GetRect(buttonLogin);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Without the tick only a reminder is shown and the window stays open.
                if (cbConfirm.isChecked()) {
                    new AlertDialog.Builder(context).setTitle(Setting.GetText("Alarm")).setMessage(Setting.GetText("ConfirmKnowTheUsage"))
                            .setIcon(R.drawable.icon_question).setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Both the stored config value and the static Setting.IsAlarmHelp are
                            // set, so the answer holds for the running app and for later reads of
                            // the config.
                            Setting.SetConfig("AlarmHelp",  true);
                            Setting.IsAlarmHelp = true;
                            Setting.ShowMessage(Setting.GetText("KnownAllTheUsage"));
                            // v is the outer confirm button, captured as final so this dialog
                            // callback can pass it to CloseWindowInButton.
                            Setting.CloseWindowInButton(v);
                        }
                    }).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Declining also closes the help window, but records false for
                            // AlarmHelp.
                            dialog.cancel();
                            Setting.IsAlarmHelp = false;
                            Setting.SetConfig("AlarmHelp", false);
                            Setting.ShowMessage(Setting.GetText("UnKnownTheUsage"));
                            Setting.CloseWindowInButton(v);
                        }
                    }).show();
                } else {
                    Setting.ShowMessage(Setting.GetText("ConfirmKnowAndCheck"));
                }
            }
        });
        // Provisional x; only the size is kept, because the cancel button is placed beside the
        // login button below.
        buttonCancel = setting.AddWindowButton(this, R.drawable.btn_close, Setting.GetText("Cancel"), rcLogin.width * 2 + 10, rcLogin.top);
        Setting.Rect rcCancel = Setting.GetRect(buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Setting.CloseWindowInButton(v);
            }
        });
        // Final placement, the same as in AdjustPosition: buttons at the bottom, cancel 10 px
        // right of login, check box 5 px above them.
        buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width - rcLogin.width - rcCancel.width - 20) / 2,
                lp.height - rcLogin.height));
        rcLogin = Setting.GetRect(buttonLogin.getLayoutParams());
        buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));
        cbConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcRemeber.width, rcRemeber.height, rcRemeber.left, rcLogin.top - rcRemeber.height - 5));
        Setting.GetRect(cbConfirm);

    }
}
