/*
 * Builds a strip of three text buttons (file, sort, tool) over a background image, each of which
 * opens a MenuPanel of "label:name" entries attached to the launcher's al layout. A button click
 * first records a position in Setting.MouseX and Setting.MouseY and then builds its menu. Menu
 * choices are routed by the name after the colon to the parent InstalledApps, the launcher's
 * SetAppBackground or a system settings screen. The bar must sit directly inside an InstalledApps,
 * whose hasTapPage and currentSort fields decide which entries are offered. The constructor also
 * marks the configured voice and background-music choices in Setting's menu status.
 */
package com.bratadex.Control;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bratadex.InstalledApps;
import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class AppTopMenuBar extends AbsoluteLayout {
    private int padding = 4;
    private Context context;
    private ImageView imgBg;
    private ImageButtonEx btnFile, btnSort, btnTool;

    public AppTopMenuBar(final Context mainContext, LayoutParams lp) {
        super(mainContext);
        this.setLayoutParams(lp);
        this.context = mainContext;
        Setting setting = new Setting();
        // The background spans the bar's width less the padding on both sides at a fixed int56
        // height; for example, a width of 480 gives 472 wide at x 4.
        this.imgBg = setting.AddImageView(this, R.drawable.clearbg, padding, padding, lp.width - padding * 2, Setting.int56);
        this.btnFile = new ImageButtonEx(context, Setting.GetText("BtnFile"), R.drawable.clearbg, 0, 0, false);
        // Only the first button's width depends on the language (int120 in English, int100
        // otherwise); the Sort and Tool buttons copy it through rcFile.
        this.addView(this.btnFile, new LayoutParams(Setting.IsEnglish ? Setting.int120 : Setting.int100, Setting.int32, padding + Setting.int4, padding));
        // The rect is read after addView so that Sort can be placed from File's size and right
        // edge, int4 further along on the same top; Tool is then placed from Sort's rect the same
        // way.
        Setting.Rect rcFile = Setting.GetRect(this.btnFile);
        this.btnFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppTopMenuBar.this.SetMousePosition(view);
                AppTopMenuBar.this.ShowFileMenu();
            }
        });
        this.btnSort = new ImageButtonEx(context, Setting.GetText("BtnSort"), R.drawable.clearbg, 0, 0, false);
        this.addView(this.btnSort, new LayoutParams(rcFile.width, rcFile.height, rcFile.right + Setting.int4, rcFile.top));
        Setting.Rect rcSort = Setting.GetRect(this.btnSort);
        this.btnSort.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppTopMenuBar.this.SetMousePosition(view);
                AppTopMenuBar.this.ShowSortMenu();
            }
        });
        this.btnTool = new ImageButtonEx(context, Setting.GetText("BtnTool"), R.drawable.clearbg, 0, 0, false);
        this.addView(this.btnTool, new LayoutParams(rcFile.width, rcFile.height, rcSort.right + Setting.int4, rcFile.top));
        this.btnTool.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppTopMenuBar.this.SetMousePosition(view);
                AppTopMenuBar.this.ShowToolMenu();
            }
        });

        // Each comma-separated VoiceEngines entry must contain a colon, and the part after it
        // becomes a voice_ name: "A:mary,B:vixq" yields "voice_mary,voice_vixq," with a trailing
        // comma. An entry without a colon throws ArrayIndexOutOfBoundsException out of the
        // constructor.
        String[] voice = Setting.GetText("VoiceEngines").split(",");
        String voices = "";
        String[] menuPara;
        for (int i = 0; i < voice.length; i++) {
            menuPara = voice[i].split(":");
            voices += "voice_" + menuPara[1] + ",";
        }
        // The stored speaker, or a language-dependent default, is marked as selected among the
        // voice_ names; the background-music choice is marked the same way between its two names.
        String VoiceSpeaker = Setting.GetConfig("VoiceSpeaker", Setting.IsEnglish ? "mary" : "vixq");
        Setting.setMenuStatus(voices, "voice_" + VoiceSpeaker);
        String BgMusicSetting = Setting.GetConfig("BgMusicSetting", "HaveBgMusicSetting");
        Setting.setMenuStatus("HaveBgMusicSetting,NoBgMusicSetting", BgMusicSetting);
    }

    /**
     * The steps must stay in this order, because Sort is placed from File's rect and Tool from
     * Sort's.
     */
    public void AdjustPosition(LayoutParams lp) {
        this.setLayoutParams(lp);
        this.imgBg.setLayoutParams(Setting.CreateLayoutParams(padding, padding, lp.width - padding * 2, Setting.int56));
        this.btnFile.setLayoutParams(new LayoutParams(Setting.int100, Setting.int32, padding + Setting.int4, padding));
        Setting.Rect rcFile = Setting.GetRect(this.btnFile);
        this.btnSort.setLayoutParams(new LayoutParams(rcFile.width, rcFile.height, rcFile.right + Setting.int4, rcFile.top));
        Setting.Rect rcSort = Setting.GetRect(this.btnSort);
        this.btnTool.setLayoutParams(new LayoutParams(rcFile.width, rcFile.height, rcSort.right + Setting.int4, rcFile.top));
    }

    protected void ShowSortMenu() {
        // The parent is cast without a check, so if the bar is not a direct child of InstalledApps
        // this throws ClassCastException before any menu appears.
        boolean hasTapPage = (((InstalledApps) this.getParent()).hasTapPage);
        Object[] menuUpdate = new Object[Setting.AppList.size()];
        Object[] menuDelete = new Object[Setting.AppList.size()];

        // Builds one update entry and one delete entry per trimmed sort key; for example, key
        // "Games" gives "Games:Update_Games" and "Games:Delete_Games".
        for (int hsIndex = 0; hsIndex < Setting.AppList.size(); hsIndex++) {
            String key = ((String) Setting.AppList.getKey(hsIndex)).trim();
            menuDelete[hsIndex] = key + ":Delete_" + key;
            menuUpdate[hsIndex] = key + ":Update_" + key;
        }

        // With a tab page, the update and delete items are nested arrays of a label followed by
        // the per-sort entries. Without one, those slots hold empty strings and the create label
        // gains a "-" before its colon.
        Object[] menuArr = new Object[]
                {
                        Setting.GetText("MenuCreateSort") + (hasTapPage ? "" : "-") + ":CreateSort",
                        (hasTapPage ? new Object[]{Setting.GetText("MenuUpdateSort") + ":UpdateSort", menuUpdate} : ""),
                        (hasTapPage ? new Object[]{Setting.GetText("MenuDeleteSort") + ":DeleteSort", menuDelete} : "")
                };

        MenuPanel mp = new MenuPanel(this.context, menuArr);
        mp.setTag("MenuPanel_1");
        mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
            @Override
            public void Operate(EventPool.OperateEvent event) {
                String menuName = event.getPara().toString();
                // Names containing MoveTo_ are ignored. Delete_ is tested before Update_, and the
                // prefix is stripped so that only the sort key reaches InstalledApps.
                if (!menuName.contains("MoveTo_")) {
                    if (menuName.equals("CreateSort")) {
                        ((InstalledApps) AppTopMenuBar.this.getParent()).CreateSort();
                    } else if (menuName.contains("Delete_")) {
                        ((InstalledApps) AppTopMenuBar.this.getParent()).DeleteSort(menuName.replace("Delete_", ""));
                    } else if (menuName.contains("Update_")) {
                        ((InstalledApps) AppTopMenuBar.this.getParent()).UpdateSort(menuName.replace("Update_", ""));
                    }
                }
            }
        });
        // Any exception while attaching the panel to the launcher is swallowed, so the menu simply
        // does not appear.
        try {
            Setting.GetLauncher(this.context).al.addView(mp);
        } catch (Exception exception) {
            ;
        }
    }

    protected void ShowToolMenu() {
        // The two background items call the launcher's SetAppBackground, with true to set and
        // false to clear; QR install goes to the parent InstalledApps.
        Object[] menuArr = new Object[]{Setting.GetText("MenuAppBackground") + ":AppBackground", Setting.GetText("MenuClearAppBackground") + "-:ClearAppBackground", Setting.GetText("MenuQRCodeInstall") + ":QRCodeInstall"};
        MenuPanel mp = new MenuPanel(this.context, menuArr);
        mp.setTag("MenuPanel_1");
        mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
            @Override
            public void Operate(EventPool.OperateEvent event) {
                String menuName = event.getPara().toString();
                if (menuName.equals("AppBackground")) {
                    Setting.GetLauncher(AppTopMenuBar.this.context).SetAppBackground(true);
                } else if (menuName.equals("ClearAppBackground")) {
                    Setting.GetLauncher(AppTopMenuBar.this.context).SetAppBackground(false);
                } else if (menuName.equals("QRCodeInstall")) {
                    ((InstalledApps) AppTopMenuBar.this.getParent()).QRCodeInstall();
                }
            }
        });
        try {
            Setting.GetLauncher(this.context).al.addView(mp);
        } catch (Exception exception) {
            ;
        }
    }

    protected void ShowFileMenu() {
        // currentSort must be non-null. When it is "OtherApp", the AppSettings label gets no "-"
        // and the last slot is an empty string; otherwise AddAppOrRemove is offered.
        String code = ((InstalledApps) this.getParent()).currentSort;
        Object[] menuArr = new Object[]{Setting.GetText("MenuAppOperate") + "-:AppOperate", Setting.GetText("MenuSysSettings") + ":SysSettings", Setting.GetText("MenuAppSettings") + (code.equals("OtherApp") ? "" : "-") + ":AppSettings", (code.equals("OtherApp") ? "" : Setting.GetText("MenuAddAppOrRemove") + ":AddAppOrRemove")};
        MenuPanel mp = new MenuPanel(this.context, menuArr);
        mp.setTag("MenuPanel_1");
        mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
            @Override
            public void Operate(EventPool.OperateEvent event) {
                String menuName = event.getPara().toString();
                if (menuName.equals("AppOperate")) {
                    // AppOperate only shows a message made of two joined text resources; the two
                    // settings items open system screens by their standard intent action strings.
                    Setting.ShowMessage(Setting.GetText("AppFileTips") +
                            Setting.GetText("AddAppTips"));
                } else if (menuName.equals("SysSettings"))
                {
                    Execute.OpenSettingDlg(AppTopMenuBar.this.context, "android.settings.SETTINGS");
                } else if (menuName.equals("AppSettings")) {
                    Execute.OpenSettingDlg(AppTopMenuBar.this.context, "android.settings.APPLICATION_SETTINGS");
                } else if (menuName.equals("AddAppOrRemove")) {
                    // Failures from the parent cast or from AddOrMoveApp are swallowed.
                    try {
                        ((InstalledApps) AppTopMenuBar.this.getParent()).AddOrMoveApp();
                    } catch (Exception exception) {
                        ;
                    }
                }
            }
        });
        try {
            Setting.GetLauncher(this.context).al.addView(mp);
        } catch (Exception exception) {
            ;
        }
    }

    /**
     * Sets the shared pointer to the button's left plus int4, and one bar height below the bar's
     * bottom. For example, a bar rect with top 0 and height 64 (bottom 64) gives MouseY 128. The
     * view's parent must be this bar; on any exception the previous Mouse values stay.
     */
    private void SetMousePosition(View view) {
        try {
            Setting.Rect rt = Setting.GetRect((AppTopMenuBar) view.getParent());
            Setting.MouseX = Setting.GetRect(view).left + Setting.int4;
            Setting.MouseY = rt.bottom + rt.height;
        } catch (Exception exception) {
            ;
        }
    }
}
