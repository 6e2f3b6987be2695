/*
 * Shows a ringer-mode icon that a Handler poll refreshes every 2000 ms while the view is attached.
 * A tap opens the launcher's volume window at the icon's left edge. A long press opens a MenuPanel
 * whose items open the system sound settings or a seek-bar dialog for the call or music volume.
 * The dialog applies each bar change at once, and Cancel writes back the stream volumes read when
 * it opened, so Confirm only has to close it. The raw touch-down point is stored in Setting.MouseX
 * and MouseY before the click or long-press listener runs.
 */
package com.bratadex.Control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class AudioStatus extends AbsoluteLayout {
    private AudioManager mAudioManager;
    /**
     * -1 matches no ringer mode, so the first poll always sets an icon.
     */
    private int audioMode = -1;
    private ImageView imgAudio;
    private Context context;
    /**
     * The Handler is bound to the looper of the thread that builds the view, so the poll runs
     * there.
     */
    private Handler handler = new Handler();

    public AudioStatus(final Context mainContext, LayoutParams lp) {
        super(mainContext);
        this.context = mainContext;
        this.setLayoutParams(lp);

        Setting setting = new Setting();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.imgAudio = setting.AddImageView(this, R.drawable.audio_ring, 0, 0, lp.width, lp.height);

        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Object[] menuArr = new Object[]
                        {
                                Setting.GetText("SettingPhoneVolume") + ":PhoneVolume",
                                Setting.GetText("SettingMusicVolume") + "-:MusicVolume",
                                Setting.GetText("MenuSoundSetting") + ":SoundSetting"
                        };

                MenuPanel mp = new MenuPanel(AudioStatus.this.context, menuArr);
                mp.setTag("MenuPanel_1");
                mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
                    @Override
                    public void Operate(EventPool.OperateEvent event) {
                        String menuName = event.getPara().toString();
                        if (menuName.equals("RingAndVibrate") || menuName.equals("Ring") || menuName.equals("Vibrate") || menuName.equals("Mude") || menuName.equals("FMRadio") || menuName.equals("MediaPlayer")) {

                        } else if (menuName.equals("SoundSetting")) {
                            Execute.OpenSettingDlg(AudioStatus.this.context, "android.settings.SOUND_SETTINGS");
                        } else if (menuName.equals("PhoneVolume")) {
                            AudioStatus.this.AdjustVolume(1);
                        } else if (menuName.equals("MusicVolume")) {
                            AudioStatus.this.AdjustVolume(2);
                        }
                    }
                });
                try {
                    Setting.GetLauncher(AudioStatus.this.context).al.addView(mp);
                } catch (Exception exception) {
                    ;
                }
                // Returning true marks the long press as handled, so no click, and no volume
                // window, follows it.
                return true;
            }
        });
        this.setClickable(true);
        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Setting.MouseX = (int) event.getRawX();
                    Setting.MouseY = (int) event.getRawY();
                }
                // Returning false keeps the click and long-click listeners firing after the
                // position is recorded.
                return false;
            }
        });
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting.Rect rt = Setting.GetRect(view);
                try {
                    // Failures getting the launcher or opening its window are swallowed.
                    Setting.GetLauncher(AudioStatus.this.context).ShowAudioAdjustWnd(rt.left);
                } catch (Exception exception) {
                    ;
                }
            }
        });
        // Posts the first poll at once. The runnable field is already set here because field
        // initializers run before the constructor body.
        handler.postDelayed(runnable, 0);
    }

    protected void checkAudioInfo() {
        // While IsShowAudio is off, neither the icon nor audioMode changes, so the next enabled
        // poll still compares with the last mode shown.
        if (!Setting.IsShowAudio) return;
        // The image is reset only when the ringer mode differs from the one last shown, so
        // repeated polls in the same mode do nothing.
        if (audioMode != mAudioManager.getRingerMode()) {
            audioMode = mAudioManager.getRingerMode();
            switch (audioMode) {
                case AudioManager.RINGER_MODE_SILENT:
                    imgAudio.setImageResource(R.drawable.audio_mude);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    imgAudio.setImageResource(R.drawable.audio_vibrate);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                default:
                    imgAudio.setImageResource(R.drawable.audio_ring);
                    break;
            }
        }
    }

    public void AdjustPosition(LayoutParams lp) {
        this.setLayoutParams(lp);
        this.imgAudio.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
    }

    @Override
    protected void onDetachedFromWindow() {
        // The poll stops with the view: a taskbar built again has an icon of its own.
        handler.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            checkAudioInfo();
            // Re-posts itself, so the loop runs until onDetachedFromWindow removes it.
            handler.postDelayed(this, 2000);
        }
    };
    /**
     * Holds the seek bar of the most recently opened dialog.
     */
    private SeekBar bar;
    private int currentVolume;
    /** Each stream's volume, by stream type (0 to 5), when the dialog opened. */
    private int[] startVolumes = new int[AudioManager.STREAM_NOTIFICATION + 1];

    /**
     * mode 1 adjusts the voice-call stream; any other value adjusts the music stream. The starting
     * volumes are kept so Cancel can restore them.
     */
    private void AdjustVolume(final int mode) {
        if (this.bar != null) this.bar = null;
        // Reads the chosen stream's level as the bar's start; the bar's range is that stream's
        // maximum.
        currentVolume = mAudioManager.getStreamVolume(mode == 1 ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
        for (int stream = 0; stream < startVolumes.length; stream++)
            startVolumes[stream] = mAudioManager.getStreamVolume(stream);
        bar = new SeekBar(context);
        bar.setMax(mAudioManager.getStreamMaxVolume(mode == 1 ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC));
        // setProgress runs before the listener is attached, so opening the dialog changes no
        // volume.
        bar.setProgress(this.currentVolume);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, from the user or not, is written immediately; the dialog buttons
                // apply nothing themselves.
                SetVolume(mode, progress);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIcon(R.drawable.icon_notify)
                .setTitle(mode == 1 ? Setting.GetText("SettingPhoneVolume") : Setting.GetText("SettingMusicVolume"))
                .setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Confirm only closes the dialog, keeping whatever the bar has already
                        // set.
                        dialog.cancel();
                    }
                })
                .setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        // Cancel restores the volumes read when the dialog opened.
                        for (int stream = 0; stream < startVolumes.length; stream++)
                            mAudioManager.setStreamVolume(stream, startVolumes[stream], 0);
                    }
                });
        builder.setView(bar);
        builder.show();
    }

    private void SetVolume(int mode, int vol) {
        if (mode == 1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, vol, 0);
        } else {
            // vol is on the music scale; each other stream takes the same share of its own range,
            // e.g. 8 of 15 sets 3 of 7.
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Integer division rounds each scaled value down; for example, 1 of 15 on the music
            // scale sets 0 of 7.
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, vol * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) / max, 0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, vol * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) / max, 0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_RING, vol * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING) / max, 0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, vol * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) / max, 0);
        }
    }
}
