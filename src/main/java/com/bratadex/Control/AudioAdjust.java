/*
 * Shows a vertical volume slider for the music stream: a pointer image moves between pointerStart
 * (top, 100 percent) and pointerEnd (bottom, 0 percent), with a percent label and a mute icon. A
 * touch moves the pointer and, on release, sets the volume. GetCurPos and GetAudioPercent turn the
 * current volume back into a pointer position and a label. checkAudioInfo re-syncs the icon,
 * pointer and label whenever the view becomes visible or the icon is tapped.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class AudioAdjust extends AbsoluteLayout {
    private AudioManager mAudioManager;
    private LayoutParams lp;
    private int pointerWidth, pointerHeight, pointerStart, pointerEnd;
    private ImageView imgPos, imgAudio, audioBgImg;
    private TextView textPercent;
    /**
     * audioMode starts at -1, which matches no ringer mode, so the first checkAudioInfo always
     * picks an icon. oldPer holds the percent saved when muting and stays 0 until the first mute.
     */
    private int audioMode = -1, oldPer;

    public AudioAdjust(Context context, LayoutParams lp) {
        super(context);
        this.setLayoutParams(lp);
        this.lp = lp;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        Setting setting = new Setting();
        pointerWidth = Setting.int18;
        pointerHeight = Setting.int10;
        pointerStart = Setting.Ratio(77);
        pointerEnd = Setting.Ratio(183);
        audioBgImg = setting.AddImageView(this, R.drawable.vol_bg, 0, 0, lp.width, lp.height);
        imgPos = setting.AddImageView(this, R.drawable.vol_btn, (lp.width - pointerWidth) / 2, GetCurPos(), pointerWidth, pointerHeight);
        imgAudio = setting.AddImageView(this, R.drawable.vol_icon, Setting.Ratio(28), Setting.Ratio(215), Setting.int25, Setting.Ratio(22));
        // This runs before textPercent is created, which is why checkAudioInfo null-checks it.
        checkAudioInfo();
        imgAudio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                audioMode = mAudioManager.getRingerMode();
                int per = GetAudioPercent();
                // Tapping the icon toggles mute. From silent, it restores the saved percent and
                // sets normal ringer mode; otherwise it saves the current percent, zeroes the
                // music volume and sets silent.
                if (audioMode == AudioManager.RINGER_MODE_SILENT) {
                    SetVolume(oldPer);
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                } else {
                    oldPer = per;
                    SetVolume(0);
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
                checkAudioInfo();
            }
        });

        textPercent = setting.AddTextView(this, "0", Setting.int8, Setting.Ratio(255), lp.width - Setting.int16, Setting.Ratio(44));
        textPercent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textPercent.setSingleLine();
        textPercent.setTextColor(Color.LTGRAY);
        textPercent.setTextSize(Setting.RatioSideBarFont(18));

        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        this.setClickable(true);
        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                int pos = (int) event.getY();
                // The pointer follows the finger only inside the track. On release, the position
                // is clamped into the track and mapped to a percent: with a track from 77 to 183,
                // a release at 130 gives (183-130)*100/106 = 50.
                if (pos >= pointerStart && pos <= pointerEnd) {
                    imgPos.setLayoutParams(new LayoutParams(pointerWidth, pointerHeight, (lp.width - pointerWidth) / 2, pos));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (pos < pointerStart) pos = pointerStart;
                    if (pos > pointerEnd) pos = pointerEnd;
                    int per = (pointerEnd - pos) * 100 / (pointerEnd - pointerStart);
                    SetVolume(per);
                    textPercent.setText("" + per);
                }
                // Returning false leaves the event to the view's own click handling, which
                // setClickable enables.
                return false;
            }
        });
    }

    public void AdjustPosition(LayoutParams lp) {
        this.setLayoutParams(lp);
        this.audioBgImg.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == View.VISIBLE)
            checkAudioInfo();
        super.onVisibilityChanged(changedView, visibility);
    }

    protected void checkAudioInfo() {
        if (audioMode != mAudioManager.getRingerMode()) {
            audioMode = mAudioManager.getRingerMode();
            switch (audioMode) {
                case AudioManager.RINGER_MODE_SILENT:
                    if (imgAudio != null) imgAudio.setImageResource(R.drawable.vol_mute_icon);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                default:
                    if (imgAudio != null) imgAudio.setImageResource(R.drawable.vol_icon);
                    break;
            }
        }
        if (imgPos != null)
            imgPos.setLayoutParams(Setting.CreateLayoutParams((lp.width - pointerWidth) / 2, GetCurPos(), pointerWidth, pointerHeight));
        if (textPercent != null)
            textPercent.setText("" + GetAudioPercent());
    }

    /**
     * Scales by integer division, so with a maximum of 15, 50 percent sets 7; read back, 7*100/15
     * shows 46.
     */
    private void SetVolume(int percent) {
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * percent / 100, 0);
    }

    /**
     * This is the inverse of the touch mapping: 50 percent on a 77 to 183 track gives 183 -
     * 50*106/100 = 130.
     */
    private int GetCurPos() {
        return pointerEnd - GetAudioPercent() * (pointerEnd - pointerStart) / 100;
    }

    private int GetAudioPercent() {
        int vol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A maximum of 0 yields 0 rather than dividing by zero.
        return maxVolume == 0 ? 0 : vol * 100 / maxVolume;
    }
}
