/*
 * Builds a file-manager window with two views: a root view showing a control-panel list and
 * storage drive tiles, and a paged browser that lists one directory's folders and files as icons
 * or rows. The data partition becomes drive C in the constructor. Other volumes are found later,
 * when a message posted from a background thread is handled on the constructing thread's looper.
 * Navigation goes through browseTo(String), which resolves "", "." and ".."; browseTo(File) then
 * records history, updates the navigation bar and schedules fill, which sorts entries and passes
 * them to initViews to build the pages. Copy, move, zip and unzip open a SelectDir overlay, do the
 * file work on a worker thread and report back through a Handler, while select mode adds
 * checkboxes whose tags hold the paths these actions read.
 */
package com.bratadex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratadex.Control.AlwaysMarqueeTextView;
import com.bratadex.Control.CustomCheckBox;
import com.bratadex.Control.CustomTextView;
import com.bratadex.Control.DiskDriver;
import com.bratadex.Control.EventPool;
import com.bratadex.Control.MenuPanel;
import com.bratadex.Control.MyComputerMenuBar;
import com.bratadex.Control.MyComputerNavigateBar;
import com.bratadex.Control.PostionShower;
import com.bratadex.Control.ScrollLayout;
import com.bratadex.Control.SelectDir;
import com.bratadex.Control.SuperWindow;
import com.bratadex.MobileTool.CompressFile;
import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.FileOperate;
import com.bratadex.MobileTool.MemoryStatus;
import com.bratadex.MobileTool.Setting;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Both views live as children of this one layout, and ChangeViewMode switches between them by
 * toggling visibility rather than replacing the window.
 */
public class MyComputer extends SuperWindow {

    private Context context;

    /**
     * Reused by fill: it first holds the sorted folders, then the sorted files are appended, and
     * this merged list goes to initViews, which puts "." and ".." in front.
     */
    private List<IconifiedText> directoryEntries = new ArrayList<>();
    /**
     * Temporary holder for files during fill; emptied again once its entries are merged into
     * directoryEntries.
     */
    private List<IconifiedText> fileEntries = new ArrayList<>();

    /**
     * Directory last accepted by browseTo(File); "." reloads it, ".." climbs from it, and
     * CreateDir uses it when given an empty path.
     */
    private File currentDirectory = new File("/");

    /**
     * When set, txtInfo is shown in browser view and initViews shortens the scroll area by the
     * status bar's height.
     */
    private boolean isShowDirStatusBar;
    private boolean isShowExtName = false;
    /**
     * When cleared, the navigation bar is laid out with height 0, so the rows placed below it move
     * up under the toolbar.
     */
    private boolean isShowDirNavigateBar;
    /**
     * Holds ShowBigIcon, ShowSmallIcon or ShowDirList as read in InitSettings; select mode
     * overrides it with the row layout.
     */
    private String listType;
    /**
     * Read by IconifiedText.compareTo on every sort, so a change shows on the next fill.
     */
    private String sortType;
    private String sortSequcenceType;

    /**
     * Written by the worker threads of Move, Copy, Zip and UnZip and read by their handlers; in
     * Move and Copy each file overwrites it, so the reported outcome is that of the last file in
     * the list.
     */
    private boolean boolProcessRes = false;

    /**
     * Back/forward history keyed 1..n with no gaps. Key 1 holds "", the root view; it is seeded in
     * the constructor and stays, because truncation only removes keys above curHistory, which is
     * never below 1.
     */
    private Hashtable<Integer, String> hsHistory = new Hashtable<>();
    /**
     * Key of the entry being shown; BackDir and PreDir keep it within 1..hsHistory.size().
     */
    private int curHistory;

    private Setting.Rect rcGrid;

    /**
     * Page indicator rebuilt by initViews with the page count and removed by ChangeViewMode.
     */
    private PostionShower ps;
    /**
     * Candidate mount points from GetDiskFile; MessageHandler decides which of them become tiles.
     */
    private List<File> diskFile = new ArrayList<>();
    /**
     * Total sizes, as strings, of volumes already turned into tiles; a candidate whose size is
     * already present counts as the same volume and is skipped.
     */
    private List<String> lstSize = new ArrayList<>();
    private List<FileOperate.CardInfo> diskLst = new ArrayList<>();

    /**
     * Drive letter to root path. strDiskList holds the same pairs in the form
     * "C=/;D=/mnt/sdcard/;" and is saved as the DiskList setting that VisitDir parses.
     */
    private Hashtable<String, String> hsDisk = new Hashtable<>();
    private String strDiskList = "";

    /**
     * Set by VisitDir. When non-empty, drive tiles created afterwards start hidden because the
     * window is already showing the browser.
     */
    private String initPath = "";

    /**
     * Loading dialog opened by fill; mHandler dismisses it and resets it to null so a later fill
     * can open it again.
     */
    private ProgressDialog mypDialog;
    private ScrollLayout mScrollLayout = null;

    /**
     * Entries per page, recomputed in initViews before the adapters are built, since each
     * FileExplorerAdapter reads it in its constructor.
     */
    private int APP_PAGE_SIZE = 16;

    private Handler messageHandler;

    /**
     * Drive being browsed, shown in the navigation bar; rootPath ends with "/" and is where ".."
     * returns to the root view.
     */
    private String diskChar;
    private String rootPath;

    /**
     * Drive that Refresh reopens from the root view. The C tile click sets it, and so does each
     * tile the drive scan creates, so after the scan it names the last tile.
     */
    private String lastDiskChar;
    private String lastRootPath;

    /**
     * When set, rows use the list layout with a checkbox whose tag is the entry path.
     */
    private boolean isSelectMode = false;
    /**
     * Checkboxes of rows built since the last initViews; getSelectedFiles, SelectAll, DeSelectAll,
     * ReverseSelect and isSelectZipFile iterate it.
     */
    private List<CheckBox> checkBoxs = new ArrayList<>();
    /**
     * True while the root view shows; apart from its initial value it is assigned only in
     * ChangeViewMode.
     */
    private boolean isInRoot = true;

    private AbsoluteLayout.LayoutParams lp;
    private Setting.Rect rcWnd;
    private MyComputerMenuBar tmb;
    private MyComputerNavigateBar mcnb;
    private ImageView btnBg;
    private Setting.Rect rcButtonBg;
    private ImageView imgSplit;
    private Setting.Rect rcSplit;
    private TextView txtInfo;
    private Setting.Rect rcInfo;
    private long availableSize;
    private long totalSize;
    private String diskName;
    private String diskSize;
    private int diskPercent;
    private AbsoluteLayout.LayoutParams lpDriverC;
    private DiskDriver driverC;
    private Setting.Rect rcDriverC;
    private GridView gvSettings;
    private TextView txtCtrl;

    /**
     * Order matters here. InitSettings runs first because the navigation bar height and status bar
     * visibility depend on the loaded flags. GetDiskFile runs before UpdateData because the posted
     * message reads diskFile. Each row is then placed at the bottom of the previous one, read back
     * through GetRect.
     */
    public MyComputer(final Context context, AbsoluteLayout.LayoutParams lp) {
        super(context);
        this.context = context;
        this.setLayoutParams(lp);

        this.lp = lp;
        this.rcWnd = Setting.GetRect(lp);

        Setting s = new Setting();
        this.setBackgroundColor(Color.WHITE);

        InitSettings();

        // With the root view as entry 1, BackDir from the first folder lands on "" and shows the
        // drives again.
        hsHistory.put(1, "");
        curHistory = hsHistory.size();

        diskFile = GetDiskFile();

        // Toolbar
        tmb = new MyComputerMenuBar(context, new AbsoluteLayout.LayoutParams(rcWnd.width, Setting.int40, 0, 0));
        this.addView(tmb);
        Setting.Rect rcTmb = Setting.GetRect(tmb);

        // Mycomputer Navigate Bar
        mcnb = new MyComputerNavigateBar(context, new AbsoluteLayout.LayoutParams(rcWnd.width, this.isShowDirNavigateBar ? Setting.Ratio(34) : 0, 0, rcTmb.bottom));
        this.addView(mcnb);
        Setting.Rect rcMCNB = Setting.GetRect(mcnb);

        // Button Background
        btnBg = s.AddImageView(this, R.drawable.explorer_bg, 0, rcMCNB.bottom, rcWnd.width, Setting.int20);
        rcButtonBg = Setting.GetRect(btnBg);

        // Split
        imgSplit = s.AddImageView(this, R.drawable.clearbg, Setting.Ratio(150), rcButtonBg.bottom, Setting.int3, rcWnd.height - rcMCNB.height);
        rcSplit = Setting.GetRect(imgSplit);
        // The split is a thin bar at x = Ratio(150): the control panel lies left of it and drive
        // tiles start at its right edge plus Ratio(5).
        imgSplit.setBackgroundColor(Color.rgb(86, 146, 165));

        // tips
        txtInfo = s.AddTextView(this,
                Setting.IsQVGA ? Setting.GetText("MyComputerTipsShort") : Setting.GetText("MyComputerTips"), 0, rcWnd.height - Setting.int56, rcWnd.width, Setting.int56);
        // The status text fills the bottom int56 strip and stays hidden in the root view; on QVGA
        // screens the short tip is used.
        txtInfo.setTextColor(Color.BLACK);
        txtInfo.setVisibility(View.INVISIBLE);
        txtInfo.setGravity(Gravity.TOP | Gravity.LEFT);
        txtInfo.setBackgroundResource(R.drawable.appbutton_middle1_win7);
        rcInfo = Setting.GetRect(txtInfo);

        // Disk C
        FileOperate fo = new FileOperate();
        // Drive C reports the size of the data partition, not of "/" itself; when the reported
        // total is 0 no C tile is added.
        FileOperate.CardInfo ci = fo.GetCardInfo(Environment.getDataDirectory().getPath());
        availableSize = ci.FreeSize;
        totalSize = ci.TotalSize;
        if (totalSize != 0) {
            diskName = Setting.GetText("DiskC");
            diskSize = String.format(Setting.GetText("DiskSize"), MemoryStatus.formatSize(availableSize), MemoryStatus.formatSize(totalSize));
            // Used percentage: with 2 GB free of 8 GB, (1 - 0.25) * 100 = 75; the int cast
            // truncates, so 74.9 becomes 74.
            diskPercent = (int) ((1 - availableSize * 1.0 / totalSize) * 100);
            // The tile spans from just right of the split to Ratio(10) short of the window edge,
            // Ratio(10) below the button background.
            lpDriverC = new AbsoluteLayout.LayoutParams(rcWnd.width - rcSplit.right - Setting.Ratio(10), Setting.Ratio(80), rcSplit.right + Setting.Ratio(5), rcButtonBg.bottom + Setting.Ratio(10));
            driverC = new DiskDriver(context, diskName, diskSize, diskPercent, "\\", lpDriverC);
            this.addView(driverC);

            rcDriverC = Setting.GetRect(driverC);

            // C maps to "/", so browsing C starts at the file system root. It is written into the
            // DiskList string first, ahead of the scanned drives.
            hsDisk.put("C", "/");
            strDiskList += "C=/;";

            driverC.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Records C as the drive Refresh reopens, then browses to "/".
                    diskChar = "C";
                    rootPath = "/";
                    lastRootPath = rootPath;
                    lastDiskChar = diskChar;
                    browseTo(rootPath);
                }
            });
        } else {
            // Without a C tile the extra drive tiles take its place: they stack below this
            // tile-high rect that ends where the drive area begins.
            rcDriverC = Setting.GetRect(new AbsoluteLayout.LayoutParams(0, Setting.Ratio(80), 0, rcButtonBg.bottom - Setting.Ratio(80)));
        }

        // The remaining drive tiles appear only after this constructor returns, when the message
        // posted by UpdateData is handled.
        UpdateData();

        // Settings
        gvSettings = new GridView(context);
        gvSettings.setNumColumns(1);
        // Each settings row is a String[] whose element 0 is the label shown by SettingsAdapter
        // and whose element 1 is passed to Execute.OpenSettingDlg.
        gvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String[] item = (String[]) parent.getItemAtPosition(position);
                Execute.OpenSettingDlg(context, item[1]);
            }
        });

        gvSettings.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch-down the launcher is told of a desktop click, with errors ignored;
                // returning false lets the grid still handle the touch as an item click.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        Setting.GetLauncher(context).DesktopClick();
                    } catch (Exception e) {
                    }
                }
                return false;
            }
        });

        txtCtrl = s.AddTextView(this, "  " + Setting.GetText("MyComputerCtrlPanel"), 0, rcButtonBg.bottom, rcSplit.right, 34);
        txtCtrl.setTextColor(Color.rgb(5, 43, 44));
        txtCtrl.setVisibility(View.VISIBLE);
        txtCtrl.setTextSize(Setting.RatioFont(17));
        Setting.Rect rcCtrl = Setting.GetRect(txtCtrl);
        // The grid fills the strip left of the split, from below the header down to 10 pixels
        // above the window bottom.
        addView(gvSettings, new AbsoluteLayout.LayoutParams(rcSplit.right, lp.height - rcCtrl.bottom - 10, 0, rcCtrl.bottom));
        gvSettings.setAdapter(new SettingsAdapter(context, s.GetSettings()));

        addStatesFromChildren();

        // hide or show toolbars
        if (isShowDirStatusBar) {
            // The window opens in the root view, so the status bar stays hidden here even when
            // enabled.
            txtInfo.setVisibility(isInRoot ? View.INVISIBLE : View.VISIBLE);
        }
        mcnb.setVisibility(this.isShowDirNavigateBar ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Adapter for the control-panel list: one row per String[] from Setting.GetSettings, each with
     * the same ball icon and the label from element 0.
     */
    private class SettingsAdapter extends BaseAdapter {

        private List<String[]> list;

        public SettingsAdapter(Context c, List<String[]> list) {
            this.list = list;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is built only when no recycled view is offered; the holder stored in its tag
            // lets a reused row skip the building and just get new text.
            if (convertView == null) {
                LinearLayout myLayout = new LinearLayout(MyComputer.this.context);
                myLayout.setOrientation(LinearLayout.HORIZONTAL);
                myLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);

                holder = new ViewHolder();

                holder.icon = new ImageView(MyComputer.this.context);
                holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int32, Setting.int32));
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.icon.setPadding(Setting.int8, Setting.int8, Setting.int8, Setting.int8);

                holder.txtName = new CustomTextView(MyComputer.this.context);
                holder.txtName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                holder.txtName.setTextColor(Color.BLACK);
                holder.txtName.setSingleLine();
                holder.txtName.setTextSize(Setting.RatioFont(14));
                // Label width is rcSplit.left minus int40, so icon and label together stay left of
                // the split.
                holder.txtName.setLayoutParams(new AbsListView.LayoutParams(rcSplit.left - Setting.int40, Setting.int28));

                myLayout.addView(holder.icon);
                myLayout.addView(holder.txtName);
                convertView = myLayout;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String[] dp = list.get(position);
            holder.icon.setImageResource(R.drawable.explorer_ball);
            holder.txtName.setText(dp[0]);

            return convertView;
        }

        private class ViewHolder {

            ImageView icon;
            TextView txtName;
        }
    }

    /**
     * Repeats the constructor's layout for new window bounds, keeping the same stacking: toolbar,
     * navigation bar, button background, then split, tips, drive tiles and settings. It also calls
     * Refresh to rebuild the browser pages at the new size; from the root view, Refresh browses
     * into the last drive.
     */
    @Override
    public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
    {
        this.setLayoutParams(lp);

        this.lp = lp;
        this.rcWnd = Setting.GetRect(lp);

        // Toolbar
        tmb.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, Setting.int40, 0, 0));
        Setting.Rect rcTmb = Setting.GetRect(tmb);

        // Mycomputer Navigate Bar
        mcnb.AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, this.isShowDirNavigateBar ? Setting.Ratio(34) : 0, 0, rcTmb.bottom));
        Setting.Rect rcMCNB = Setting.GetRect(mcnb);

        // Button Background
        btnBg.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, Setting.int20, 0, rcMCNB.bottom));
        rcButtonBg = Setting.GetRect(btnBg);

        // Split
        imgSplit.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.int3, rcWnd.height - rcMCNB.height, Setting.Ratio(150), rcButtonBg.bottom));

        // tips
        txtInfo.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, Setting.int56, 0, rcWnd.height - Setting.int56));

        // Disk C
        if (driverC != null)
            driverC.AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width - rcSplit.right - Setting.Ratio(10), Setting.Ratio(80), rcSplit.right + Setting.Ratio(5), rcButtonBg.bottom + Setting.Ratio(10)));
        Refresh();

        // Settings
        txtCtrl.setLayoutParams(new AbsoluteLayout.LayoutParams(rcSplit.right, Setting.Ratio(34), 0, rcButtonBg.bottom));
        Setting.Rect rcCtrl = Setting.GetRect(txtCtrl);
        gvSettings.setLayoutParams(new AbsoluteLayout.LayoutParams(rcSplit.right, lp.height - rcCtrl.bottom - Setting.int10, 0, rcCtrl.bottom));

        // Disk
        int pos = -1;
        // Children tagged "Disk" are the scanned drive tiles; pos counts them in child order, so
        // the n-th tile goes n tile heights below rcDriverC.bottom. SelectDir overlays are
        // stretched over the window and raised above the rest.
        for (int ctrlIndex = 0; ctrlIndex < this.getChildCount(); ctrlIndex++) {
            if (this.getChildAt(ctrlIndex).getTag() != null) {
                String wndName = this.getChildAt(ctrlIndex).getTag().toString();
                if (wndName.startsWith("Disk")) {
                    pos++;
                    try {
                        ((DiskDriver) this.getChildAt(ctrlIndex)).AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width - rcSplit.right - Setting.Ratio(10), Setting.Ratio(80), rcSplit.right + Setting.Ratio(5), rcDriverC.bottom + rcDriverC.height * (pos)));
                    } catch (Exception e) {
                    }
                } else if (wndName.startsWith("SelectDir")) {
                    ((SelectDir) this.getChildAt(ctrlIndex)).AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
                    ((SelectDir) this.getChildAt(ctrlIndex)).bringToFront();
                }
            }
        }
    }

    /**
     * Collects candidate mount points without checking them: each entry under /mnt/, /mnt/ itself,
     * each entry under /mnt/sdcard/, /mnt/sdcard/ itself and four fixed paths. List order decides
     * the drive letters, because MessageHandler hands out letters in this order to candidates that
     * pass its checks.
     */
    private List<File> GetDiskFile() {
        List<File> diskFile = new ArrayList<>();
        File diskRoot = new File("/mnt/");
        // listFiles returns null for a missing or unlistable directory, in which case its children
        // are skipped but the directory itself is still added below.
        if (diskRoot != null && diskRoot.listFiles() != null) {
            for (File disk : diskRoot.listFiles()) {
                diskFile.add(disk);
            }
        }
        diskFile.add(diskRoot);
        File sdcardRoot = new File("/mnt/sdcard/");
        if (sdcardRoot != null && sdcardRoot.listFiles() != null) {
            for (File disk : sdcardRoot.listFiles()) {
                diskFile.add(disk);
            }
        }
        diskFile.add(sdcardRoot);
        diskFile.add(new File("/sdcard/"));
        diskFile.add(new File("/usb1/"));
        diskFile.add(new File("/mnt/usb/system_usb/"));
        diskFile.add(new File("/mnt/usb/docking_usb/"));
        return diskFile;
    }

    /**
     * Runs the drive scan on the looper given by UpdateData, adds one DiskDriver tile per distinct
     * volume and then saves the letter-to-path list.
     */
    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        // handleMessage: Subclasses must implement this to receive messages.
        public void handleMessage(Message msg) {
            // A candidate counts when it exists, is a visible directory and its total exceeds 250
            // MiB after two divisions by 1024. For example, 256 MiB gives 256 and is kept, while
            // exactly 250 MiB gives 250 and is dropped.
            FileOperate fo = new FileOperate();
            if (diskFile != null) {
                for (File disk : diskFile) {
                    if (disk.exists() && disk.isDirectory() && !disk.isHidden()) {
                        final FileOperate.CardInfo ci = fo.GetCardInfo(disk.getPath());
                        if (ci.TotalSize / 1024 / 1024 > 250) {
                            // Sizes are compared as text, so a volume reached through two
                            // candidate paths is counted once; two different volumes reporting the
                            // same total size are merged the same way.
                            if (!lstSize.contains(ci.TotalSize + "")) {
                                diskLst.add(ci);
                                lstSize.add(ci.TotalSize + "");
                            }
                        }
                    }
                }
            }
            // pos starts at -1. The name uses pos + 68 + 1 before the increment and the tag uses
            // pos + 68 after it, so both give the same character: char 68 is 'D', making the tiles
            // D, E, F and so on.
            int pos = -1;
            for (FileOperate.CardInfo ci : diskLst) {
                diskName = String.format(Setting.GetText("DiskD"), (char) (pos + 68 + 1));

                diskSize = String.format(Setting.GetText("DiskSize"), MemoryStatus.formatSize(ci.FreeSize), MemoryStatus.formatSize(ci.TotalSize));
                diskPercent = (int) ((1 - ci.FreeSize * 1.0 / ci.TotalSize) * 100);

                pos++;
                // Tiles stack under the C drive tile with a gap of int10 before each one. The
                // first (pos 0) starts at rcDriverC.bottom + int10; the second is one tile height
                // plus two gaps lower. Without a C tile, rcDriverC is the slot above C's place.
                lpDriverC = new AbsoluteLayout.LayoutParams(rcWnd.width - rcSplit.right - Setting.Ratio(10), Setting.Ratio(80), rcSplit.right + Setting.Ratio(5), rcDriverC.bottom + rcDriverC.height * (pos) + (pos + 1) * Setting.int10);
                DiskDriver driverD = new DiskDriver(context, diskName, diskSize, diskPercent, "\\", lpDriverC);
                MyComputer.this.addView(driverD);
                driverD.setTag("Disk" + (char) (pos + 68));
                // Stays hidden when VisitDir already opened a folder, since the browser is then on
                // screen.
                driverD.setVisibility(initPath.equals("") ? View.VISIBLE : View.INVISIBLE);

                // rootPath and the last-drive fields are overwritten for each tile, so after the
                // loop they name the last volume. The trailing slash matches the form that
                // browseTo compares against when handling "..".
                rootPath = ci.Path;
                if (!rootPath.endsWith("/")) {
                    rootPath += "/";
                }
                String diskLetter = (char) (pos + 68) + "";

                hsDisk.put(diskLetter, rootPath);
                strDiskList += diskLetter + "=" + rootPath + ";";

                lastRootPath = rootPath;
                lastDiskChar = diskLetter;

                // The letter is recovered from the last character of the tile's tag and the path
                // from the captured CardInfo, so each tile opens its own volume whatever the
                // shared fields hold later.
                driverD.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        diskChar = v.getTag().toString();
                        diskChar = diskChar.substring(diskChar.length() - 1);
                        rootPath = ci.Path;
                        if (!rootPath.endsWith("/")) {
                            rootPath += "/";
                        }
                        browseTo(rootPath);
                    }
                });
            }
            // VisitDir reads this saved string, so a call made before the scan has run sees the
            // list saved earlier.
            Setting.SetConfig("DiskList", strDiskList);
        }
    };

    /**
     * The worker thread only posts an empty message; the scan itself runs in handleMessage on the
     * looper of the thread that called UpdateData, so the new tiles are added on that thread.
     */
    private void UpdateData() {
        Looper looper = Looper.myLooper();
        messageHandler = new MessageHandler(looper);
        Thread thread = new Thread() {

            public void run() {
                messageHandler.sendMessage(Message.obtain());
            }
        };
        thread.start();
    }

    /**
     * Picks the first saved drive whose root path prefixes the target, skipping C's "/" because it
     * prefixes everything. With DiskList "C=/;D=/mnt/sdcard/;", "/mnt/sdcard/DCIM" gets D with
     * root /mnt/sdcard/, while "/data/x" falls back to C and "/". When roots overlap, their order
     * in the saved string decides.
     */
    public void VisitDir(String path) {
        initPath = path;
        String[] arrDiskList = Setting.GetConfig("DiskList", "").split(";");
        boolean isFindDisk = false;
        for (final String diskInfo : arrDiskList) {
            if (diskInfo == null) {
                break;
            }
            if (diskInfo.contains("=")) {
                String[] arrInfo = diskInfo.split("=");
                String diskLetter = arrInfo[0];
                String diskPath = arrInfo[1];
                if (path.startsWith(diskPath) && !diskPath.equals("/")) {
                    diskChar = diskLetter;
                    rootPath = diskPath;
                    isFindDisk = true;
                    break;
                }
            }
        }
        if (!isFindDisk) {
            diskChar = "C";
            rootPath = "/";
        }
        browseTo(path);
    }

    /**
     * show is the browser flag passed by ChangeViewMode: true hides the tagged drive tiles and
     * false shows them; errors from setVisibility are ignored.
     */
    public void ShowDisk(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().startsWith("Disk")) {
                try {
                    getChildAt(i).setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Steps back one entry but never below key 1, and at key 1 the root view shows again. Because
     * the target path equals the entry at the new curHistory, browseTo(File) leaves the history as
     * it is.
     */
    public void BackDir() {
        if (hsHistory.size() > 0) {
            curHistory--;
            if (curHistory < 1) {
                curHistory = 1;
            }
            browseTo(hsHistory.get(curHistory));
        }
    }

    /**
     * Steps forward, capped at the last key; at the end it just reloads the current entry.
     */
    public void PreDir() {
        if (hsHistory.size() > 0) {
            curHistory++;
            if (curHistory > hsHistory.size()) {
                curHistory = hsHistory.size();
            }
            browseTo(hsHistory.get(curHistory));
        }
    }

    /**
     * No menu for "." and "..", and none while browsing drive C. An item with empty text gets the
     * folder menu; any other item gets the file actions with either a zip or an unzip entry,
     * chosen by a .zip or .rar suffix, the other slot being an empty string.
     */
    private void ShowContextMenu(final IconifiedText item) {
        if (item.getText().equals(".") || item.getText().equals("..") || diskChar.equals("C")) {
            return;
        }

        // 弹出快捷菜单
        Object[] menuArr;
        if (item.getText().equals("")) {
            menuArr = new Object[]{
                    Setting.GetText("MenuCreateFolder") + "-:" + "CreateFolderInCurrentDir",
                    Setting.GetText("MenuRefresh") + ":" + "FolderRefresh",
                    Setting.GetText("MenuBack") + ":" + "FolderBack"
            };
        } else {
            menuArr = new Object[]{
                    Setting.GetText("MenuCopyToFolder") + ":" + "CopyToFolder",
                    Setting.GetText("MenuMoveToFolder") + ":" + "MoveToFolder",
                    Setting.GetText("MenuDeleteFile") + ":" + "DeleteFile",
                    Setting.GetText("MenuRenameFile") + "-:" + "RenameFile",
                    Setting.GetText("MenuCreateDesktopShortCut") + ":" + "CreateDesktopShortCut",
                    (item.getText().toLowerCase().endsWith(".zip") || item.getText().toLowerCase().endsWith(".rar")) ? "" : Setting.GetText("MenuAddZipFile") + ":" + "AddZipFile",
                    (item.getText().toLowerCase().endsWith(".zip") || item.getText().toLowerCase().endsWith(".rar")) ? Setting.GetText("MenuUnZipFile") + "..:" + "UnZipFile" : ""
            };
        }
        // Each menu string joins a label and a command name with a colon; the listener receives
        // the command name and dispatches on it.
        final MenuPanel mp = new MenuPanel(context, menuArr);
        mp.setTag("MenuPanel_1");
        mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
            public void Operate(EventPool.OperateEvent event) {
                // 菜单单击事件
                String menuName = event.getPara().toString();
                // Single-item actions reuse the list-based Copy, Move, Delete and Zip by wrapping
                // the item's full path in a one-element list.
                List<String> file = new ArrayList<>();
                file.add(item.getText());
                if (menuName.equals("CopyToFolder")) // 复制到文件夹
                {
                    Copy(file);
                } else if (menuName.equals("MoveToFolder")) // 移动到文件夹
                {
                    Move(file);
                } else if (menuName.equals("DeleteFile")) // 删除文件或文件夹
                {
                    Delete(file);
                } else if (menuName.equals("RenameFile")) // 更名
                {
                    Rename(item.getText());
                } else if (menuName.equals("CreateFolderInCurrentDir")) // 新建文件夹
                {
                    CreateDir(item, true);
                } else if (menuName.equals("CreateFolderInSubDir")) // 新建文件夹
                {
                    CreateDir(item, false);
                } else if (menuName.equals("FolderRefresh")) // 刷新
                {
                    browseTo(".");
                } else if (menuName.equals("FolderBack")) // 返回
                {
                    browseTo("..");
                } else if (menuName.equals("AddZipFile")) // 压缩
                {
                    Zip(file);
                } else if (menuName.equals("CreateDesktopShortCut")) // 创建桌面快捷方式
                {
                    Setting.GetLauncher(context).createFileFolder(fixPath(new File(item.getText())));
                } else if (menuName.equals("UnZipFile")) // 解压
                {
                    UnZip(item.getText());
                }
            }
        });

        try {
            // The menu is added to the launcher's al layout rather than to this window; if that
            // fails, the error is ignored and no menu appears.
            Setting.GetLauncher(context).al.addView(mp);
        } catch (Exception e) {
        }
    }

    /**
     * Finds SelectDir overlays by tag; each chooser callback calls this first, so the overlay is
     * gone before any progress dialog opens.
     */
    public void RemoveSelectDir() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().startsWith("SelectDir")) {
                removeViewAt(i);
            }
        }
    }

    /**
     * Lets the user choose a target folder starting at Setting.SDCardDir, then moves the files on
     * a worker thread behind a progress dialog. The Handler created in the callback gets the
     * worker's empty message on that callback thread's looper, dismisses the dialog and, on
     * success, browses to the target.
     */
    private void Move(final List<String> files) {
        final SelectDir sd = new SelectDir(context, "MoveDir", Setting.GetText("SelectMoveFoler"), Setting.SDCardDir, SelectDir.SelectMode.Dir, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
        sd.bringToFront();
        sd.setTag("SelectDir");
        sd.setOnSelectedDirListener(new EventPool().new OperateEventListener() {

            public void Operate(final EventPool.OperateEvent event) {
                final String orgDescPath = event.getPara().toString();

                RemoveSelectDir();
                // A CloseEvent value ends the action with no file work.
                if (orgDescPath.equals("CloseEvent")) {
                    return;
                }

                final ProgressDialog dialog = ProgressDialog.show(context, Setting.GetText("Tips"), Setting.GetText("MoveFileTips"), true);

                final Handler handler = new Handler() {

                    public void handleMessage(Message msg) {
                        dialog.dismiss();
                        if (boolProcessRes) {
                            browseTo(orgDescPath);
                            Setting.ShowMessage(Setting.GetText("MoveFileSuccess"));
                        } else {
                            Setting.ShowMessage(Setting.GetText("MoveFileFailure"));
                        }
                    }
                };

                new Thread() {

                    public void run() {
                        for (String filePath : files) {
                            File file = new File(filePath);
                            try {
                                FileOperate fo = new FileOperate();
                                if (file.isDirectory()) {
                                    // A folder is moved by copying it to target/name and then
                                    // deleting the source tree.
                                    File descFile = new File(orgDescPath + (file.isDirectory() ? "/" + FileOperate.getFileName(filePath) : ""));

                                    fo.copyDirectory(file, descFile);
                                    fo.deleteDir(file);
                                } else {
                                    // For "/sdcard/a.txt" moved into "/mnt/x", descPath becomes
                                    // "/mnt/x/" + "/a.txt"; java.io.File collapses the doubled
                                    // slash to "/mnt/x/a.txt".
                                    String descPath = orgDescPath;
                                    if (!descPath.endsWith("/")) {
                                        descPath += "/";
                                    }
                                    descPath += file.getPath().substring(file.getPath().lastIndexOf("/"));
                                    File descFile = new File(descPath);

                                    fo.copyFile(file, descFile);

                                    // A source that stays is a failed move.
                                    if (!file.delete()) {
                                        throw new IOException("Cannot delete " + filePath);
                                    }
                                }
                                boolProcessRes = true;
                            } catch (Exception e) {
                                boolProcessRes = false;
                            }
                        }

                        // Sent after the loop whatever the outcome, so the dialog is dismissed in
                        // every case.
                        handler.sendEmptyMessage(0);
                    }
                }.start();
            }
        });

        addView(sd);
    }

    /**
     * Same flow as Move but the sources stay: a folder is copied to target/name and a file into
     * the target folder under its own name.
     */
    private void Copy(final List<String> files) {
        final SelectDir sd = new SelectDir(context, "CopyDir", Setting.GetText("SelectCopyFoler"), Setting.SDCardDir, SelectDir.SelectMode.Dir, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
        sd.bringToFront();
        sd.setTag("SelectDir");
        sd.setOnSelectedDirListener(new EventPool().new OperateEventListener() {

            public void Operate(final EventPool.OperateEvent event) {
                final String orgDescPath = event.getPara().toString();

                RemoveSelectDir();
                if (orgDescPath.equals("CloseEvent")) {
                    return;
                }

                final ProgressDialog dialog = ProgressDialog.show(context, Setting.GetText("Tips"), Setting.GetText("CopyTips"), true);

                final Handler handler = new Handler() {

                    public void handleMessage(Message msg) {
                        dialog.dismiss();
                        if (boolProcessRes) {
                            browseTo(orgDescPath);
                            Setting.ShowMessage(Setting.GetText("CopyFileSuccess"));
                        } else {
                            Setting.ShowMessage(Setting.GetText("CopyFileFailure"));
                        }
                    }
                };

                new Thread() {

                    public void run() {
                        for (String filePath : files) {
                            File file = new File(filePath);

                            try {
                                FileOperate fo = new FileOperate();
                                if (file.isDirectory()) {
                                    File descFile = new File(orgDescPath + (file.isDirectory() ? "/" + FileOperate.getFileName(filePath) : ""));

                                    fo.copyDirectory(file, descFile);
                                } else {
                                    String descPath = orgDescPath;
                                    if (!descPath.endsWith("/")) {
                                        descPath += "/";
                                    }
                                    descPath += file.getPath().substring(file.getPath().lastIndexOf("/"));
                                    File descFile = new File(descPath);
                                    fo.copyFile(file, descFile);
                                }
                                boolProcessRes = true;
                            } catch (Exception e) {
                                boolProcessRes = false;
                            }
                        }

                        handler.sendEmptyMessage(0);
                    }
                }.start();
            }
        });

        addView(sd);
    }

    /**
     * After confirmation, deletes each path with FileOperate.deleteDir on the dialog's thread. The
     * first exception stops the loop and shows the failure message, leaving the remaining paths
     * untouched.
     */
    private void Delete(final List<String> files) {
        new AlertDialog.Builder(context).setTitle(Setting.GetText("Tips")).setMessage(Setting.GetText("ConfirmDeleteFile")).setIcon(R.drawable.icon_question).setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                try {
                    for (String filePath : files) {
                        File file = new File(filePath);

                        FileOperate fo = new FileOperate();
                        fo.deleteDir(file);
                    }

                    Setting.playSound(context, "delete");

                    browseTo(".");

                    Setting.ShowMessage(Setting.GetText("DeleteFileSuccess"));

                } catch (Exception e) {
                    Setting.ShowMessage(Setting.GetText("DeleteFileFailure"));
                }
            }
        }).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * The suggested archive is the last selected path plus ".zip", e.g. "/sdcard/photos" gives
     * "/sdcard/photos.zip"; DirFile mode lets the user pick a file path, which becomes the
     * archive.
     */
    private void Zip(final List<String> files) {
        String zipFileName = files.get(files.size() - 1) + ".zip";
        final SelectDir sd = new SelectDir(context, "SetZipDir", Setting.GetText("SetZipDirTips"), zipFileName, SelectDir.SelectMode.DirFile, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
        sd.bringToFront();
        sd.setTag("SelectDir");
        sd.setOnSelectedDirListener(new EventPool().new OperateEventListener() {

            public void Operate(final EventPool.OperateEvent event) {
                final String orgDescPath = event.getPara().toString();

                RemoveSelectDir();
                if (orgDescPath.equals("CloseEvent")) {
                    return;
                }

                final ProgressDialog dialog = ProgressDialog.show(context, Setting.GetText("Tips"), Setting.GetText("SelectZipDirTips"), true);

                final Handler handler = new Handler() {

                    public void handleMessage(Message msg) {
                        dialog.dismiss();
                        if (boolProcessRes) {
                            browseTo(Setting.GetFilePathFromUrl(orgDescPath));
                            Setting.ShowMessage(Setting.GetText("ZipSuccess"));
                        } else {
                            Setting.ShowMessage(Setting.GetText("ZipFailure"));
                        }
                    }
                };

                new Thread() {

                    public void run() {
                        try {
                            File[] file = new File[files.size()];
                            for (int i = 0; i < files.size(); i++) {
                                file[i] = new File(files.get(i));
                            }
                            File zip = new File(orgDescPath);
                            // The title passed along is taken from the chosen path. After success,
                            // the browser opens the folder holding the archive rather than the
                            // archive itself.
                            CompressFile.ZipFiles(zip, Setting.GetFileTitleFromUrl(orgDescPath), file);
                            boolProcessRes = true;
                        } catch (Exception e) {
                            boolProcessRes = false;
                        }

                        handler.sendEmptyMessage(0);
                    }
                }.start();
            }
        });

        addView(sd);
    }

    /**
     * Asks for a destination folder and extracts the archive there on a worker thread; on success
     * the browser opens that folder.
     */
    private void UnZip(final String zipPath) {
        final SelectDir sd = new SelectDir(context, "SetZipDir", Setting.GetText("SetUnZipDirTips"), Setting.SDCardDir, SelectDir.SelectMode.Dir, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
        sd.bringToFront();
        sd.setTag("SelectDir");
        sd.setOnSelectedDirListener(new EventPool().new OperateEventListener() {

            public void Operate(final EventPool.OperateEvent event) {
                final String orgDescPath = event.getPara().toString();

                RemoveSelectDir();
                if (orgDescPath.equals("CloseEvent")) {
                    return;
                }

                final ProgressDialog dialog = ProgressDialog.show(context, Setting.GetText("Tips"), Setting.GetText("UnZipProcessTips"), true);

                final Handler handler = new Handler() {

                    public void handleMessage(Message msg) {
                        dialog.dismiss();
                        if (boolProcessRes) {
                            browseTo(orgDescPath);
                            Setting.ShowMessage(Setting.GetText("UnZipSuccess"));
                        } else {
                            Setting.ShowMessage(Setting.GetText("UnZipFailure"));
                        }
                    }
                };

                new Thread() {

                    public void run() {
                        try {
                            File zipFile = new File(zipPath);
                            CompressFile.unZipFiles(zipFile, orgDescPath);
                            boolProcessRes = true;
                        } catch (Exception e) {
                            boolProcessRes = false;
                        }
                        handler.sendEmptyMessage(0);
                    }
                }.start();
            }
        });

        addView(sd);
    }

    /**
     * Prompts for a name and creates the folder with mkdirs. An empty dirPath means the current
     * directory. For a directory path, isInCurrentDir chooses the base: the parent path from
     * FileOperate.getFilePath, or the directory itself. For a file path, the name is appended
     * straight to its parent path. Afterwards the view reloads "." or opens dirPath.
     */
    private void CreateDir(final String dirPath, final boolean isInCurrentDir) {
        final String currentPath = dirPath.equals("") ? currentDirectory.getPath() : FileOperate.getFilePath(dirPath);
        final File file = new File(dirPath);

        final EditText edit = new EditText(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setIcon(R.drawable.icon_notify).setTitle(Setting.GetText("InputTips")).setMessage(Setting.GetText("CreateDirTips")).setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                String dir;
                if (file.isDirectory() || dirPath.equals("")) {
                    dir = (isInCurrentDir ? currentPath : dirPath) + "/" + edit.getText().toString();
                } else {
                    dir = currentPath + edit.getText().toString();
                }

                File newFile = new File(dir);
                // An existing target is reported, not overwritten.
                if (newFile.exists()) {
                    Setting.ShowMessage(String.format(Setting.GetText("CreatDirExists"), dir));
                } else {
                    try {
                        newFile.mkdirs();

                        browseTo(isInCurrentDir ? "." : dirPath);

                        Setting.ShowMessage(Setting.GetText("CreatDirSuccess"));

                    } catch (Exception e) {
                        Setting.ShowMessage(Setting.GetText("CreatDirFailure"));
                    }
                }
            }
        }).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.setView(edit);
        builder.show();
    }

    /**
     * Browser item overload; an item's text is its full path.
     */
    private void CreateDir(IconifiedText item, final boolean isInCurrentDir) {
        CreateDir(item.getText(), isInCurrentDir);
    }

    /**
     * File overload used by NewFolder; fixPath adds the trailing slash that marks the path as a
     * directory.
     */
    private void CreateDir(File file, final boolean isInCurrentDir) {
        CreateDir(fixPath(file), isInCurrentDir);
    }

    /**
     * The new path is the old parent path plus the edited name, and the field starts with the
     * current name. If the target exists, a second dialog asks before renameTo runs, and
     * renameTo's result picks the success or failure message. Without a conflict only failure is
     * reported. Either way the listing reloads.
     */
    private void Rename(final String fileToRename) {
        final String filePath = FileOperate.getFilePath(fileToRename);
        final String fileName = FileOperate.getFileName(fileToRename);
        final File file = new File(fileToRename);

        // 更名
        final String type;

        if (file.isDirectory()) {
            type = Setting.GetText("Foler");
        } else {
            type = Setting.GetText("File");
        }

        final EditText edit = new EditText(context);
        edit.setText(fileName);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setIcon(R.drawable.icon_notify).setTitle(Setting.GetText("InputTips")).setMessage(String.format(Setting.GetText("RenameFileTips"), type)).setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                final File newFile = new File(filePath + edit.getText().toString());
                if (newFile.exists()) {
                    // 目标已存在，确认是否覆盖
                    new AlertDialog.Builder(context).setTitle(Setting.GetText("Alarm")).setMessage(String.format(Setting.GetText("RenameFileExists"), type, filePath + edit.getText().toString())).setIcon(R.drawable.icon_question).setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                            try {
                                boolean renamed = file.renameTo(newFile);

                                // 重定位
                                browseTo(".");

                                Setting.ShowMessage(String.format(Setting.GetText(renamed ? "RenameFileSuccess" : "RenameFileFailure"), type));

                            } catch (Exception e1) {
                                Setting.ShowMessage(String.format(Setting.GetText("RenameFileFailure"), type));
                            }
                        }
                    }).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).show();
                } else {
                    try {
                        if (!file.renameTo(newFile)) {
                            Setting.ShowMessage(String.format(Setting.GetText("RenameFileFailure"), type));
                        }

                        // 重定位
                        browseTo(".");

                    } catch (Exception e) {
                        Setting.ShowMessage(String.format(Setting.GetText("RenameFileFailure"), type));
                    }
                }
            }
        }).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.setView(edit);
        builder.show();
    }


    /**
     * Click handler for browser items: it first browses to the item, which enters a folder or
     * opens a file, then writes a description into the status bar. ".", ".." and " " get the usage
     * tip instead, and an empty text does nothing.
     */
    private void SetFileInfo(IconifiedText item) {
        String filePath = item.getText();
        if (filePath.equals("")) {
            return;
        }

        browseTo(item.getText());

        if (filePath.equals(".") || filePath.equals("..") || filePath.equals(" ")) {
            txtInfo.setText(Setting.IsQVGA ? Setting.GetText("MyComputerUsageShort") : Setting.GetText("MyComputerUsage"));
            return;
        }

        File file = new File(filePath);
        if (file.isDirectory()) {
            // Folders show their name and modified time; files also show their formatted size.
            txtInfo.setText(String.format(Setting.GetText("DirDesc"), file.getName(), Setting.FormatTime(file.lastModified())));
        } else {
            txtInfo.setText(String.format(Setting.GetText("FileDesc"), file.getName(), MemoryStatus.formatSize(file.length()), Setting.FormatTime(file.lastModified())));
        }
    }

    /**
     * showBrowser true hides the split, control panel and every drive tile and shows the scroll
     * layout; false does the reverse. The page indicator is removed either way, and initViews adds
     * a new one when pages are rebuilt.
     */
    private void ChangeViewMode(boolean showBrowser) {
        isInRoot = !showBrowser;
        imgSplit.setVisibility(showBrowser ? View.INVISIBLE : View.VISIBLE);
        txtCtrl.setVisibility(showBrowser ? View.INVISIBLE : View.VISIBLE);
        gvSettings.setVisibility(showBrowser ? View.INVISIBLE : View.VISIBLE);
        if (driverC != null) {
            driverC.setVisibility(showBrowser ? View.INVISIBLE : View.VISIBLE);
        }
        ShowDisk(showBrowser);
        if (mScrollLayout != null) {
            mScrollLayout.setVisibility(showBrowser ? View.VISIBLE : View.INVISIBLE);
        }
        if (isShowDirStatusBar) {
            txtInfo.setVisibility(isInRoot ? View.INVISIBLE : View.VISIBLE);
        }
        if (ps != null) {
            removeView(ps);
        }
    }

    /**
     * Resolves special paths: "" shows the root view, "." reloads currentDirectory, ".." goes to
     * the parent unless the current folder is "/" or the drive root. E.g. with rootPath
     * "/mnt/sdcard/", the current "/mnt/sdcard" becomes "/mnt/sdcard/" after the slash is added,
     * matches case-insensitively and returns to the root view. Any exception is ignored.
     */
    public void browseTo(String aDirectory) {
        try {
            if (aDirectory.equals("")) {
                ChangeViewMode(false);
                mcnb.ReloadNavigateBar("");
                return;
            }

            File file;

            if (aDirectory.equals(".")) {
                file = currentDirectory;
            } else if (aDirectory.equals("..")) {
                String currentPath = currentDirectory.getPath();
                if (!currentPath.endsWith("/")) {
                    currentPath += "/";
                }
                if (currentPath.equals("/") || currentPath.toLowerCase().equals(rootPath.toLowerCase())) {
                    ChangeViewMode(false);
                    mcnb.ReloadNavigateBar("");
                    return;
                }
                file = currentDirectory.getParentFile();
            } else {
                file = new File(aDirectory);
            }
            browseTo(file);
        } catch (Exception e) {
        }
    }

    /**
     * Switches to browser view before looking at the target. A folder whose listing is null
     * returns after that switch without touching currentDirectory or history. A listable folder
     * updates history and the navigation bar and schedules fill 100 ms later through mHandler;
     * anything else goes to Execute.openFile.
     */
    private void browseTo(final File aDirectory) {
        try {
            ChangeViewMode(true);

            if (aDirectory.isDirectory()) {
                if (aDirectory.listFiles() == null) {
                    return;
                }
                currentDirectory = aDirectory;
                // Keys stay contiguous from 1. A visit made through BackDir or PreDir is already
                // the entry at curHistory; any other visit drops the entries after it and is
                // appended.
                if (!currentDirectory.getPath().equals(hsHistory.get(curHistory))) {
                    // E.g. history {1:"", 2:"/a", 3:"/b"} with curHistory 2 after BackDir:
                    // visiting "/c" removes key 3, stores 3:"/c" and sets curHistory to 3.
                    while (hsHistory.size() > curHistory) {
                        hsHistory.remove(hsHistory.size());
                    }
                    hsHistory.put(hsHistory.size() + 1, currentDirectory.getPath());
                    curHistory = hsHistory.size();
                }
                mcnb.ReloadNavigateBar(currentDirectory.getPath(), rootPath, diskChar);

                // The runnable reads this field when it runs, so two browses within 100 ms make
                // both posted runs list the newer folder.
                curDirectory = aDirectory;
                mHandler.postDelayed(runnable, 100);
            } else {
                Execute.openFile(context, aDirectory);
            }
        } catch (Exception e) {
        }
    }

    private File curDirectory;

    /**
     * Lists the folder and builds the pages, then queues message 1 so that a loading dialog opened
     * during fill is dismissed once the pages exist.
     */
    private Runnable runnable = new Runnable() {

        public void run() {
            fill(curDirectory.listFiles());
            mHandler.sendEmptyMessageDelayed(1, 0);
        }
    };

    /**
     * Created during field initialization with no looper argument, so it is bound to the looper of
     * the thread constructing the window; only message 1 is handled.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 关闭加载进度框
                    if (mypDialog != null) {
                        mypDialog.dismiss();
                        mypDialog = null;
                    }
                    break;
            }
        }
    };

    /**
     * Hidden folders are skipped but hidden files are kept. Folders and files are sorted
     * separately and the files appended after the folders, so folders come first whatever the sort
     * order. A null array, as listFiles gives for an unlistable folder, yields a listing with only
     * "." and "..".
     */
    private void fill(File[] files) {
        Drawable currentIcon;
        directoryEntries.clear();
        fileEntries.clear();

        if (files == null) {
            initViews(directoryEntries);
            return;
        }

        for (File currentFile : files) {
            if (currentFile.isDirectory()) {
                if (!currentFile.isHidden()) {
                    currentIcon = getResources().getDrawable(R.drawable.explorer_folder);
                    directoryEntries.add(new IconifiedText(currentFile.getPath(), currentFile.lastModified(), currentFile.length(), currentIcon));
                }
            } else {
                // The dialog opens at the first image file found and at most once per fill, since
                // mypDialog stays non-null until mHandler clears it.
                if (mypDialog == null && Setting.checkEndsWithInStringArray(currentFile.getPath(), new String[]{"png", "gif", "jpg", "jpeg", "bmp"})) {
                    mypDialog = ProgressDialog.show(context, Setting.GetText("Tips"), Setting.GetText("LoadingFileTips"), false, true);
                }

                currentIcon = Setting.GetFileIcon(currentFile);

                fileEntries.add(new IconifiedText(currentFile.getPath(), currentFile.lastModified(), currentFile.length(), currentIcon));
            }
        }

        Collections.sort(directoryEntries);
        Collections.sort(fileEntries);

        for (int i = 0; i < fileEntries.size(); i++) // 合并
        {
            directoryEntries.add(fileEntries.get(i));
        }

        fileEntries.clear();

        initViews(directoryEntries);
    }

    private String GetDisplayTitle(String fileName) {
        // The extension is cut before taking the last path segment, from a dot inside that
        // segment only. "/sdcard/pic.jpg" shows as "pic" when extensions are hidden and as
        // "pic.jpg" otherwise; ".", "..", "/sdcard/.nomedia" and "/sdcard/v1.2/a" keep their names.
        if (!isShowExtName && !fileName.equals("..") && fileName.lastIndexOf(".") > fileName.lastIndexOf("/") + 1) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }

        if (fileName.indexOf("/") != -1) {
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }
        return fileName;
    }

    /**
     * Overridden hook that goes up one level, like the ".." entry.
     */
    @Override
    public void FireSpecialOperate() {
        browseTo("..");
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////
    // 菜单
    public void IsShowExtName() {
        isShowExtName = !isShowExtName;
        Setting.setMenuStatus("IsShowExtName", isShowExtName);
        Setting.SetConfig("IsShowExtName", isShowExtName);
        Refresh();
    }

    /**
     * In browser view this reloads the current folder. In the root view it restores the last drive
     * letter and root and browses there, which switches to browser view.
     */
    public void Refresh() {
        String path = ".";
        if (isInRoot) {
            diskChar = lastDiskChar;
            rootPath = lastRootPath;

            path = rootPath;
        }

        browseTo(path);
    }

    /**
     * Creates a folder inside the folder being browsed, through the File overload.
     */
    public void NewFolder() {
        CreateDir(currentDirectory, true);
    }

    public boolean isInRoot() {
        return isInRoot;
    }

    /**
     * A folder "/sdcard/DCIM" becomes "/sdcard/DCIM/"; files and paths already ending in "/" come
     * back unchanged.
     */
    private String fixPath(File file) {
        String dirPath = file.getPath();
        if (!dirPath.endsWith("/") && file.isDirectory()) {
            dirPath += "/";
        }
        return dirPath;
    }

    /**
     * Refresh is needed because initViews shortens the scroll area by the status bar height when
     * this flag is on.
     */
    public void IsShowDirStatusBar() {
        this.isShowDirStatusBar = !this.isShowDirStatusBar;
        Setting.setMenuStatus("IsShowDirStatusBar", isShowDirStatusBar);
        Setting.SetConfig("IsShowDirStatusBar", isShowDirStatusBar);
        this.txtInfo.setVisibility(this.isShowDirStatusBar ? View.VISIBLE : View.INVISIBLE);
        Refresh();
    }

    /**
     * AdjustPosition re-lays out the whole window, because the navigation bar height switches
     * between Ratio(34) and 0 and every row below it moves.
     */
    public void IsShowDirNavigateBar() {
        this.isShowDirNavigateBar = !this.isShowDirNavigateBar;
        Setting.setMenuStatus("IsShowDirNavigateBar", isShowDirNavigateBar);
        Setting.SetConfig("IsShowDirNavigateBar", isShowDirNavigateBar);
        this.mcnb.setVisibility(this.isShowDirNavigateBar ? View.VISIBLE : View.INVISIBLE);
        AdjustPosition(lp);
    }

    /**
     * Leaves select mode before refreshing, since select mode would keep the row layout regardless
     * of the chosen type.
     */
    public void SetListType(String menuName) {
        this.listType = menuName;
        Setting.SetConfig("ListType", this.listType);
        Setting.setMenuStatus("ShowBigIcon,ShowSmallIcon,ShowDirList", this.listType);
        CacelSelectMode();
        Refresh();
    }

    /**
     * Saved and reflected in the menu; the new order is applied by compareTo during the refresh.
     */
    public void SetSortType(String menuName) {
        this.sortType = menuName;
        Setting.SetConfig("SortType", this.sortType);
        Setting.setMenuStatus("SortByName,SortByDate,SortBySize", this.sortType);
        Refresh();
    }

    /**
     * Ascending or descending; compareTo swaps its operands for descending.
     */
    public void SetSortSequenceType(String menuName) {
        this.sortSequcenceType = menuName;
        Setting.SetConfig("SortSequcenceType", sortSequcenceType);
        Setting.setMenuStatus("SortASC,SortDESC", this.sortSequcenceType);
        Refresh();
    }

    /**
     * Loads the saved view options, each stored as text; a boolean is true only for the exact
     * string "true". Defaults are: extensions, status bar and navigation bar shown, row layout,
     * sorting by name ascending. Each value is mirrored into the menu state, and select mode
     * starts off.
     */
    private void InitSettings() {
        isShowExtName = Setting.GetConfig("IsShowExtName", "true").equals("true");
        Setting.setMenuStatus("IsShowExtName", isShowExtName);

        this.isShowDirStatusBar = Setting.GetConfig("IsShowDirStatusBar", "true").equals("true");
        Setting.setMenuStatus("IsShowDirStatusBar", isShowDirStatusBar);

        this.isShowDirNavigateBar = Setting.GetConfig("IsShowDirNavigateBar", "true").equals("true");
        Setting.setMenuStatus("IsShowDirNavigateBar", isShowDirNavigateBar);

        this.listType = Setting.GetConfig("ListType", "ShowDirList");
        Setting.setMenuStatus("ShowBigIcon,ShowSmallIcon,ShowDirList", this.listType);

        this.sortType = Setting.GetConfig("SortType", "SortByName");
        Setting.setMenuStatus("SortByName,SortByDate,SortBySize", this.sortType);

        this.sortSequcenceType = Setting.GetConfig("SortSequcenceType", "SortASC");
        Setting.setMenuStatus("SortASC,SortDESC", sortSequcenceType);

        CacelSelectMode();
    }

    /**
     * Rebuilds the browser each time: adds "." and ".." in place at the front of entries, replaces
     * the ScrollLayout, sizes the pages and creates one GridView per page.
     */
    @SuppressWarnings("deprecation")
    public void initViews(List<IconifiedText> entries) {
        if (entries == null) {
            entries = new ArrayList<>();
        }
        entries.add(0, new IconifiedText("..", 0, 0, getResources().getDrawable(R.drawable.explorer_folder_parent)));
        entries.add(0, new IconifiedText(".", 0, 0, getResources().getDrawable(R.drawable.explorer_folder_current)));

        checkBoxs.clear();

        if (mScrollLayout != null) {
            removeView(mScrollLayout);
        }

        int adjustHeight = 0;
        if (isShowDirStatusBar) {
            adjustHeight = rcInfo.height;
        }

        // The scroll layout fills the space below the button background, minus the status bar
        // height when that bar is shown.
        mScrollLayout = new ScrollLayout(context, null);
        this.addView(mScrollLayout, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height - rcButtonBg.bottom - adjustHeight, 0, rcButtonBg.bottom));
        rcGrid = Setting.GetRect(mScrollLayout);

        int width = Setting.int110;
        int height = Setting.int110;

        // Icon layouts use square cells; the row layout, also forced by select mode, uses one
        // full-width row of int50 per entry.
        if (!listType.equals("ShowDirList") && !isSelectMode) {
            if (listType.equals("ShowBigIcon")) {
                width = Setting.int150;
                height = Setting.int150;
            } else if (listType.equals("ShowSmallIcon")) {
                width = Setting.int110;
                height = Setting.int110;
            }
        } else {
            width = Setting.ScreenWidth;
            height = Setting.int50;
        }

        // E.g. ScreenWidth 480 with big-icon cells of 150 gives 3 columns; a grid 600 high gives 4
        // rows, so 12 entries per page and 30 entries need ceil(30 / 12) = 3 pages. In the row
        // layout cols is 1.
        int cols = Setting.ScreenWidth / width;

        int rows = rcGrid.height / height;
        APP_PAGE_SIZE = rows * cols;

        int PageCount = (int) Math.ceil((float) entries.size() / APP_PAGE_SIZE);

        if (ps != null) {
            this.removeView(ps);
        }

        // The indicator sits in the bottom int20 strip and is hidden when everything fits on one
        // page.
        ps = new PostionShower(context, new AbsoluteLayout.LayoutParams(rcWnd.width, Setting.int16, 0, rcWnd.height - Setting.int20), PageCount);
        this.addView(ps);

        ps.setVisibility(PageCount == 1 ? View.INVISIBLE : View.VISIBLE);
        ps.bringToFront();

        // Each page gets its own adapter over a slice of the same entries list.
        for (int i = 0; i < PageCount; i++) {
            GridView appPage = new GridView(context);
            appPage.setAdapter(new FileExplorerAdapter(context, entries, i));
            appPage.setNumColumns(cols);

            appPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    IconifiedText item = (IconifiedText) parent.getItemAtPosition(position);
                    SetFileInfo(item);
                }
            });

            appPage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                    IconifiedText item = (IconifiedText) parent.getItemAtPosition(pos);

                    ShowContextMenu(item);

                    return true;
                }
            });

            appPage.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Setting.MouseX = (int) event.getRawX();
                        Setting.MouseY = (int) event.getRawY();
                        try {
                            Setting.GetLauncher(context).DesktopClick();
                        } catch (Exception e) {
                        }
                    }
                    return false;
                }
            });

            mScrollLayout.setOnSwichedPage(new EventPool().new OperateEventListener() {

                public void Operate(EventPool.OperateEvent event) {
                    // The page number arrives as text and moves the indicator to that page.
                    int page = Integer.parseInt(event.getPara().toString());
                    if (ps != null) {
                        ps.switchToPage(page);
                    }
                }
            });

            mScrollLayout.addView(appPage);
        }

        // The new ScrollLayout was added above every other child, so any open SelectDir overlay is
        // resized and raised again to stay on top.
        for (int ctrlIndex = 0; ctrlIndex < this.getChildCount(); ctrlIndex++) {
            if (this.getChildAt(ctrlIndex).getTag() != null) {
                String wndName = this.getChildAt(ctrlIndex).getTag().toString();
                if (wndName.startsWith("SelectDir")) {
                    ((SelectDir) this.getChildAt(ctrlIndex)).AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
                    ((SelectDir) this.getChildAt(ctrlIndex)).bringToFront();
                }
            }
        }
    }

    /**
     * Browser entry: mText is the full path, or "." / "..", and is also the path the select-mode
     * checkbox carries.
     */
    public class IconifiedText implements Comparable<IconifiedText> {

        private String mText = "";
        private String modifyDate = "";
        private String fileSize = "";
        private boolean mSelectable = true;
        private Drawable mIcon;

        public IconifiedText(String text, long modifyDate, long fileSize, Drawable bullet) {
            mIcon = bullet;
            // Zero-padding to 15 digits makes text comparison match numeric order for non-negative
            // values, e.g. 9 becomes "000000000000009" and sorts before 10, "000000000000010".
            this.fileSize = String.format("%015d", fileSize);
            this.modifyDate = String.format("%015d", modifyDate);
            mText = text;
        }

        public boolean isSelectable() {
            return mSelectable;
        }

        public void setSelectable(boolean selectable) {
            mSelectable = selectable;
        }

        public String getText() {
            return mText;
        }

        private String getFileSize() {
            return fileSize;
        }

        private String getModifyDate() {
            return modifyDate;
        }

        public void setText(String text) {
            mText = text;
        }

        public void setIcon(Drawable icon) {
            mIcon = icon;
        }

        public Drawable getIcon() {
            return mIcon;
        }

        /**
         * Reads the outer sortType and sortSequcenceType, so the order follows the current menu
         * choice, and descending swaps the operands. The name order compares whole lowercased
         * paths, which within one folder amounts to comparing names.
         */
        public int compareTo(IconifiedText other) {
            if (sortType.equals("SortByDate")) {
                return sortSequcenceType.equals("SortASC") ? getModifyDate().compareTo(other.getModifyDate()) : other.getModifyDate().compareTo(getModifyDate());
            } else if (sortType.equals("SortBySize")) {
                return sortSequcenceType.equals("SortASC") ? getFileSize().compareTo(other.getFileSize()) : other.getFileSize().compareTo(getFileSize());
            } else {
                return sortSequcenceType.equals("SortASC") ? mText.toLowerCase().compareTo(other.getText().toLowerCase()) : other.mText.toLowerCase().compareTo(getText().toLowerCase());
            }
        }
    }

    /**
     * Holds one page: entries from page * APP_PAGE_SIZE up to the next page start or the end of
     * the list, e.g. page 2 with 12 per page takes indexes 24 to 35.
     */
    private class FileExplorerAdapter extends BaseAdapter {

        private List<IconifiedText> list = new ArrayList<>();

        public FileExplorerAdapter(Context c, List<IconifiedText> fileList, int page) {
            int i = page * APP_PAGE_SIZE;
            int iEnd = i + APP_PAGE_SIZE;

            while (i < fileList.size() && i < iEnd) {
                list.add(fileList.get(i));
                i++;
            }
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The layout is fixed when a row is first built. The row layout, also used in select mode,
         * is a horizontal line of icon, name, date and size, plus a checkbox in select mode. Icon
         * layouts stack the icon over the name.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LinearLayout myLayout = new LinearLayout(context);

                holder = new ViewHolder();
                holder.icon = new ImageView(context);
                if (listType.equals("ShowDirList") || isSelectMode) {
                    holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int40, Setting.int40));
                } else {
                    if (listType.equals("ShowBigIcon")) {
                        holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int120, Setting.int120));
                    } else {
                        holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int72, Setting.int72));
                    }
                }
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.icon.setPadding(Setting.int8, Setting.int8, Setting.int8, 0);
                myLayout.addView(holder.icon);

                Setting s = new Setting();
                holder.txtName = s.AddAlwaysMarqueeTextView(myLayout, "", 0, 0, 0, 0);
                holder.txtName.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL | Gravity.CLIP_HORIZONTAL);

                holder.txtName.setTextColor(Color.BLACK);
                holder.txtName.setTextSize(Setting.RatioFont(14));
                holder.txtName.setPadding(Setting.int8, Setting.int8, 0, 0);
                if (listType.equals("ShowDirList") || isSelectMode) {
                    myLayout.setOrientation(LinearLayout.HORIZONTAL);
                    myLayout.setGravity(Gravity.LEFT);

                    holder.txtName.setWidth(Setting.ScreenWidth - Setting.int130 - Setting.int80 - Setting.int80);
                    holder.txtName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    holder.txtName.setHeight(Setting.int50);
                    holder.txtName.setPadding(Setting.int8, Setting.int8, 0, 0);

                    holder.txtDate = s.AddTextView(myLayout, "", 0, 0, 0, 0);
                    holder.txtDate.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    holder.txtDate.setTextColor(Color.BLACK);
                    holder.txtDate.setTextSize(Setting.RatioFont(14));
                    holder.txtDate.setPadding(Setting.int8, 0, 0, 0);
                    holder.txtDate.setSingleLine();
                    holder.txtDate.setWidth(Setting.int130);
                    holder.txtDate.setHeight(Setting.int50);

                    holder.txtSize = s.AddTextView(myLayout, "", 0, 0, 0, 0);
                    holder.txtSize.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    holder.txtSize.setTextColor(Color.BLACK);
                    holder.txtSize.setTextSize(Setting.RatioFont(14));
                    holder.txtSize.setPadding(Setting.int8, 0, 0, 0);
                    holder.txtSize.setWidth(Setting.int80);
                    holder.txtSize.setHeight(Setting.int50);
                    holder.txtSize.setSingleLine();
                    if (isSelectMode) {
                        holder.cbSelect = new CustomCheckBox(context);
                        holder.cbSelect.setFocusable(false);
                        holder.cbSelect.setFocusableInTouchMode(false);

                        holder.cbSelect.setTextColor(Color.BLACK);
                        holder.cbSelect.setSingleLine();
                        holder.cbSelect.setLayoutParams(new AbsListView.LayoutParams(Setting.int30, Setting.int50));

                        // The checkbox tag is the path of the entry this row was first built for;
                        // getSelectedFiles reads these tags.
                        IconifiedText dp = list.get(position);
                        holder.cbSelect.setTag(dp.mText);
                        myLayout.addView(holder.cbSelect);

                        // Checkboxes are collected as rows are built; initViews clears this list
                        // whenever pages are rebuilt.
                        checkBoxs.add(holder.cbSelect);
                    }
                } else {
                    myLayout.setOrientation(LinearLayout.VERTICAL);
                    myLayout.setGravity(android.view.Gravity.CENTER);
                }
                myLayout.addStatesFromChildren();

                convertView = myLayout;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            IconifiedText dp = list.get(position);
            holder.icon.setImageDrawable(dp.mIcon);
            holder.txtName.setText(GetDisplayTitle(dp.mText));
            // The checkbox is hidden for "." and ".."; getSelectedFiles drops those paths as well.
            if (isSelectMode && (dp.mText.equals(".") || dp.mText.equals(".."))) {
                holder.cbSelect.setVisibility(View.INVISIBLE);
            }
            // Date and size views exist only in the row layout, hence the same condition; the
            // zero-padded strings go to the Setting formatters.
            if ((listType.equals("ShowDirList") || isSelectMode) && !dp.mText.equals(".") && !dp.mText.equals("..")) {
                holder.txtDate.setText(Setting.formatDate(dp.modifyDate));
                holder.txtSize.setText(Setting.formatFileSize(dp.fileSize));
            }

            return convertView;
        }

        private class ViewHolder {

            ImageView icon;
            AlwaysMarqueeTextView txtName;
            TextView txtDate;
            TextView txtSize;
            CheckBox cbSelect;
        }
    }

    // select mode
    // /////////////////////////////////////////////////////////////////////////////////////////////////////
    private void checkSelectMode() {
        // Offers to enter select mode; confirming calls SelectMode, which toggles the flag and
        // refreshes so rows gain checkboxes. The action that asked is not run afterwards.
        new AlertDialog.Builder(context).setTitle(Setting.GetText("Tips")).setMessage(Setting.GetText("MustSwitchSelectMode")).setIcon(R.drawable.icon_question).setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                SelectMode();
            }
        }).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Shared pattern of the select-mode actions: require select mode, gather the checked paths,
     * show a tip when none are checked, otherwise act on them.
     */
    public void CopyToDir() {
        if (!isSelectMode) {
            checkSelectMode();
            return;
        }
        List<String> selectedDirs = getSelectedFiles();
        if (selectedDirs.size() <= 0) {
            showSelectFilesTips();
        } else {
            Copy(selectedDirs);
        }
    }

    /**
     * All checks are cleared after reading, so a second call right away returns an empty list.
     */
    private List<String> getSelectedFiles() {
        List<String> selectedDirs = new ArrayList<>();
        for (CheckBox cb : checkBoxs) {
            if (cb.isChecked()) {
                String path = cb.getTag().toString();
                if (!path.equals(".") && !path.equals("..")) {
                    selectedDirs.add(path);
                }
            }
        }
        DeSelectAll();
        return selectedDirs;
    }

    /**
     * From the root view this also refreshes, which opens the last drive.
     */
    private void showSelectFilesTips() {
        Setting.ShowMessage(Setting.GetText("SelectDirFirst"));
        if (isInRoot) {
            Refresh();
        }
    }

    public void MoveToDir() {
        if (!isSelectMode) {
            checkSelectMode();
            return;
        }
        List<String> selectedDirs = getSelectedFiles();
        if (selectedDirs.size() <= 0) {
            showSelectFilesTips();
        } else {
            Move(selectedDirs);
        }
    }

    public void DeleteIt() {
        if (!isSelectMode) {
            checkSelectMode();
            return;
        }
        List<String> selectedDirs = getSelectedFiles();
        if (selectedDirs.size() <= 0) {
            showSelectFilesTips();
        } else {
            Delete(selectedDirs);
        }
    }

    public void CreateDesktopShortCut() {
        if (!isSelectMode) {
            checkSelectMode();
            return;
        }
        List<String> selectedDirs = getSelectedFiles();
        if (selectedDirs.size() <= 0) {
            showSelectFilesTips();
        } else {
            for (String file : selectedDirs) {
                Setting.GetLauncher(context).createFileFolder(fixPath(new File(file)));
            }
        }
    }

    /**
     * Rename needs exactly one checked entry; more than one only shows a message, and the checks
     * are already cleared by then.
     */
    public void RenameIt() {
        if (!isSelectMode) {
            checkSelectMode();
            return;
        }
        List<String> selectedDirs = getSelectedFiles();
        if (selectedDirs.size() <= 0) {
            showSelectFilesTips();
        } else if (selectedDirs.size() > 1) {
            Setting.ShowMessage(Setting.GetText("MustSelectOneDir"));
        } else {
            Rename(selectedDirs.get(0));
        }
    }

    public void UnZip() {
        if (!isSelectMode) {
            checkSelectMode();
            return;
        }
        List<String> selectedDirs = getSelectedFiles();
        if (selectedDirs.size() <= 0) {
            showSelectFilesTips();
        } else if (selectedDirs.size() > 1) {
            Setting.ShowMessage(Setting.GetText("MustSelectOneDir"));
        } else {
            UnZip(selectedDirs.get(0));
        }
    }

    public void SelectAll() {
        if (!isSelectMode) {
            checkSelectMode();
            return;
        }
        for (CheckBox box : checkBoxs) {
            box.setChecked(true);
        }
    }

    public void DeSelectAll() {
        if (!isSelectMode) {
            checkSelectMode();
            return;
        }
        for (CheckBox box : checkBoxs) {
            box.setChecked(false);
        }
    }

    public void CacelSelectMode() {
        this.isSelectMode = false;
        Setting.setMenuStatus("SelectMode", isSelectMode);
    }

    /**
     * Toggles select mode and rebuilds the rows, so the checkbox layout appears or disappears.
     */
    public void SelectMode() {
        this.isSelectMode = !this.isSelectMode;
        Setting.setMenuStatus("SelectMode", isSelectMode);
        Refresh();
    }

    public void ReverseSelect() {
        if (!isSelectMode) {
            checkSelectMode();
            return;
        }
        for (CheckBox cb : checkBoxs) {
            cb.setChecked(!cb.isChecked());
        }
    }

    /**
     * True only when exactly one box is checked and its path ends in .zip or .rar, ignoring case.
     * One checked "/sdcard/A.ZIP" gives true, and a second checked box returns false as soon as it
     * is reached. It reads checkBoxs as they are, even outside select mode.
     */
    public boolean isSelectZipFile() {
        String path = "";
        for (CheckBox cb : checkBoxs) {
            if (!cb.isChecked()) {
                continue;
            }
            if (!path.equals("")) {
                return false;
            }
            path = cb.getTag().toString().toLowerCase();
        }
        return !path.equals("") && (path.endsWith(".zip") || path.endsWith(".rar"));
    }

    public void AddZipFile() {
        if (!isSelectMode) {
            checkSelectMode();
            return;
        }
        List<String> selectedDirs = getSelectedFiles();
        if (selectedDirs.size() <= 0) {
            showSelectFilesTips();
        } else {
            Zip(selectedDirs);
        }
    }
}
