/*
 * Holds the launcher's global state in static fields, together with the helpers that read and
 * change it. Settings live in a SQLite config table behind an in-memory cache. The screen is
 * classified into a size class, and Ratio then derives every pixel size from design units.
 * Language choice, menu check states, device identity strings, alarms, thumbnails and
 * AbsoluteLayout view builders are handled here too. InitSetting must run first with a Context: it
 * opens db, creates the tables, then reads language, external storage, screen metrics and
 * first-run defaults before loading the remaining flags. Config values are strings: booleans are
 * "true"/"false", and lists use ',', '^', '|' and ':' as separators.
 */
package com.bratadex.MobileTool;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratadex.Alipay.Base64;
import com.bratadex.Control.AlwaysMarqueeTextView;
import com.bratadex.Control.BaseWindow;
import com.bratadex.Control.CalendarPicker;
import com.bratadex.Control.CheckBoxGroup;
import com.bratadex.Control.CustomCheckBox;
import com.bratadex.Control.ImageButtonEx;
import com.bratadex.Control.ScrollTextView;
import com.bratadex.Control.TextEditView;
import com.bratadex.Control.WindowButton;
import com.bratadex.Launcher.AlmostNexusSettingsHelper;
import com.bratadex.Launcher.CellLayout;
import com.bratadex.Launcher.Launcher;
import com.bratadex.Launcher.LauncherProvider;
import com.bratadex.R;
import com.ant.liao.GifView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The view builders, createWindowInstance, SideBars, GetSideBars and GetSettings are instance
 * methods, but they still use the static context, so InitSetting must have run before a Setting
 * instance builds views.
 */
public class Setting {

	public static SystemInfo si;

	public static boolean IsNotified = false;
	public static String Vendor = "";// 厂商标识
	public static boolean isNeedSaveConfig = false;
	public static boolean IsUseCustomBack = true;
	public static boolean IsBootFlashWnd = true;
	public static boolean IsShowQQ = false;
	public static boolean IsShowAudio = true;
	public static boolean IsShowSignal = true;
	public static boolean IsShowWifi = true;
	public static boolean IsShowBattary = true;

	public static boolean IsScrollText = true;
	/**
	 * Comma-wrapped list of two-digit hours, each entry bounded by commas; InitSetting loads it
	 * from config with a default running from 08 to 21.
	 */
	public static String AlarmHours = "";
	public static boolean HasShowFlashWnd = false;
	public static String OperateMode = "";
	public static String TranslateTo = "en";
	public static boolean IsAdjustStartMenu = true;
	public static boolean IsAdjustStartButton = true;
	public static boolean IsAdjustSiderBar = true;
	public static boolean IsAdjustStatusBar = true;
	public static boolean HasPlayStartSound = false;
	public static String QQFlag = ",com.tencent.android.pad,com.tencent.qq,com.tencent.minihd.qq,com.tencent.hd.qq,com.tencent.mobileqq,";

	public static int ScreenCount = 6;
	public static int CurrentScreen = 1;
	/**
	 * Maps a sort name to the rest of its AppList entry; rebuilt by InitApplist, which keeps the
	 * first entry for each name.
	 */
	public static NoSortHashtable AppList = new NoSortHashtable();
	/**
	 * Display density from the resources' DisplayMetrics; Ratio and RatioFont test it for exactly
	 * 2.0 on SSWVGA screens.
	 */
	public static float ScreenScale = 1F;
	public static int StatusBarHeight = 0;
	public static int SpecialHeight = 0;
	public static int SpecialAllHeight = 0;

	/**
	 * Pixel size set by GetRealScreenSize; on API 13 and later the height is read through a
	 * reflected method rather than Display.getHeight.
	 */
	public static int ScreenWidth;
	public static int ScreenHeight;
	/**
	 * Coarse mode from GetScreenSize: VGA when both sides are at least 480, otherwise QVGA; it
	 * feeds IsQVGA.
	 */
	public static ScreenMode ScreenModeInfo;
	/**
	 * Set by the chain of size tests in GetScreenSize; when no test matches, the value from the
	 * previous call is kept (null on the first call).
	 */
	public static ScreenRate CurrentScreenRate;
	public static int AppBarHeight;
	public static int AppBarAlpha;
	public static int AppBarColor;
	public static int WindowHeight;
	public static int WorkSpaceHeight;
	public static int IconHeight;
	public static int IconWidth;
	public static int ColumnIconCount;
	public static int SideBarWidth;
	public static int TitleBarHeight;
	public static int ListColsWidth;

	public static int DeskTextColor;
	public static String DeskTextFont;
	public static boolean DeskTextBold;
	public static boolean DeskTextUnderLine;
	public static boolean DeskTextItalic;
	public static boolean DeskTextShadow;
	public static int DeskTextSize;

	public static boolean IsAppBarShowWindows;
	public static boolean IsAppBarShowApps;
	public static boolean IsAutoBoot;
	public static boolean isDesktopLock;
	public static boolean isShowBin;

	public static boolean IsAutoAlarmMessage;
	public static boolean IsWndOpened = false;
	// 当前是否显示消息提示气球
	public static boolean IsMessageBubbleVisible = false;

	// 是否自动提示有新版本可以更新
	public static boolean IsAutoAlertNewVersion = true;
	// 系统显示语言
	public static String CurrentLanguage = "simplechinese";
	// 屏幕显示方向
	public static String CurrentOrientation = "ScreenAuto";
	public static String CustomMenuList = "";// 第二行用户自定义菜单
	public static String SideBarFromMode = "SideBarFromMiddle";
	public static String LanguageList = "simplechinese,traditionalchinese,english";
	public static boolean IsEnglish = false;
	public static boolean IsNotChinese = false;// 不是中文环境
	public static String Local = "";
	public static boolean IsQVGA = false;
	public static boolean IsHVGA = false;
	public static boolean IsShowStatusMenu = false;
	/**
	 * Shared Context for every static helper; InitSetting, GetScreenSize, GetLanguage,
	 * ChangeAppLanguage, Reboot and GetShowStatusBar each overwrite it, so the last caller's
	 * Context is the one used.
	 */
	private static Context context;
	public static SystemStyle style = SystemStyle.Vista;
	public static boolean IsNeedRefreshAppList = false;// 是否需要刷新应用列表
	public static boolean IsNeedCheckAppList = true;// 是否需要检查应用列表
	public static String SystemFlag = "";// 资源文件的风格后缀
	/**
	 * Write-through cache of the config table keyed by paraname; GetConfig fills it on every read,
	 * defaults included, and SetConfig updates it before writing the database.
	 */
	private static Hashtable<String, String> cacheConfig = new Hashtable<String, String>();
	public static ArrayList<String> ProgrameFiles = new ArrayList<String>();

	public static String LoginNick = "";
	public static String LoginUser = "";
	public static String LoginPass = "";
	public static boolean IsShowSideBars = true;// 记录是否显示侧边栏
	public static boolean IsDoubleClickToOpen = false;// 是否双击运行快捷方式
	public static boolean IsMultiDesktop = false;// 记录是否多桌面同步操作
	public static boolean IsAutoChangeBack = false;
	public static String TimeFormat = "";
	public static String BarTimeFormat = "";
	public static String AlarmMode = "";
	public static int FontSizeAdjust = 0;
	public static int IconSizeAdjust = 0;
	public static String UpdateMediaLibMode = "";
	public static String PlayMode = "";
	public static Intent intentLockScreent = null;
	public static String InitSideBars = ",SideBarUserStatus,SideBarMessageTips,SideBarWeather,SideBarClock,";
	public static String AlarmBeep = "";
	/**
	 * Menu name to "true" or "false"; written by the setMenuStatus overloads and read by
	 * getMenuStatus.
	 */
	public static Hashtable<String, String> hsMenuStatus = new Hashtable<String, String>();
	public static boolean IsAllowAutoUpdateWeather = true;// 是否允许自动更新天气
	public static String Version = "";
	public static String VersionCode = "";
	public static String BackgroundDir = "";
	public static String DownloadDir = "";
	public static String SongWordDir = "";
	public static String SongDir = "";
	public static String CurrentAppPath = "";
	public static String WebRoot = System.getProperty("bratadex.webroot", "http://203.0.113.10/");
	public static String DesktopVerticalBgImg = "";
	public static String DesktopHorizontalBgImg = "";
	public static int StatusBarPad = 0;
	public static boolean IsPreLogin = false;// 是否需要预登录
	public static String EmailBox = "";
	public static String CalendarApp = "";
	public static String ContactList = "";
	public static String MusicPlayer = "";
	public static String Recorder = "";
	public static String TakePhoto = "";
	public static String TakeVideo = "";
	public static String MediaLib = "";
	public static String SMSBin = "";

	public static ActivityManager am = null;
	public static PackageManager pm = null;

	/**
	 * Stays "/" until UpdateExternCard finds mounted external storage; the download, song and
	 * background directories are built from it, so it must be updated before they are.
	 */
	public static String SDCardDir = "/";
	public static boolean IsAlarmHelp = false;

	public static final String recipientEmail = "contact@mail.example";
	public static final int requestPaypal = 314159211;
	public static final String appID = "YOUR_APP_ID";
	public static final int server = 1;

	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";

	// InstalledAppDetails is the activity inside settings app.
	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

	// Intent extra for passing package name to the installed app detail page.
	// This is available since Froyo (8).
	private static final String APP_PKG_NAME_22 = "pkg";

	// Intent extra for passing package name to the installed app detail page.
	// This is used prior to Froyo (8).
	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";

	// Intent data scheme for the installed app detail page.
	private static final String SCHEME = "package";

	public static String RegistAlarm;
	public static String RegistInfo;

	/**
	 * Cached result of IsOPhone: -1 not yet checked, 1 found, 2 not found.
	 */
	private static int OphoneFlag = -1;
	public static int CellWidth = 0;
	public static int CellHeight = 0;
	/**
	 * Each intN field holds Ratio(N), the pixel size of N design units on this screen; ReculateNum
	 * fills them, so they are zero before GetScreenSize runs.
	 */
	public static int int3 = 0;
	public static int int4 = 0;
	public static int int5 = 0;
	public static int int6 = 0;
	public static int int7 = 0;
	public static int int8 = 0;
	public static int int9 = 0;
	public static int int10 = 0;
	public static int int11 = 0;
	public static int int12 = 0;
	public static int int13 = 0;
	public static int int15 = 0;
	public static int int16 = 0;
	public static int int18 = 0;
	public static int int20 = 0;
	public static int int24 = 0;
	public static int int25 = 0;
	public static int int28 = 0;
	public static int int29 = 0;
	public static int int30 = 0;
	public static int int32 = 0;
	public static int int34 = 0;
	public static int int35 = 0;
	public static int int36 = 0;
	public static int int37 = 0;
	public static int int38 = 0;
	public static int int40 = 0;
	public static int int45 = 0;
	public static int int50 = 0;
	public static int int56 = 0;
	public static int int60 = 0;
	public static int int62 = 0;
	public static int int70 = 0;
	public static int int72 = 0;
	public static int int75 = 0;
	public static int int80 = 0;
	public static int int85 = 0;
	public static int int96 = 0;
	public static int int100 = 0;
	public static int int110 = 0;
	public static int int120 = 0;
	public static int int129 = 0;
	public static int int130 = 0;
	public static int int150 = 0;
	public static int int160 = 0;
	public static int int170 = 0;
	public static int int200 = 0;
	public static int int300 = 0;
	public static int int210 = 0;
	public static int int240 = 0;
	/**
	 * Screen position of the last view passed to GetMousePosition.
	 */
	public static int MouseX;
	public static int MouseY;

	/**
	 * Screen class chosen from pixel dimensions in GetScreenSize; Ratio, RatioFont,
	 * RatioSideBarFont and FontRatio branch on it.
	 */
	public enum ScreenRate {
		QVGA, WQVGA, HVGA, VGA, WVGA, SVGA, SWVGA, SSWVGA, SperVGA
	}

	// 分辨率大小模式
	public enum ScreenMode {
		VGA, QVGA
	}

	/**
	 * The int values are what GetScreenSize reads from and writes to the SystemStyle config key: 1
	 * Windows7, 2 Vista, 3 XP.
	 */
	public enum SystemStyle {
		Windows7(1), Vista(2), XP(3);

		private int value;

		SystemStyle(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Linear lookup by stored value; returns null for a number with no matching constant, so
		 * callers must handle an unknown value.
		 */
		public static SystemStyle get(int value) {
			for (SystemStyle l : values()) {
				if (l.getValue() == value) {
					return l;
				}
			}
			return null;
		}
	}

	// 获取文件的显示图标
	public static Drawable GetFileIcon(File file) {

		// Picks a Drawable by file extension. Images get a cached thumbnail 72 design units
		// square. Other types get a fixed explorer_* resource, with explorer_unknow as the
		// fallback. Requires the static context to be set.
		String fileName = file.getName();

		Drawable dw = null;

		if (checkEndsWithInStringArray(fileName, new String[] { "png", "gif",
				"jpg", "jpeg", "bmp" })) {
			try {
				// Thumbnails live beside the file in a .thumb directory and are named after the
				// full file name plus .png; for photo.jpg that is <dir>/.thumb/photo.jpg.png.
				String thumbDirName = file.getParent() + "/" + ".thumb" + "/";
				String thumbFileName = thumbDirName + file.getName() + ".png";
				File thumbFile = new File(thumbFileName);
				// The thumbnail is built only once; an existing file is reused even if the source
				// image has changed since.
				if (!thumbFile.exists()) {
					File thumbDir = new File(thumbDirName);
					if (!thumbDir.exists()) {
						FileOperate fo = new FileOperate();
						fo.CreateMultiDir(thumbDirName);
						// .nomedia is created inside .thumb only when .thumb itself was just
						// created.
						String nomediaDirName = thumbDirName + ".nomedia"
								+ "/";
						File nomediaDir = new File(nomediaDirName);
						if (!nomediaDir.exists()) {
							fo.CreateMultiDir(nomediaDirName);
						}
					}

					// Decodes a downsampled copy, scales and centre-crops it to Setting.int72
					// square, then writes it as PNG; int72 must already be set by ReculateNum, or
					// the size is zero.
					saveMyBitmap(
							extractMiniThumb(fitSizeImg(file.getPath()),
									Setting.int72, Setting.int72, true),
							thumbFileName);
				}

				// Reads the thumbnail back through fitSizeImg, where a small PNG stays at sample
				// size 1; if decoding fails, bm is null and the method returns null.
				Bitmap bm = fitSizeImg(thumbFileName);
				if (bm != null) {
					dw = new BitmapDrawable(bm);
				}
			} catch (IOException e) {
				// An IOException while creating or writing the thumbnail falls back to the generic
				// image icon.
				dw = context.getResources().getDrawable(
						R.drawable.explorer_image);
			}

		} else {
			// The remaining branches only compare extensions. Matching is case-insensitive and
			// needs the dot, so "a.3GP" does not match "3g".
			if (checkEndsWithInStringArray(fileName, new String[] { "htm",
					"html", "php", "asp", "aspx" })) {
				dw = context.getResources().getDrawable(
						R.drawable.explorer_webtext);
			} else {
				if (checkEndsWithInStringArray(fileName, new String[] { "jar",
						"zip", "rar", "gz", "cab" })) {
					dw = context.getResources()
							.getDrawable(R.drawable.explorer_zip);
				} else {
					if (checkEndsWithInStringArray(fileName,
							new String[] { "apk" })) {
						dw = context.getResources().getDrawable(
								R.drawable.explorer_apk);
					} else {
						if (checkEndsWithInStringArray(fileName, new String[] {
								"dll", "class", "exe" })) {
							dw = context.getResources().getDrawable(
									R.drawable.explorer_dll);
						} else {
							if (checkEndsWithInStringArray(fileName,
									new String[] { "txt", "doc", "docx",
											"java" })) {
								dw = context.getResources().getDrawable(
										R.drawable.explorer_txt);
							} else {
								if (checkEndsWithInStringArray(fileName,
										new String[] { "xml", "xls" })) {
									dw = context.getResources().getDrawable(
											R.drawable.explorer_xml);
								} else {
									if (checkEndsWithInStringArray(fileName,
											new String[] { "mp3", "wav", "ogg",
													"midi", "wma" })) {
										dw = context.getResources().getDrawable(
												R.drawable.explorer_audio);
									} else {
										if (checkEndsWithInStringArray(
												fileName, new String[] { "avi",
														"mpg", "3g", "mp4",
														"wmv" })) {
											dw = context
													.getResources()
													.getDrawable(
															R.drawable.explorer_avi);
										} else {
											dw = context
													.getResources()
													.getDrawable(
															R.drawable.explorer_unknow);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return dw;
	}

	/**
	 * True when the lower-cased name ends with "." plus any entry, so entries must be lower case.
	 * Example: "Song.MP3" with {"mp3"} is true, while a bare "mp3" is false because it lacks the
	 * dot.
	 */
	public static boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		boolean found = false;
		for (String aEnd : fileEndings) {
			if (checkItsEnd.toLowerCase().endsWith("." + aEnd)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Turns null into "" and anything else into its toString().
	 */
	public static String DealNull(Object str) {
		return str == null ? "" : str.toString();
	}

	/**
	 * Parses the integer part, dropping everything from the first dot: "12.7" gives 12 and "abc"
	 * gives 0. Only NumberFormatException is caught, so num must not be null.
	 */
	public static int parseInt(String num) {
		int i = 0;
		try {
			if (num.indexOf(".") != -1) {
				num = num.split("\\.")[0];
				i = Integer.parseInt(num);
			} else
				i = Integer.parseInt(num);
		} catch (NumberFormatException e) {
		}
		return i;
	}

	// 初始化系统设置
	public static void InitSetting(Context mainContext) {
		// Everything below reads config or resources through the static context, so it is stored
		// first.
		context = mainContext;

		// The helper supplies the database; FirstRunSetting later calls loadDefaultInfo on it.
		LauncherProvider.DatabaseHelper mOpenHelper = new LauncherProvider.DatabaseHelper(
				context);

		{
			// Closing a previous handle lets InitSetting run again without keeping the old
			// connection; the new writable database replaces db for all static helpers.
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = mOpenHelper.getWritableDatabase();
			// Tables must exist before the first GetConfig, which queries config; CREATE TABLE IF
			// NOT EXISTS leaves existing tables and their data untouched.
			createTables();
		}

		// am and pm are needed by GetTopApp, GetRecentTask and the version lookup below.
		am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		pm = context.getPackageManager();
		// Normalised to end with "/" because later paths are built by plain concatenation, e.g.
		// CurrentAppPath + "bg_v.jpg".
		CurrentAppPath = context.getFilesDir().getAbsolutePath();
		if (!CurrentAppPath.endsWith("/")) {
			CurrentAppPath = CurrentAppPath + "/";
		}
		AlarmHours = GetConfig("AlarmHours",
				",08,09,10,11,12,13,14,15,16,17,18,19,20,21,");

		// Order matters here. Language is set before the AlarmBeep default that tests IsEnglish.
		// External storage is set before directories are built from SDCardDir. Screen size is set
		// before the side bar defaults that test IsHVGA and IsQVGA.
		CheckAndroidVersion();
		GetLanguage(context);
		UpdateExternCard();
		GetScreenSize(context);
		// Runs after the screen metrics, with db already open, so first-run defaults can be
		// written.
		FirstRunSetting(mOpenHelper);

		// 获取基本设置参数
		IsShowSideBars = GetConfig("ShowSideBars", "true").equals("true");
		// Each flag is mirrored into hsMenuStatus so menus can show its checked state without
		// another config read.
		setMenuStatus("ShowSideBars", IsShowSideBars);

		IsAdjustStartButton = GetConfig("IsAdjustStartButton", "true").equals(
				"true");
		setMenuStatus("IsAdjustStartButton", IsAdjustStartButton);
		IsAdjustStartMenu = GetConfig("IsAdjustStartMenu", "true").equals(
				"true");
		setMenuStatus("IsAdjustStartMenu", IsAdjustStartMenu);
		IsAdjustSiderBar = GetConfig("IsAdjustSiderBar", "true").equals("true");
		setMenuStatus("IsAdjustSiderBar", IsAdjustSiderBar);
		IsAdjustStatusBar = GetConfig("IsAdjustStatusBar", "true").equals(
				"true");
		setMenuStatus("IsAdjustStatusBar", IsAdjustStatusBar);

		// GetText returns the literal "null" for a missing resource, and these strings would then
		// hold it.
		RegistAlarm = GetText("RegistAlarm");
		RegistInfo = GetText("RegistInfo");

		// The BackgroundDir resource is a format string whose %s receives SDCardDir.
		BackgroundDir = String.format(GetText("BackgroundDir"), SDCardDir);

		// Version lookup failures are ignored, which leaves Version and VersionCode empty.
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			Version = info.versionName;
			VersionCode = info.versionCode + "";
		} catch (Exception e) {

		}

		// Each working directory is created on demand; if it still does not exist afterwards, the
		// path falls back to "/".
		if (!new File(BackgroundDir).exists()) {
			FileOperate fo = new FileOperate();
			fo.CreateMultiDir(BackgroundDir);
			if (!new File(BackgroundDir).exists()) {
				BackgroundDir = "/";
			}
		}

		DownloadDir = SDCardDir + "Windows7/download/";
		if (!new File(DownloadDir).exists()) {
			FileOperate fo = new FileOperate();
			fo.CreateMultiDir(DownloadDir);
			if (!new File(DownloadDir).exists()) {
				DownloadDir = "/";
			}
		}

		SongWordDir = SDCardDir + "Windows7/songword/";
		if (!new File(SongWordDir).exists()) {
			FileOperate fo = new FileOperate();
			fo.CreateMultiDir(SongWordDir);
			if (!new File(SongWordDir).exists()) {
				SongWordDir = "/";
			}
		}

		SongDir = SDCardDir + "Windows7/song/";
		if (!new File(SongDir).exists()) {
			FileOperate fo = new FileOperate();
			fo.CreateMultiDir(SongDir);
			if (!new File(SongDir).exists()) {
				SongDir = "/";
			}
		}

		// Integer settings go through parseInt, so an unparseable stored value becomes 0.
		AppBarAlpha = parseInt(GetConfig("AppBarAlpha", "240"));
		AppBarColor = parseInt(GetConfig("AppBarColor", "-1"));
		CustomMenuList = GetConfig("CustomMenuList", ",");

		OperateMode = GetConfig("OperateMode", "TranslateMode");
		// Group form: every name in the list is set false and the stored mode true, which gives
		// radio-style menu state.
		setMenuStatus("TranslateMode,ChangeSoundMode,ChatMode", OperateMode);
		TranslateTo = GetConfig("TranslateTo", "en");
		setMenuStatus("en,jp", TranslateTo);

		IsDoubleClickToOpen = GetConfig("DoubleClickToOpen", "false").equals(
				"true");
		setMenuStatus("DoubleClickToOpen", IsDoubleClickToOpen);
		IsMultiDesktop = GetConfig("MultiDesktop", "false").equals("true");
		setMenuStatus("MultiDesktop", IsMultiDesktop);
		IsAutoChangeBack = GetConfig("AutoChangeBack", "false").equals("true");
		setMenuStatus("AutoChangeBack", IsAutoChangeBack);
		IsAlarmHelp = GetConfig("AlarmHelp", "false").equals("true");

		IsAppBarShowWindows = GetConfig("AppBarShowWindows", "true").equals(
				"true");
		setMenuStatus("AppBarShowWindows", IsAppBarShowWindows);
		IsAppBarShowApps = GetConfig("AppBarShowApps", "false").equals("true");
		setMenuStatus("AppBarShowApps", IsAppBarShowApps);

		CurrentOrientation = GetConfig("CurrentOrientation", "ScreenAuto");
		setMenuStatus("ScreenLandscape,ScreenPortrait,ScreenAuto",
				CurrentOrientation);

		// 小屏幕减少默认侧边栏
		if (IsHVGA) {
			// Smaller screens get fewer default side bars: HVGA drops SideBarMessageTips, and QVGA
			// keeps only user status and clock.
			InitSideBars = ",SideBarUserStatus,SideBarWeather,SideBarClock,";
		} else {
			if (IsQVGA) {
				InitSideBars = ",SideBarUserStatus,SideBarClock,";
			}
		}

		IsAllowAutoUpdateWeather = GetConfig("AllowWeatherAutoUpdate", "true")
				.equals("true");
		setMenuStatus("AllowAutoUpdate", IsAllowAutoUpdateWeather);

		isDesktopLock = GetConfig("DesktopLock", "false").equals("true");
		setMenuStatus("DesktopLock", isDesktopLock);

		isShowBin = GetConfig("ShowBin", "true").equals("true");
		setMenuStatus("ShowBin", isShowBin);

		IsPlaySystemSound = GetConfig("PlaySystemSound", "true").equals("true");
		setMenuStatus("PlaySystemSound", IsPlaySystemSound);

		IsAutoAlertNewVersion = GetConfig("AutoAlertNewVersion", "true").equals(
				"true");
		setMenuStatus("AutoAlertNewVersion", IsAutoAlertNewVersion);
		IsUseCustomBack = GetConfig("UseCustomBack", "true").equals("true");
		IsBootFlashWnd = GetConfig("BootFlashWnd", "true").equals("true");
		setMenuStatus("BootFlashWnd", IsBootFlashWnd);
		IsShowQQ = GetConfig("ShowQQ", "false").equals("true");
		setMenuStatus("ShowQQ", IsShowQQ);
		IsShowAudio = GetConfig("ShowAudio", "true").equals("true");
		setMenuStatus("ShowAudio", IsShowAudio);
		IsShowSignal = GetConfig("ShowSignal", "true").equals("true");
		setMenuStatus("ShowSignal", IsShowSignal);
		IsShowWifi = GetConfig("ShowWifi", "true").equals("true");
		setMenuStatus("ShowWifi", IsShowWifi);
		IsShowBattary = GetConfig("ShowBattary", "true").equals("true");
		setMenuStatus("ShowBattary", IsShowBattary);
		IsScrollText = GetConfig("ScrollText", "false").equals("true");
		setMenuStatus("ScrollText", IsScrollText);
		TimeFormat = GetConfig("TimeFormat", "HMS");
		setMenuStatus("HMS,HM,YMD,Luner,Week,Alternate", TimeFormat);
		BarTimeFormat = GetConfig("BarTimeFormat", "BarYMD");
		setMenuStatus("BarYMD,BarLuner,BarAlternate", BarTimeFormat);
		IsAutoBoot = GetConfig("IsAutoBoot", "true").equals("true");
		setMenuStatus("IsAutoBoot", IsAutoBoot);
		AlarmMode = GetConfig("AlarmMode", "HalfClock");
		setMenuStatus("NoClock,HalfClock,OClock", AlarmMode);
		SideBarFromMode = GetConfig("SideBarFromMode", "SideBarFromMiddle");
		setMenuStatus("SideBarFrogetTop(),SideBarFromMiddle,SideBarFrogetBottom()",
				SideBarFromMode);
		UpdateMediaLibMode = GetConfig("UpdateMediaLibMode", "UpdateAudio");
		setMenuStatus("UpdateAllMedia,UpdateAudio,UpdateVideo",
				UpdateMediaLibMode);
		PlayMode = GetConfig("PlayMode", "SequencePlay");
		setMenuStatus("RandomPlay,SequencePlay", PlayMode);
		// The default depends on IsEnglish, which GetLanguage set above.
		AlarmBeep = GetConfig("AlarmBeep", IsEnglish ? "MusicAlarm"
				: "VoiceAlarm");
		setMenuStatus("VoiceAlarm,MusicAlarm", AlarmBeep);
		isMusicAlarm = AlarmBeep.equals("MusicAlarm") ? true : false;

		// Schedules the next half-hour alarm, then loads the app categories from config.
		UpdateAlarmClock(context);
		InitApplist();
	}

	/**
	 * Returns the first digit after the decimal point of num's Float.toString form: 7.86f gives 8
	 * and 7.0f gives 0; any failure returns 0.
	 */
	private static int GetDotFirstNum(float num) {
		int i = 0;
		try {
			String strNum = Float.toString(num);
			i = strNum.indexOf(".") != -1 ? parseInt(strNum.substring(
					strNum.indexOf(".") + 1, strNum.indexOf(".") + 2)) : 0;
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * The AppList config (default: the AppList string resource) holds "name^apps" entries
	 * separated by "|". Each becomes AppList[name] = everything after the first "^". Example:
	 * "Games^a,b|Tools^c" gives Games to "a,b" and Tools to "c".
	 */
	private static void InitApplist() {
		String strApplist = GetConfig("AppList", GetText("AppList")) + "|";
		String[] strApplistArr = strApplist.split("\\|");
		AppList.clear();

		for (String strApp : strApplistArr) {
			// Entries without "^" are skipped, and a repeated sort name keeps its first value.
			if (strApp.contains("^")) {
				String[] arrApp = strApp.split("\\^");
				String sortName = arrApp[0];
				String strAppList = strApp
						.substring(strApp.indexOf("^") + 1);
				if (!AppList.containsKey(sortName)) {
					AppList.put(sortName, strAppList);
				}
			}
		}
	}

	/**
	 * Creates favorites (desktop items with cell position and span), gestures, and the config
	 * key/value table that GetConfig and SetConfig use.
	 */
	private static void createTables() {
		db.execSQL("CREATE TABLE if not exists  favorites (_id INTEGER PRIMARY KEY,title TEXT,intent TEXT,container INTEGER,"
				+ "direction INTEGER,screen INTEGER,cellX INTEGER,cellY INTEGER,spanX INTEGER,spanY INTEGER,itemType INTEGER,"
				+ "appWidgetId INTEGER NOT NULL DEFAULT -1,isShortcut INTEGER,iconType INTEGER,iconPackage TEXT,iconResource TEXT,icon BLOB,uri TEXT,"
				+ "displayMode INTEGER);");

		db.execSQL("CREATE TABLE if not exists  gestures (_id INTEGER PRIMARY KEY,title TEXT,intent TEXT,itemType INTEGER,"
				+ "iconType INTEGER,iconPackage TEXT,iconResource TEXT,icon BLOB);");
		db.execSQL("CREATE TABLE if not exists  config (paraname TEXT PRIMARY KEY,paravalue TEXT);");
	}

    // 初始化屏幕信息
	public static void GetScreenSize(Context ctx) {
        context = ctx;

		// StatusBarPad and IconSizeAdjust are read before any size is derived, since
		// WorkSpaceHeight and every Ratio result depend on them.
		StatusBarPad = parseInt(GetConfig("StatusBarPad", "0"));
		IsShowStatusMenu = GetConfig("ShowStatusMenu", "false").equals("true");
		setMenuStatus("ShowStatusMenu", IsShowStatusMenu);

		FontSizeAdjust = parseInt(GetConfig("FontSizeAdjust", "0"));
		IconSizeAdjust = parseInt(GetConfig("IconSizeAdjust", "0"));

		// Width and height must be known before the classification below.
		GetRealScreenSize(context);

		ScreenModeInfo = ScreenWidth >= 480 && ScreenHeight >= 480 ? ScreenMode.VGA
				: ScreenMode.QVGA;

		// The tests run in order, and a later match overwrites an earlier one, so larger classes
		// win. Both orientations are accepted. Examples: 480x800 ends as WVGA; 720x1280 passes
		// SVGA, then SWVGA, then SSWVGA; 1080x1920 ends as SperVGA.
		if (ScreenWidth == 240 && ScreenHeight == 320
				|| ScreenWidth == 320 && ScreenHeight == 240) {
			CurrentScreenRate = ScreenRate.QVGA;
		}
		if (ScreenWidth == 240 && ScreenHeight == 400
				|| ScreenWidth == 400 && ScreenHeight == 240) {
			CurrentScreenRate = ScreenRate.WQVGA;
		}
		if (ScreenWidth == 320 && ScreenHeight == 480
				|| ScreenWidth == 480 && ScreenHeight == 320) {
			CurrentScreenRate = ScreenRate.HVGA;
		}

		if (ScreenWidth == 480 && ScreenHeight == 640
				|| ScreenWidth == 640 && ScreenHeight == 480) {
			CurrentScreenRate = ScreenRate.VGA;
		}
		if (ScreenWidth == 480 && ScreenHeight == 800
				|| ScreenWidth == 800 && ScreenHeight == 480
				|| ScreenWidth == 480 && ScreenHeight == 854
				|| ScreenWidth == 854 && ScreenHeight == 480) {
			CurrentScreenRate = ScreenRate.WVGA;
		}

		if (ScreenWidth >= 600 && ScreenHeight >= 800
				|| ScreenWidth >= 800 && ScreenHeight >= 600) {
			CurrentScreenRate = ScreenRate.SVGA;
		}

		if (ScreenWidth == 640 && ScreenHeight == 960
				|| ScreenWidth == 960 && ScreenHeight == 640) {
			CurrentScreenRate = ScreenRate.SWVGA;
		}

		// Tall screens at least 600 wide with more than 1200 on the long side also count as SWVGA,
		// the same class as 640x960.
		if (ScreenWidth >= 600 && ScreenHeight > 1200
				|| ScreenWidth > 1200 && ScreenHeight >= 600) {
			CurrentScreenRate = ScreenRate.SWVGA;
		}

		if (ScreenWidth >= 700 && ScreenHeight > 1200
				|| ScreenWidth > 1200 && ScreenHeight >= 700) {
			CurrentScreenRate = ScreenRate.SSWVGA;
		}

		if (ScreenWidth >= 1000 && ScreenHeight > 1900
				|| ScreenWidth > 1900 && ScreenHeight >= 1000) {
			CurrentScreenRate = ScreenRate.SperVGA;
		}

		// A screen with a side below 480 is QVGA, except that a side of exactly 480 clears it:
		// 320x480 has ScreenModeInfo QVGA but IsQVGA false, and IsHVGA true.
		IsQVGA = ScreenModeInfo == ScreenMode.QVGA;
		// 判断是否真的是QVGA
		if (ScreenWidth == 480 || ScreenHeight == 480) {
			IsQVGA = false;
		}

		IsHVGA = CurrentScreenRate == ScreenRate.HVGA;

		// Stored "2" means Vista and "3" XP; any other value, "1" included, selects Windows7. The
		// default passed here is the Vista value.
		String styleStr = GetConfig("SystemStyle", "" + SystemStyle.Vista.getValue());
		if (styleStr.equals("2")) {
			style = SystemStyle.Vista;
		} else if (styleStr.equals("3")) {
			style = SystemStyle.XP;
		} else {
			style = SystemStyle.Windows7;
		}

		// GetSystemStyleMenu also sets SystemFlag, the drawable suffix used by
		// GetDrawableId(Context, String).
		setMenuStatus("Windows7Style,VistaStyle,XPStyle", GetSystemStyleMenu());

		// Must follow the IsQVGA, IsHVGA and CurrentScreenRate updates, because every intN field
		// is computed through Ratio.
		ReculateNum();
		// A stored height applies only when the status menu is shown; otherwise it is forced to 0.
		StatusBarHeight = parseInt(GetConfig("StatusBarHeight", "0"));

		// 是否显示状态栏
		if (!IsShowStatusMenu) {
			StatusBarHeight = 0;
		}

		// Layout heights in design units scaled by Ratio: 45 for the app bar, 96 for an icon.
		AppBarHeight = Ratio(45);
		WindowHeight = ScreenHeight - StatusBarHeight;
		WorkSpaceHeight = WindowHeight - AppBarHeight - StatusBarPad;
		IconHeight = Ratio(96);
		IconWidth = Ratio(96);

		// Icons per column round up only when the first decimal digit is 8 or 9. Example on
		// 480x800 with no status bar: 755 / 96 = 7.86, first digit 8, so 8 icons; 7.79 would
		// truncate to 7.
		float icons = (float) WorkSpaceHeight / (float) IconHeight;
		ColumnIconCount = GetDotFirstNum(icons) < 8 ? (int) icons : Math
				.round(icons);

		SideBarWidth = Ratio(130);
		TitleBarHeight = int38;

		// Reads the same key that was read with a default above; GetConfig answers from its cache,
		// so this sees that earlier result.
		if (GetConfig("SystemStyle", "").equals("")) {
			SetConfig("DesktopVerticalBgImg", "");
			SetConfig("DesktopHorizontalBgImg", "");
			SetConfig("DesktopFontColor", "-1");
			SetConfig("SystemStyle", "" + SystemStyle.Windows7.getValue());
		}
		DesktopVerticalBgImg = GetConfig("DesktopVerticalBgImg", "wall_480_640");
		DesktopHorizontalBgImg = GetConfig("DesktopHorizontalBgImg", "");

		// A stored 0, or a value parseInt cannot read, becomes opaque white 0xffffffff.
		DeskTextColor = parseInt(GetConfig("DesktopFontColor", "-1"));
		DeskTextColor = DeskTextColor == 0 ? 0xffffffff : DeskTextColor;

		DeskTextFont = GetConfig("DesktopFontName", "");
		DeskTextBold = GetConfig("DesktopFontBold", "false").equals("true");
		DeskTextUnderLine = GetConfig("DesktopFontUnderLine", "false").equals(
				"true");
		DeskTextItalic = GetConfig("DesktopFontItalic", "false")
				.equals("true");
		DeskTextShadow = GetConfig("DesktopFontShadow", "true").equals("true");

		// The font size defaults to RatioFont(14), e.g. 17 on SVGA with IconSizeAdjust 0.
		DeskTextSize = parseInt(GetConfig("DesktopFontSize", ""
				+ RatioFont(14)));
	}

	/**
	 * Fills ScreenScale, ScreenWidth and ScreenHeight. Width always comes from Display.getWidth;
	 * the height source depends on the API level.
	 */
	public static void GetRealScreenSize(Context ct) {
		DisplayMetrics dm = new DisplayMetrics();
	    // 获取屏幕密度
		ScreenScale = ct.getApplicationContext().getResources()
				.getDisplayMetrics().density;
	    dm = new DisplayMetrics();
	    Display display = ((WindowManager)ct.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(dm);
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		final int ver = android.os.Build.VERSION.SDK_INT;
		// Before API 13 the height comes from DisplayMetrics. From 13 on, a reflected method is
		// tried, and if it throws, the height stays at Display.getHeight.
		if (ver < 13){
			screenHeight=dm.heightPixels;
		}
		else if (ver == 13){
			try {
				Method method = display.getClass().getMethod("getRealHeight");
				screenHeight= (Integer) method.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (ver > 13){
			try {
				Method method = display.getClass().getMethod("getRawHeight");
				screenHeight= (Integer) method.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		ScreenHeight = screenHeight;
		ScreenWidth = screenWidth;		
	}

	/**
	 * Scales a design size to pixels. rat grows by 0.1 per 5 steps of IconSizeAdjust (5 gives
	 * 1.1). QVGA halves, HVGA takes two thirds, SWVGA multiplies by 1.3, SSWVGA by 1.4 only at
	 * density 2.0, SperVGA doubles, and others keep 1.0. Example: 96 on HVGA with adjust 5 gives
	 * 64 * 1.1 = 70.4, truncated to 70.
	 */
	public static int Ratio(int num) {
		float rat = 1 + (((float) IconSizeAdjust / (float) 5) * ((float) 0.1));

		if (IsQVGA) {
			return (int) (num * 0.5 * rat);
		} else {
			if (IsHVGA) {
				return (int) ((num * 2 / (double) 3) * rat);
			} else {
				if (CurrentScreenRate == ScreenRate.SWVGA) {
					return (int) (num * 1.3 * rat);
				}
				if (CurrentScreenRate == ScreenRate.SSWVGA) {
					return (int) (num
							* (ScreenScale == 2.0f ? 1.4 : 1) * rat);
				}
				if (CurrentScreenRate == ScreenRate.SperVGA) {
					return (int) (num * 2 * rat);
				}
				return (int) (num * 1.0 * rat);
			}
		}
	}

	/**
	 * Font sizing ignores IsQVGA and IsHVGA. SVGA adds 3 before scaling, and SSWVGA at density 2.0
	 * subtracts 1. Example: 14 on SVGA gives 17 with adjust 0 and 20 with adjust 10 (rat 1.2).
	 */
	public static int RatioFont(int num) {
		float rat = 1 + (((float) IconSizeAdjust / (float) 5) * ((float) 0.1));

		if (CurrentScreenRate == ScreenRate.SVGA) {
			return (int) ((num + 3) * rat);
		}
		if (CurrentScreenRate == ScreenRate.SSWVGA) {
			return (int) ((num - (ScreenScale == 2.0f ? 1.0 : 0.0)) * rat);
		}
		return (int) (num * rat);
	}

	/**
	 * Side bar variant: QVGA and SWVGA keep the size, HVGA adds 2 and SVGA adds 3 before rat is
	 * applied. Example: 12 on HVGA with adjust 0 gives 14.
	 */
	public static int RatioSideBarFont(int num) {
		float rat = 1 + (((float) IconSizeAdjust / (float) 5) * ((float) 0.1));

		if (IsQVGA) {
			return (int) (num * rat);
		} else {
			if (IsHVGA) {
				return (int) ((num + 2) * rat);
			}
			if (CurrentScreenRate == ScreenRate.SVGA) {
				return (int) ((num + 3) * rat);
			}
			if (CurrentScreenRate == ScreenRate.SWVGA) {
				return (int) (num * rat);
			}
			return (int) (num * rat);
		}
	}

	/**
	 * Returns the menu name for style and, as a side effect, sets SystemFlag to "_win7", "_xp", or
	 * "" for Vista.
	 */
	public static String GetSystemStyleMenu() {
		String StyleMenu = "";
		if (Setting.style == SystemStyle.Windows7) {
			SystemFlag = "_win7";
			StyleMenu = "Windows7Style";
		} else {
			if (Setting.style == SystemStyle.XP) {
				SystemFlag = "_xp";
				StyleMenu = "XPStyle";
			} else {
				SystemFlag = "";
				StyleMenu = "VistaStyle";
			}
		}
		return StyleMenu;
	}

	/**
	 * Opened by InitSetting; GetConfig, SetConfig and getVacantCell use it directly.
	 */
	public static SQLiteDatabase db = null;

	/**
	 * An empty FirstRunFlag marks a fresh install. The flag is written first, then the default
	 * DesktopMenuList and the helper's default data. Because the flag is written first and
	 * exceptions are swallowed, a failure later in this block is not retried on the next start.
	 */
	public static void FirstRunSetting(LauncherProvider.DatabaseHelper mOpenHelper) {
		try {
			if (GetConfig("FirstRunFlag", "").equals("")) {
				SetConfig("FirstRunFlag", "true");
				SetConfig("UseCustomBack", true);
				// 初始化桌面方式数据
				SetConfig(
						"DesktopMenuList",
						",com.android.mms:com.android.mms.ui.ConversationList^,com.android.htcdialer:com.android.htcdialer.Dialer^,com.android.htccontacts:com.android.htccontacts.ContactsTabActivity^,com.htc.android.mail:com.htc.android.mail.MailListTab^,com.android.settings:com.android.settings.framework.activity.HtcSettings^,com.uc.browser:com.uc.browser.ActivityUpdate^,");

				mOpenHelper.loadDefaultInfo(db);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Applies CurrentLanguage to this Context's Resources: traditionalchinese to Locale.TAIWAN,
	 * simplechinese to Locale.CHINA, and anything else, russian included, to Locale.ENGLISH.
	 */
	public static void ChangeAppLanguage(Context ctx) {
        context = ctx;

		Resources resources = context.getResources();
		android.content.res.Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();

		if (CurrentLanguage.equals("traditionalchinese")) {
			config.locale = Locale.TAIWAN;
		} else if (CurrentLanguage.equals("simplechinese")) {
			config.locale = Locale.CHINA;
		} else {
			config.locale = Locale.ENGLISH;
		}

		resources.updateConfiguration(config, dm);
	}
	
	/**
	 * Applies the same mapping system-wide through reflection on
	 * android.app.ActivityManagerNative. It fetches the global Configuration, sets its locale and
	 * userSetLocale fields, and pushes it back with updateConfiguration. Any failure is printed
	 * and ignored, leaving the locale unchanged.
	 */
	public static void ChangeSysLanguage(Context context) {
		try {
			Class<?> activityManagerNative = Class
					.forName("android.app.ActivityManagerNative");
			Object am = activityManagerNative.getMethod("getDefault").invoke(
					activityManagerNative);
			Object config = am.getClass().getMethod("getConfiguration")
					.invoke(am);

			Locale locale;

			if (CurrentLanguage.equals("traditionalchinese")) {
				locale = Locale.TAIWAN;
			} else if (CurrentLanguage.equals("simplechinese")) {
				locale = Locale.CHINA;
			} else {
				locale = Locale.ENGLISH;
			}

			config.getClass().getDeclaredField("locale").set(config, locale);
			config.getClass().getDeclaredField("userSetLocale")
					.setBoolean(config, true);
			am.getClass()
					.getMethod("updateConfiguration",
							android.content.res.Configuration.class)
					.invoke(am, config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Detects the language once and persists it; after that, the saved Language setting wins over
	 * the system locale.
	 */
	public static void GetLanguage(Context ctx) {
		// 获取系统语言
        context = ctx;

		Local = context.getResources().getConfiguration().locale.toString()
				.toLowerCase();
		// The current system locale string is written under this key on every call.
		SetConfig("SytemLacal", Local);
		CurrentLanguage = GetConfig("Language", "");
		if (CurrentLanguage.equals("")) {
			// zh_tw and zh_hk are tested before the generic "zh" match, which would otherwise
			// claim them. "zh_cn" and plain "zh" give simplechinese, a locale containing "rus"
			// gives russian, and anything else gives english.
			if (Local.indexOf("zh_tw") != -1 || Local.indexOf("zh_hk") != -1) {
				CurrentLanguage = "traditionalchinese";
			} else if (Local.indexOf("zh_cn") != -1 || Local.indexOf("zh") != -1) {
				CurrentLanguage = "simplechinese";
			} else if (Local.indexOf("rus") != -1) {
				CurrentLanguage = "russian";
			} else {
				CurrentLanguage = "english";
			}

			SetConfig("Language", CurrentLanguage);
		}
		IsEnglish = CurrentLanguage.equals("english");

		// Checks the current language within the LanguageList group; russian is not in that list,
		// but its own entry still becomes true.
		setMenuStatus(LanguageList, CurrentLanguage);
		IsNotChinese = CurrentLanguage.toLowerCase().indexOf("chinese") == -1;

		// Also pushes the choice into the system configuration; ChangeAppLanguage is the
		// per-Context counterpart.
		ChangeSysLanguage(context);
	}

	/**
	 * Appends the URL-encoded GetDeviceInfo string as the flag query parameter, giving WebRoot +
	 * page + "?flag=" + encoded text.
	 */
	public static String GetUrl(String page) {
		return WebRoot + page + "?flag=" + UrlEncode(GetDeviceInfo());
	}

	/**
	 * Encodes as UTF-8; if the charset were unsupported, the input is returned unchanged.
	 */
	public static String UrlEncode(String str) {
		String s = str;
		try {
			s = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return s;
	}

	/**
	 * Uses the platform-default decoding overload; any exception returns the input unchanged.
	 */
	public static String UrlDecode(String str) {
		String s = str;
		try {
			s = URLDecoder.decode(str);
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Refreshes every intN cache from the current Ratio; ListColsWidth is not scaled by Ratio and
	 * ignores IconSizeAdjust.
	 */
	private static void ReculateNum() {
		int3 = Ratio(3);
		int4 = Ratio(4);
		int5 = Ratio(5);
		int6 = Ratio(6);
		int7 = Ratio(7);
		int8 = Ratio(8);
		int9 = Ratio(9);
		int10 = Ratio(10);
		int11 = Ratio(11);
		int12 = Ratio(12);
		int13 = Ratio(13);
		int15 = Ratio(15);
		int16 = Ratio(16);
		int18 = Ratio(18);
		int20 = Ratio(20);
		int24 = Ratio(24);
		int25 = Ratio(25);
		int29 = Ratio(29);
		int30 = Ratio(30);
		int32 = Ratio(32);
		int34 = Ratio(34);
		int35 = Ratio(35);
		int36 = Ratio(36);
		int37 = Ratio(37);
		int38 = Ratio(38);
		int40 = Ratio(40);
		int50 = Ratio(50);
		int56 = Ratio(56);
		int70 = Ratio(70);
		int75 = Ratio(75);
		int80 = Ratio(80);
		int85 = Ratio(85);
		int96 = Ratio(96);
		int150 = Ratio(150);
		int45 = Ratio(45);
		int200 = Ratio(200);
		int210 = Ratio(210);
		int300 = Ratio(300);
		int240 = Ratio(240);
		int60 = Ratio(60);
		int62 = Ratio(62);
		int100 = Ratio(100);
		int120 = Ratio(120);
		int129 = Ratio(129);
		int130 = Ratio(130);
		int160 = Ratio(160);
		int170 = Ratio(170);
		int110 = Ratio(110);
		int72 = Ratio(72);

		int28 = Ratio(28);
		if (IsQVGA) {
			ListColsWidth = 120;
		} else {
			if (IsHVGA) {
				ListColsWidth = 160;
			} else
				ListColsWidth = 240;
		}
	}

	public static void SetConfig(String name, int value) {
		SetConfig(name, "" + value);
	}

	/**
	 * Ignores a null value or a missing context. The cache is updated before the write, and
	 * SQLException is swallowed, so after a failed write the new value is still what GetConfig
	 * returns in this process.
	 */
	public static void SetConfig(String name, String value) {
		if (value == null || context == null) {
			return;
		}
		{
			cacheConfig.put(name, value);

			Cursor c = null;
			try {
				ContentValues values = new ContentValues();
				values.put("paraname", name);
				values.put("paravalue", value);

				// Upsert: update the existing row, and insert only when no row matched.
				int i = db.update("config", values, " paraname=?",
						new String[] { "" + name });
				if (i <= 0)
					db.insert("config", null, values);

			} catch (SQLException e) {
			} finally {
				if (c != null)
					c.close();
			}
		}
	}

	/**
	 * Booleans are stored as the strings "true" and "false", matching the equals("true") reads
	 * elsewhere.
	 */
	public static void SetConfig(String name, boolean value) {
		SetConfig(name, value ? "true" : "false");
	}

	/**
	 * Returns the cached value if present, otherwise the stored value or defaultValue. The result
	 * is cached either way, so later calls for a missing key get the first default asked for,
	 * whatever default they pass, until SetConfig writes the key. Without a context, the default
	 * is returned and cached without touching db.
	 */
	public static String GetConfig(String name, String defaultValue) {
		if (cacheConfig.containsKey(name)) {
			return cacheConfig.get(name);
		}
		String res = defaultValue;

		if (context != null) {
			Cursor c = null;
			try {
				c = db.query("config", new String[] { "paravalue" },
						"paraname=?", new String[] { name }, null, null, null);

				if (c != null && c.moveToFirst()) {
					res = c.getString(0);
				}
			} catch (SQLException e) {
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}

		cacheConfig.put(name, res);
		return res;
	}

	public static void DeleteConfig(Context context) {
	}

	/**
	 * Desktop item codes mapped to their drawable names.
	 */
	public static NoSortHashtable InitialDesktop() {
		NoSortHashtable desk = new NoSortHashtable();
		desk.put("DeskMyComputer", "desktop_mycomputer");
		desk.put("DeskControlPanel", "desktop_controlpanel");
		desk.put("MenuApplist", "desktop_applist");
		desk.put("DeskIE", "desktop_ie");
		desk.put("DeskEasyLife", "desktop_easylife");
		desk.put("DeskMusicVideo", "desktop_musicvideo");
		desk.put("DeskMessage", "desktop_message");
		desk.put("DeskPhone", "desktop_phone");
		desk.put("Search", "desktop_search");
		desk.put("Forum", "desktop_forum");
		desk.put("Chat", "desktop_chat");
		desk.put("Info", "desktop_info");
		desk.put("LanguageMaster", "desktop_languagemaster");

		return desk;
	}

	/**
	 * Titles are keyed by item code + "_" + a language name as used in CurrentLanguage; only
	 * simplechinese, traditionalchinese and english have entries, so other languages find none.
	 */
	public static NoSortHashtable GetDesktopIconsTitle() {
		NoSortHashtable desk = new NoSortHashtable();
		desk.put("DeskMyComputer_simplechinese", "我的电脑");
		desk.put("DeskControlPanel_simplechinese", "控制面板");
		desk.put("MenuApplist_simplechinese", "应用程序");
		desk.put("DeskIE_simplechinese", "上网冲浪");
		desk.put("DeskEasyLife_simplechinese", "用户中心");
		desk.put("DeskMusicVideo_simplechinese", "休闲娱乐");
		desk.put("DeskMessage_simplechinese", "信息管理");
		desk.put("DeskPhone_simplechinese", "电话管理");
		desk.put("Search_simplechinese", "搜索");
		desk.put("Forum_simplechinese", "互动社区");
		desk.put("Chat_simplechinese", "聊天交流");
		desk.put("Info_simplechinese", "分类信息");
		desk.put("LanguageMaster_simplechinese", "同声传译");

		desk.put("DeskMyComputer_traditionalchinese", "我的電腦");
		desk.put("DeskControlPanel_traditionalchinese", "控制台");
		desk.put("MenuApplist_traditionalchinese", "應用程式");
		desk.put("DeskIE_traditionalchinese", "上網衝浪");
		desk.put("DeskEasyLife_traditionalchinese", "用戶中心");
		desk.put("DeskMusicVideo_traditionalchinese", "休閒娛樂");
		desk.put("DeskMessage_traditionalchinese", "資訊管理");
		desk.put("DeskPhone_traditionalchinese", "電話管理");
		desk.put("Search_traditionalchinese", "搜索");
		desk.put("Forum_traditionalchinese", "互動社區");
		desk.put("Chat_traditionalchinese", "聊天交流");
		desk.put("Info_traditionalchinese", "分類資訊");
		desk.put("LanguageMaster_traditionalchinese", "同聲傳譯");

		desk.put("DeskMyComputer_english", "Computer");
		desk.put("DeskControlPanel_english", "Setting");
		desk.put("MenuApplist_english", "Program");
		desk.put("DeskIE_english", "Internet");
		desk.put("DeskEasyLife_english", "Community");
		desk.put("DeskMusicVideo_english", "Media");
		desk.put("DeskMessage_english", "Message");
		desk.put("DeskPhone_english", "Call");
		desk.put("Search_english", "Search");
		desk.put("Forum_english", "Forum");
		desk.put("Chat_english", "Chat");
		desk.put("Info_english", "Info");
		desk.put("LanguageMaster_english", "Translate");

		return desk;
	}

	/**
	 * Works only with AbsoluteLayout.LayoutParams; anything else throws ClassCastException. right
	 * and bottom are derived as left + width and top + height.
	 */
	public static Rect GetRect(ViewGroup.LayoutParams lp) {
		AbsoluteLayout.LayoutParams lp1 = (AbsoluteLayout.LayoutParams) lp;
		Rect rect = new Rect();
		rect.left = lp1.x;
		rect.top = lp1.y;
		rect.width = lp1.width;
		rect.height = lp1.height;

		rect.right = rect.left + rect.width;
		rect.bottom = rect.top + rect.height;
		return rect;
	}

	/**
	 * Takes the position first and reorders it into AbsoluteLayout's (width, height, x, y)
	 * constructor order.
	 */
	public static AbsoluteLayout.LayoutParams CreateLayoutParams(int left,
			int top, int width, int height) {
		return new AbsoluteLayout.LayoutParams(width, height, left, top);
	}

	public static Rect GetRect(View v) {
		return GetRect(v.getLayoutParams());
	}

	public static int GetLeftPosition(ViewGroup.LayoutParams lp) {
		AbsoluteLayout.LayoutParams lp1 = (AbsoluteLayout.LayoutParams) lp;
		return lp1.x;
	}

	public static class Rect {
		public int left;
		public int top;
		public int width;
		public int height;
		public int right;
		public int bottom;
	}

	/**
	 * Resolves a drawable by name plus the current style suffix: "start" under XP becomes
	 * com.bratadex:drawable/start_xp. getIdentifier returns 0 when no such resource exists.
	 */
	public static int GetDrawableId(Context context, String img) {
		return context.getResources().getIdentifier(
				"com.bratadex:drawable/" + img + SystemFlag,
				null, null);
	}

	/**
	 * Same lookup without the SystemFlag suffix, through the static context.
	 */
	public static int GetDrawableId(String img) {
		return context.getResources().getIdentifier(
				"com.bratadex:drawable/" + img, null, null);
	}

	/**
	 * Instantiates a window class by name through its (Context, AbsoluteLayout.LayoutParams)
	 * constructor, passing the static context. A missing class, a missing constructor or a
	 * constructor failure returns null. A class that is not an AbsoluteLayout throws
	 * ClassCastException at the cast.
	 */
	public AbsoluteLayout createWindowInstance(String className,
			AbsoluteLayout.LayoutParams lp) {
		AbsoluteLayout windowInstance = null;

		Class c;
		try {
			c = Class.forName(className);
		} catch (ClassNotFoundException e) {
			return windowInstance;
		}
		Class[] paramTypes = { Context.class, AbsoluteLayout.LayoutParams.class };

		Constructor con;
		try {
			con = c.getConstructor(paramTypes);
		} catch (SecurityException e) {
			return windowInstance;
		} catch (NoSuchMethodException e) {
			return windowInstance;
		}
		Object[] args = { context, lp };// 构造函数参数
		Object instance;
		try {
			instance = con.newInstance(args);
			if (instance == null)
				return null;
		} catch (IllegalArgumentException e) {
			return windowInstance;
		} catch (InstantiationException e) {
			return windowInstance;
		} catch (IllegalAccessException e) {
			return windowInstance;
		} catch (InvocationTargetException e) {
			return windowInstance;
		}

		windowInstance = (AbsoluteLayout) instance;
		return windowInstance;
	}

	/**
	 * One side bar description parsed from the SideBars string resource.
	 */
	public class BarInfo {
		public String name;
		public String code;
		public int height;
	}

	/**
	 * Parses the SideBars resource: entries are separated by ":" and fields by ",", in the order
	 * name, code, height. Example: "Clock,SideBarClock,120:Weather,SideBarWeather,200" gives two
	 * entries. Returns null if the text has no ":" or no ","; each entry must hold three fields.
	 */
	public BarInfo[] SideBars() {
		String SideBars = GetText("SideBars");
		if (SideBars.indexOf(":") == -1 || SideBars.indexOf(",") == -1)
			return null;

		String[] bars = GetText("SideBars").split(":");
		BarInfo[] barInfo = new BarInfo[bars.length];
		// i is pre-incremented, so it always equals j when storing.
		for (int i = -1, j = 0; j < bars.length; j++) {
			String[] barArr = bars[j].split(",");
			BarInfo tmpBar = new BarInfo();
			tmpBar.name = barArr[0];
			tmpBar.code = barArr[1];
			tmpBar.height = parseInt(barArr[2]);
			barInfo[++i] = tmpBar;
		}
		return barInfo;
	}

	/**
	 * Does nothing for a null or empty message, or before a context is set.
	 */
	public static void ShowMessage(String msg) {
		if (context != null && msg != null && !msg.equals(""))
			ShowMessage(context, msg);
	}

	/**
	 * Plays the "message" sound, then shows a one-button alert titled with the Alarm text. Any
	 * exception while building or showing the dialog is ignored.
	 */
	public static void ShowMessage(Context ct, String msg) {
		if (ct != null) {
			try {
				playSound(context, "message");
				new AlertDialog.Builder(ct)
						.setTitle(GetText("Alarm"))
						.setMessage(msg)
						.setIcon(R.drawable.icon_notify)
						.setPositiveButton(GetText("Confirm"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).show();
			} catch (Exception e) {
			}
		}
	}

	public static void ShowHintMessage(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	// 创建一个Imageview对象，并对其初始化
	public ImageView AddImageView(ViewGroup view, int imgId, int left,
			int top, int width, int height) {
		// All view builders place children with AbsoluteLayout.LayoutParams(width, height, left,
		// top), so the parent is expected to be an AbsoluteLayout; this overload stretches the
		// image with FIT_XY.
		return AddImageView(view, context.getResources().getDrawable(imgId),
				left, top, width, height, ImageView.ScaleType.FIT_XY);
	}

	// 创建一个Imageview对象，并对其初始化
	public ImageView AddImageView(Context context, ViewGroup view, int imgId, int left,
			int top, int width, int height) {
		return AddImageView(view, context.getResources().getDrawable(imgId),
				left, top, width, height, ImageView.ScaleType.FIT_XY);
	}

	/**
	 * The button is built from a code string, and ImageButtonEx decides its look from it.
	 */
	public ImageButtonEx AddImageButtonEx(ViewGroup view, String code, int left,
			int top, int width, int height) {
		ImageButtonEx startBtn = new ImageButtonEx(context, code,
				new AbsoluteLayout.LayoutParams(width, height, left, top));
		view.addView(startBtn);
		return startBtn;
	}
	
	// 创建一个Imageview对象，并对其初始化
	public ImageView AddImageView(ViewGroup view, int imgId, int left,
			int top, int width, int height, ImageView.ScaleType st) {
		return AddImageView(view, context.getResources().getDrawable(imgId),
				left, top, width, height, st);
	}

	// 创建一个Imageview对象，并对其初始化
	public ImageView AddImageView(ViewGroup view, Drawable drawable, int left,
			int top, int width, int height, ImageView.ScaleType st) {
		ImageView img = new ImageView(context);
		img.setScaleType(st);
		img.setImageDrawable(drawable);
		img.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height,
				left, top));
		view.addView(img);
		return img;
	}

	// 创建一个GifView对象，并对其初始化
	public GifView AddGifView(ViewGroup view, int imgId, int left, int top,
			int width, int height) {
		// The GIF is sized to the given box and added with its position params.
		GifView gif = new GifView(context);
		gif.setGifImage(imgId);
		gif.setShowDimension(width, height);
		gif.setGifImageType(GifView.GifImageType.COVER);

		view.addView(gif, new AbsoluteLayout.LayoutParams(width, height, left,
				top));

		return gif;
	}

	// 创建一个平铺背景的Imageview对象
	public ImageView AddRepeatImageView(ViewGroup view, int imgId, int left,
			int top, int width, int height) {
		// The foreground uses the clearbg drawable and the tiled resource is set as the
		// background, so the tiles fill the whole box.
		Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), imgId);

		// 得到BitmapDrawable对象
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		// 设置平铺
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		// 开启抖动
		bd.setDither(true);
		ImageView img = AddImageView(view, R.drawable.clearbg, left, top,
				width, height);
		img.setBackgroundDrawable(bd);
		return img;
	}

	// 创建一个imagebutton对象，并对其初始化
	public ImageButton AddImageButton(ViewGroup view, int imgId, int left,
			int top, int width, int height) {
		// Returns null when called before a context exists.
		if (context == null)
			return null;
		return AddImageButton(context, view, imgId, left, top, width, height);
	}

	// 创建一个imagebutton对象，并对其初始化
	public ImageButton AddImageButton(Context ctx, ViewGroup view, int imgId, int left,
			int top, int width, int height) {
		ImageButton img = new ImageButton(ctx);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		// An imgId of 0 adds a button with no image.
		if (imgId != 0) {
			img.setImageResource(imgId);
		}
		img.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height,
				left, top));
		view.addView(img);
		return img;
	}

	// 增加一个窗口按钮
	public WindowButton AddWindowButton(ViewGroup view, int imgId,
			String btnTitle, int left, int top) {
		return AddWindowButton(view, imgId, btnTitle, true, left, top);
	}

	// 增加一个窗口按钮
	public WindowButton AddWindowButton(ViewGroup view, int imgId,
			String btnTitle, boolean showBack, int left, int top) {
		// Window buttons have a fixed width of 90 pixels and a Ratio(60) height; only the position
		// is up to the caller.
		WindowButton btn = new WindowButton(context, imgId, btnTitle, showBack,
				new AbsoluteLayout.LayoutParams(90, Ratio(60), left, top));
		view.addView(btn);
		return btn;
	}

	// 增加一个带图标的按钮
	public ImageButtonEx AddWindowButton(ViewGroup view, String title,
			int drawableBg, int left, int top, int width, int height,
			int drawableIcon) {
		// Text is white in this overload; the next overload takes the colour.
		ImageButtonEx btn = new ImageButtonEx(context, title, 0xffffffff,
				drawableBg, width, height, drawableIcon, 16, 16);
		view.addView(btn, new AbsoluteLayout.LayoutParams(width, height, left,
				top));
		return btn;
	}

	// 增加一个带图标的按钮
	public ImageButtonEx AddWindowButton(ViewGroup view, String title,
			int txtColor, int drawableBg, int left, int top, int width,
			int height, int drawableIcon) {
		ImageButtonEx btn = new ImageButtonEx(context, title, txtColor,
				drawableBg, width, height, drawableIcon, 16, 16);
		view.addView(btn, new AbsoluteLayout.LayoutParams(width, height, left,
				top));
		return btn;
	}

	// 增加一个文本标签
	public TextView AddTextView(ViewGroup view, String Title, int left,
			int top, int width, int height) {

		// White text at RatioFont(14), vertically centred.
		TextView tv = new TextView(context);
		tv.setText(Title);
		tv.setTextColor(0xffffffff);
		tv.setTextSize(Setting.RatioFont(14));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		// With a width of 0 or less no position params are set, and addView applies the parent's
		// defaults.
		if (width > 0)
			tv.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height,
					left, top));
		view.addView(tv);
		return tv;
	}

	// 增加一个单行滚动的文本标签
	public AlwaysMarqueeTextView AddAlwaysMarqueeTextView(ViewGroup view,
			String Title, int left, int top, int width, int height) {

		AlwaysMarqueeTextView tv = new AlwaysMarqueeTextView(context);
		tv.setText(Title);
		tv.setTextColor(0xffffffff);
		tv.setTextSize(Setting.RatioFont(14));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		if (width > 0)
			tv.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height,
					left, top));
		tv.setSingleLine(true);
		// IsScrollText chooses an endless marquee (repeat limit -1) over a trailing ellipsis.
		if (IsScrollText) {
			tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tv.setMarqueeRepeatLimit(-1);
		} else {
			tv.setEllipsize(TextUtils.TruncateAt.END);
		}
		view.addView(tv);
		return tv;
	}

	/**
	 * Builds the plain label, then always sets position params, even for width 0, and adds the
	 * wnd_textbg background.
	 */
	public TextView AddTextView(ViewGroup view, String Title, int left,
			int top, int width, int height, boolean isBold) {
		TextView tv = AddTextView(view, Title, left, top, width, height);
		tv.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left,
				top));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(Setting.RatioFont(14));
		tv.setBackgroundResource(R.drawable.wnd_textbg);
		return tv;
	}

	// 增加一个滚动字幕窗口
	public ScrollTextView AddScrollTextView(ViewGroup view, String Title,
			int left, int top, int width, int height) {

		ScrollTextView autoScrollTextView = new ScrollTextView(context);
		autoScrollTextView.setText(Title);
		autoScrollTextView.setTextColor(0xffffffff);

		view.addView(autoScrollTextView, new AbsoluteLayout.LayoutParams(width,
				height, left, top));
		return autoScrollTextView;
	}

	// 增加一个输入框
	public EditText AddEditText(ViewGroup view, String Title, int left,
			int top, int width, int height) {

		// Text is left-aligned and vertically centred; size and colour stay at the EditText
		// defaults.
		EditText tv = new EditText(context);
		tv.setText(Title);
		tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		tv.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left,
				top));
		view.addView(tv);
		return tv;
	}

	// 增加一个窗口的复选框
	public CustomCheckBox AddCheckBox(ViewGroup view, String Title,
			String Value, int left, int top, int width, int height) {

		// The Value string is stored as the view's tag; the text is black at RatioFont(14).
		CustomCheckBox tv = new CustomCheckBox(context);
		tv.setText(Title);
		tv.setTag(Value);
		tv.setTextSize(Setting.RatioFont(14));
		tv.setTextColor(0xff000000);

		tv.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left,
				top));
		view.addView(tv);
		return tv;
	}
	
	// 增加一个带标签的输入框
	public TextEditView AddTextEditView(ViewGroup view, String labelTitle, String editTitle,
			String hintTitle, int labelWidth, int left, int top, int width, int height) {
		
		// The same box is passed to the constructor and also set as layout params, as in
		// AddCheckBoxGroup and AddCalendarPicker.
		TextEditView tv = new TextEditView(context, labelTitle, editTitle, hintTitle, labelWidth, new AbsoluteLayout.LayoutParams(
				width, height, left, top));
		tv.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left,
				top));
		view.addView(tv);
		return tv;
	}

	// 增加一个复选框组
	public CheckBoxGroup AddCheckBoxGroup(ViewGroup view, int left, int top,
			int width, int height) {

		CheckBoxGroup cbg = new CheckBoxGroup(context, new AbsoluteLayout.LayoutParams(
				width, height, left, top));
		cbg.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left,
				top));
		view.addView(cbg);
		return cbg;
	}

	// 增加一个日期选择器
	public CalendarPicker AddCalendarPicker(ViewGroup view, String labelTitle, String editTitle,
			String hintTitle, int labelWidth, int left, int top, int width, int height) {
		CalendarPicker tv = new CalendarPicker(context, labelTitle, editTitle, hintTitle, labelWidth, new AbsoluteLayout.LayoutParams(
				width, height, left, top));
		tv.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left,
				top));
		view.addView(tv);
		return tv;
	}

	/**
	 * Selects the BarInfo entries whose codes appear in a comma-separated list. Matching is
	 * case-insensitive, and results are keyed by the resource's own spelling. Example:
	 * ",sidebarclock," returns {SideBarClock: its BarInfo}. Empty segments from leading or
	 * trailing commas are skipped. Returns null when SideBars() is null.
	 */
	public NoSortHashtable GetSideBars(String barCodes) {
		NoSortHashtable barInfoArr = new NoSortHashtable();
		BarInfo[] barInfos = SideBars();
		if (barInfos == null) return null;

		String[] barArr = barCodes.split(",");
		for (int i = 0; i < barArr.length; i++) {
			String barCode = barArr[i];
			if (!barCode.equals("")) {
				for (int j = 0; j < barInfos.length; j++) {
					BarInfo barInfo = barInfos[j];
					if (barInfo.code.toLowerCase().equals(barCode.toLowerCase())) {
						barInfoArr.put(barInfo.code, barInfo);
					}
				}
			}
		}
		return barInfoArr;
	}

	/**
	 * Same selection as GetSideBars, but maps each code to its display name.
	 */
	public NoSortHashtable GetSideBarsEx(String barCodes) {
		NoSortHashtable barInfoArr = new NoSortHashtable();
		BarInfo[] barInfos = SideBars();
		String[] barArr = barCodes.split(",");
		for (int i = 0; i < barArr.length; i++) {
			String barCode = barArr[i];
			if (!barCode.equals("")) {
				for (int j = 0; j < barInfos.length; j++) {
					BarInfo barInfo = barInfos[j];
					if (barInfo.code.toLowerCase().equals(barCode.toLowerCase())) {
						barInfoArr.put(barInfo.code, barInfo.name);
					}
				}
			}
		}
		barInfos = null;
		return barInfoArr;
	}

	// 设置定时闹钟
	public static void UpdateAlarmClock(Context ct) {
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent,
		// so rescheduling replaces the pending alarm instead of adding another. The alarm fires
		// once at getNextAlarmTime and wakes the device.
		if (ct != null) {
			Intent intent = new Intent(ct.getApplicationContext(),
					AlarmReceiver.class);
			PendingIntent pendingIntent = PendingIntent
					.getBroadcast(ct.getApplicationContext(), 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) ct
					.getApplicationContext().getSystemService(
							Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, getNextAlarmTime(),
					pendingIntent);
		}
	}

	// 获取下一个预告时间（下一个半点或整点）
	public static long getNextAlarmTime() {
		// Truncates to the hour plus 500 ms and adds 30 or 60 minutes: at 10:17 the result is
		// 10:30:00.500, at 10:45 it is 11:00:00.500, and Calendar rolls over days as needed.
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.MINUTE);// 得到分钟
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 500);
		now.add(Calendar.MINUTE, minute < 30 ? 30 : 60);

		return now.getTimeInMillis();
	}

	/**
	 * Starts a broadcast repeating every 1000 ms from now using RTC, which does not wake a
	 * sleeping device; request code 0 means repeated calls replace the same alarm.
	 */
	public static void AlarmOphoneHome() {
		if (context != null) {
			// 每秒重复触发的定时广播
			Intent intent = new Intent(context, AlarmOphoneHomeReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					intent, 0);
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			alarmManager.setRepeating(AlarmManager.RTC, new Date().getTime(),
					1000, pendingIntent);
		}
	}

	/**
	 * Package of the most recent task, or "" without an ActivityManager or on SecurityException.
	 */
	public static String GetTopApp() {
		try {
			return am == null ? "" : am.getRecentTasks(1, 0).get(0).baseIntent
					.getComponent().getPackageName();
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * Initialises am lazily from ct; returns up to 10 recent tasks, or null if any exception
	 * occurs.
	 */
	public static List<ActivityManager.RecentTaskInfo> GetRecentTaskInfo(
			Context ct) {
		List<ActivityManager.RecentTaskInfo> list = null;
		try {
			if (am == null)
				am = (ActivityManager) ct
						.getSystemService(Context.ACTIVITY_SERVICE);
			list = am.getRecentTasks(10, 0);
		} catch (Exception e) {
		}

		return list;
	}

	/**
	 * Scans the recent tasks once for the oms.home package and caches the answer in OphoneFlag for
	 * the rest of the process; a null list or any exception counts as not found.
	 */
	public static boolean IsOPhone(Context ctx) {
		List<ActivityManager.RecentTaskInfo> infos = null;

		if (OphoneFlag == -1) {
			try {
				infos = GetRecentTaskInfo(ctx);
				for (int i = 0; i < infos.size(); i++) {
					ActivityManager.RecentTaskInfo info = infos.get(i);
					if (info.baseIntent.getComponent().getPackageName()
							.equals("oms.home")) {
						// Returning here skips OphoneFlag = 2, but the finally block still clears
						// the list.
						OphoneFlag = 1;
						return true;
					}
				}
			} catch (Exception e) {
			} finally {
				if (infos != null) {
					infos.clear();
				}
			}

			OphoneFlag = 2;
		}
		return OphoneFlag == 1;
	}

	/**
	 * Creates a new keyguard lock named DisableKeyguard on each call and disables the keyguard
	 * through it.
	 */
	public static void DisableKeyguard() {
		((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("DisableKeyguard").disableKeyguard();
	}

	public static void setMenuStatus(String menuName, boolean menuStatus) {
		hsMenuStatus.put(menuName, String.valueOf(menuStatus));
	}

	// 将一组菜单置为未选中，再选中指定菜单
	public static void setMenuStatus(String menuNameGroup,
			String checkedMenuName) {
		// Example: ("en,jp", "jp") sets en false and jp true. Empty names from stray commas are
		// skipped, and checkedMenuName is set true even if it is not in the group.
		String[] menuNameArr = menuNameGroup.split(",");
		for (int i = 0; i < menuNameArr.length; i++) {
			String menuName = menuNameArr[i];
			if (menuName.length() > 0) {
				hsMenuStatus.put(menuName, "false");
			}
		}

		hsMenuStatus.put(checkedMenuName, "true");
	}

	/**
	 * A missing entry, an empty string or "false" in any case reads as unchecked; any other value
	 * reads as checked.
	 */
	public static boolean getMenuStatus(String menuName) {
		String menuStatus = hsMenuStatus.get(menuName);

		return menuStatus != null
				&& !menuStatus.equals("")
				&& !menuStatus.toLowerCase().equals("false");
	}

	public static String GetCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return sdf.format(new Date()).toString();
	}

	public static String GetCurrentTimeNoSeconds() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		return sdf.format(new Date()).toString();
	}
	
	public static String FormatTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return sdf.format(new Date(time)).toString();
	}

	/**
	 * Whole hours from a yyyy/MM/dd HH:mm:ss date until now, truncated: 2.9 hours ago gives 2. A
	 * future date gives a negative count, and an unparseable one gives 0.
	 */
	public static int GetHoursSpan(String date) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			return (int) ((new Date().getTime() - df.parse(date).getTime()) / (1000 * 60 * 60));
		} catch (Exception e) {
		}
		return 0;
	}

	public static void CheckAndroidVersion() {
	}

	public static String GetVersion() {
		return Version;
	}

	public static String GetVersionCode() {
		return VersionCode;
	}
	
	/**
	 * Builds a device identifier once and stores it in VerifyPhoneNumber; later calls return the
	 * stored value. Sources are tried in order: telephony device id, line number, ANDROID_ID, then
	 * 35 random digits.
	 */
	public static String GetPhoneNumber() {
		String code = GetConfig("VerifyPhoneNumber", "");
	
		if (code.equals("")) {
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				code = tm.getDeviceId();
				if (code == null || code.equals("")) {
					code = tm.getLine1Number();
				}
			} catch (Exception e) {
			}

			if (code == null || code.equals("")) {
				code = Settings.System.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				
				if(code==null||code.equals("")){
					code = GenerateCheckCode(35);
				}
			}
			if (code.equals("000000000000000") || code.equals("00000000000000")) {
				code = GenerateCheckCode(35);
			}

			// The stored and returned value carries this prefix, as "android_" followed by the
			// identifier.
			code = "android_" + code;

			SetConfig("VerifyPhoneNumber", code);
		}

		return code;
	}

	public static String GenerateCheckCode() {
		return GenerateCheckCode(5);
	}

	/**
	 * Each digit is a number from 50 to 99 taken modulo 10 and shifted by 48 into the characters
	 * '0' to '9', so the result is bitNum decimal digits; GenerateCheckCode() gives 5.
	 */
	public static String GenerateCheckCode(int bitNum) {
		String checkCode = "";

		for (int i = 0; i < bitNum; i++) {
			int number = ((int) (Math.random() * 50)) + 50;
			char code = (char) (number % 10);
			code = (char) (code + 48);
			checkCode = checkCode + code;
		}
		return checkCode;
	}

	// 从返回的DataTable值中获取数据
	public static Hashtable<String, Hashtable<String, String>> GetDataFromDataTable(
			String tableName, String dtData) {
		// Parses text of the form Table=anyType{a=1; b=2; }; repeated once per row. Example:
		// "T=anyType{id=1; name=A; }; T=anyType{id=2; };" gives {"1": {id=1, name=A}, "2":
		// {id=2}}. Keys are the 1-based row positions as strings.
		Hashtable<String, Hashtable<String, String>> htData = new Hashtable<String, Hashtable<String, String>>();

		String[] dataArr = dtData.split(tableName + "\\=anyType\\{");
		for (int i = 0; i < dataArr.length; i++) {
			// Segment 0 is whatever precedes the first row marker.
			if (i == 0) {
				continue;
			}

			String data = dataArr[i];
			// Keeps the text up to the row's closing "};"; an empty row is skipped but still uses
			// up its index.
			data = data.split("\\};")[0].trim();
			if (data.length() > 0) {
				String[] paraArr = data.split(";");
				Hashtable<String, String> htValue = new Hashtable<String, String>();
				for (int j = 0; j < paraArr.length; j++) {
					// Each pair needs an "="; the value is only the text between the first and
					// second "=".
					String[] para = paraArr[j].split("=");
					htValue.put(para[0].trim(), para[1].trim());
				}

				htData.put("" + i, htValue);
			}
		}
		return htData;
	}

	/**
	 * Finds the window from the parent's tag with any _Para_ suffix stripped, and asks the
	 * Launcher to close it. The static context must be the Launcher; any failure is ignored.
	 */
	public static void CloseWindowInButton(View v) {
		try {
			String WndName = GetWindowName((AbsoluteLayout) v.getParent());
			((Launcher) context).CloseWindow(WndName);
		} catch (Exception e) {

		}
	}

	public static String GetWindowName(View wnd) {
		return wnd == null || wnd.getTag() == null ? "" : GetWindowName(wnd
				.getTag().toString());
	}

	/**
	 * Drops everything from _Para_ on: "Explorer_Para_x" gives "Explorer", and null gives "".
	 */
	public static String GetWindowName(String wndName) {
		return wndName == null ? ""
				: wndName.indexOf("_Para_") != -1 ? wndName.substring(0,
						wndName.indexOf("_Para_")) : wndName;
	}

	/**
	 * Closes the BaseWindow that directly contains v, by its Name; if the context is not a
	 * Launcher, the call fails and the failure is ignored.
	 */
	public static void CloseWindowInDialog(View v) {
		try {
			GetLauncher(context).CloseWindow(((BaseWindow) v
					.getParent()).Name);
		} catch (Exception e) {

		}
	}

	public static int GetTextWidth(String displayText) {
		return GetTextWidth(displayText, 0);
	}

	/**
	 * Measures with a fresh Paint. A textSize of 0 keeps Paint's default size; any other size goes
	 * through RatioFont first.
	 */
	public static int GetTextWidth(String displayText, float textSize) {
		Paint mTextPaint = new Paint();
		if (textSize != 0) {
			mTextPaint.setTextSize(RatioFont((int) textSize));
		}
		return (int) mTextPaint.measureText(displayText);
	}

	/**
	 * The text is cast to String, so a TextView holding spanned text throws ClassCastException.
	 */
	public static int GetTextWidth(TextView tv) {
		return (int) tv.getPaint().measureText((String) tv.getText());
	}

	public static int GetTextViewWidth(String displayText) {
		return GetTextViewWidth(displayText, 0);
	}

	/**
	 * Unlike GetTextWidth(String, float), fontSize goes to setTextSize without RatioFont. The
	 * result includes 4 plus IconSizeAdjust pixels of padding.
	 */
	public static int GetTextViewWidth(String displayText, float fontSize) {
		TextView tv = new TextView(context);
		if (fontSize != 0) {
			tv.setTextSize(fontSize);
		}
		tv.setText(displayText);
		int tw = GetTextWidth(tv);
		return tw + 4 + IconSizeAdjust;
	}

	/**
	 * Flags characters that the config strings use as separators or quotes (^ , | : ; plus quotes
	 * and space), so such text can be rejected before it goes into lists like DesktopMenuList.
	 */
	public static boolean HasSpecialChar(String str) {
		return str.indexOf("'") >= 0 || str.indexOf("\"") >= 0
				|| str.indexOf("^") >= 0 || str.indexOf(" ") >= 0
				|| str.indexOf(",") >= 0 || str.indexOf("|") >= 0
				|| str.indexOf(";") >= 0 || str.indexOf(":") >= 0;
	}

	/**
	 * Returns ct as a Launcher only when it is one; otherwise null.
	 */
	public static Launcher GetLauncher(Context ct) {
		if (ct != null) {
			return ct instanceof Launcher ? (Launcher) ct : null;
		}

		return null;
	}

	/**
	 * Writes the same defaults GetScreenSize falls back to and updates the two wallpaper fields to
	 * match.
	 */
	public static void RestoreDeskBg() {
		SetConfig("DesktopVerticalBgImg", "wall_480_640");
		DesktopVerticalBgImg = "wall_480_640";
		SetConfig("DesktopHorizontalBgImg", "");
		DesktopHorizontalBgImg = "";
		SetConfig("DesktopFontColor", "-1");
	}

	/**
	 * Cuts str to toCount display units and appends more when anything was cut; characters above
	 * 255 count as two units, others as one. Example: ("ab中文", 3, "...") counts a=1, b=2, 中=4, and
	 * since 4 exceeds 3 the wide character is dropped, giving "ab...". Null, empty or a negative
	 * toCount return str unchanged.
	 */
	public static String Substring(String str, int toCount, String more) {
		String res = str;
		if (str == null) {
			res = null;
		} else if (str.length() == 0) {
			res = str;
		} else if (toCount < 0) {
			res = str;
		} else {
			char[] chs = str.toCharArray();
			int reCount;
			int i = reCount = 0;
			while (reCount < toCount && i < chs.length) {
				i++;
				if (chs[i - 1] > 255) {
					reCount += 2;
				} else {
					reCount += 1;
				}
			}
			// Steps back one character when the last counted wide character overshot the limit.
			if (reCount > toCount) {
				i--;
			}
			res = new String(chs, 0, i);
			if (!res.equals(str)) {
				res = res + more;
			}
		}
		return res;
	}

	public static boolean IsLogin() {
		return !LoginUser.equals("");
	}

	public static boolean HasExternalCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * Produces a width x height thumbnail that transform scales and centre-crops; returns null for
	 * a null source. With recycle true, the source bitmap is recycled once it is no longer needed.
	 */
	public static Bitmap extractMiniThumb(Bitmap source, int width, int height,
			boolean recycle) {
		if (source == null) {
			return null;
		}
		float scale;
		// The scale chosen here is replaced inside transform, which computes its own from the
		// aspect ratios.
		if (source.getWidth() < source.getHeight()) {
			scale = width / (float) source.getWidth();
		} else {
			scale = height / (float) source.getHeight();
		}
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		Bitmap miniThumbnail = transform(matrix, source, width, height, true,
				recycle);
		return miniThumbnail;
	}

	public static Bitmap transform(Matrix scaler, Bitmap source,
			int targetWidth, int targetHeight, boolean scaleUp, boolean recycle) {

		// Negative deltas mean the source is smaller than the target in that direction.
		int deltaX = source.getWidth() - targetWidth;
		int deltaY = source.getHeight() - targetHeight;

		if (!scaleUp && (deltaX < 0 || deltaY < 0)) {
			/**
			 * 在不缩放的情况下 在源图片的HEIGHT 小于目标图片的HEIGHT 或者 图片的WIDTH小于目标图片的WIDTH 做法是：
			 * 创建一个WIDTH等于 TargetWidth HEIGHT 等于targetHeight 的空白BITMAP
			 * 把原图的区域拷贝进来，当原图宽或者高大于 目标BITMAP 时 自动适应
			 */
			Bitmap b2 = Bitmap.createBitmap(targetWidth, targetHeight,
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b2);
			/**
			 * 拷贝原图的起始坐标 为 要拷贝的原图宽度 或者高度减去目标图像的宽度或者高度 的一半 不大于0
			 * 比如
			 * targetWidth =50,targetHeight=50;要拷贝的原图 width=100，HEIGHT=120
			 * 拷贝原图的起始 x=(100-50)/2=25 y=(120-50)/2=35 也就是从 25，35 这点开始拷贝
			 * bitmap.width=targetWidth=50 ， bitmap.height=targetHeight=50
			 * 刚好一个curBitmap的中心位置
			 * */
			int deltaXHalf = Math.max(0, deltaX / 2);
			int deltaYHalf = Math.max(0, deltaY / 2);
			android.graphics.Rect src = new android.graphics.Rect(deltaXHalf,
					deltaYHalf, Math.min(targetWidth, source.getWidth())
							+ deltaXHalf,
					Math.min(targetHeight, source.getHeight()) + deltaYHalf);

			int dstX = (targetWidth - src.width()) / 2;
			int dstY = (targetHeight - src.height()) / 2;
			/***
			 * 要拷贝的图像大小可能小于目标的BITMAP，需要通过上面的参数进行调整。
			 */
			android.graphics.Rect dst = new android.graphics.Rect(dstX, dstY,
					targetWidth - dstX, targetHeight - dstY);
			c.drawBitmap(source, src, dst, null);
			if (recycle) {
				source.recycle();
			}
			return b2;
		}

		// Scaled path: the side that would otherwise fall short of the target sets the scale.
		// Example: 100x200 into 72x72 has aspect 0.5 < 1, so the scale is 0.72 by width, giving
		// 72x144, and the crop below takes a 72-row band starting at row 36.
		float bitmapWidthF = source.getWidth();
		float bitmapHeightF = source.getHeight();
		float bitmapAspect = bitmapWidthF / bitmapHeightF;
		float viewAspect = (float) targetWidth / targetHeight;

		if (bitmapAspect > viewAspect) {
			float scale = targetHeight / bitmapHeightF;
			// Scales from 0.9 to 1.0 are skipped, and the crop then takes the centre of the
			// unscaled source.
			if ((scale < 0.9F) || (scale > 1F)) {
				scaler.setScale(scale, scale);
			} else {
				scaler = null;
			}
		} else {
			float scale = targetWidth / bitmapWidthF;
			if ((scale < 0.9F) || (scale > 1F)) {
				scaler.setScale(scale, scale);
			} else {
				scaler = null;
			}
		}

		Bitmap b1 = source;
		if (scaler != null) {
			try {
				// this is used for minithumb and crop, so we want to filter here.
				b1 = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
						source.getHeight(), scaler, true);
			} catch (Exception e) {
				b1 = source;
			}
		}

		// The source is recycled only when a new scaled bitmap has replaced it.
		if (recycle && b1 != source) {
			source.recycle();
		}

		// Centres the crop; the start offset rounds down, so an odd leftover pixel falls at the
		// right or bottom.
		int dx1 = Math.max(0, b1.getWidth() - targetWidth);
		int dy1 = Math.max(0, b1.getHeight() - targetHeight);

		Bitmap b2 = Bitmap.createBitmap(b1, dx1 / 2, dy1 / 2, targetWidth,
				targetHeight);

		// Bitmap.createBitmap may return b1 itself when nothing is cropped. b1 is recycled only
		// when the result is a distinct bitmap and either recycling was requested or b1 is an
		// intermediate scaled copy.
		if (b2 != b1) {
			if (recycle || b1 != source) {
				b1.recycle();
			}
		}

		return b2;
	}

	/**
	 * Delegates to extractMiniThumb, so the image is cropped to the new aspect ratio rather than
	 * stretched, and bgimage is recycled.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, int newWidth, int newHeight) {
		return extractMiniThumb(bgimage, newWidth, newHeight, true);
	}

	public final Bitmap CreatImage(Context context, int bitAdress) {
		return BitmapFactory.decodeResource(context.getResources(),
				bitAdress);
	}

	/**
	 * Each entry pairs a label from GetText with the system settings action string an Intent can
	 * be started with.
	 */
	public List<String[]> GetSettings() {
		List<String[]> hsSetting = new ArrayList<String[]>();

		hsSetting.add(new String[] { GetText("ACTION_DATE_SETTINGS"),
				"android.settings.DATE_SETTINGS" });
		hsSetting.add(new String[] { GetText("ACTION_DISPLAY_SETTINGS"),
				"android.settings.DISPLAY_SETTINGS" });
		hsSetting.add(new String[] { GetText("ACTION_SOUND_SETTINGS"),
				"android.settings.SOUND_SETTINGS" });
		hsSetting.add(new String[] { GetText("ACTION_WIRELESS_SETTINGS"),
				"android.settings.WIRELESS_SETTINGS" });
		hsSetting.add(new String[] { GetText("ACTION_INPUT_METHOD_SETTINGS"),
				"android.settings.INPUT_METHOD_SETTINGS" });
		hsSetting.add(new String[] {
				GetText("ACTION_MANAGE_APPLICATIONS_SETTINGS"),
				"android.settings.MANAGE_APPLICATIONS_SETTINGS" });
		hsSetting.add(new String[] { GetText("ACTION_APN_SETTINGS"),
				"android.settings.APN_SETTINGS" });
		hsSetting.add(new String[] { GetText("ACTION_APPLICATION_SETTINGS"),
				"android.settings.APPLICATION_SETTINGS" });
		hsSetting.add(new String[] { GetText("ACTION_BLUETOOTH_SETTINGS"),
				"android.settings.BLUETOOTH_SETTINGS" });
		hsSetting.add(new String[] {
				GetText("ACTION_INTERNAL_STORAGE_SETTINGS"),
				"android.settings.INTERNAL_STORAGE_SETTINGS" });
		hsSetting.add(new String[] { GetText("ACTION_LOCALE_SETTINGS"),
				"android.settings.LOCALE_SETTINGS" });
		hsSetting.add(new String[] {
				GetText("ACTION_LOCATION_SOURCE_SETTINGS"),
				"android.settings.LOCATION_SOURCE_SETTINGS" });
		hsSetting.add(new String[] { GetText("ACTION_MEMORY_CARD_SETTINGS"),
				"android.settings.MEMORY_CARD_SETTINGS" });
		hsSetting.add(new String[] { GetText("ACTION_SECURITY_SETTINGS"),
				"android.settings.SECURITY_SETTINGS" });
		hsSetting.add(new String[] { GetText("ACTION_SYNC_SETTINGS"),
				"android.settings.SYNC_SETTINGS" });
		hsSetting.add(new String[] { GetText("ACTION_WIFI_IP_SETTINGS"),
				"android.settings.WIFI_IP_SETTINGS" });
		hsSetting.add(new String[] { GetText("ACTION_WIFI_SETTINGS"),
				"android.settings.WIFI_SETTINGS" });

		return hsSetting;
	}

	/**
	 * Restarts the Launcher activity in a new task and then ends the process with System.exit;
	 * ReSet does nothing without a context.
	 */
	public static void Reboot(Context ctx) {
        context = ctx;
		ReSet();
	}

	public static void ReSet() {
		if (context != null) {
			try {
				Intent i = new Intent();
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(context, Launcher.class);
				context.startActivity(i);

				System.exit(0);
			} catch (Exception e) {
			}
		}
	}

	public static boolean IsEmail(String email) {
		Pattern p = Pattern.compile("(\\S)+[@]{1}(\\S)+[.]{1}(\\w)+");
		Matcher m = p.matcher(email);
		return m.find();
	}

	// 查询统计信息
	public static String GetStatisticInfo() {
		// Reads four counters from config with "0" defaults and fills the StatisticInfo format
		// string in the order download, setup, online, pay.
		String onlineUserNum = Setting.GetConfig("OnlineUserNum", "0");
		String downloadNum = Setting.GetConfig("DownloadNum", "0");
		String setupNum = Setting.GetConfig("SetupNum", "0");
		String payNum = Setting.GetConfig("PayNum", "0");

		return String.format(GetText("StatisticInfo"), downloadNum, setupNum,
				onlineUserNum, payNum);
	}

	/**
	 * Returns 7 for HVGA, VGA and WVGA screens and 10 for every other class.
	 */
	public static float FontRatio() {
		return !IsHVGA && CurrentScreenRate != ScreenRate.VGA
				&& CurrentScreenRate != ScreenRate.WVGA ? 10 : 7;
	}

	// 统一出错提示信息
	public static void ShowError(Exception e) {
		// Fills the ShowError format with the exception's localized message and shows it through
		// ShowMessage.
		ShowMessage(String.format(GetText("ShowError"), e.getLocalizedMessage()));
	}

	public static void GetMousePosition(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        MouseX = location[0];
        MouseY = location[1];
	}

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
	 * weekDays directly.
	 */
	public static String getWeekOfDate(Date dt) {
		String[] weekDays = { GetText("Sunday"), GetText("Monday"),
				GetText("Tuesday"), GetText("Wednesday"), GetText("Thursday"),
				GetText("Friday"), GetText("Saturday") };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}

		return weekDays[w];
	}

	/**
	 * Pipe-separated device description; GetDeviceInfo Base64-encodes it and GetUrl sends it as
	 * the flag parameter. Calling it may create VerifyPhoneNumber through GetPhoneNumber.
	 */
	public static String GetDeviceOrgInfo() {
		return "android|" + GetVersion() + "|" + CurrentLanguage + "|"
				+ IsLogin() + "|" + LoginUser + "|" + LoginPass + "|"
				+ GetPhoneNumber() + "|" + GetVersionCode() + "|"
				+ ScreenWidth + "|" + ScreenHeight;
	}
	
	/**
	 * The local si shadows the static field si. The board gets a "_" + Vendor suffix only when
	 * Vendor is set, and SpecialHeight is appended last.
	 */
	public static String GetSystemInfo() {
		String si = "Android " + Build.VERSION.RELEASE + ",SDK V"
				+ Build.VERSION.SDK + "|" + Build.MODEL + "|"
				+ ScreenWidth + "X" + ScreenHeight  + "|" + Build.BOARD + (Vendor.equals("")?"":"_" + Vendor) + "|"
				+ GetVersion() + "|" + GetVersionCode() + "|" + SpecialHeight ;
		return si;
	}

	/**
	 * The bytes come from the platform default charset.
	 */
	public static String GetDeviceInfo() {
		return Base64.encode(GetDeviceOrgInfo().getBytes());
	}

	public static boolean IsImage(String fileName) {
		return checkEndsWithInStringArray(fileName, new String[] { "png",
				"gif", "jpg", "jpeg", "bmp" });
	}
	
	public static boolean IsZipFile(String fileName) {
		return checkEndsWithInStringArray(fileName, new String[] { "zip",
				"rar"});
	}

	public static List<ActivityManager.RecentTaskInfo> GetRecentTask() {
		return GetRecentTask(10);
	}

	// 获取最近任务，去掉本程序、电话、设置以及无法启动的任务
	public static List<ActivityManager.RecentTaskInfo> GetRecentTask(int count) {
		// Requires am and pm from InitSetting. Drops tasks whose package contains AndroidWindows7,
		// phone or setting (case-insensitive), and tasks whose intent no longer resolves to an
		// activity.
		List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(
				count, 0);
		String[] bidApp = { "AndroidWindows7", "phone", "setting" };
		for (int idx = 0; idx < recentTasks.size(); idx++) {
			ActivityManager.RecentTaskInfo taskInfo = recentTasks.get(idx);
			String packName = taskInfo.baseIntent.getComponent()
					.getPackageName();
			boolean hasFound = false;
			for (int i = 0; i < bidApp.length; i++) {
				// Substring match: any package containing "phone" is removed, not just exact
				// names.
				if (packName.toLowerCase().indexOf(bidApp[i].toLowerCase()) != -1) {
					hasFound = true;
				}
			}
			if (hasFound) {
				// idx is stepped back after each removal, so the element that shifts into this
				// slot is examined next.
				recentTasks.remove(idx);
				idx--;
			} else {
				Intent intent = new Intent(taskInfo.baseIntent);
				if (taskInfo.origActivity != null) {
					intent.setComponent(taskInfo.origActivity);
				}
				// The rebuilt intent serves only to test whether it resolves; the returned list
				// keeps the original RecentTaskInfo objects.
				intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
				if (resolveInfo == null) {
					recentTasks.remove(idx);
					idx--;
				}
			}
		}
		return recentTasks;
	}

	// 打开系统的应用详情页
	public static void showInstalledAppDetails(Context context,
			String packageName) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		// API 9 and later use the public details action with a package: URI. API 8 and earlier
		// start the settings InstalledAppDetails activity with the extra name that release
		// expects.
		if (apiLevel >= 9) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			Uri uri = Uri.fromParts(SCHEME, packageName, null);
			intent.setData(uri);
		} else {
			final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22
					: APP_PKG_NAME_21);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME,
					APP_DETAILS_CLASS_NAME);
			intent.putExtra(appPkgName, packageName);
		}
		context.startActivity(intent);
	}

	// 添加桌面快捷方式，已存在时返回false
	public static boolean CreateShutcut(String packageName, String className,
			String Title) {
		// DesktopMenuList entries look like ",pkg:cls^Title,". Example: adding com.a:com.a.Main
		// titled App to "" gives ",com.a:com.a.Main^App,". The duplicate test is a substring
		// search for "pkg:cls".
		String DesktopMenuList = GetConfig("DesktopMenuList", "");
		if (DesktopMenuList.indexOf(packageName + ":" + className) != -1) {
			return false;
		}

		if (DesktopMenuList.equals("")) {
			DesktopMenuList = ",";
		}
		DesktopMenuList = DesktopMenuList + packageName + ":" + className
				+ "^" + Title + ",";
		SetConfig("DesktopMenuList", DesktopMenuList);
		return true;
	}

	/**
	 * Splits "Title^Extra" into its parts; without "^" the second element is "". A trailing "^"
	 * also yields ["Title", ""] because split drops trailing empties, while more carets give a
	 * longer array.
	 */
	public static String[] GetFileTitle(String title) {
		String[] res = { "", "" };
		if (title.split("\\^").length == 1) {
			res[0] = title.split("\\^")[0];
		} else {
			res = title.split("\\^");
		}
		return res;
	}

	/**
	 * Returns one "Name = value" line per TelephonyManager property, each ended with CRLF; a null
	 * property prints as "null".
	 */
	public static String GetPhoneStatus() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String str = "";
		str += "DeviceId(IMEI) = " + tm.getDeviceId() + "\r\n";
		str += "DeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion()
				+ "\r\n";
		str += "Line1Number = " + tm.getLine1Number() + "\r\n";
		str += "NetworkCountryIso = " + tm.getNetworkCountryIso() + "\r\n";
		str += "NetworkOperator = " + tm.getNetworkOperator() + "\r\n";
		str += "NetworkOperatorName = " + tm.getNetworkOperatorName() + "\r\n";
		str += "NetworkType = " + tm.getNetworkType() + "\r\n";
		str += "PhoneType = " + tm.getPhoneType() + "\r\n";
		str += "SimCountryIso = " + tm.getSimCountryIso() + "\r\n";
		str += "SimOperator = " + tm.getSimOperator() + "\r\n";
		str += "SimOperatorName = " + tm.getSimOperatorName() + "\r\n";
		str += "SimSerialNumber = " + tm.getSimSerialNumber() + "\r\n";
		str += "SimState = " + tm.getSimState() + "\r\n";
		str += "SubscriberId(IMSI) = " + tm.getSubscriberId() + "\r\n";
		str += "VoiceMailNumber = " + tm.getVoiceMailNumber() + "\r\n";
		return str;
	}

	/**
	 * Switches away from "/" only once, and only when MemoryStatus reports external memory
	 * available; the new path ends with "/".
	 */
	public static void UpdateExternCard() {
		if (SDCardDir.equals("/") && MemoryStatus.externalMemoryAvailable()) {
			SDCardDir = GetFilePath(Environment.getExternalStorageDirectory());
		}
	}

	// 获取以"/"结尾的文件路径
	public static String GetFilePath(File file) {
		// Example: /mnt/sdcard becomes /mnt/sdcard/, and an existing trailing slash is kept.
		String path = file.getPath();
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		return path;
	}

	// 复制桌面背景(1=竖屏，否则横屏)
	public static void CopyDesktopBg(int direction) {
		// Direction 1 copies the portrait wallpaper to bg_v.jpg and removes any landscape copy;
		// other values copy the landscape wallpaper to bg_h.jpg. Copy errors are ignored.
		try {
			FileOperate fo = new FileOperate();
			if (direction == 1) {
				fo.copyFile(new File(DesktopVerticalBgImg), new File(
						CurrentAppPath + "bg_v.jpg"));
				File hFile = new File(CurrentAppPath + "bg_h.jpg");
				if (hFile.exists()) {
					hFile.delete();
				}
			} else {
				fo.copyFile(new File(DesktopHorizontalBgImg), new File(
						CurrentAppPath + "bg_h.jpg"));
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Sets context and reads ShowStatusMenu with a default of "true", while GetScreenSize uses
	 * "false"; for a missing key, whichever runs first decides the cached value.
	 */
	public static boolean GetShowStatusBar(Context ct) {
		context = ct;
		IsShowStatusMenu = GetConfig("ShowStatusMenu", "true").equals("true");
		return IsShowStatusMenu;
	}

	/**
	 * Removes one leading and one trailing trimflag: DealTrim(",a,b,", ",") gives "a,b". The
	 * leading cut drops exactly one character, so trimflag is expected to be a single character.
	 */
	public static String DealTrim(String str, String trimflag) {
		if (str.startsWith(trimflag)) {
			str = str.substring(str.indexOf(trimflag) + 1);
		}
		if (str.endsWith(trimflag)) {
			str = str.substring(0, str.lastIndexOf(trimflag));
		}
		return str;
	}

	// Debug监控信息
	private static StringBuilder sbDebugInfo = new StringBuilder("");
	/**
	 * Timestamp of the previous SetDebugDot, where 0 means no dot yet.
	 */
	private static long debugTime = 0;

	/**
	 * Appends the name with the milliseconds since the previous dot (0 for the first one), then
	 * restarts the timer.
	 */
	public static void SetDebugDot(String Name) {
		sbDebugInfo.append(Name + "花费时间："
				+ (debugTime == 0 ? 0 : (new Date().getTime() - debugTime)) + "\n\n");
		debugTime = new Date().getTime();
	}

	/**
	 * Adds a final dot, shows the collected timings in a dialog and resets the timer.
	 */
	public static void ShowDebugInfo() {
		SetDebugDot("调试终点");
		ShowMessage(sbDebugInfo.toString());
		sbDebugInfo.delete(0, sbDebugInfo.length() - 1);
		debugTime = 0;
	}

	// 功能:计算bitmap的大小，限制内存消耗
	public static Bitmap fitSizeImg(String path) {
		// Chooses BitmapFactory's inSampleSize from the file length rather than the pixel size: a
		// 100 KB file requests sample size 4, a 2 MB file 10. Returns null for a null, empty or
		// missing path, or when decoding throws.
		Bitmap resizeBmp = null;

		try {
			if (path == null || path.length() < 1) {
				return null;
			}

			File file = new File(path);
			if (!file.exists()) {
				return null;
			}

			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (file.length() < 20480) { // 0-20k
				opts.inSampleSize = 1;
			} else if (file.length() < 51200) { // 20-50k
				opts.inSampleSize = 2;
			} else if (file.length() < 307200) { // 50-300k
				opts.inSampleSize = 4;
			} else if (file.length() < 819200) { // 300-800k
				opts.inSampleSize = 6;
			} else if (file.length() < 1048576) { // 800k-1M
				opts.inSampleSize = 8;
			} else { // 1M以上
				opts.inSampleSize = 10;
			}
			resizeBmp = BitmapFactory.decodeFile(file.getPath(), opts);
		} catch (Exception e) {

		}
		return resizeBmp;
	}

	/**
	 * Renders the drawable at its intrinsic size, with alpha unless it reports itself opaque.
	 * Returns null for null input or when drawing fails, for instance when the intrinsic size is
	 * -1 and createBitmap rejects it.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {

		if (drawable == null)
			return null;

		Bitmap bitmap = null;

		try {
			bitmap = Bitmap
					.createBitmap(
							drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight(),
							drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
									: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		} catch (Exception e) {
		}

		return bitmap;
	}

	/**
	 * Replaces any existing file with a PNG of bm. A createNewFile failure throws IOException,
	 * which GetFileIcon relies on, while compress and close errors are ignored. The quality value
	 * 100 has no effect for PNG.
	 */
	public static void saveMyBitmap(Bitmap bm, String bitName)
			throws IOException {
		File f = new File(bitName);
		if (f.exists()) {
			f.delete();
		}
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
		}

		try {
			bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
		} catch (Exception e) {

		}

		try {
			fOut.close();
		} catch (Exception e) {

		}
	}

	// 确保目录存在并返回该路径
	public static String getDirs(String path) {
		// Creates any missing parent directories and returns path unchanged, even if mkdirs fails.
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return path;
	}

	// 获取屏幕方向(1=竖排，显示时高大于等于宽，2=横排，显示时宽大于高)
	public static int GetScreenDirection() {
		// A square screen counts as portrait (1).
		return ScreenHeight >= ScreenWidth ? 1 : 2;
	}

	/**
	 * Looks up a string resource by name. It returns the literal text "null" before a context is
	 * set or when no resource has that name, so callers see "null" rather than a null reference.
	 */
	public static String GetText(String key) {
		if (context == null) {
			return "null";
		}

		int id = context.getResources().getIdentifier(
				"com.bratadex:string/" + key, null, null);

		return id > 0 ? (String) context.getText(id) : "null";
	}

	/**
	 * Copies an asset to path in 1 KB chunks and returns true on success. On IOException it shows
	 * the error, opens WebRoot + freemsg.apk through Execute.VisitWeb, and returns false.
	 */
	public static boolean retrieveApkFromAssets(Context context,
			String fileName, String path) {
		boolean bRet = false;

		try {
			InputStream is = context.getAssets().open(fileName);

			File file = new File(path);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			// read returns -1 at the end of the stream; the > 0 test also stops on a 0-byte read.
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();

			bRet = true;
		} catch (IOException e) {
			ShowMessage("获取文件错误：" + e.getLocalizedMessage());
			Execute.VisitWeb(context, WebRoot + "freemsg.apk");

		}

		return bRet;
	}

	/**
	 * Builds a pipe-separated system description, with the board prefixed by "old_", and hands it
	 * to WebService.UpdateSystemInfo.
	 */
	public static void UpdateSystemInfo() {
		String si = "Android " + Build.VERSION.RELEASE + ",SDK V"
				+ Build.VERSION.SDK + "|" + Build.MODEL + "|"
				+ ScreenWidth + "X" + ScreenHeight  + "|old_" + Build.BOARD + "|"
				+ GetVersion() + "|" + GetVersionCode();

		WebService ws = new WebService();
		ws.UpdateSystemInfo(si);
	}

	/**
	 * Matches any character in the CJK unified ideograph range U+4E00 to U+9FA5.
	 */
	public static boolean HasChineseChar(String str) {
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		java.util.regex.Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * Counts each character outside \x00-\xff as two: "ab中" gives 4.
	 */
	public static int getWordLength(String s) {
		return s.replaceAll("[^\\x00-\\xff]", "**").length();
	}

	// 获取缓存的图标文件名
	public static String GetIconName(String url) {
		// Derives a cache file name from the URL's Base64 with '.', '=' and '/' removed; only the
		// last 60 characters are kept, so long URLs map to names of bounded length.
		String res = new String(Base64.encode(url.getBytes()))
				.replace(".", "").replace("=", "").replace("/", "");
		if (res.length() > 60) {
			res = res.substring(res.length() - 60);
		}

		return res;
	}

	/**
	 * startFlag and endFlag are regular expressions, not literal text; only the first non-greedy
	 * match, flags included, is replaced by desStr.
	 */
	public static String replace(String orgStr, String desStr, String startFlag,
			String endFlag) {
		Pattern pattern = Pattern.compile("(" + startFlag + ")(.*?)("
				+ endFlag + ")");
		Matcher matcher = pattern.matcher(orgStr);

		return matcher.replaceFirst(desStr);
	}

	/**
	 * Returns the first match including both flags: ("a<b>c<d>", "<", ">") gives "<b>"; returns ""
	 * when nothing matches.
	 */
	public static String getStrPart(String orgStr, String startFlag,
			String endFlag) {
		Pattern pattern = Pattern.compile("(" + startFlag + ")(.*?)("
				+ endFlag + ")");
		Matcher matcher = pattern.matcher(orgStr);

		if (matcher.find()) {
			return matcher.group(0);
		}

		return "";
	}

	/**
	 * Copies the stream byte by byte into a new file and closes both. If the file already exists,
	 * nothing is written, so an earlier copy is kept.
	 */
	public static void saveFromInputStream(InputStream is, String fileName) {
		File f = new File(fileName);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				return;
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileName);
			} catch (FileNotFoundException e1) {
			}
			int ch;
			try {
				while ((ch = is.read()) != -1) {
					fos.write(ch);
				}
			} catch (IOException e) {
			} finally {
				try {
					fos.close();
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Set by InitSetting when AlarmBeep is MusicAlarm.
	 */
	public static boolean isMusicAlarm = false;

	public static String GetYMD() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	/**
	 * Treats the text after the last dot as the extension only when it is exactly three
	 * characters: "a/b.png" gives ".png", while "a/b.jpeg" gives ".jpg".
	 */
	public static String GetFileExtNameFromUrl(String url) {
		return url.lastIndexOf(".") == url.length() - 4 ? url.substring(url
				.lastIndexOf(".")) : ".jpg";
	}

	/**
	 * Text after the last "/", or the whole string when there is none: "x/y.png" gives "y.png".
	 */
	public static String GetFileNameFromUrl(String url) {
		return url.contains("/") ? url.substring(url.lastIndexOf("/") + 1)
				: url;
	}

	/**
	 * Keeps everything up to and including the last "/": "x/y.png" gives "x/". A URL ending in "/"
	 * or without any "/" is returned whole.
	 */
	public static String GetFilePathFromUrl(String url) {
		return url.contains("/") ? (url.endsWith("/") ? url : url.substring(0,
				url.lastIndexOf("/") + 1)) : url;
	}

	/**
	 * File name up to its first dot: "x/a.tar.gz" gives "a".
	 */
	public static String GetFileTitleFromUrl(String url) {
		if (url.contains("/")) {
			String file = url.substring(url.lastIndexOf("/") + 1);
			return file.contains(".") ? file.substring(0, file.indexOf("."))
					: file;
		} else {
			return url.contains(".") ? url.substring(0, url.indexOf(".")) : url;
		}
	}

	// 恢复默认铃声
	public static void RestoreDefaultRing() {
		// Deletes every .mp3 in CurrentAppPath, including the sound copies playSound extracts, so
		// those are rebuilt from raw resources on next use; the success message is shown
		// regardless of errors.
		try {
			if (new File(CurrentAppPath).exists()) {
				File[] files = new File(CurrentAppPath).listFiles();

				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					if (f.isFile() && f.getPath().toLowerCase().endsWith(".mp3")) {
						f.delete();
					}
				}
			}
		} catch (Exception e) {
		}

		ShowMessage(GetText("AlarmDefaultSuccuss"));
	}

	// 是否播放系统音频
	public static boolean IsPlaySystemSound;

	/**
	 * Does nothing unless IsPlaySystemSound is set. Sounds are cached as CurrentAppPath + filename
	 * + ".mp3", extracted on first use from the raw resource with the lower-cased name.
	 * AudioService plays them and receives the path in the FilePath extra.
	 */
	public static void playSound(Context context, String filename) {
		if (IsPlaySystemSound) {
			String audioPath = CurrentAppPath + filename + ".mp3";
			
			if (!new File(audioPath).exists()) {
				int audioId = context.getResources().getIdentifier(
						"com.bratadex:raw/" + filename.toLowerCase(), null,
						null);
				// When no raw resource exists, the file is not created, yet the service is still
				// started with the path.
				if (audioId != 0) {
					saveFromInputStream(
							context.getResources().openRawResource(audioId),
							audioPath);
				}
			}

			Intent intentAudio = new Intent();
			intentAudio.putExtra("FilePath", audioPath);
			intentAudio.setClass(context, AudioService.class);
			context.startService(intentAudio);
		}
	}

	/**
	 * date is a millisecond timestamp as text; a non-numeric value throws NumberFormatException.
	 */
	public static String formatDate(String date) {
		long lDate = Long.parseLong(date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dt = new Date(lDate);

		return sdf.format(dt);
	}

	/**
	 * size is a byte count as text, formatted by MemoryStatus.formatSize.
	 */
	public static String formatFileSize(String size) {
		long lSize = Long.parseLong(size);
		return MemoryStatus.formatSize(lSize);
	}
	
	// 按列优先查找指定屏幕上的第一个空位
	public static CellLayout.CellInfo getVacantCell(int screen,int direction,boolean isReal){ 
		// Scans columns left to right and, within each column, rows top to bottom. It looks for
		// the first 1x1 cell not covered by any favorites row on this screen and direction, and
		// returns that cell or an empty CellInfo.
		Cursor c = null; 
		CellLayout.CellInfo ci = new CellLayout.CellInfo(); 
		ci.screen = screen; 
		ci.direction = direction; 
		final int deskRows; 
		final int deskCols; 
		// With isReal, both dimensions come from the desktop settings. Otherwise rows are
		// estimated from the screen: on a 480x800 portrait screen with no status bar, (800 - 45 -
		// 0 - 0) / 96 = 7 rows, by integer division.
		if (isReal){ 
	        deskRows=((AlmostNexusSettingsHelper.getDesktopRows(direction == 1))); 
	        deskCols=((AlmostNexusSettingsHelper.getDesktopColumns(direction == 1))); 
		} else { 
			boolean isVertical = direction == 1; 
	        deskRows=(int) Math.floor(((ScreenWidth<ScreenHeight == isVertical ? ScreenHeight : ScreenWidth) - Setting.Ratio(45) - StatusBarHeight - StatusBarPad) / Setting.Ratio(96)); 
	        deskCols=(AlmostNexusSettingsHelper.getDesktopColumns(direction == 1)); 
		}  
		try{ 
		c = db.query("favorites", new String[] { "cellX", 
				"cellY", "spanX", "spanY"}, "screen=" + screen + " and direction=" + 
				direction, null, null, null, null); 
		// Each candidate cell walks the whole cursor. A stored item covers cellX to cellX+spanX by
		// cellY to cellY+spanY and is tested against the candidate with Rectangle.intersectRect.
		for (int col=0;col<deskCols;col++){ 
			for (int row=0;row<deskRows;row++){ 
				boolean hasEmpty = true; 
				Rectangle rcEmpty = new Rectangle(col,row,col+1,row+1); 
					while (c!=null && c.moveToNext()) { 
						int cellx = c.getInt(0); 
						int celly = c.getInt(1); 
						int spanx	= c.getInt(2); 
						int spany	= c.getInt(3); 
						spanx += cellx; 
						spany += celly; 
						Rectangle rcTest = new Rectangle(cellx,celly,spanx,spany); 
						if (rcEmpty.intersectRect(rcTest,rcEmpty)) { 
							hasEmpty=false; 
							break; 
						} 
					} 
				// Rewinds the cursor so the next candidate cell sees every item again.
				c.moveToPosition(-1); 
				if (hasEmpty){ 
					ci.cellX=col; 
					ci.cellY=row; 
					// A found cell is always reported with a span of 1 by 1.
					ci.spanX=hasEmpty?1:0; 
					ci.spanY=1; 
					return ci; 
				} 
			} 
		} 
		// A grid with no free cell, or an SQL error, gives a default CellInfo without screen or
		// direction filled in.
		return new CellLayout.CellInfo(); 
		}catch (SQLException e) { 
		} finally { 
			if (c != null) 
				c.close(); 
		}
		return new CellLayout.CellInfo(); 
	} 

}
