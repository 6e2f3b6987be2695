/*
 * Shows a bar of three text buttons, each opening a pop-up MenuPanel whose chosen item names go to
 * methods of the parent LanguageMaster. A click first stores an anchor point in
 * Setting.MouseX/MouseY, which MenuPanel reads when it builds itself. The constructor also loads
 * the saved speaker and background-music choices into Setting's menu status, so MenuButton rows
 * show check marks on them. Every handler casts getParent() to LanguageMaster, so the bar must be
 * added to one.
 */
package com.bratadex.Control;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bratadex.LanguageMaster;
import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class LanguageTopMenuBar extends AbsoluteLayout {
	// 结构：背景
	private Context context;
	/**
	 * Inset in pixels for the background strip and the first button's left and top edges.
	 */
	private int padding = 4;
	private ImageView imgBg;
	private ImageButtonEx btnFile,btnVoice,btnTool;

	public LanguageTopMenuBar(Context mainContext,LayoutParams lp) {
		super(mainContext);

		setLayoutParams(lp);
		context=mainContext;
		Setting setting = new Setting();
		
		// The strip is inset by padding on both sides: for lp.width 400 and padding 4 it starts at
		// x 4 and is 392 wide.
		imgBg=setting.AddImageView(this, R.drawable.clearbg, padding, padding, lp.width-padding*2, Setting.int56);
		btnFile=new ImageButtonEx(context,Setting.GetText("BtnOpeate"), R.drawable.clearbg, 0, 0, false);
		// Only the first button's width depends on the language; the other two copy its rect.
		addView(btnFile,new LayoutParams(Setting.IsEnglish?Setting.int120:Setting.int100,Setting.int32,padding+Setting.int4,padding));
		// The Voice and Tool buttons take their size and top from this rect and sit int4 to the
		// right of the previous button.
		Setting.Rect rcFile=Setting.GetRect(btnFile);
		btnFile.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The anchor has to be set before the menu is built, because MenuPanel takes its
				// position from Setting.MouseX/MouseY in its constructor.
				SetMousePosition(v);
				ShowFileMenu();
			}
		});
		btnVoice=new ImageButtonEx(context,Setting.GetText("BtnStyle"), R.drawable.clearbg, 0, 0, false);
		addView(btnVoice,new LayoutParams(rcFile.width,rcFile.height,rcFile.right+Setting.int4,rcFile.top));
		Setting.Rect rcVoice=Setting.GetRect(btnVoice);
		btnVoice.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SetMousePosition(v);
				ShowVoiceMenu();
			}
		});
		btnTool=new ImageButtonEx(context,Setting.GetText("BtnTool"), R.drawable.clearbg, 0, 0, false);
		addView(btnTool,new LayoutParams(rcFile.width,rcFile.height,rcVoice.right+Setting.int4,rcFile.top));
		btnTool.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SetMousePosition(v);
				ShowToolMenu();
			}
		});
		
		// VoiceEngines is a comma-separated list of "label:id" pairs, and only the id is used
		// here. An entry without a colon throws at menuPara[1].
		String voice[]=Setting.GetText("VoiceEngines").split(",");
		// For "A:x,B:y" this builds "voice_x,voice_y," with a trailing comma.
		String voices="";
		
		for(int i=0;i<voice.length;i++){
			String[] menuPara=voice[i].split(":");
			voices+="voice_"+menuPara[1]+",";
		}
		// When no speaker is saved, the default depends on Setting.IsEnglish.
		String VoiceSpeaker=Setting.GetConfig("VoiceSpeaker", Setting.IsEnglish?"mary":"vixq");
		// These names match the item names built in ShowVoiceMenu. This lets MenuButton show the
		// check mark on the configured speaker.
		Setting.setMenuStatus(voices, "voice_"+VoiceSpeaker);
		
		// When nothing is saved, the check mark goes on HaveBgMusicSetting.
		String BgMusicSetting=Setting.GetConfig("BgMusicSetting", "HaveBgMusicSetting");
		Setting.setMenuStatus("HaveBgMusicSetting,NoBgMusicSetting", BgMusicSetting);
		
		
	}
	
	/**
	 * 调整位置和大小
	 */
	public void AdjustPosition(LayoutParams lp){
		// Repeats the constructor's layout for new params in the same order, because btnVoice is
		// placed from btnFile's rect and btnTool from btnVoice's.
		setLayoutParams(lp);
		imgBg.setLayoutParams(Setting.CreateLayoutParams(padding,padding, lp.width-padding*2, Setting.int56));
		btnFile.setLayoutParams(new LayoutParams(Setting.int100,Setting.int32,padding+Setting.int4,padding));
		Setting.Rect rcFile=Setting.GetRect(btnFile);
		btnVoice.setLayoutParams(new LayoutParams(rcFile.width,rcFile.height,rcFile.right+Setting.int4,rcFile.top));
		Setting.Rect rcVoice=Setting.GetRect(btnVoice);
		btnTool.setLayoutParams(new LayoutParams(rcFile.width,rcFile.height,rcVoice.right+Setting.int4,rcFile.top));
	}
	
	/**
	 * 显示声音引擎菜单
	 */
	protected void ShowVoiceMenu() {
		// Builds "label:voice_id" items from the same VoiceEngines list the constructor reads, so
		// the item names match the names whose status was set.
		String[] voice=Setting.GetText("VoiceEngines").split(",");
		Object[] voiceMenu=new Object[voice.length];
		
		for(int i=0;i<voice.length;i++){
			String[] menuPara=voice[i].split(":");
			voiceMenu[i]=menuPara[0]+":voice_"+menuPara[1];
		}
		
		Object[] voiceEnglishMenu = new Object[]{
				Setting.GetText("MenuEnglishMan")+":eng_henry",
				Setting.GetText("MenuEnglishWoman")+":eng_mary",
		};

		// In TranslateMode the menu shows only the two fixed English speakers instead of the
		// engine list.
		Object[] menuArr=Setting.OperateMode.equals("TranslateMode")?voiceEnglishMenu:voiceMenu;
		
		try {
			final MenuPanel mp = new MenuPanel(context,menuArr);
			// The constructor of MenuPanel closes any open window tagged MenuPanel_1, so this tag
			// makes the next menu replace this one.
			mp.setTag("MenuPanel_1");
			mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
				public void Operate(EventPool.OperateEvent event) {
					String menuName=event.getPara().toString();
					// The prefix is cut off before the call: "voice_vixq".substring(6) is "vixq",
					// and "eng_mary".substring(4) is "mary".
					if(menuName.startsWith("voice_")){
						((LanguageMaster)getParent()).SetVoice(menuName.substring(6));
					}
					else if(menuName.startsWith("eng_")){
						((LanguageMaster)getParent()).SetEnglishVoice(menuName.substring(4));
					}
				}
			});
			// The panel goes into the launcher's layout, not into this bar, so it can be drawn
			// anywhere on the window.
			Setting.GetLauncher(context).al.addView(mp);
		} catch (Exception e) { }	
	}

	/**
	 * 显示工具菜单
	 */
	protected void ShowToolMenu() {
		// The first entry is an {item, subitems} pair, so its row opens a submenu. The "-" at the
		// end of its label draws a separator under it.
		Object[] menuArr = new Object[]{
				new Object[]{Setting.GetText("MenuBgMusicSetting")+"-:BgMusicSetting", new Object[]{
					Setting.GetText("MenuHaveBgMusicSetting")+":HaveBgMusicSetting",
					Setting.GetText("MenuNoBgMusicSetting")+":NoBgMusicSetting",
				}},
				Setting.GetText("MenuRestoreDefaultSetting")+":RestoreDefault",
		};
		
		try {
			final MenuPanel mp = new MenuPanel(context,menuArr);
			mp.setTag("MenuPanel_1");
			mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
				public void Operate(EventPool.OperateEvent event) {
					String menuName=event.getPara().toString();
					// Both background-music choices come from the submenu, which MenuPanel
					// forwards to this listener.
					if(menuName.equals("HaveBgMusicSetting") || menuName.equals("NoBgMusicSetting")){
						((LanguageMaster)getParent()).SetBgMusicSetting(menuName);
					}
					else if(menuName.equals("RestoreDefault")){
						// The default backdrop is restored first and SetPaper then applies it to
						// the parent.
						Setting.RestoreDeskBg();
						((LanguageMaster)getParent()).SetPaper();
					}
					else if(menuName.equals("Usage")){
						Setting.GetLauncher(context).CreateWindow("Usage",Setting.GetText("WndUsage"),"");
					}
				}
			});
			Setting.GetLauncher(context).al.addView(mp);
		} catch (Exception e) { }	
	}

	/**
	 * 显示文件菜单
	 */
	protected void ShowFileMenu() {
		// Each mode item sets a default speaker before it switches mode: "mary" for TranslateMode
		// and "vixq" for the other two.
		Object[] menuArr = new Object[]{
				Setting.GetText("MenuTranslateMode")+":TranslateMode",
				Setting.GetText("MenuChangeSoundMode")+":ChangeSoundMode",
				Setting.GetText("MenuChatMode")+":ChatMode",
		};

		try {
			final MenuPanel mp = new MenuPanel(context,menuArr);
			mp.setTag("MenuPanel_1");
			mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
				public void Operate(EventPool.OperateEvent event) {
					String menuName=event.getPara().toString();
					if(menuName.equals("TranslateMode")){
						((LanguageMaster)getParent()).SetEnglishVoice("mary");
						((LanguageMaster)getParent()).TranslateMode();
					}
					else if(menuName.equals("ChangeSoundMode")){
						((LanguageMaster)getParent()).SetVoice("vixq");
						((LanguageMaster)getParent()).ChangeSoundMode();
					}
					else if(menuName.equals("ChatMode")){
						((LanguageMaster)getParent()).SetVoice("vixq");
						((LanguageMaster)getParent()).ChatMode();
					}
				}
			});
			Setting.GetLauncher(context).al.addView(mp);
		} catch (Exception e) { }
	}

	/**
	 * The anchor x is the button's left edge plus int4, and the anchor y is the bar rect's bottom
	 * plus its height. For a bar rect with bottom 64 and height 64, MouseY is 128.
	 */
	private void SetMousePosition(View v){
		try{
			Setting.Rect rt=Setting.GetRect((LanguageTopMenuBar)v.getParent());
			Setting.MouseX=Setting.GetRect(v).left+Setting.int4;
			Setting.MouseY=rt.bottom+rt.height;
		}
		catch(Exception e){}
	}
	
}
