/*
 * Shows the packages returned by SystemInfo.listPackages as a grid of icons with names inside a
 * SuperWindow. A background thread fetches the list while a progress dialog is up. A Handler on
 * the constructing thread then dismisses the dialog and installs a new ImageAdapter over the
 * result. Tapping a cell opens a MenuPanel on the launcher layout; its command names drive
 * launching the package or, after an AlertDialog confirmation, uninstalling it through Execute.
 */
package com.bratadex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratadex.Control.EventPool;
import com.bratadex.Control.MenuPanel;
import com.bratadex.Control.SuperWindow;
import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.NoSortHashtable;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.SystemInfo;

public class UnInstalledApps extends SuperWindow {
    private GridView gridview;
    private Context context;
    /**
     * Written by the loader thread and read by the handler after the message is sent.
     */
    private NoSortHashtable listApp;
    private Setting.Rect rcWnd;

    public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
        this.setLayoutParams(lp);
        rcWnd = Setting.GetRect(lp);

        // Integer division: a 1080-pixel screen with int96 of 144 gives 7 columns; the grid then
        // fills the whole window from its origin.
        gridview.setNumColumns(Setting.ScreenWidth / Setting.int96);
        gridview.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
    }

    public UnInstalledApps(final Context context, AbsoluteLayout.LayoutParams lp) {
        super(context);

        this.context = context;
        this.setLayoutParams(lp);
        rcWnd = Setting.GetRect(lp);

        gridview = new GridView(context);
        // The grid gets a package list at once; the background load further down fetches it again
        // and swaps in a new adapter.
        gridview.setAdapter(new ImageAdapter(context, SystemInfo.listPackages()));
        gridview.setNumColumns(Setting.ScreenWidth / Setting.int96);
        gridview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Records where the press happened in screen coordinates and notifies the
                    // launcher; returning false lets the grid still scroll and report item clicks.
                    Setting.MouseX = (int) event.getRawX();
                    Setting.MouseY = (int) event.getRawY();

                    try {
                        Setting.GetLauncher(context).DesktopClick();
                    } catch (Exception ex) {
                        ;
                    }
                }
                return false;
            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Declared final so the menu and dialog listeners below can use it; the adapter
                // returns list.get(position), which is cast to PInfo.
                final SystemInfo.PInfo item = (SystemInfo.PInfo) parent.getItemAtPosition(position);

                // Each entry is a localized label followed by a colon and a command name, and the
                // listener compares event.getPara() with those command names.
                Object[] menuArr = {Setting.GetText("MenuExecuteApp") + ":ExecuteApp",
                		 Setting.GetText("MenuUninstallApp") + "-:UninstallApp"};
                MenuPanel mp = new MenuPanel(context, menuArr);
                mp.setTag("MenuPanel_1");
                mp.data = parent.getItemAtPosition(position);
                // OperateEventListener is an inner class of EventPool, so an EventPool instance is
                // needed to create it.
                mp.setOnMenuItemClickListener(new EventPool()
                        .new OperateEventListener() {
                    public void Operate(EventPool.OperateEvent event) {
                        String menuName = event.getPara().toString();
                        if (menuName.equals("ExecuteApp")) {
                            try {
                                // Launch failures become a message instead of propagating.
                                Execute.ExcuteApp(context, item.pname, item.cname);
                            } catch (Exception ex) {
                                Setting.ShowMessage(Setting.GetText("OpenAppError"));
                            }
                        } else if (menuName.equals("UninstallApp")) {
                            // Uninstalling only starts when the user confirms; Cancel just
                            // dismisses the dialog.
                            new AlertDialog.Builder(context)
                                    .setTitle(Setting.GetText("Alarm"))
                                    .setMessage(Setting.GetText("ConfirmUninstallApp"))
                                    .setIcon(R.drawable.icon_question)
                                    .setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                Execute.UnInstallApp(context, item.pname);
                                            } catch (Exception ex) {
                                                Setting.ShowMessage(Setting.GetText("UninstallAppFailure"));
                                            }
                                        }
                                    }).setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            }).show();
                        } else if (menuName.equals("ShowAppDetail")) {
                            try {
                                Execute.ShowAppDetail(context, item.pname);
                            } catch (Exception ex) {
                                Setting.ShowMessage(Setting.GetText("OpenAppError"));
                            }
                        }
                    }
                });

                try {
                    // The menu is shown by adding it to the launcher's layout; if the launcher
                    // cannot be reached, no menu appears.
                    Setting.GetLauncher(context).al.addView(mp);
                } catch (Exception ex) {
                    ;
                }
            }
        });

        addView(gridview, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));

        // The last argument makes the progress dialog indeterminate, and it stays up until the
        // handler runs.
        final ProgressDialog dialog = ProgressDialog.show(context, Setting.GetText("Tips"), Setting.GetText("CollectInstallApps"), true);
        // The no-argument Handler binds to the constructing thread's looper, so dismissing the
        // dialog and setting the adapter happen on that thread, not on the worker.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                dialog.dismiss();
                gridview.setAdapter(new ImageAdapter(context, listApp));
            }
        };
        // Only the package scan runs off that thread; the result is handed back through the empty
        // message.
        new Thread() {
            public void run() {
                listApp= SystemInfo.listPackages();
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Adapts a NoSortHashtable by position: getItem and getView read list.get(position) and expect
     * SystemInfo.PInfo entries.
     */
    public class ImageAdapter extends BaseAdapter {
        private NoSortHashtable list;

        public ImageAdapter(Context context, NoSortHashtable noSortHashtable) {
            list = noSortHashtable;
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

            // Builds a cell only when no view is recycled: an int85 square icon with int8 padding
            // above an int85-by-int25 white, centred name; later binds reuse the holder stored in
            // the tag.
            if (convertView == null) {
                LinearLayout myLayout = new LinearLayout(context);
                myLayout.setOrientation(LinearLayout.VERTICAL);

                holder = new ViewHolder();
                holder.icon = new ImageView(context);
                holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int85, Setting.int85));
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.icon.setPadding(Setting.int8, Setting.int8, Setting.int8, Setting.int8);

                holder.txtName = new TextView(context);
                holder.txtName.setGravity(Gravity.CENTER_HORIZONTAL);
                holder.txtName.setTextColor(Color.WHITE);
                holder.txtName.setLayoutParams(new AbsListView.LayoutParams(Setting.int85, Setting.int25));

                myLayout.addView(holder.icon);
                myLayout.addView(holder.txtName);
                convertView = myLayout;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each bind sets both the icon and the name, so a recycled cell never shows the
            // previous package.
            SystemInfo.PInfo dp = (SystemInfo.PInfo) list.get(position);
            holder.icon.setImageDrawable(dp.icon);
            holder.txtName.setText(dp.appname);
            return convertView;
        }

        private class ViewHolder {
            ImageView icon;
            TextView txtName;
        }
    }
}
