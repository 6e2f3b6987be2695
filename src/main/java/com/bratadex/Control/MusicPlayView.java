/*
 * Builds an absolutely positioned music player panel from skin images, text fields, two seek bars
 * and image buttons, and drives playback on the MediaPlayer owned by its parent MusicPlayer view.
 * Buttons choose a track through the parent's checked song list, which holds song indices as
 * strings, and its curPostion field. PlaySong then loads the file, reads a matching .lrc lyric
 * file and starts playback. Two handler loops keep the panel current: a one-second poll mirrors
 * the system music volume onto the volume bar and speaker icon, and a 300 ms UPDATE loop started
 * with each song refreshes the time label, song bar and lyric lines. onDetachedFromWindow cancels
 * both loops and saves the volume.
 */
package com.bratadex.Control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bratadex.MobileTool.FileOperate;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.Setting.Rect;
import com.bratadex.MusicPlayer;
import com.bratadex.R;
import com.ant.liao.GifView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicPlayView extends SuperWindow
{

	/**
	 * Lays the panel out top to bottom, placing each piece from the Rect of a piece already added,
	 * so the order of these calls matters. The rows are the title bar, the lyric box, the status
	 * row with time, gif and song name plus the mode buttons, the song bar with the list button,
	 * and the control row with volume. The lyric box takes the window height less the title bar
	 * and Scale(130). AdjustPosition repeats this geometry on resize and must be kept in step with
	 * it.
	 */
	@SuppressLint("HandlerLeak")
	public MusicPlayView(Context context, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		setBackgroundColor(Color.parseColor("#1c3d7d"));
		Setting setting = new Setting();
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// 背景图片
		player_1 = setting.AddImageView(this, R.drawable.player_1, 0, 0, Scale(75), Scale(21));
		Rect rcTopLeft = Setting.GetRect(player_1);
		// The right cap is pinned to the window's right edge, and the middle strip fills whatever
		// width the two caps leave.
		player_3 = setting.AddImageView(this, R.drawable.player_3, rcWnd.width - Scale(102), rcTopLeft.top, Scale(102), rcTopLeft.height);
		Rect rcTopRight = Setting.GetRect(player_3);
		player_2 = setting.AddImageView(this, R.drawable.player_2, rcTopLeft.right, rcTopLeft.top, rcWnd.width - rcTopLeft.width - rcTopRight.width, rcTopLeft.height);

		// -歌名
		txtSongNameTop = setting.AddTextView(this, "", rcTopLeft.right, rcTopLeft.top - 2, rcWnd.width - rcTopLeft.width - rcTopRight.width, rcTopLeft.height);
		txtSongNameTop.setGravity(Gravity.CENTER);
		// The side borders of the lyric box set its height, and every lower row hangs off their
		// bottom edge.
		player_4 = setting.AddImageView(this, R.drawable.player_4, rcTopLeft.left, rcTopLeft.bottom, Scale(3), rcWnd.height - rcTopLeft.height - Scale(130));
		Rect rcSongWordLeft = Setting.GetRect(player_4);
		player_5 = setting.AddImageView(this, R.drawable.player_5, rcWnd.width - Scale(3), rcSongWordLeft.top, Scale(3), rcSongWordLeft.height);
		Rect rcSongWordRight = Setting.GetRect(player_5);
		player_6_left = setting.AddImageView(this, R.drawable.player_6_left, rcSongWordLeft.left, rcSongWordLeft.bottom, Scale(78), Scale(23));
		Rect rcSongWordBottom = Setting.GetRect(player_6_left);
		// The middle strip starts at Scale(78), the left piece's width, and stretches up to the
		// Scale(95) right piece.
		player_6_middle = setting.AddImageView(this, R.drawable.player_6_middle, Scale(78), rcSongWordLeft.bottom, rcWnd.width - Scale(95) - rcSongWordBottom.width, Scale(23), ScaleType.CENTER_CROP);
		player_6_right = setting.AddImageView(this, R.drawable.player_6_right, rcWnd.width - Scale(95), rcSongWordLeft.bottom, Scale(95), Scale(23));
		// 歌词框
		txtSongWord = setting.AddTextView(this, Setting.GetText("SongWordTips"), rcSongWordLeft.left + 10, rcSongWordLeft.top, rcSongWordRight.left - rcSongWordLeft.left - 20, rcSongWordLeft.height);
		txtSongWord.setTextColor(Color.WHITE);
		txtSongWord.setTextSize(Setting.RatioFont(14));
		txtSongWord.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		player_7 = setting.AddImageView(this, R.drawable.player_7, rcTopLeft.left, rcSongWordBottom.bottom, Scale(17), Scale(50));
		Rect rcStatusLeft = Setting.GetRect(player_7);
		imgStatusMiddle = setting.AddImageView(this, R.drawable.player_8, rcStatusLeft.right, rcStatusLeft.top, rcWnd.width - Scale(17) - Scale(44) - rcStatusLeft.width, Scale(28), ScaleType.CENTER_CROP);
		Rect rcStatusMiddle = Setting.GetRect(imgStatusMiddle);
		player_9 = setting.AddImageView(this, R.drawable.player_9, rcStatusMiddle.left, rcStatusMiddle.bottom, rcStatusMiddle.width, Scale(22), ScaleType.CENTER_CROP);
		Rect rcStatusSongName = Setting.GetRect(player_9);
		// Both GIFs share one rectangle, and ShowMovie keeps one of them visible: the static one
		// while idle, the moving one while playing.
		gfStatic = setting.AddGifView(this, R.drawable.act, rcStatusMiddle.right - Scale(86), rcStatusMiddle.bottom - Scale(33), Scale(86), Scale(33));
		Rect rcGif = Setting.GetRect(gfStatic);
		gfMove = setting.AddGifView(this, R.drawable.actup, rcStatusMiddle.right - Scale(86), rcStatusMiddle.bottom - Scale(33), Scale(86), Scale(33));
		gfMove.setVisibility(INVISIBLE);
		// --时间
		txtTime = setting.AddTextView(this, "00:00 | 00:00", rcStatusMiddle.left, rcStatusMiddle.top, rcStatusMiddle.width - rcGif.width, rcStatusMiddle.height);
		txtTime.setGravity(Gravity.CENTER);
		// --歌名
		txtSongName = setting.AddScrollTextView(this, "", rcStatusSongName.left, rcStatusSongName.top, rcStatusSongName.width, rcStatusSongName.height);

		player_10 = setting.AddImageView(this, R.drawable.player_10, rcStatusMiddle.right, rcStatusLeft.top, Scale(17), Scale(50));
		Rect rcStatusRight = Setting.GetRect(player_10);
		player_11 = setting.AddImageView(this, R.drawable.player_11, rcStatusRight.right, rcStatusLeft.top, Scale(44), Scale(50));
		// 播放顺序
		RandomMode = Setting.GetConfig("RandomMode", "Sequence");
		int ordeImageId = RandomMode.equals("Sequence") ? R.drawable.player_xunhuan : R.drawable.player_suiji;
		btnRandomMode = setting.AddImageView(this, ordeImageId, rcStatusRight.right, rcStatusLeft.top + Scale(2), Scale(36), Scale(19));
		Rect rcRepeatMode = Setting.GetRect(btnRandomMode);
		btnRandomMode.setOnClickListener(new OnClickListener() {

			public void onClick(View v)
			{
				// Re-reads the saved setting before flipping it, so the toggle follows the stored
				// value rather than the field. It then saves the new value and swaps the icon.
				RandomMode = Setting.GetConfig("RandomMode", "Sequence");
				RandomMode = RandomMode.equals("Sequence") ? "Random" : "Sequence";
				Setting.SetConfig("RandomMode", RandomMode);
				((ImageView) v).setImageResource(RandomMode.equals("Sequence") ? R.drawable.player_xunhuan : R.drawable.player_suiji);
				Setting.ShowMessage(RandomMode.equals("Sequence") ? Setting.GetText("SetSequenceSuccess") : Setting.GetText("SetRandomSuccess"));
			}
		});
		// 播放模式
		RepeatMode = Setting.GetConfig("RepeatMode", "NoRepeat");
		int loopImageId = RepeatMode.equals("NoRepeat") ? R.drawable.player_s : R.drawable.player_r;
		btnRepeatMode = setting.AddImageView(this, loopImageId, rcStatusRight.right, rcRepeatMode.bottom + 4, Scale(36), Scale(19));
		btnRepeatMode.setOnClickListener(new OnClickListener() {

			public void onClick(View v)
			{
				// Same toggle pattern for the repeat setting, between NoRepeat and Loop.
				RepeatMode = Setting.GetConfig("RepeatMode", "NoRepeat");
				RepeatMode = RepeatMode.equals("NoRepeat") ? "Loop" : "NoRepeat";
				Setting.SetConfig("RepeatMode", RepeatMode);
				((ImageView) v).setImageResource(RepeatMode.equals("NoRepeat") ? R.drawable.player_s : R.drawable.player_r);
				Setting.ShowMessage(RepeatMode.equals("NoRepeat") ? Setting.GetText("SetSingleModeSuccess") : Setting.GetText("SetRepeatModeSuccess"));
			}
		});
		// -播放时间条

		player_12 = setting.AddImageView(this, R.drawable.player_12, rcStatusLeft.left, rcStatusLeft.bottom, Scale(6), Scale(24));
		Rect rcPlayButtonLeft = Setting.GetRect(player_12);
		// The bar starts with a 0–100 range. SetPlayStatus replaces the max with the song's
		// duration in milliseconds, so progress values are milliseconds.
		seekBarSong = new SeekBar(context, null, android.R.attr.progressBarStyleHorizontal);
		seekBarSong.setMax(100);
		seekBarSong.setProgress(0);
		seekBarSong.setSecondaryProgress(0);
		seekBarSong.setBackgroundDrawable(null);
		seekBarSong.setProgressDrawable(context.getResources().getDrawable(R.drawable.player_13));
		seekBarSong.setThumb(context.getResources().getDrawable(R.drawable.player_scword));
		addView(seekBarSong, new AbsoluteLayout.LayoutParams(rcWnd.width - Scale(93) - rcPlayButtonLeft.width, rcPlayButtonLeft.height, rcPlayButtonLeft.right, rcPlayButtonLeft.top));
		seekBarSong.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// Seeks only when the finger is lifted, passing the progress straight through as a
			// millisecond position.
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				seek(seekBar.getProgress());
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
			}
		});

		// 播放列表
		btnPlayList = setting.AddWindowButton(this, Setting.GetText("BtnShowList"), Color.BLACK, R.drawable.player_14, rcWnd.width - Scale(93), rcPlayButtonLeft.top, Scale(93), Scale(24), R.drawable.btn_config);
		// The button's parent is this panel and the panel's parent is the MusicPlayer, hence the
		// two getParent steps.
		btnPlayList.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				((MusicPlayer) v.getParent().getParent()).TogglePlayList();
			}
		});
		// --播放控制面板
		player_15 = setting.AddImageView(this, R.drawable.player_15, rcPlayButtonLeft.left, rcPlayButtonLeft.bottom, Scale(184), Scale(33));
		Rect rcPlayControlLeft = Setting.GetRect(player_15);
		player_16 = setting.AddImageView(this, R.drawable.player_16, rcPlayControlLeft.right, rcPlayControlLeft.top, rcWnd.width - Scale(43) - rcPlayControlLeft.width, rcPlayControlLeft.height, ScaleType.FIT_XY);
		Rect rcPlayControlMiddle = Setting.GetRect(player_16);
		player_17 = setting.AddImageView(this, R.drawable.player_17, rcWnd.width - Scale(43), rcPlayControlLeft.top, Scale(43), rcPlayControlLeft.height);
		// 上一首
		btnPre = setting.AddImageButtonEx(this, "player_pre", rcPlayControlLeft.left + Scale(10), rcPlayControlLeft.top, Scale(28), Scale(26));
		btnPre.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				// Clears the paused flag so that a later press of play loads a track instead of
				// resuming the old one.
				isPause = false;
				PlayPreSong();
			}
		});
		Rect rcButtonPre = Setting.GetRect(btnPre);
		// 播放
		btnPlay = setting.AddImageButtonEx(this, "player_play", rcButtonPre.right, rcButtonPre.top, Scale(29), Scale(29));
		btnPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				// When paused, playback resumes where it stopped. Otherwise Play reloads the
				// current track and starts it from the beginning.
				if (isPause)
				{
					StartPlay();
					isPause = false;
				} else
				{
					Play();
				}
			}
		});
		Rect rcButtonPlay = Setting.GetRect(btnPlay);
		// 暂停
		btnPause = setting.AddImageButtonEx(this, "player_pause", rcButtonPlay.right, rcButtonPre.top, Scale(29), Scale(28));
		btnPause.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				// A paused player resumes. A playing one pauses, shows the static gif and freezes
				// the song name. The flag flips afterwards in both cases.
				if (isPause)
				{
					StartPlay();
				} else
				{
					GetMusicPlayer().pause();
					ShowMovie(false);
					txtSongName.stopScroll();
				}
				isPause = !isPause;
			}
		});
		// 停止
		btnStop = setting.AddImageButtonEx(this, "player_stop", Setting.GetRect(btnPause).right, rcButtonPre.top, Scale(29), Scale(29));
		btnStop.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				StopPlay();
			}
		});
		Rect rcButtonStop = Setting.GetRect(btnStop);
		btnBef = setting.AddImageButtonEx(this, "player_bef", rcButtonStop.right, rcButtonPre.top, Scale(28), Scale(26));
		btnBef.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				// PlayNextSong honours the random mode, picking among the checked songs.
				PlayNextSong();
			}
		});

		// 音量及声音控件
		Rect rcButtonBef = Setting.GetRect(btnBef);
		// 显示喇叭图片
		int walImg = GetVolume() == 0 ? R.drawable.player_wave_over : R.drawable.player_wave;
		// A muted stream shows the crossed speaker icon.
		btnWave = setting.AddImageView(this, walImg, rcButtonBef.right + Scale(10), rcButtonPre.top + 10, Scale(19), Scale(20));
		// Levels here are on the 0–10 scale. If the stream is muted and the remembered level is 6,
		// level 6 is restored; if it is muted and the remembered level is 0, level 10 is used. Any
		// audible volume is set to 0 instead.
		btnWave.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				// 静音时恢复上次音量，否则静音
				int volume = curentVolume == 0 ? 10 : curentVolume;
				volume = GetVolume() == 0 ? volume : 0;
				SetVolume(volume);
				((ImageView) v).setImageResource(GetVolume() == 0 ? R.drawable.player_wave_over : R.drawable.player_wave);
			}
		});

		// 从配置取上次关闭前的音量
		curentVolume = getVolumePercent();
		// The volume bar has ten steps, matching the 0–10 levels of SetVolume and
		// getVolumePercent. It starts at the level saved at the last detach.
		seekBarVolume = new SeekBar(context, null, android.R.attr.progressBarStyleHorizontal);
		seekBarVolume.setMax(10);
		seekBarVolume.setProgress(curentVolume);
		seekBarVolume.setSecondaryProgress(0);
		seekBarVolume.setBackgroundDrawable(null);
		seekBarVolume.setProgressDrawable(context.getResources().getDrawable(R.drawable.player_scr));
		seekBarVolume.setThumb(context.getResources().getDrawable(R.drawable.player_scrc));
		// The thin bar is centred vertically: top + (height - Scale(10)) / 2.
		addView(seekBarVolume, new AbsoluteLayout.LayoutParams(rcPlayControlMiddle.width, Scale(10), rcPlayControlMiddle.left, rcPlayControlMiddle.top + (rcPlayControlMiddle.height - Scale(10)) / 2));

		seekBarVolume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// Only the released position is applied. It is also kept in curentVolume, which the
			// speaker button restores after a mute.
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// 拖动到某个位置放开时候的响应
				curentVolume = seekBar.getProgress();
				SetVolume(curentVolume);
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
			}
		});
		// 音量触发器,每秒滚动一次
		handlerVolume.postDelayed(runnable, 0);
	}

	// 改变窗体大小及位置时，进行大小及位置调整
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		// Recomputes each child's layout params with the constructor's formulas and in the same
		// order, because each Rect is read back from a view that was just moved.
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		player_1.setLayoutParams(Setting.CreateLayoutParams(0, 0, Scale(75), Scale(21)));
		Rect rcTopLeft = Setting.GetRect(player_1);
		player_3.setLayoutParams(Setting.CreateLayoutParams(rcWnd.width - Scale(102), rcTopLeft.top, Scale(102), rcTopLeft.height));
		Rect rcTopRight = Setting.GetRect(player_3);
		player_2.setLayoutParams(Setting.CreateLayoutParams(rcTopLeft.right, rcTopLeft.top, rcWnd.width - rcTopLeft.width - rcTopRight.width, rcTopLeft.height));
		// 歌名
		txtSongNameTop.setLayoutParams(Setting.CreateLayoutParams(rcTopLeft.right, rcTopLeft.top - 2, rcWnd.width - rcTopLeft.width - rcTopRight.width, rcTopLeft.height));
		txtSongNameTop.setGravity(Gravity.CENTER);
		player_4.setLayoutParams(Setting.CreateLayoutParams(rcTopLeft.left, rcTopLeft.bottom, Scale(3), rcWnd.height - rcTopLeft.height - Scale(130)));
		Rect rcSongWordLeft = Setting.GetRect(player_4);
		player_5.setLayoutParams(Setting.CreateLayoutParams(rcWnd.width - Scale(3), rcSongWordLeft.top, Scale(3), rcSongWordLeft.height));
		Rect rcSongWordRight = Setting.GetRect(player_5);
		player_6_left.setLayoutParams(Setting.CreateLayoutParams(rcSongWordLeft.left, rcSongWordLeft.bottom, Scale(78), Scale(23)));
		Rect rcSongWordBottom = Setting.GetRect(player_6_left);
		player_6_middle.setLayoutParams(Setting.CreateLayoutParams(Scale(78), rcSongWordLeft.bottom, rcWnd.width - Scale(95) - rcSongWordBottom.width, Scale(23)));
		player_6_right.setLayoutParams(Setting.CreateLayoutParams(rcWnd.width - Scale(95), rcSongWordLeft.bottom, Scale(95), Scale(23)));
		// 歌词框
		txtSongWord.setLayoutParams(Setting.CreateLayoutParams(rcSongWordLeft.left + 10, rcSongWordLeft.top, rcSongWordRight.left - rcSongWordLeft.left - 20, rcSongWordLeft.height));
		player_7.setLayoutParams(Setting.CreateLayoutParams(rcTopLeft.left, rcSongWordBottom.bottom, Scale(17), Scale(50)));
		Rect rcStatusLeft = Setting.GetRect(player_7);
		imgStatusMiddle.setLayoutParams(Setting.CreateLayoutParams(rcStatusLeft.right, rcStatusLeft.top, rcWnd.width - Scale(17) - Scale(44) - rcStatusLeft.width, Scale(28)));
		Rect rcStatusMiddle = Setting.GetRect(imgStatusMiddle);
		player_9.setLayoutParams(Setting.CreateLayoutParams(rcStatusMiddle.left, rcStatusMiddle.bottom, rcStatusMiddle.width, Scale(22)));
		Rect rcStatusSongName = Setting.GetRect(player_9);
		gfStatic.setLayoutParams(Setting.CreateLayoutParams(rcStatusMiddle.right - Scale(86), rcStatusMiddle.bottom - Scale(33), Scale(86), Scale(33)));
		Rect rcGif = Setting.GetRect(gfStatic);
		gfMove.setLayoutParams(Setting.CreateLayoutParams(rcStatusMiddle.right - Scale(86), rcStatusMiddle.bottom - Scale(33), Scale(86), Scale(33)));
		// --时间
		txtTime.setLayoutParams(Setting.CreateLayoutParams(rcStatusMiddle.left, rcStatusMiddle.top, rcStatusMiddle.width - rcGif.width, rcStatusMiddle.height));
		// --歌名
		txtSongName.setLayoutParams(Setting.CreateLayoutParams(rcStatusSongName.left, rcStatusSongName.top, rcStatusSongName.width, rcStatusSongName.height));
		player_10.setLayoutParams(Setting.CreateLayoutParams(rcStatusMiddle.right, rcStatusLeft.top, Scale(17), Scale(50)));
		Rect rcStatusRight = Setting.GetRect(player_10);
		player_11.setLayoutParams(Setting.CreateLayoutParams(rcStatusRight.right, rcStatusLeft.top, Scale(44), Scale(50)));
		// 播放序列
		btnRandomMode.setLayoutParams(Setting.CreateLayoutParams(rcStatusRight.right, rcStatusLeft.top + Scale(2), Scale(36), Scale(19)));
		Rect rcRepeatMode = Setting.GetRect(btnRandomMode);
		btnRepeatMode.setLayoutParams(Setting.CreateLayoutParams(rcStatusRight.right, rcRepeatMode.bottom + 4, Scale(36), Scale(19)));
		// 时间条
		player_12.setLayoutParams(Setting.CreateLayoutParams(rcStatusLeft.left, rcStatusLeft.bottom, Scale(6), Scale(24)));
		Rect rcPlayButtonLeft = Setting.GetRect(player_12);
		seekBarSong.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width - Scale(93) - rcPlayButtonLeft.width, rcPlayButtonLeft.height, rcPlayButtonLeft.right, rcPlayButtonLeft.top));
		// 播放列表
		btnPlayList.setLayoutParams(Setting.CreateLayoutParams(rcWnd.width - Scale(93), rcPlayButtonLeft.top, Scale(93), Scale(24)));
		// 播放按钮
		player_15.setLayoutParams(Setting.CreateLayoutParams(rcPlayButtonLeft.left, rcPlayButtonLeft.bottom, Scale(184), Scale(33)));
		Rect rcPlayControlLeft = Setting.GetRect(player_15);
		player_16.setLayoutParams(Setting.CreateLayoutParams(rcPlayControlLeft.right, rcPlayControlLeft.top, rcWnd.width - Scale(43) - rcPlayControlLeft.width, rcPlayControlLeft.height));
		Rect rcPlayControlMiddle = Setting.GetRect(player_16);
		player_17.setLayoutParams(Setting.CreateLayoutParams(rcWnd.width - Scale(43), rcPlayControlLeft.top, Scale(43), rcPlayControlLeft.height));

		btnPre.setLayoutParams(Setting.CreateLayoutParams(rcPlayControlLeft.left + Scale(10), rcPlayControlLeft.top, Scale(28), Scale(26)));
		Rect rcButtonPre = Setting.GetRect(btnPre);
		btnPlay.setLayoutParams(Setting.CreateLayoutParams(rcButtonPre.right, rcButtonPre.top, Scale(29), Scale(29)));
		Rect rcButtonPlay = Setting.GetRect(btnPlay);
		btnPause.setLayoutParams(Setting.CreateLayoutParams(rcButtonPlay.right, rcButtonPre.top, Scale(29), Scale(28)));
		Rect rcButtonPause = Setting.GetRect(btnPause);
		btnStop.setLayoutParams(Setting.CreateLayoutParams(rcButtonPause.right, rcButtonPre.top, Scale(29), Scale(29)));
		Rect rcButtonStop = Setting.GetRect(btnStop);
		btnBef.setLayoutParams(Setting.CreateLayoutParams(rcButtonStop.right, rcButtonPre.top, Scale(28), Scale(26)));
		Rect rcButtonBef = Setting.GetRect(btnBef);
		btnWave.setLayoutParams(Setting.CreateLayoutParams(rcButtonBef.right + Scale(10), rcButtonPre.top + 10, Scale(19), Scale(20)));
		seekBarVolume.setLayoutParams(new AbsoluteLayout.LayoutParams(rcPlayControlMiddle.width, Scale(10), rcPlayControlMiddle.left, rcPlayControlMiddle.top + (rcPlayControlMiddle.height - Scale(10)) / 2));
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Stops the one-second volume poll and the song refresh before the view leaves the window,
		// so they no longer update these widgets.
		handlerVolume.removeCallbacks(runnable);
		handler.removeMessages(UPDATE);

		// Saves the raw stream volume, not the 0–10 level. getVolumePercent scales it back when
		// the next panel is built.
		Setting.SetConfig("Volume", GetVolume() + "");
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	public void StopPlay()
	{
		// A stopped player is not paused: play then loads the song again.
		isPause = false;
		GetMusicPlayer().stop();
		// SetWaitStatus switches to the static gif and the selection prompt texts.
		SetWaitStatus();
	}

	/**
	 * 设置音量大小
	 * 
	 * @param level
	 *            进度0-10
	 */
	private void SetVolume(int level)
	{
		// Maps the 0–10 level onto the stream's own range with integer division: with a maximum of
		// 15, level 7 gives 15*7/10 = 10. The flags value 0 asks for no system volume UI.
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max * level / 10, 0);
	}

	/**
	 * 最大音量
	 */
	private int GetMaxVolume()
	{
		return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 取最大音量
	}

	/**
	 * 当前音量
	 */
	private int GetVolume()
	{
		return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 取当前音量
	}

	/**
	 * 从配置取上次关闭之前音量 进度0-10
	 */
	private int getVolumePercent()
	{
		// Falls back to the current stream volume when nothing was saved. The raw value is scaled
		// to 0–10 by integer division: a saved 10 with a maximum of 15 gives 100/15 = 6.
		int percent = 0;
		String configVolume = Setting.GetConfig("Volume", GetVolume() + "");
		if (!configVolume.equals(""))
		{
			int vol = Setting.parseInt(configVolume);
			percent = vol * 10 / GetMaxVolume();
		}
		return percent;
	}

	/**
	 * 当前音量 进度0-10
	 */
	private int getRealVolumePercent()
	{
		// Scales the live volume the same way. The one-second poll uses it so that volume changes
		// made outside this panel show on the bar.
		return GetVolume() * 10 / GetMaxVolume();
	}

	/*
	 * 歌词相关变量 start
	 */
	private String[] arrSongWord = null;
	/**
	 * Message code for the 300 ms refresh loop. The handler ignores any other code.
	 */
	private final int UPDATE = 0x16;
	private String CurrentSongWord = "";
	public String SongName = "";
	public String SongLrcPath = "";
	/**
	 * Counts lyric refreshes. Its parity makes the current-line star blink, and it is reset once
	 * it passes 1000.
	 */
	private int iTickCount = 0;
	/*
	 * 歌词相关变量 end
	 */
	/*
	 * 音量相关变量
	 */
	private Handler handlerVolume = new Handler();
	private SeekBar seekBarVolume;
	/**
	 * Polls once a second: the constructor starts it with no delay, each run reposts itself, and
	 * onDetachedFromWindow removes it.
	 */
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			seekBarVolume.setProgress(getRealVolumePercent());
			// 显示喇叭图片
			btnWave.setImageResource(GetVolume() == 0 ? R.drawable.player_wave_over : R.drawable.player_wave);
			handlerVolume.postDelayed(this, 1000);
		}
	};
	// 音量控制 end
	private int curentVolume;

	private ImageView btnWave;

	private ImageView player_1;
	private ImageView player_3;
	private ImageView player_2;

	private TextView txtSongNameTop;

	private ImageView player_4;
	private ImageView player_5;
	private ImageView player_6_left;
	private ImageView player_6_middle;
	private ImageView player_6_right;
	private TextView txtSongWord;
	private ImageView player_7;
	private ImageView imgStatusMiddle;
	private ImageView player_9;
	private GifView gfStatic;
	private GifView gfMove;
	private TextView txtTime;
	private ScrollTextView txtSongName;

	private ImageView player_10;
	private ImageView player_11;
	private String RandomMode;
	private ImageView btnRandomMode;
	private String RepeatMode;
	private ImageView btnRepeatMode;

	private ImageView player_12;
	private SeekBar seekBarSong;
	private ImageButtonEx btnPlayList;
	private ImageView player_15;
	private ImageView player_16;
	private ImageView player_17;
	private ImageButtonEx btnPre;

	private ImageButtonEx btnPlay;
	private ImageButtonEx btnPause;
	private ImageButtonEx btnStop;
	private ImageButtonEx btnBef;

	/**
	 * 修改音量
	 */
	private AudioManager mAudioManager;
	/**
	 * Becomes true only through the pause button. The play and pause buttons read it to choose
	 * between resuming and reloading.
	 */
	private boolean isPause = false;

	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case UPDATE:
					// update reposts UPDATE, so a single message keeps the loop running until the
					// messages are removed.
					update();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Formats milliseconds as mm:ss, padding each part below 10 with a zero: 125000 ms gives m = 2
	 * and s = 5, so 02:05. Minutes are not folded into hours, so 6000000 ms gives 100:00.
	 */
	public static String makeTimeString(long milliSecs)
	{
		StringBuffer sb = new StringBuffer();
		long m = milliSecs / (60 * 1000);
		sb.append(m < 10 ? "0" + m : m);
		sb.append(":");
		long s = (milliSecs % (60 * 1000)) / 1000;
		sb.append(s < 10 ? "0" + s : s);
		return sb.toString();
	}

	/**
	 * 停止状态设置
	 */
	private void SetWaitStatus()
	{
		// Any exception from the widgets is caught and ignored, so stopping never throws from
		// here.
		try
		{
			ShowMovie(false);
			txtSongWord.setText(Setting.GetText("SelectMediaTips"));
			txtSongName.SetText(Setting.GetText("SelectMediaListTips"));
			txtSongName.stopScroll();
		} catch (Exception e)
		{
		}
	}

	/**
	 * 开始播放状态设置
	 * 
	 * @param systemName
	 *            歌手及歌曲名
	 */
	private void SetPlayStatus(final String systemName)
	{
		try
		{
			ShowMovie(true);
			// 底框歌曲名
			txtSongName.SetText(systemName);
			// 顶文字
			txtSongNameTop.setText(systemName + " - " + Setting.GetText("SongWord"));
			// 进度条
			seekBarSong.setMax(getDuration());
			// Starts the refresh loop at once; update then repeats every 300 ms.
			handler.sendMessage(handler.obtainMessage(UPDATE));
		} catch (Exception e)
		{
		}
	}

	private void ShowMovie(boolean isMove)
	{
		// Exactly one of the two gifs is visible after each call.
		gfStatic.setVisibility(isMove ? INVISIBLE : VISIBLE);
		gfMove.setVisibility(isMove ? VISIBLE : INVISIBLE);
	}

	/**
	 * 开始播放
	 */
	private void StartPlay()
	{
		try
		{
			// start is called only when the player is not already playing. The moving gif is shown
			// either way.
			if (GetMusicPlayer().isPlaying() == false)
			{
				GetMusicPlayer().start();
			}
			ShowMovie(true);
		} catch (Exception e)
		{
		}
	}

	private MediaPlayer GetMusicPlayer()
	{
		MediaPlayer player = null;
		try
		{
			// Reads the parent's player field. With no parent, or a parent that is not a
			// MusicPlayer, the exception is caught and callers get null.
			player = ((MusicPlayer) this.getParent()).player;
		} catch (Exception e)
		{
		}

		return player;
	}

	private List<String> GetCheckedMusicList()
	{
		// Both lists come back null when there is no player. Checked entries are indices as
		// strings, so lookups use contains(curPostion + "").
		return GetMusicPlayer() == null ? null : ((MusicPlayer) this.getParent()).cbsMusiclicaton;
	}

	private List<String> GetMusicList()
	{
		// lstSong holds file paths, indexed by the numbers stored in the checked list.
		return GetMusicPlayer() == null ? null : ((MusicPlayer) this.getParent()).mpl.lstSong;
	}

	/**
	 * 获得播放长度
	 */
	public int getDuration()
	{
		// Both getters return 0 without a player, and otherwise return milliseconds from
		// MediaPlayer.
		return GetMusicPlayer() == null ? 0 : GetMusicPlayer().getDuration();
	}

	/**
	 * 播放当前播放时间
	 */
	public int getPosition()
	{
		return GetMusicPlayer() == null ? 0 : GetMusicPlayer().getCurrentPosition();
	}

	/**
	 * 拖动播放时间
	 */
	public long seek(long whereto)
	{
		// Returns 0 with no player, and otherwise the requested position. The long is cast to int
		// for seekTo.
		if (GetMusicPlayer() == null)
			return 0;
		GetMusicPlayer().seekTo((int) whereto);
		return whereto;
	}

	/**
	 * 获得当前播放歌曲的绝对路径
	 */
	public String GetCurrentMusic()
	{
		// Returns null unless both lists are non-empty and GetCurrentPosition finds an index. That
		// index goes straight into lstSong.
		String currentMusicPath = null;
		if (GetMusicList() != null && GetCheckedMusicList() != null && GetCheckedMusicList().size() > 0 && GetMusicList().size() > 0)
		{
			int curPostion = GetCurrentPosition();// 得到指定列在当前播放音乐清单1中的索引位置
			currentMusicPath = curPostion == -1 ? null : GetMusicList().get(curPostion);
		}
		return currentMusicPath;
	}

	private int GetCurrentPosition()
	{
		// Gives -1 when a list is missing or nothing is checked. A current index that is not
		// checked is replaced by the first checked one, without writing it back to the parent:
		// current 4 with checked 2 and 5 gives 2.
		int curPostion = -1;
		if (GetMusicList() != null && GetCheckedMusicList() != null && GetCheckedMusicList().size() > 0)
		{
			curPostion = ((MusicPlayer) this.getParent()).curPostion;
			if (GetCheckedMusicList().contains(curPostion + "") == false)// 该专辑下，还未选中希望播放的歌曲
			{
				curPostion = Setting.parseInt(GetCheckedMusicList().get(0).toString());
			}
		}
		return curPostion;
	}

	/**
	 * 播放上一首
	 */
	public void PlayPreSong()
	{
		int curPostion = ((MusicPlayer) this.getParent()).curPostion;
		// Steps through the checked list in its own order, not index order. From the first entry
		// it wraps to the last. If the current position is not checked, the first checked entry
		// plays; with none checked, nothing does.
		if (GetCheckedMusicList().contains(curPostion + ""))// 该专辑下，已有选中播放的歌曲
		{
			// Because curPostion is checked here, GetCurrentPosition returns it unchanged and the
			// loop finds its slot. With checked 3, 7, 9, current 3 matches i = 0 and wraps to 9,
			// and current 7 goes to 3.
			for (int i = 0; i < GetCheckedMusicList().size(); i++)
			{
				curPostion = Setting.parseInt(GetCheckedMusicList().get(i).toString());
				if (curPostion == GetCurrentPosition())
				{
					if (i == 0)
						curPostion = Setting.parseInt(GetCheckedMusicList().get(GetCheckedMusicList().size() - 1).toString());
					else
						curPostion = Setting.parseInt(GetCheckedMusicList().get(i - 1).toString());
					Play(curPostion);
					return;
				}
			}
		} else if (GetCheckedMusicList().size() > 0)
		{
			curPostion = Setting.parseInt(GetCheckedMusicList().get(0).toString());
			Play(curPostion);
		}

	}

	/**
	 * 播放下一首
	 */
	public void PlayNextSong()
	{
		int curPostion = ((MusicPlayer) this.getParent()).curPostion;
		// In random mode any other checked song comes next.
		if (RandomMode.equals("Random") && GetCheckedMusicList().size() > 1)
		{
			// Copies the list and drops the current index given as a String, so remove(Object) is
			// used. With 3, 7, 9 and current 7, the pick is 3 or 9 with equal chance. If the
			// current index is not checked, nothing is removed and any entry may come.
			List<String> others = new ArrayList<String>(GetCheckedMusicList());
			others.remove(curPostion + "");
			Play(Setting.parseInt(others.get(new Random().nextInt(others.size()))));
			return;
		}
		if (GetCheckedMusicList().contains(curPostion + ""))// 该专辑下，已有选中播放的歌曲
		{
			// Sequence order: with 3, 7, 9 and current 9, the loop reaches the last slot and wraps
			// to 3.
			for (int i = 0; i < GetCheckedMusicList().size(); i++)
			{
				curPostion = Setting.parseInt(GetCheckedMusicList().get(i).toString());
				if (curPostion == GetCurrentPosition())
				{
					if (i == GetCheckedMusicList().size() - 1)
						curPostion = Setting.parseInt(GetCheckedMusicList().get(0).toString());
					else
						curPostion = Setting.parseInt(GetCheckedMusicList().get(i + 1).toString());
					Play(curPostion);
					return;
				}
			}
		} else if (GetCheckedMusicList().size() > 0)
		{
			curPostion = Setting.parseInt(GetCheckedMusicList().get(0).toString());
			Play(curPostion);
		}
	}

	/**
	 * Stores the index on the parent first, because GetCurrentMusic reads it back from there. An
	 * index that is not checked is then swapped for the first checked song.
	 */
	public void Play(int pos)
	{
		((MusicPlayer) this.getParent()).curPostion = pos;
		PlaySong(GetCurrentMusic());
	}

	public void Play()
	{
		// Replays the current track from the start, since PlaySong resets the player.
		PlaySong(GetCurrentMusic());
	}

	private void update()
	{
		// The label shows the total length first and the elapsed time second, for example 03:20 |
		// 01:05.
		txtTime.setText(makeTimeString(getDuration()) + " | " + makeTimeString(getPosition()));
		seekBarSong.setProgress(getPosition());
		ShowLRC();
		// Reposting here keeps the 300 ms loop alive.
		handler.sendMessageDelayed(handler.obtainMessage(UPDATE), 300);
	}

	private void ShowLRC()
	{
		// Keeps the counter small; only its parity matters to GetDot.
		if (iTickCount > 1000)
			iTickCount = 0;
		try
		{
			// Lyric lines are matched on the mm:ss text of the position, and the first line
			// containing it wins: at 65000 ms the key is 01:05, which matches a line starting
			// [01:05.30]. Between timestamps no line matches, and the previous text stays on
			// screen.
			String time = makeTimeString(getPosition());
			if (arrSongWord != null)
			{
				int m = -1;
				iTickCount += 1;
				for (String str : arrSongWord)
				{
					m += 1;
					if (str.indexOf(time) != -1)
					{
						// Builds up to three lines: the previous one after a hollow star, the
						// current one after the [dot] placeholder, and the next one after a hollow
						// star.
						String front = "";
						String end = "";
						if (m - 1 >= 0)
							front = GetSongWord(arrSongWord[m - 1], "☆");
						String now = GetSongWord(arrSongWord[m], "[dot]");

						if (m + 1 < arrSongWord.length)
							end = GetSongWord(arrSongWord[m + 1], "☆");
						CurrentSongWord = front + now + end;

						break;
					}
				}
				// GetSongWord ends each line with a newline. The last one is dropped so the box
				// does not end with a blank line.
				if (CurrentSongWord.endsWith("\n"))
					CurrentSongWord = CurrentSongWord.substring(0, CurrentSongWord.length() - 1);
				// [dot] becomes a star that alternates on each tick through GetDot.
				txtSongWord.setText(CurrentSongWord.replace("[dot]", GetDot()));
			} else
			{
				// arrSongWord is null when PlaySong found no .lrc file for the song.
				txtSongWord.setText(Setting.GetText("FindLrcFailure"));
			}
		} catch (Exception e)
		{
		}
	}

	private String GetSongWord(String str, String marker)
	{
		String tempStr = "";
		// Keeps the text after the last closing bracket, so a line with several stamps such as
		// [00:10][01:20]Hi yields Hi. Empty text becomes an interlude banner, and a line with no
		// bracket yields an empty string.
		if (str.lastIndexOf("]") != -1)
		{
			tempStr = str.substring(str.lastIndexOf("]") + 1).replace("\r", "").replace("\n", "").trim();
			if (tempStr.length() > 0)
			{
				tempStr += "\n";
				tempStr = marker + tempStr;
			} else
			{
				tempStr = marker + "=====" + Setting.GetText("PlaySongSpan") + "=====\n";
			}
		}
		return tempStr;
	}

	private String GetDot()
	{
		String rs = "☆";
		// Even counts give the filled star and odd counts the hollow one, so the mark flips on
		// every 300 ms refresh.
		if (iTickCount % 2 == 0)
		{
			rs = "★";
		}
		return rs;
	}

	/**
	 * 开始播放音乐
	 * 
	 * @param filePath
	 *            音乐文件完整路径
	 */
	public void PlaySong(String filePath)
	{
		// Returns quietly, with nothing changed on screen, for an empty path, a missing file or a
		// failing prepare.
		if (filePath == null || filePath.equals(""))
		{
			return;
		}
		String url = filePath;// 要播放的音频地址
		File file = null;
		try
		{
			file = new File(filePath);
			if (file.exists() == false)
			{
				return;
			}
		} catch (Exception e)
		{
			return;
		}
		try
		{
			// reset returns the MediaPlayer to its idle state, which setDataSource requires.
			// prepare then loads the file synchronously before start.
			GetMusicPlayer().reset();
			if (!"".equals(url)) // 已经选择 则使用 选择的音频
				GetMusicPlayer().setDataSource(url);// 设置音频来源
			GetMusicPlayer().prepare();
		} catch (IOException | IllegalArgumentException e1)
		{
			return;
		}
		// The name is cut at its first dot and split on dashes: Singer-Title.mp3 gives the singer
		// Singer and the SongName Title. Only the first two parts are used, and SetPlayStatus
		// receives them joined with no separator.
		String strTitle = file.getName();
		if (strTitle.indexOf(".") != -1)
			strTitle = strTitle.substring(0, strTitle.indexOf("."));
		String strSinger = "";
		if (strTitle.indexOf("-") != -1)
		{
			strSinger = strTitle.split("-")[0];
			SongName = strTitle.split("-")[1];
		} else
		{
			SongName = strTitle;
		}
		// Shown as the lyric text until a timestamp matches.
		CurrentSongWord = "《" + SongName + "》";
		// The lyric file is named after the full file name plus .lrc, for example
		// Singer-Title.mp3.lrc in SongWordDir. It is split on CRLF line breaks.
		SongLrcPath = Setting.SongWordDir + file.getName() + ".lrc";
		if (new File(SongLrcPath).exists())
		{
			FileOperate fo = new FileOperate();
			arrSongWord = fo.ReadText(SongLrcPath).split("\r\n");
		} else
		{
			arrSongWord = null;
		}
		SetPlayStatus(strSinger + SongName);
		// A new song plays, so the paused flag no longer applies.
		isPause = false;
		StartPlay();
	}
}
