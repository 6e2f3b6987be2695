/*
 * Divides the usable screen extent by the icon size. The orientation picks the longer screen side
 * for rows in portrait and for columns in landscape.
 */
package com.bratadex.Launcher;

import com.bratadex.MobileTool.Setting;

/**
 * Size of the desktop's icon grid for an orientation, from the screen and icon size in Setting.
 */
public class AlmostNexusSettingsHelper {

	// Rows fill the height above the taskbar and its pad.
	public static int getDesktopRows(boolean portrait) {
		int height = portrait ? Math.max(Setting.ScreenWidth, Setting.ScreenHeight) : Math.min(Setting.ScreenWidth, Setting.ScreenHeight);
		// Integer division drops any partial row; for example, height 800 with bars and pad
		// totalling 160 and icons 80 high gives 8 rows.
		return (height - Setting.StatusBarHeight - Setting.AppBarHeight - Setting.StatusBarPad) / Setting.IconHeight;
	}

	// Columns fill the width left of the side bars while they are shown.
	public static int getDesktopColumns(boolean portrait) {
		int width = portrait ? Math.min(Setting.ScreenWidth, Setting.ScreenHeight) : Math.max(Setting.ScreenWidth, Setting.ScreenHeight);
		return (width - (Setting.IsShowSideBars ? Setting.SideBarWidth : 0)) / Setting.IconWidth;
	}
}
