/*
 * Builds the menu bar of a browser window: four text buttons in a row for file, history, favorites
 * and tools. Each click first stores an anchor point in Setting.MouseX/MouseY below the button. It
 * then builds a MenuPanel from "label:command" strings, adds it to the launcher's layout and sends
 * the chosen command to this bar's parent, which the handlers cast to WindowsIE. The constructor
 * also marks the current voice and background-music choices through Setting.setMenuStatus, read
 * from saved config. AdjustPosition repeats the constructor's layout chain when the bar is
 * resized.
 */
package com.bratadex.Control;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bratadex.MobileTool.Setting;
import com.bratadex.R;
import com.bratadex.WindowsIE;

public class IETopMenuBar extends AbsoluteLayout {
    private Context context;
    private ImageView imgBg;
    private ImageButtonEx btnFile;
    private ImageButtonEx btnFavorate;
    private ImageButtonEx btnTool;
    private ImageButtonEx btnHistory;
    /**
     * Inset used on all sides of the background and as the buttons' top offset.
     */
    private int padding = 4;

    public IETopMenuBar(Context mainContext, LayoutParams lp) {
        super(mainContext);
        setLayoutParams(lp);
        context = mainContext;

        Setting setting = new Setting();

        //背景
        imgBg = setting.AddImageView(this, R.drawable.clearbg, padding, padding, lp.width - padding * 2, Setting.int56);

        //文件
        btnFile = new ImageButtonEx(context, Setting.GetText("BtnFile"), R.drawable.clearbg, 0, 0, false);
        // Only the file button's width depends on language; the other three copy its width and
        // height from rcFile.
        addView(btnFile, new LayoutParams(Setting.IsEnglish ? Setting.int120 : Setting.int100, Setting.int32, padding + Setting.int4, padding));
        // Each later button is placed Setting.int4 to the right of the previous button's rectangle
        // and at the file button's top, so the buttons must be added in this order.
        Setting.Rect rcFile = Setting.GetRect(btnFile);
        btnFile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anchor point is recorded before the panel is built.
                SetMousePosition(v);
                ShowFileMenu();
            }
        });

        //历史
        btnHistory = new ImageButtonEx(context, Setting.GetText("BtnHistory"), R.drawable.clearbg, 0, 0, false);
        addView(btnHistory, new LayoutParams(rcFile.width, rcFile.height, rcFile.right + Setting.int4, rcFile.top));
        Setting.Rect rcHistory = Setting.GetRect(btnHistory);
        btnHistory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SetMousePosition(v);
                ShowHistoryMenu();
            }
        });

        //收藏
        btnFavorate = new ImageButtonEx(context, Setting.GetText("BtnFavorate"), R.drawable.clearbg, 0, 0, false);
        addView(btnFavorate, new LayoutParams(rcFile.width, rcFile.height, rcHistory.right + Setting.int4, rcFile.top));
        Setting.Rect rcFavorate = Setting.GetRect(btnFavorate);
        btnFavorate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SetMousePosition(v);
                ShowFavorateMenu();
            }
        });

        //工具
        btnTool = new ImageButtonEx(context, Setting.GetText("BtnTool"), R.drawable.clearbg, 0, 0, false);
        addView(btnTool, new LayoutParams(rcFile.width, rcFile.height, rcFavorate.right + Setting.int4, rcFile.top));
        btnTool.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SetMousePosition(v);
                ShowToolMenu();
            }
        });

        //读音
        String[] voice = Setting.GetText("VoiceEngines").split(",");
        String voices = "";
        for (int i = 0; i < voice.length; i++) {
            String[] menuPara = voice[i].split(":");
            voices += "voice_" + menuPara[1] + ",";
        }
        // The default speaker depends on language, and the saved or default name marks which voice
        // entry is current.
        String VoiceSpeaker = Setting.GetConfig("VoiceSpeaker", Setting.IsEnglish ? "mary" : "vixq");
        Setting.setMenuStatus(voices, "voice_" + VoiceSpeaker);

        //背景音乐设置
        String BgMusicSetting = Setting.GetConfig("BgMusicSetting", "HaveBgMusicSetting");
        Setting.setMenuStatus("HaveBgMusicSetting,NoBgMusicSetting", BgMusicSetting);
    }

    /**
     * Positions are recomputed in constructor order because each button reads the rectangle of the
     * one before it.
     */
    public void AdjustPosition(LayoutParams lp) {
        setLayoutParams(lp);

        imgBg.setLayoutParams(Setting.CreateLayoutParams(padding, padding, lp.width - padding * 2, Setting.int56));
        btnFile.setLayoutParams(new LayoutParams(Setting.IsEnglish ? Setting.int120 : Setting.int100, Setting.int32, padding + Setting.int4, padding));
        Setting.Rect rcFile = Setting.GetRect(btnFile);
        btnHistory.setLayoutParams(new LayoutParams(rcFile.width, rcFile.height, rcFile.right + Setting.int4, rcFile.top));
        Setting.Rect rcHistory = Setting.GetRect(btnHistory);
        btnFavorate.setLayoutParams(new LayoutParams(rcFile.width, rcFile.height, rcHistory.right + Setting.int4, rcFile.top));
        Setting.Rect rcFavorate = Setting.GetRect(btnFavorate);
        btnTool.setLayoutParams(new LayoutParams(rcFile.width, rcFile.height, rcFavorate.right + Setting.int4, rcFile.top));
    }

    protected void ShowHistoryMenu() {
        String IEHistory = Setting.GetConfig("IEHistory", "").trim();
        String[] urlArr = IEHistory.split("tesufengefu");
        Object[] menuArr = new Object[urlArr.length + 1];
        // A "-" is added to the label only when history is non-empty, the same marker some
        // file-menu labels carry.
        menuArr[0] = Setting.GetText("MenuClearHistory") + (IEHistory.equals("") ? "" : "-") + ":ClearHistory";
        for (int i = 0; i < urlArr.length; i++) {
            String curUrl = urlArr[i].trim();
            // Blank entries leave their slot null.
            if (!curUrl.equals("")) {
                // ASCII colons in the label become full-width ones, so the only ASCII colon
                // separates the label from the command. The label is passed through
                // Setting.Substring with 30 and "..", and the command is the full URL.
                menuArr[i + 1] = Setting.Substring(curUrl.replace(":", "："), 30, "..") + ":" + curUrl;
            }
        }

        try {
            MenuPanel mp = new MenuPanel(context, menuArr);
            mp.setTag("MenuPanel_1");
            mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
                @Override
                public void Operate(EventPool.OperateEvent event) {
                    String menuName = event.getPara().toString();
                    // Only ClearHistory and http/https commands act; any other command is ignored.
                    if (menuName.equals("ClearHistory")) {
                        ((WindowsIE) getParent()).ClearHistory();
                    } else if (menuName.toLowerCase().startsWith("http://") || menuName.toLowerCase().startsWith("https://")) {
                        ((WindowsIE) getParent()).OpenUrl(menuName);
                    }
                }
            });
            // Any exception while building or adding the panel is swallowed, and no menu appears.
            Setting.GetLauncher(context).al.addView(mp);
        } catch (Exception e) {
        }
    }

    protected void ShowFavorateMenu() {
        // Favorites use "tesufengefu" between entries and "tesudefengefu" between title and URL.
        // Unlike history, the whole string is not trimmed before the emptiness check.
        String IEFavorate = Setting.GetConfig("IEFavorate", "");
        String[] urlArr = IEFavorate.split("tesufengefu");
        Object[] menuArr = new Object[urlArr.length + 1];
        menuArr[0] = Setting.GetText("MenuAddtoFavorate") + (IEFavorate.equals("") ? "" : "-") + ":AddtoFavorate";
        for (int i = 0; i < urlArr.length; i++) {
            String curUrl = urlArr[i].trim();
            // Entries without the inner separator leave a null slot.
            if (curUrl.contains("tesudefengefu")) {
                // split drops trailing empty strings, so an entry ending in the inner separator
                // yields one element, and urls[1] throws here, outside the try block.
                String[] urls = curUrl.split("tesudefengefu");
                menuArr[i + 1] = urls[0] + ":" + urls[1];
            }
        }

        try {
            MenuPanel mp = new MenuPanel(context, menuArr);
            mp.setTag("MenuPanel_1");
            mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
                @Override
                public void Operate(EventPool.OperateEvent event) {
                    String menuName = event.getPara().toString();
                    if (menuName.equals("AddtoFavorate")) {
                        ((WindowsIE) getParent()).AddtoFavorate();
                    } else if (menuName.toLowerCase().startsWith("http://") || menuName.toLowerCase().startsWith("https://")) {
                        ((WindowsIE) getParent()).OpenUrl(menuName);
                    }
                }
            });
            Setting.GetLauncher(context).al.addView(mp);
        } catch (Exception e) {
        }
    }

    protected void ShowToolMenu() {
        // Parses the same VoiceEngines list, this time into "label:voice_id" entries.
        String[] voice = Setting.GetText("VoiceEngines").split(",");
        Object[] voiceMenu = new Object[voice.length];
        for (int i = 0; i < voice.length; i++) {
            String[] menuPara = voice[i].split(":");
            voiceMenu[i] = menuPara[0] + ":voice_" + menuPara[1];
        }
        // The English UI gets this fixed two-voice submenu instead of the parsed list.
        Object[] voiceEngMenu = new Object[]{
                "Man:voice_henry",
                "Woman:voice_mary"
        };

        // Each nested Object[] holds a header entry followed by an array of child entries.
        Object[] menuArr = new Object[]{
                Setting.GetText("MenuReadAloud") + ":ReadAloud",
                Setting.GetText("MenuStopRead") + ":StopRead",
                new Object[]{
                        Setting.GetText("MenuvoiceMenu") + ":ReadSetting",
                        Setting.IsEnglish ? voiceEngMenu : voiceMenu
                },
                new Object[]{
                        Setting.GetText("MenuBgMusicSetting") + "-:BgMusicSetting",
                        new Object[]{
                                Setting.GetText("MenuHaveBgMusicSetting") + ":HaveBgMusicSetting",
                                Setting.GetText("MenuNoBgMusicSetting") + ":NoBgMusicSetting"
                        }
                },
                Setting.GetText("MenuVoiceInput") + "-:VoiceInput",
                Setting.GetText("MenuPreWebPage") + ":PreWebPage",
                Setting.GetText("MenuBackWebPage") + ":BackWebPage",
                Setting.GetText("MenuToFirstWebPage") + ":ToFirstWebPage",
                Setting.GetText("MenuToHomeWebPage") + ":ToHomeWebPage"
        };

        try {
            MenuPanel mp = new MenuPanel(context, menuArr);
            mp.setTag("MenuPanel_1");
            mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
                @Override
                public void Operate(EventPool.OperateEvent event) {
                    // The ReadSetting and BgMusicSetting header commands match no branch and do
                    // nothing.
                    String menuName = event.getPara().toString();
                    if (menuName.equals("PreWebPage")) {
                        ((WindowsIE) getParent()).GoForward();
                    } else if (menuName.equals("BackWebPage")) {
                        ((WindowsIE) getParent()).GoBack();
                    } else if (menuName.equals("ToFirstWebPage")) {
                        ((WindowsIE) getParent()).GoFirstPage();
                    } else if (menuName.equals("ToHomeWebPage")) {
                        ((WindowsIE) getParent()).GoHome();
                    } else if (menuName.equals("ReadAloud")) {
                        ((WindowsIE) getParent()).ReadAloud(true);
                    } else if (menuName.equals("VoiceInput")) {
                        // Voice input only shows a tip message.
                        Setting.ShowMessage(Setting.GetText("VoiceInputTips"));
                    } else if (menuName.startsWith("voice_")) {
                        ((WindowsIE) getParent()).SetVoice(menuName.substring(6));
                    } else if (menuName.equals("HaveBgMusicSetting") || menuName.equals("NoBgMusicSetting")) {
                        ((WindowsIE) getParent()).SetBgMusicSetting(menuName);
                    } else if (menuName.equals("StopRead")) {
                        ((WindowsIE) getParent()).StopRead();
                    }
                }
            });
            Setting.GetLauncher(context).al.addView(mp);
        } catch (Exception e) {
        }
    }

    protected void ShowFileMenu() {
        // The file menu is fixed; only its labels come from the localized text.
        Object[] menuArr = new Object[]{
                Setting.GetText("MenuOpenWeb") + "..:OpenWeb",
                Setting.GetText("MenuNewIeWindow") + "..:NewIeWindow",
                Setting.GetText("MenuSaveAsPic") + "-:SaveAsPic",
                Setting.GetText("MenuCreateWebShortCut") + ":CreateWebShortCut",
                Setting.GetText("MenuSetAsHome") + "-:SetAsHome",
                Setting.GetText("MenuCloseMe") + ":CloseMe"
        };

        try {
            MenuPanel mp = new MenuPanel(context, menuArr);
            mp.setTag("MenuPanel_1");
            mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
                @Override
                public void Operate(EventPool.OperateEvent event) {
                    String menuName = event.getPara().toString();
                    if (menuName.equals("CreateWebShortCut")) {
                        ((WindowsIE) getParent()).SetShortcut();
                    } else if (menuName.equals("SetAsHome")) {
                        ((WindowsIE) getParent()).SetHome();
                    } else if (menuName.equals("NewIeWindow")) {
                        ((WindowsIE) getParent()).NewWindow();
                    } else if (menuName.equals("OpenWeb")) {
                        ((WindowsIE) getParent()).OpenWeb();
                    } else if (menuName.equals("SaveAsPic")) {
                        ((WindowsIE) getParent()).SaveAsPic();
                    } else if (menuName.equals("CloseMe")) {
                        ((WindowsIE) getParent()).Close();
                    }
                }
            });
            Setting.GetLauncher(context).al.addView(mp);
        } catch (Exception e) {
        }
    }

    /**
     * The button's parent must be an IETopMenuBar. X is the button's left + int4, and Y is the
     * bar's bottom plus its height. If anything throws, the previous values stay.
     */
    private void SetMousePosition(View v) {
        try {
            Setting.Rect rt = Setting.GetRect(((IETopMenuBar) v.getParent()));
            Setting.MouseX = Setting.GetRect(v).left + Setting.int4;
            Setting.MouseY = rt.bottom + rt.height;
        } catch (Exception e) {
        }
    }
}
