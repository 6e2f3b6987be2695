/*
 * Builds a skinned playlist window inside an absolute layout: image strips form a frame, three
 * buttons and a song-count label sit in the bottom bar, and a one-column grid lists the songs. The
 * constructor places each piece from the rectangle of the piece placed before it, and
 * AdjustPosition repeats the same geometry when new layout params arrive. Songs come from the
 * "PlayList" config string, split on semicolons and kept only if the file exists. Selection lives
 * in the parent MusicPlayer's cbsMusiclicaton list as decimal index strings, shared by the row
 * checkboxes, the two select buttons and the long-press menu. Playback and search calls reach the
 * MusicPlayer through getParent chains, so this window must sit directly inside one.
 */
package com.bratadex.Control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratadex.MobileTool.Setting;
import com.bratadex.MusicPlayer;
import com.bratadex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Window view whose geometry is expressed relative to rcWnd, the rectangle of its own layout
 * params.
 */
public class MusicPlayList extends SuperWindow {
    private Context context;
    private Setting.Rect rcWnd;
    private ImageView player_pl1_01;
    private ImageView player_pl1_03;
    private ImageView player_pl1_02;
    private ImageView player_pl2_left;
    private ImageView player_pl2_middle;
    private ImageView player_pl2_right;
    private ImageView player_pl3_left;
    private ImageView player_pl3_right;
    private ImageView player_pl4_left;
    private ImageView player_pl4_right;
    private ImageView player_pl5_01;
    private ImageView player_pl5_05;
    private ImageButtonEx buttonPlay;
    private ImageButtonEx buttonCkSel;
    private ImageButtonEx buttonDeSel;
    private TextView txtSongNum;
    private ImageView player_pl5_01_middle;
    private GridView lvMusic;
    /**
     * Paths of existing song files in display order; a song's index here is the string stored in
     * the shared checked list.
     */
    public List<String> lstSong;

    /**
     * Repeats the constructor's layout math for new params; each Setting.GetRect reads the piece
     * just positioned, so the steps must keep this order.
     */
    @Override
    public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
        this.setLayoutParams(lp);//自适应
        rcWnd = Setting.GetRect(lp);
        player_pl1_01.setLayoutParams(Setting.CreateLayoutParams(0, 0, Scale(293), Scale(14)));
        Setting.Rect rcListTopLeft = Setting.GetRect(player_pl1_01);
        // The top middle strip fills what the left piece and the right cap leave; with an unscaled
        // 600-wide window it is 600 - 27 - 293 = 280 wide.
        player_pl1_03.setLayoutParams(Setting.CreateLayoutParams(rcListTopLeft.right, rcListTopLeft.top, rcWnd.width - Scale(27) - rcListTopLeft.width, Scale(14)));
        player_pl1_02.setLayoutParams(Setting.CreateLayoutParams(rcWnd.width - Scale(27), rcListTopLeft.top, Scale(27), Scale(14)));
        player_pl2_left.setLayoutParams(Setting.CreateLayoutParams(rcListTopLeft.left, rcListTopLeft.bottom, Scale(20), Scale(38)));
        Setting.Rect rcListTopBar = Setting.GetRect(player_pl2_left);
        // The bar middle spans between two equal caps, so a 600-wide window with 20-wide caps
        // gives 600 - 2*20 = 560.
        player_pl2_middle.setLayoutParams(Setting.CreateLayoutParams(rcListTopBar.right, rcListTopBar.top, rcWnd.width - rcListTopBar.width * 2, rcListTopBar.height));
        player_pl2_right.setLayoutParams(Setting.CreateLayoutParams(rcWnd.width - rcListTopBar.width, rcListTopBar.top, rcListTopBar.width, rcListTopBar.height));
        // The side pieces take the window height below the top bars, minus Scale(61), which leaves
        // room for the 38-high lower bar and the 23-high bottom strip.
        player_pl3_left.setLayoutParams(Setting.CreateLayoutParams(rcListTopLeft.left, rcListTopBar.bottom, Scale(20), rcWnd.height - rcListTopBar.bottom - Scale(61)));
        Setting.Rect rcListTopBar1 = Setting.GetRect(player_pl3_left);
        player_pl3_right.setLayoutParams(Setting.CreateLayoutParams(rcWnd.width - rcListTopBar1.width, rcListTopBar1.top, rcListTopBar1.width, rcListTopBar1.height));
        player_pl4_left.setLayoutParams(Setting.CreateLayoutParams(rcListTopLeft.left, rcListTopBar1.bottom, Scale(20), Scale(38)));
        Setting.Rect rcListTopBar2 = Setting.GetRect(player_pl4_left);
        player_pl4_right.setLayoutParams(Setting.CreateLayoutParams(rcWnd.width - rcListTopBar2.width, rcListTopBar2.top, rcListTopBar2.width, rcListTopBar2.height));
        player_pl5_01.setLayoutParams(Setting.CreateLayoutParams(rcListTopLeft.left, rcListTopBar2.bottom, Scale(119), Scale(23)));
        Setting.Rect rcListBottomLeft = Setting.GetRect(player_pl5_01);
        player_pl5_05.setLayoutParams(Setting.CreateLayoutParams(rcWnd.width - Scale(24), rcListBottomLeft.top, Scale(24), rcListBottomLeft.height));
        Setting.Rect rcListBottomRight = Setting.GetRect(player_pl5_05);
        // Buttons are placed right to left: play against the right cap, then select-all and
        // deselect, each as wide as the play button.
        buttonPlay.setLayoutParams(Setting.CreateLayoutParams(rcListBottomRight.left - Scale(50), rcListBottomLeft.top, Scale(50), Scale(23)));
        Setting.Rect rcListPlaySel = Setting.GetRect(buttonPlay);
        buttonCkSel.setLayoutParams(Setting.CreateLayoutParams(rcListPlaySel.left - rcListPlaySel.width, rcListBottomLeft.top, rcListPlaySel.width, rcListPlaySel.height));
        Setting.Rect rcListCkSel = Setting.GetRect(buttonCkSel);
        buttonDeSel.setLayoutParams(Setting.CreateLayoutParams(rcListCkSel.left - rcListPlaySel.width, rcListBottomLeft.top, rcListPlaySel.width, rcListPlaySel.height));
        Setting.Rect rcListDeSel = Setting.GetRect(buttonDeSel);
        // The label starts 10 pixels in from the bottom-left piece and its width is taken from the
        // deselect button's left edge.
        txtSongNum.setLayoutParams(Setting.CreateLayoutParams(rcListBottomLeft.left + 10, rcListBottomLeft.top + 2, rcListDeSel.left - 10, rcListBottomLeft.height));
        player_pl5_01_middle.setLayoutParams(Setting.CreateLayoutParams(rcListBottomLeft.right, rcListBottomLeft.top, rcListDeSel.left - rcListBottomLeft.right, rcListBottomLeft.height));
        // AbsoluteLayout params are (width, height, x, y): the grid is 31 pixels narrower than the
        // window, spans the side and lower-bar heights, and starts 8 pixels above the side pieces;
        // these offsets are unscaled pixels.
        lvMusic.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width - 31, rcListTopBar1.height + rcListTopBar2.height, 20, rcListTopBar1.top - 8));
    }

    /**
     * Creates every piece in layout order, wires the handlers, then loads and shows the playlist.
     */
    public MusicPlayList(Context context, AbsoluteLayout.LayoutParams lp) {
        super(context);
        this.context = context;
        this.setLayoutParams(lp);//自适应
        rcWnd = Setting.GetRect(lp);
        Setting setting = new Setting();
        this.setBackgroundColor(Color.parseColor("#1c3d7d"));
        lstSong = new ArrayList<>();
        player_pl1_01 = setting.AddImageView(this, R.drawable.player_pl1_01, 0, 0, Scale(293), Scale(14));
        Setting.Rect rcListTopLeft = Setting.GetRect(player_pl1_01);
        player_pl1_03 = setting.AddImageView(this, R.drawable.player_pl1_03, rcListTopLeft.right, rcListTopLeft.top, rcWnd.width - Scale(27) - rcListTopLeft.width, Scale(14));
        player_pl1_02 = setting.AddImageView(this, R.drawable.player_pl1_02, rcWnd.width - Scale(27), rcListTopLeft.top, Scale(27), Scale(14));
        player_pl2_left = setting.AddImageView(this, R.drawable.player_pl2_left, rcListTopLeft.left, rcListTopLeft.bottom, Scale(20), Scale(38));
        Setting.Rect rcListTopBar = Setting.GetRect(player_pl2_left);
        player_pl2_middle = setting.AddImageView(this, R.drawable.player_pl2_middle, rcListTopBar.right, rcListTopBar.top, rcWnd.width - rcListTopBar.width * 2, rcListTopBar.height);
        player_pl2_right = setting.AddImageView(this, R.drawable.player_pl2_right, rcWnd.width - rcListTopBar.width, rcListTopBar.top, rcListTopBar.width, rcListTopBar.height);
        player_pl3_left = setting.AddImageView(this, R.drawable.player_pl3_left, rcListTopLeft.left, rcListTopBar.bottom, Scale(20), rcWnd.height - rcListTopBar.bottom - Scale(61));
        Setting.Rect rcListTopBar1 = Setting.GetRect(player_pl3_left);
        player_pl3_right = setting.AddImageView(this, R.drawable.player_pl3_right, rcWnd.width - rcListTopBar1.width, rcListTopBar1.top, rcListTopBar1.width, rcListTopBar1.height);
        player_pl4_left = setting.AddImageView(this, R.drawable.player_pl4_left, rcListTopLeft.left, rcListTopBar1.bottom, Scale(20), Scale(38));
        Setting.Rect rcListTopBar2 = Setting.GetRect(player_pl4_left);
        player_pl4_right = setting.AddImageView(this, R.drawable.player_pl4_right, rcWnd.width - rcListTopBar2.width, rcListTopBar2.top, rcListTopBar2.width, rcListTopBar2.height);
        player_pl5_01 = setting.AddImageView(this, R.drawable.player_pl5_01, rcListTopLeft.left, rcListTopBar2.bottom, Scale(119), Scale(23));
        Setting.Rect rcListBottomLeft = Setting.GetRect(player_pl5_01);
        player_pl5_05 = setting.AddImageView(this, R.drawable.player_pl5_05, rcWnd.width - Scale(24), rcListBottomLeft.top, Scale(24), rcListBottomLeft.height);
        Setting.Rect rcListBottomRight = Setting.GetRect(player_pl5_05);
        // Button text comes from Setting.GetText keys, so labels follow whatever text table
        // Setting supplies.
        buttonPlay = setting.AddWindowButton(this, Setting.GetText("BtnPlay"), R.drawable.player_pl5_03, rcListBottomRight.left - Scale(50), rcListBottomLeft.top, Scale(50), Scale(23), R.drawable.btn_config);
        Setting.Rect rcListPlaySel = Setting.GetRect(buttonPlay);
        // The button's parent is this window, so its grandparent is the MusicPlayer that receives
        // Play().
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MusicPlayer) (view.getParent().getParent())).Play();
            }
        });
        buttonCkSel = setting.AddWindowButton(this, Setting.GetText("BtnSelectAll"), R.drawable.player_pl5_03, rcListPlaySel.left - rcListPlaySel.width, rcListBottomLeft.top, rcListPlaySel.width, rcListPlaySel.height, R.drawable.btn_config);
        Setting.Rect rcListCkSel = Setting.GetRect(buttonCkSel);
        buttonCkSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectAll();
            }
        });
        buttonDeSel = setting.AddWindowButton(this, Setting.GetText("BtnDeSelect"), R.drawable.player_pl5_03, rcListCkSel.left - rcListPlaySel.width, rcListBottomLeft.top, rcListPlaySel.width, rcListPlaySel.height, R.drawable.btn_config);
        Setting.Rect rcListDeSel = Setting.GetRect(buttonDeSel);
        buttonDeSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeSelectAll();
            }
        });
        txtSongNum = setting.AddTextView(this, "", rcListBottomLeft.left + 10, rcListBottomLeft.top + 2, rcListDeSel.left - 10, rcListBottomLeft.height);
        txtSongNum.setTextSize(Setting.RatioFont(14));
        txtSongNum.setGravity(Gravity.LEFT);
        player_pl5_01_middle = setting.AddImageView(this, R.drawable.player_pl5_01_middle, rcListBottomLeft.right, rcListBottomLeft.top, rcListDeSel.left - rcListBottomLeft.right, rcListBottomLeft.height);
        lvMusic = new GridView(context);
        lvMusic.setNumColumns(1);
        // A long press opens a three-entry MenuPanel; the handler compares the chosen entry's
        // parameter text with the keys SearchSongWord, SearchSong and PlaySong.
        lvMusic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int pos, long id) {
                Object[] menuArr = {Setting.GetText("BtnSearchSongWord") + ":SearchSongWord", Setting.GetText("BtnSearchSong") + "-:SearchSong", Setting.GetText("BtnPlay") + ":PlaySong"};
                final MenuPanel mp = new MenuPanel(context, menuArr);
                mp.setTag("MenuPanel_1");
                mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
                    @Override
                    public void Operate(EventPool.OperateEvent event) {
                        String menuName = event.getPara().toString();
                        // The pressed row is marked checked in the shared list (without a
                        // duplicate) and in its checkbox before the action runs, so the action
                        // sees it as selected.
                        if (!GetCheckedMusicList().contains("" + pos)) {
                            GetCheckedMusicList().add("" + pos);
                        }
                        LinearLayout holder = (LinearLayout) view;
                        // Only the checkbox child carries a tag (its position, set in getView);
                        // the name TextView has none, so the tag test picks out the checkbox.
                        for (int i = 0; i < holder.getChildCount(); i++) {
                            if (holder.getChildAt(i).getTag() != null) {
                                ((CheckBox) (holder.getChildAt(i))).setChecked(true);
                            }
                        }
                        if (menuName.equals("SearchSongWord")) {
                            ((MusicPlayer) parent.getParent().getParent()).SearchSongWord(pos);
                        } else if (menuName.equals("SearchSong")) {
                            ((MusicPlayer) parent.getParent().getParent()).SearchSong(pos);
                        } else if (menuName.equals("PlaySong")) {
                            ((MusicPlayer) parent.getParent().getParent()).Play(pos);
                        }
                    }
                });
                // If the launcher lookup or addView throws, the exception is swallowed and no menu
                // appears.
                try {
                    Setting.GetLauncher(context).al.addView(mp);
                } catch (Exception ex) {
                }
                // Returning true consumes the long press so no item click follows it.
                return true;
            }
        });
        lvMusic.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down, the desktop click handler runs and the raw screen coordinates are
                // saved in Setting.MouseX and MouseY for other code to read.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        Setting.GetLauncher(context).DesktopClick();
                    } catch (Exception ex) {
                    }
                    Setting.MouseX = (int) event.getRawX();
                    Setting.MouseY = (int) event.getRawY();
                }
                // Returning false leaves the event to the GridView, so scrolling and item clicks
                // still work.
                return false;
            }
        });
        lvMusic.setTag("lvMusic");
        // Uses the same grid params that AdjustPosition applies later.
        this.addView(lvMusic, new AbsoluteLayout.LayoutParams(rcWnd.width - 31, rcListTopBar1.height + rcListTopBar2.height, 20, rcListTopBar1.top - 8));
        //执行读取
        ReSetMusicList();
    }

    /*设置音乐列表*/
    public void ReSetMusicList() {
        // Reloads the paths from config and refreshes the grid; if the new list is empty,
        // FillMusicList leaves the old label and adapter in place.
        lstSong = getAllSongs();
        FillMusicList();
    }

    /*获取已选择的播放列表*/
    private List<String> GetCheckedMusicList() {
        // Returns null when the parent is not a MusicPlayer or is absent, because the cast or
        // field access throws and the exception is caught; the callers use the result directly.
        List<String> list = null;
        try {
            list = ((MusicPlayer) this.getParent()).cbsMusiclicaton;
        } catch (Exception ex) {
        }
        return list;
    }

    /*获取播放列表*/
    private List<String> GetMusicList() {
        List<String> list = null;
        try {
            list = lstSong;
        } catch (Exception ex) {
        }
        return list;
    }

    /**
     * Toggles all: if the checked count equals the song count the list is cleared, otherwise each
     * missing index is added. With 5 songs and {"0","3"} checked, "1", "2" and "4" are added. Only
     * counts are compared, not which indices are present.
     */
    private void SelectAll() {
        if (GetMusicList() == null) return;
        if (GetCheckedMusicList().size() == GetMusicList().size()) {
            GetCheckedMusicList().clear();
        } else {
            for (int i = 0; i < GetMusicList().size(); i++) {
                if (!GetCheckedMusicList().contains("" + i)) {
                    GetCheckedMusicList().add("" + i);
                }
            }
        }
        // A new adapter makes every visible row re-read its checked state from the shared list.
        lvMusic.setAdapter(new MusiclicationListAdapter(context, GetMusicList()));
    }

    /**
     * Inverts the selection index by index: with 4 songs and {"0","2"} checked, the result is
     * {"1","3"}. remove takes a String, so it removes by value, not by position.
     */
    private void DeSelectAll() {
        if (GetMusicList() == null) return;
        for (int i = 0; i < GetMusicList().size(); i++) {
            if (!GetCheckedMusicList().contains("" + i)) {
                GetCheckedMusicList().add("" + i);
            } else {
                GetCheckedMusicList().remove("" + i);
            }
        }
        lvMusic.setAdapter(new MusiclicationListAdapter(context, GetMusicList()));
    }

    /*读取播放列表*/
    private String GetSongList() {
        // When the config entry is empty, a confirm dialog offers to reset the list; the dialog
        // does not block, so "" is returned at once and the caller sees an empty playlist.
        final String files = Setting.GetConfig("PlayList", "");
        if (files.equals("")) { //重新设置
            new AlertDialog.Builder(context).setTitle(Setting.GetText("Alarm"))
                    .setMessage(Setting.GetText("MusicResetTips"))
                    .setIcon(R.drawable.icon_question)
                    .setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((MusicPlayer) MusicPlayList.this.getParent()).ResetSongList();
                        }
                    })
                    .setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
        return files;
    }

    /**
     * 获取播放列表中仍存在的歌曲文件
     */
    private List<String> getAllSongs() {
        List<String> listSong = new ArrayList<>();
        String list = GetSongList();
        if (!list.equals("")) {
            // Entries are separated by ";" and files that no longer exist are dropped, so an index
            // in lstSong can differ from the entry's position in the config string.
            String[] arrList = list.split(";");
            for (String file : arrList) {
                File fFile = new File(file);
                if (fFile.exists()) {
                    listSong.add(file);
                }
            }
            return listSong;
        } else return listSong;
    }

    /*填充播放列表*/
    public void FillMusicList() {
        // With no songs, neither the count label nor the adapter is touched.
        if (lstSong != null && lstSong.size() > 0) {
            // The count is formatted into the StaticSongInfo text with String.format, so that text
            // should hold one integer placeholder.
            txtSongNum.setText(String.format(Setting.GetText("StaticSongInfo"), lstSong.size()));
            lvMusic.setAdapter(new MusiclicationListAdapter(context, lstSong));
        }
    }

    /**
     * Adapter over the list of song paths; each row holds a checkbox and the file name without its
     * extension.
     */
    public class MusiclicationListAdapter extends BaseAdapter {

        private List<String> cursor;

        /**
         * Keeps the given list as is, so later changes to that list show up in the rows.
         */
        public MusiclicationListAdapter(Context context,
                                        List<String> lstSong) {
            cursor = lstSong;
        }

        public int size() {
            return cursor.size();
        }

        @Override
        public int getCount() {
            return size();
        }

        @Override
        public Object getItem(int position) {
            return cursor.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself, matching the index strings in the checked list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            ViewHolder holder;
            // A new row is a horizontal layout with a 25x50 checkbox and a name label, and the
            // holder is stored as the row's tag so a recycled row can skip building.
            if (convertView == null) {
                LinearLayout myLayout1 = new LinearLayout(context);
                myLayout1.setOrientation(LinearLayout.HORIZONTAL);
                holder = new ViewHolder();

                holder.cbSelect = new CustomCheckBox(context);
                holder.cbSelect.setFocusable(false);
                holder.cbSelect.setFocusableInTouchMode(false);
                holder.cbSelect.setTextColor(Color.WHITE);
                holder.cbSelect.setLayoutParams(new AbsListView.LayoutParams(Setting.int25, Setting.int50));
                holder.txtName = new TextView(context);
                holder.txtName.setLayoutParams(new AbsListView.LayoutParams(rcWnd.width - Setting.int25, Setting.int50));
                myLayout1.addView(holder.cbSelect);
                myLayout1.addView(holder.txtName);
                convertView = myLayout1;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The tag and listener are set again on every call because a recycled row may now show
            // a different position.
            holder.cbSelect.setTag("" + position);
            holder.cbSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String pos = ((CheckBox) view).getTag().toString();
                    // Checking a box adds its index and plays that song; unchecking removes the
                    // index and stops playback. Here parent is the GridView, whose grandparent is
                    // the MusicPlayer.
                    if (((CheckBox) view).isChecked()) {
                        GetCheckedMusicList().add(pos);
                        ((MusicPlayer) (parent.getParent().getParent())).Play(position);
                    } else {
                        GetCheckedMusicList().remove(pos);
                        ((MusicPlayer) (parent.getParent().getParent())).StopPlay();
                    }
                }
            });

            // Only the file name is shown, and only its last extension is cut: "a.b.mp3" becomes
            // "a.b", and a name without a dot is kept whole.
            String file = cursor.get(position);
            File fFile = new File(file);

            String strName = fFile.getName();
            // 去掉扩展名（无扩展名时保留原名）
            int dotIndex = strName.lastIndexOf(".");
            if (dotIndex >= 0) {
                strName = strName.substring(0, dotIndex);
            }
            holder.txtName.setText(strName);

            // The loop acts only where i equals position, so it just sets the box from list
            // membership; setChecked does not fire the click listener, so refreshing rows starts
            // no playback.
            for (int i = 0; i < size(); i++) {
                if (i == position) holder.cbSelect.setChecked(GetCheckedMusicList().contains("" + i));
            }

            return convertView;
        }

        /**
         * Holds the two row views so a recycled row reuses them instead of searching for them.
         */
        private class ViewHolder {
            CustomCheckBox cbSelect;
            TextView txtName;
        }
    }
}
