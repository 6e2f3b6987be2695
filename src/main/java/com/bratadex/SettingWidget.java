/*
 * Lists the app widget providers installed on the device in a grid inside a SuperWindow and lets
 * the user tick one to add to the launcher desktop. The constructor lays out a title, the grid and
 * two buttons, and then UpdateData posts a message back to the current looper so that
 * MessageHandler loads the providers and sets ApplicationListAdapter. Tick clicks in the adapter
 * keep at most one box checked and store the chosen index in defaultApp. On Confirm,
 * SaveDesktopInfo uses that index on the same provider list. AdjustPosition redoes the layout math
 * for a new window size.
 */
package com.bratadex;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratadex.Control.CustomCheckBox;
import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.WindowButton;
import com.bratadex.MobileTool.Setting;

import java.util.ArrayList;
import java.util.List;

public class SettingWidget extends SuperWindow {
    private GridView lvApp;
    /**
     * Grid height is the window height minus the int30 title, a 5-pixel gap and an int60 band for
     * the buttons; for example, lp.height 600, int30 45 and int60 90 give 460.
     */
    private int listHeight;
    private Handler messageHandler;
    /**
     * Holds the ticked row's position as a string, at most one entry, so a recycled row can
     * restore its check state when it is rebound.
     */
    private List<String> cbsApplicaton = new ArrayList<>();
    /**
     * Every checkbox the adapter has created, one per row view rather than one per provider, so
     * clearing them all also clears recycled rows.
     */
    private List<CheckBox> cbsSelect = new ArrayList<>();
    private Setting.Rect rcWnd;
    private Context context;
    /**
     * Position of the ticked provider in list, or -1 while nothing is ticked; SaveDesktopInfo only
     * shows a prompt while it is -1.
     */
    private int defaultApp = -1;
    /**
     * Filled by MessageHandler and handed to the adapter, so a grid position is also an index into
     * this list.
     */
    private List<AppWidgetProviderInfo> list;
    private TextView labelTitle;
    private WindowButton buttonLogin, buttonCancel;

    public SettingWidget(final Context context, AbsoluteLayout.LayoutParams lp) {
        super(context);

        this.context = context;
        this.setLayoutParams(lp);
        Setting setting = new Setting();
        rcWnd = Setting.GetRect(lp);
        this.setBackgroundColor(Color.parseColor("#E7E7E7"));

        listHeight = lp.height - Setting.int60 - 5 - Setting.int30;
        labelTitle = setting.AddTextView(this, Setting.GetText("SelectDesktopIconTips"), 0, 0, lp.width, Setting.int30);
        labelTitle.setTextColor(Color.BLACK);
        labelTitle.setTextSize(Setting.RatioFont(16));
        Setting.Rect rcTitle = Setting.GetRect(labelTitle);

        lvApp = new GridView(context);
        lvApp.setBackgroundColor(Color.LTGRAY);
        // Integer division: a 1080-pixel screen with a 400-pixel column width gives 2 columns.
        lvApp.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
        lvApp.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // On each press the launcher is told of a desktop click and the raw screen
                // coordinates are stored in Setting; returning false leaves scrolling and row
                // clicks to the grid.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        Setting.GetLauncher(context).DesktopClick();
                    } catch (Exception ex) {
                        ;
                    }
                    Setting.MouseX = (int) event.getRawX();
                    Setting.MouseY = (int) event.getRawY();
                }
                return false;
            }
        });
        lvApp.setTag("lvApp");
        addView(lvApp, new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight, 0, rcTitle.bottom));

        Setting.Rect rcApp = Setting.GetRect(lvApp);
        // Both buttons are first added at provisional spots so their sizes can be read back with
        // Setting.GetRect; the layout calls further down move them to their final place.
        buttonLogin = setting.AddWindowButton(this, R.drawable.btn_save, Setting.GetText("Confirm"), 10, rcApp.bottom + 5);
        Setting.Rect rcLogin = Setting.GetRect(buttonLogin);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingWidget.this.SaveDesktopInfo();
            }
        });
        buttonCancel = setting.AddWindowButton(this, R.drawable.btn_close, Setting.GetText("Cancel"), rcLogin.width * 3 + 10, rcLogin.top);
        Setting.Rect rcCancel = Setting.GetRect(buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Setting.CloseWindowInButton(v);
            }
        });

        // Centres the pair along the bottom edge: with width 400, both buttons 100 wide and int30
        // of 30, Confirm goes to x 85 and Cancel starts 10 pixels past Confirm's right edge.
        buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width - rcLogin.width - rcCancel.width - Setting.int30) / 2, lp.height - rcLogin.height));
        // Re-read so that Cancel is placed from Confirm's new position, not its provisional one.
        rcLogin = Setting.GetRect(buttonLogin);
        buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));

        // Runs last, after lvApp exists, because the handler sets the grid's adapter.
        UpdateData();
    }

    /**
     * Repeats the constructor's layout math for a new window rectangle; the buttons keep their
     * measured sizes and are only moved.
     */
    public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
        this.setLayoutParams(lp);
        rcWnd = Setting.GetRect(lp);

        listHeight = lp.height - Setting.int60 - 5 - Setting.int30;
        labelTitle.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int30));
        Setting.Rect rcTitle = Setting.GetRect(labelTitle);
        lvApp.setNumColumns(Setting.ScreenWidth / Setting.ListColsWidth);
        lvApp.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight, 0, rcTitle.bottom));
        Setting.Rect rcLogin = Setting.GetRect(buttonLogin);
        Setting.Rect rcCancel = Setting.GetRect(buttonCancel);
        buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width - rcLogin.width - rcCancel.width - Setting.int30) / 2, lp.height - rcLogin.height));
        rcLogin = Setting.GetRect(buttonLogin);
        buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));
    }

    private void UpdateData() {
        // The handler binds to the calling thread's looper, and the worker thread only posts an
        // empty message, so the provider query and adapter setup run later on that looper's thread
        // rather than inside the constructor.
        messageHandler = new MessageHandler(Looper.myLooper());
        Thread t = new Thread() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                messageHandler.sendMessage(msg);
            }
        };
        t.start();
    }

    private void SaveDesktopInfo() {
        if (defaultApp == -1) {
            Setting.ShowMessage("请先选择你要添加到桌面的小工具");
        } else {
            try {
                // A failure to add the widget is ignored, and the window still closes.
                Setting.GetLauncher(context).AddWidget(list.get(defaultApp));
            } catch (Exception ex) {
                ;
            }
            Close();
        }
    }

    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
            // Replaces the outer list field, which SaveDesktopInfo indexes with defaultApp.
            list = mAppWidgetManager.getInstalledProviders();

            lvApp.setAdapter(new ApplicationListAdapter(context, list));
        }
    }

    public class ApplicationListAdapter extends BaseAdapter {
        private List<AppWidgetProviderInfo> list;

        public ApplicationListAdapter(Context context, List<AppWidgetProviderInfo> apps) {
            this.list = apps;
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

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LinearLayout myLayout1 = new LinearLayout(context);
                myLayout1.setOrientation(LinearLayout.HORIZONTAL);

                holder = new ViewHolder();
                holder.cbSelect = new CustomCheckBox(context);
                holder.cbSelect.setFocusable(false);
                holder.cbSelect.setFocusableInTouchMode(false);
                holder.cbSelect.setTextColor(Color.BLACK);
                holder.cbSelect.setSingleLine();
                holder.cbSelect.setLayoutParams(new AbsListView.LayoutParams(Setting.int30, Setting.int50));
                cbsSelect.add(holder.cbSelect);

                holder.txtName = new TextView(context);
                holder.txtName.setTextColor(Color.BLACK);
                holder.txtName.setTextSize(Setting.RatioFont(14));
                holder.txtName.setLayoutParams(new AbsListView.LayoutParams(rcWnd.width - Setting.int60 - Setting.int45, Setting.int50));

                holder.icon = new ImageView(context);
                holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int45, Setting.int45));
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

                myLayout1.addView(holder.icon);
                myLayout1.addView(holder.cbSelect);
                myLayout1.addView(holder.txtName);
                convertView = myLayout1;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The tag carries this binding's position because a recycled checkbox may have served
            // another row before; for the same reason the listener is rebuilt on every bind.
            holder.cbSelect.setTag(position + "");
            holder.cbSelect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Setting.GetLauncher(context).DesktopClick();
                    } catch (Exception ex) {
                        ;
                    }

                    String pos = ((CheckBox) v).getTag().toString();
                    // Read before the loop below, which would otherwise clear this box too and
                    // lose its new state.
                    boolean checkStatus = ((CheckBox) v).isChecked();

                    // Only one widget can be selected at a time
                    for (CheckBox cb : cbsSelect) {
                        cb.setChecked(false);
                    }
                    ((CheckBox) v).setChecked(checkStatus);

                    // cbsApplicaton keeps the ticked row for the next bind; unticking clears the choice.
                    cbsApplicaton.clear();
                    if (((CheckBox) v).isChecked()) {
                        cbsApplicaton.add(pos);
                        defaultApp = Setting.parseInt(pos);
                    } else {
                        defaultApp = -1;
                    }
                }
            });

            AppWidgetProviderInfo dp = list.get(position);
            // Restores the tick from cbsApplicaton because a recycled view still carries the
            // previous row's check state.
            holder.cbSelect.setChecked(cbsApplicaton.contains(position + ""));
            holder.txtName.setText(Setting.Substring(dp.label, 10, ".."));

            // The icon is a resource id from the provider's own package, so it is resolved through
            // that package's Resources; any failure is printed and the row is returned without a
            // new icon.
            try {
                PackageManager pm = context.getPackageManager();
                Resources resources = pm.getResourcesForApplication(dp.provider.getPackageName());
                holder.icon.setImageDrawable(resources.getDrawable(dp.icon));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        private class ViewHolder {
            CheckBox cbSelect;
            ImageView icon;
            TextView txtName;
        }
    }
}
