/*
 * Builds the menu bar of the MyComputer window: three text buttons laid out left to right, each of
 * which records a pointer position and then opens a pop-up MenuPanel whose item clicks are
 * forwarded to methods of the parent MyComputer. The bar must be a direct child of a MyComputer,
 * because every listener casts getParent() to that type. The constructor also sets the checked
 * state of the voice and background-music menu groups from saved configuration. AdjustPosition
 * repeats the constructor's geometry for new bounds, and each menu is rebuilt from scratch every
 * time its button is clicked.
 */
package com.bratadex.Control;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bratadex.MobileTool.Setting;
import com.bratadex.MyComputer;
import com.bratadex.R;

public class MyComputerMenuBar extends AbsoluteLayout {

	private Context context;
	private ImageButtonEx btnFile;
	private ImageButtonEx btnEdit;
	private ImageButtonEx btnView;
	private ImageView imgBg;
	/**
	 * Inset used around the background image and added to the File button's left offset;
	 * AdjustPosition reuses it so both layouts stay identical.
	 */
	private int padding = 4;

	public MyComputerMenuBar(final Context mainContext,
			AbsoluteLayout.LayoutParams lp) {
		super(mainContext);
		this.setLayoutParams(lp);
		context = mainContext;

		Setting setting = new Setting();
		// The background spans the bar's width minus the padding on both sides, e.g. a bar 400
		// wide gets an image 392 wide starting at x = 4.
		imgBg = setting.AddImageView(this, R.drawable.clearbg, padding, padding,
				lp.width - padding * 2, Setting.int56);

		// 文件类菜单按钮
		btnFile = new ImageButtonEx(context, Setting.GetText("BtnFile"),
				R.drawable.clearbg, 0, 0, false);
		// Only the File button's width depends on language (int120 for English, int100 otherwise);
		// Edit and View copy its size, so all three buttons stay equal.
		AbsoluteLayout.LayoutParams lpFile = new AbsoluteLayout.LayoutParams(
				Setting.IsEnglish ? Setting.int120 : Setting.int100,
				Setting.int32, padding + Setting.int4, padding);
		this.addView(btnFile, lpFile);
		// rcFile is read right after the button is added so the Edit and View buttons can be
		// placed relative to it.
		Setting.Rect rcFile = Setting.GetRect(btnFile);

		btnFile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// SetMousePosition runs before the menu is built, so Setting.MouseX and MouseY
				// already hold this button's position when the panel is created.
				SetMousePosition(v);
				ShowFileMenu();
			}

		});

		// 项目操作类菜单按钮
		btnEdit = new ImageButtonEx(context, Setting.GetText("BtnEdit"),
				R.drawable.clearbg, 0, 0, false);
		this.addView(btnEdit, new AbsoluteLayout.LayoutParams(rcFile.width,
				rcFile.height, rcFile.right + Setting.int4, rcFile.top));
		// MenuBar中相邻菜单按钮之间间距4sp
		Setting.Rect rcEdit = Setting.GetRect(btnEdit);

		btnEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SetMousePosition(v);
				ShowEditMenu();
			}

		});

		// 视图类菜单按钮
		btnView = new ImageButtonEx(context, Setting.GetText("BtnView"),
				R.drawable.clearbg, 0, 0, false);
		// The View button takes rcFile's size and top but rcEdit's right edge, which keeps it in
		// the same row one int4 gap after Edit.
		this.addView(btnView, new AbsoluteLayout.LayoutParams(rcFile.width,
				rcFile.height, rcEdit.right + Setting.int4, rcFile.top));

		btnView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SetMousePosition(v);
				ShowViewMenu();
			}

		});

		// 设置菜单初始状态
		String[] voice = Setting.GetText("VoiceEngines").split(",");
		String voices = "";
		// Every comma-separated VoiceEngines entry must contain ':', and its second field becomes
		// a key, e.g. "A:x,B:y" yields "voice_x,voice_y," with the trailing comma kept; an entry
		// without ':' throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < voice.length; i++) {
			String[] menuPara = voice[i].split(":");
			voices = voices + "voice_" + menuPara[1] + ",";
		}
		// 设置发音人
		String VoiceSpeaker=Setting.GetConfig("VoiceSpeaker",
				(Setting.IsEnglish ? "mary" : "vixq"));
		// Passes the whole voice_ group and the saved speaker key to setMenuStatus; when nothing
		// is saved, the default speaker depends on IsEnglish.
		Setting.setMenuStatus(voices, "voice_" + VoiceSpeaker);
		// 设置背景音乐
		String BgMusicSetting=Setting.GetConfig("BgMusicSetting", "HaveBgMusicSetting");
		// Does the same for the background-music pair, whose saved value defaults to
		// HaveBgMusicSetting.
		Setting.setMenuStatus("HaveBgMusicSetting,NoBgMusicSetting",
				BgMusicSetting);
	}

	/**
	 * Re-applies the constructor's geometry for new bounds without creating new views, so
	 * listeners and menu state stay intact.
	 */
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		this.setLayoutParams(lp);
		imgBg.setLayoutParams(Setting.CreateLayoutParams(padding, padding,
				lp.width - padding * 2, Setting.int56));
		btnFile.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Setting.IsEnglish ? Setting.int120 : Setting.int100, Setting.int32, padding + Setting.int4,
				padding));
		// btnFile gets its new params before rcFile is read, and btnEdit before rcEdit, so each
		// button is placed from its neighbour's updated bounds.
		Setting.Rect rcFile = Setting.GetRect(btnFile);
		btnEdit.setLayoutParams(new AbsoluteLayout.LayoutParams(rcFile.width,
				rcFile.height, rcFile.right + Setting.int4, rcFile.top));
		Setting.Rect rcEdit = Setting.GetRect(btnEdit);
		btnView.setLayoutParams(new AbsoluteLayout.LayoutParams(rcFile.width,
				rcFile.height, rcEdit.right + Setting.int4, rcFile.top));
	}

	/**
	 * Builds the item-operation menu; each entry is a label joined to a key after ':', and the
	 * listener tests the event parameter against those keys.
	 */
	protected void ShowEditMenu() {
		Object[] menuArr = new Object[] {
				Setting.GetText("MenuCopyToFolder") + ":CopyToDir",
				Setting.GetText("MenuMoveToFolder") + "-:MoveToDir",
				Setting.GetText("MenuDeleteFile") + ":DeleteIt",
				Setting.GetText("MenuRenameFile") + "-:RenameIt",
				Setting.GetText("MenuSelectMode") + ":SelectMode",
				Setting.GetText("BtnSelectAll") + ":SelectAll",
				Setting.GetText("BtnDeSelect") + ":ReverseSelect" };
		MenuPanel mp = new MenuPanel(context, menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {

			@Override
			public void Operate(EventPool.OperateEvent event) {
				String menuName = event.getPara().toString();
				// This menu matches with contains rather than equals as the other menus do, so a
				// parameter that merely contains a key as a substring runs the first branch it
				// reaches.
				if (menuName.contains("CopyToDir")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.CopyToDir();
				} else if (menuName.contains("MoveToDir")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.MoveToDir();
				} else if (menuName.contains("DeleteIt")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.DeleteIt();
				} else if (menuName.contains("RenameIt")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.RenameIt();
				} else if (menuName.contains("SelectAll")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.SelectAll();
				} else if (menuName.contains("SelectMode")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.SelectMode();
				} else if (menuName.contains("ReverseSelect")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.ReverseSelect();
				}
			}
		});
		try {
			// The panel is added through Setting.GetLauncher(context).al rather than to this bar,
			// and any exception there is swallowed, so no menu appears.
			Setting.GetLauncher(context).al.addView(mp);
		} catch (Exception e) {

		}
	}

	protected void ShowViewMenu() {
		// The nested Object[] groups the DirSequence entry with an inner array of the sort keys.
		Object[] menuArr = new Object[] {
				Setting.GetText("MenuIsShowDirStatusBar")
						+ ":IsShowDirStatusBar",
				Setting.GetText("MenuIsShowDirNavigateBar")
						+ "-:IsShowDirNavigateBar",
				Setting.GetText("MenuShowBigIcon") + ":ShowBigIcon",
				Setting.GetText("MenuShowSmallIcon") + ":ShowSmallIcon",
				Setting.GetText("MenuShowDirList") + "-:ShowDirList",
				new Object[] {
						Setting.GetText("MenuDirSequence") + "-:DirSequence",
						new Object[] {
								Setting.GetText("MenuSortByName")
										+ ":SortByName",
								Setting.GetText("MenuSortByDate")
										+ ":SortByDate",
								Setting.GetText("MenuSortBySize")
										+ "-:SortBySize",
								Setting.GetText("MenuSortASC") + ":SortASC",
								Setting.GetText("MenuSortDESC") + ":SortDESC" } },
				Setting.GetText("MenuRefresh") + ":DirRefresh", };
		MenuPanel mp = new MenuPanel(context, menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {

			@Override
			public void Operate(EventPool.OperateEvent event) {
				String menuName = event.getPara().toString();
				// List keys go to SetListType, field sort keys to SetSortType and ASC/DESC to
				// SetSortSequenceType, passing the same strings used in menuArr; DirSequence has
				// no branch, so a click on it does nothing here.
				if (menuName.equals("IsShowDirStatusBar")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.IsShowDirStatusBar();
				} else if (menuName.equals("IsShowDirNavigateBar")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.IsShowDirNavigateBar();
				} else if (menuName.equals("ShowBigIcon")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.SetListType(menuName);
				} else if (menuName.equals("ShowSmallIcon")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.SetListType(menuName);
				} else if (menuName.equals("ShowDirList")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.SetListType(menuName);
				} else if (menuName.equals("SortByDate")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.SetSortType(menuName);
				} else if (menuName.equals("SortByName")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.SetSortType(menuName);
				} else if (menuName.equals("SortBySize")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.SetSortType(menuName);
				} else if (menuName.equals("SortASC")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.SetSortSequenceType(menuName);
				} else if (menuName.equals("SortDESC")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.SetSortSequenceType(menuName);
				} else if (menuName.equals("DirRefresh")) {
					((MyComputer) MyComputerMenuBar.this.getParent()).Refresh();
				}
			}
		});
		try {
			Setting.GetLauncher(context).al.addView(mp);
		} catch (Exception e) {

		}
	}

	/**
	 * 文件菜单(包括文件的新建、添加到压缩文件、从压缩文件解压、退出等操作，不包括文件的复制、移动、删除、重命名等与项目集合类操作)
	 */
	protected void ShowFileMenu() {
		// Entries are computed from the parent's current state on each click: NewFolder becomes ""
		// inside the root, and while a zip file is selected AddZipFile becomes "" and UnZipFile
		// appears instead.
		Object[] menuArr = new Object[] {
				Setting.GetText("MenuIsShowExtName") + "-:IsShowExtName",
				((MyComputer) MyComputerMenuBar.this.getParent()).isInRoot() ? ""
						: (Setting.GetText("MenuNewFolder") + ":NewFolder"),
				Setting.GetText("MenuCreateDesktopShortCut")
						+ ":CreateDesktopShortCut",
				((MyComputer) MyComputerMenuBar.this.getParent())
						.isSelectZipFile() ? "" : (Setting
						.GetText("MenuAddZipFile") + "-:AddZipFile"),
				((MyComputer) MyComputerMenuBar.this.getParent())
						.isSelectZipFile() ? (Setting
						.GetText("MenuUnZipFile") + "..-:UnZipFile") : "",
				Setting.GetText("ButtonClose") + ":Exit", };
		MenuPanel mp = new MenuPanel(context, menuArr);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {

			@Override
			public void Operate(EventPool.OperateEvent event) {
				String menuName = event.getPara().toString();
				if (menuName.equals("IsShowExtName")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.IsShowExtName();
				} else if (menuName.equals("NewFolder")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.NewFolder();
				} else if (menuName.equals("AddZipFile")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.AddZipFile();
				} else if (menuName.equals("UnZipFile")) {
					((MyComputer) MyComputerMenuBar.this.getParent()).UnZip();
				} else if (menuName.equals("Exit")) {
					((MyComputer) MyComputerMenuBar.this.getParent()).Close();
				} else if (menuName.equals("CreateDesktopShortCut")) {
					((MyComputer) MyComputerMenuBar.this.getParent())
							.CreateDesktopShortCut();
				}
			}
		});
		try {
			Setting.GetLauncher(context).al.addView(mp);
		} catch (Exception e) {

		}
	}

	/**
	 * Sets the shared Setting.MouseX/MouseY: x is the button's left edge plus int4, y is the bar's
	 * bottom plus its height, e.g. bottom 70 and height 60 give 130. v's parent must be a
	 * MyComputerMenuBar; on any exception the previous values are left unchanged.
	 */
	private void SetMousePosition(View v) {
		try {
			Setting.Rect rt = Setting
					.GetRect((MyComputerMenuBar) v.getParent());
			Setting.MouseX = Setting.GetRect(v).left + Setting.int4;
			Setting.MouseY = rt.bottom + rt.height;
		} catch (Exception ex) {

		}
	}
}
