/*
 * Builds the music player window: a strip of three buttons along the top, a playback view below
 * it, and a song list under that. Clicks and searches are routed to those views. The MediaPlayer,
 * curPostion and cbsMusiclicaton sit in public fields next to the list view mpl. The search
 * windows opened here are added as children with a tag string, and the same string is passed to
 * CloseWindowNoFire to remove them, so a tag and its close call must stay in step. AdjustPosition
 * repeats the constructor's layout arithmetic for a new size. FireCloseWindows releases the
 * player.
 */
package com.bratadex;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bratadex.Control.EventPool;
import com.bratadex.Control.MusicPlayList;
import com.bratadex.Control.MusicPlayView;
import com.bratadex.Control.SearchFiles;
import com.bratadex.Control.SearchSong;
import com.bratadex.Control.SearchSongWord;
import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.WindowButton;
import com.bratadex.MobileTool.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicPlayer extends SuperWindow {
	private Context context;
	//窗口按钮
	private WindowButton buttonShowList;
	private WindowButton buttonSearchSongWord;
	private WindowButton buttonSearchSong;
	private ImageView imgButtonBg;
	//歌曲选择View
	public MusicPlayList mpl;
	//歌曲播放View
	private MusicPlayView mpv = null;
	
	private AbsoluteLayout.LayoutParams lpPlayerNormal;
	private AbsoluteLayout.LayoutParams lpPlayerMax;
	
	private String songPath="";

	// 播放类
	public MediaPlayer player = null;

	// 当前播放歌曲索引映射
	public List<String> cbsMusiclicaton = new ArrayList<String>();
	
	// 当前播放歌曲索引
	public int curPostion = 0;
	
	//音乐播放器窗口
	public MusicPlayer(Context context, AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.context=context;
		this.setLayoutParams(lp);
		// rcWnd is cached from lp here; every child size below is derived from it, so it must be
		// set before any child is laid out.
		this.rcWnd=Setting.GetRect(lp);
		
		Setting setting=new Setting();
		
		this.setBackgroundColor(0xff000000);

		// 初始化播放信息
		player = new MediaPlayer();
		// When a song ends, it starts again in repeat mode, else the next one starts. Any exception
		// is swallowed so that a failure here cannot escape the MediaPlayer callback.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				try {
					if (Setting.GetConfig("RepeatMode", "NoRepeat").equals("Loop"))
						mpv.Play();
					else
						mpv.PlayNextSong();
				} catch (Exception e) {
				}
			}
		});
		// Returning false means the error counts as unhandled, so Android then calls the
		// completion listener above, which replays the song or moves to the next one.
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});

		//按钮底板
		imgButtonBg=setting.AddImageView(this, R.drawable.explorer_bg,0,0,rcWnd.width,Setting.int30);
		Setting.Rect rcButtonBg=Setting.GetRect(imgButtonBg);
		//重设歌曲列表按钮
		buttonShowList=setting.AddWindowButton(this,R.drawable.btn_config,Setting.GetText("BtnResetSong"),false, Setting.int10,Setting.Ratio(6));
		Setting.Rect rcShowList=Setting.GetRect(buttonShowList);
		buttonShowList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ResetSongList();
			}
		});
		//搜索歌词按钮
		buttonSearchSongWord=setting.AddWindowButton(this,R.drawable.btn_config,Setting.GetText("BtnSearchSongWord"),false, Setting.int10,Setting.Ratio(6));
		Setting.Rect rcSearchSongWord=Setting.GetRect(buttonSearchSongWord);
		buttonSearchSongWord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchSongWord();
			}
		});
		//搜索歌曲按钮
		buttonSearchSong=setting.AddWindowButton(this, R.drawable.btn_config,Setting.GetText("BtnSearchSong"),false, Setting.int10,Setting.Ratio(6));
		Setting.Rect rcSearchSong=Setting.GetRect(buttonSearchSong);
		buttonSearchSong.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchSong();
			}
		});
		
		// The three buttons are right-aligned in the order list, song search, lyric search, at y
		// -7. For example, with width 480 and three 80-wide buttons, the list button sits at x
		// 240, song search at 320 and lyric search at 400, ending at 480.
		buttonShowList.setLayoutParams(new AbsoluteLayout.LayoutParams(rcShowList.width,rcShowList.height,lp.width-rcShowList.width-rcSearchSongWord.width-rcSearchSong.width,-7));
		// The rect is read again after each setLayoutParams because the next button is anchored on
		// this one's right edge.
		rcShowList=Setting.GetRect(buttonShowList);
		buttonSearchSong.setLayoutParams(new AbsoluteLayout.LayoutParams(rcSearchSong.width,rcShowList.height,rcShowList.right,rcShowList.top));;
		rcShowList=Setting.GetRect(buttonSearchSong);
		buttonSearchSongWord.setLayoutParams(new AbsoluteLayout.LayoutParams(rcSearchSongWord.width,rcShowList.height,rcShowList.right,rcShowList.top));

		// The height left below the button strip is split in two. For example, a window of 600
		// with a 30 strip gives listHeight 285: the normal player is 285 high at y 30, and the
		// maximised player is 570.
		int listHeight=(rcWnd.height-rcButtonBg.height)/2;
		// 音乐选择列表View
		lpPlayerNormal=new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight,0, rcButtonBg.bottom);
		lpPlayerMax=new AbsoluteLayout.LayoutParams(rcWnd.width,listHeight*2,0, rcButtonBg.bottom);
		
		// The list sits directly under the normal-size player, at y = strip bottom + listHeight,
		// and so shares the lower half.
		mpl=new MusicPlayList(context,
				new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight,0, lpPlayerNormal.y+lpPlayerNormal.height));
		// The list starts invisible so that mpv is built with lpPlayerMax; the TogglePlayList call
		// at the end then shows the list and shrinks mpv to lpPlayerNormal.
		mpl.setVisibility(View.INVISIBLE);
		addView(mpl);
						
		// 音乐播放View
		mpv = new MusicPlayView(context, mpl.getVisibility() == View.VISIBLE ? lpPlayerNormal:lpPlayerMax);
		mpv.setTag("MusicPlayView");
		addView(mpv);
		
		TogglePlayList();
	}
	
	//调整窗口位置与尺寸
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams  lp){
		this.setLayoutParams(lp);
		this.rcWnd=Setting.GetRect(lp);
		
		// Each button is first given a placeholder position, keeping its current width and height.
		// Only the sizes are read back from it; the right-aligned positions are then computed
		// exactly as in the constructor.
		imgButtonBg.setLayoutParams(Setting.CreateLayoutParams(0,0,rcWnd.width,Setting.int30));
		Setting.Rect rcButtonBg=Setting.GetRect(imgButtonBg);
		Setting.Rect rtButton=Setting.GetRect(buttonShowList);
		buttonShowList.setLayoutParams(Setting.CreateLayoutParams(Setting.int10,Setting.Ratio(6),rtButton.width,rtButton.height));
		Setting.Rect rcShowList=Setting.GetRect(buttonShowList);
		
		rtButton=Setting.GetRect(buttonSearchSongWord);
		buttonSearchSongWord.setLayoutParams(Setting.CreateLayoutParams(Setting.int10,Setting.Ratio(6),rtButton.width,rtButton.height));
		Setting.Rect rcSearchSongWord=Setting.GetRect(buttonSearchSongWord);
				
		rtButton=Setting.GetRect(buttonSearchSong);
		buttonSearchSong.setLayoutParams(Setting.CreateLayoutParams(Setting.int10,Setting.Ratio(6),rtButton.width,rtButton.height));
		Setting.Rect rcSearchSong=Setting.GetRect(buttonSearchSong);
		
		buttonShowList.setLayoutParams(new AbsoluteLayout.LayoutParams(rcShowList.width,rcShowList.height,lp.width-rcShowList.width-rcSearchSongWord.width-rcSearchSong.width,-7));
		rcShowList=Setting.GetRect(buttonShowList);
		buttonSearchSong.setLayoutParams(new AbsoluteLayout.LayoutParams(rcSearchSong.width,rcShowList.height,rcShowList.right,rcShowList.top));;
		rcShowList=Setting.GetRect(buttonSearchSong);
		buttonSearchSongWord.setLayoutParams(new AbsoluteLayout.LayoutParams(rcSearchSongWord.width,rcShowList.height,rcShowList.right,rcShowList.top));

		int listHeight=(rcWnd.height-rcButtonBg.height)/2;
		// 音乐选择列表View
		lpPlayerNormal=new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight,0, rcButtonBg.bottom);
		lpPlayerMax=new AbsoluteLayout.LayoutParams(rcWnd.width,listHeight*2,0, rcButtonBg.bottom);
		
		mpl.AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, listHeight,0, lpPlayerNormal.y+lpPlayerNormal.height));
		// The player size again follows the list's visibility, the same rule TogglePlayList uses.
		mpv.AdjustPosition(mpl.getVisibility() == View.VISIBLE ? lpPlayerNormal:lpPlayerMax);
		

		// Search and file-scan windows opened by this class are resized to cover the whole window,
		// matched by tag prefix. Untagged children and the "MusicPlayView" child match no branch
		// and are left alone.
		for(int ctrlIndex=0;ctrlIndex<this.getChildCount();ctrlIndex++){
			if(this.getChildAt(ctrlIndex).getTag()==null)
				continue;
			String wndName=this.getChildAt(ctrlIndex).getTag().toString();
			// "SearchSongWord" 也以 "SearchSong" 开头，须先判断
			if(wndName.startsWith("SearchSongWord")){
				((SearchSongWord)this.getChildAt(ctrlIndex)).AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width,rcWnd.height,0,0));
			}
			else if(wndName.startsWith("SearchSong")){
				((SearchSong)this.getChildAt(ctrlIndex)).AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width,rcWnd.height,0,0));
			}
			else if(wndName.startsWith("SearchFiles")){
				((SearchFiles)this.getChildAt(ctrlIndex)).AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width,rcWnd.height,0,0));
			}
		}
	}
	
	//重设歌曲列表
	public void ResetSongList(){
		// A file-scan window covering the player is opened for the extensions "mp3,wma".
		SearchFiles sf=new SearchFiles(context, new AbsoluteLayout.LayoutParams(rcWnd.width,rcWnd.height,0,0),"","mp3,wma");
		sf.setTag("SearchFiles");	
		sf.setOnFilesSearchFinishedListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(EventPool.OperateEvent event) {
				// The scan window is closed before the result is checked, so it goes away even
				// when the parameter is null and nothing changes.
				CloseWindowNoFire("SearchFiles");
				if(event.getPara()!=null){
					@SuppressWarnings("unchecked")
					List<String> sbFiles=(List<String>)event.getPara();
					// Each path gets a trailing ";". For example, [a.mp3, b.wma] becomes
					// "a.mp3;b.wma;". This replaces the stored PlayList, and then the list view
					// reloads.
					String files="";
					for(String file:sbFiles){
						files+=file+";";
					}
					Setting.SetConfig("PlayList", files);
					mpl.ReSetMusicList();
				}
			}
		});
		this.addView(sf);
	}
	
	//窗口移除时不做处理
	@Override
	protected void onDetachedFromWindow() {
		return ;
	}
	
	//触发关闭事件
	@Override
	public void FireCloseWindows() {
		// The player is stopped only if it is playing, then released. Both lists are emptied so a
		// later use starts with no songs.
		if (player.isPlaying()) {
			player.stop();
		}
		// After release the MediaPlayer cannot be used again, so this has to be the window's last
		// use of player.
		player.release();
		if (cbsMusiclicaton != null)
			cbsMusiclicaton.clear();
		if (mpl.lstSong != null)
			mpl.lstSong.clear();
		return ;
	}
	
	//搜索歌词
	private void SearchSongWord(){
		// Uses the name and lyric path of the song currently held by mpv.
		SearchSongWord(mpv.SongName,mpv.SongLrcPath);
	}
	
	public void SearchSongWord(int pos){
		// The index is stored before playing mpv.GetCurrentMusic(). The lyric search then runs for
		// the song mpv holds afterwards.
		curPostion = pos;
		mpv.PlaySong(mpv.GetCurrentMusic());
		SearchSongWord();
	}
	
	public void SearchSongWord(String SongName,String SongLrcPath){
	
		// An empty name or lyric path only shows a tip, and no search window is opened.
		if(SongName.equals("")||SongLrcPath.equals("")){
			Setting.ShowMessage(Setting.GetText("SearchWordTips"));
			return;
		}
		SearchSongWord dpb=new SearchSongWord(context,SongName,SongLrcPath,new AbsoluteLayout.LayoutParams(rcWnd.width,rcWnd.height,0,0) );
		dpb.setTag("SearchSongWord");	
		dpb.setOnDownloadedSongWordListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(EventPool.OperateEvent event) {
				// The result is turned into a string. "CloseEvent" means the window was dismissed
				// without a result; any other value restarts the current song through Play.
				String lrcPath=event.getPara().toString();
				CloseWindowNoFire("SearchSongWord");
				if(!lrcPath.equals("CloseEvent")){
					Play();
				}
			}
		});
		this.addView(dpb);
	}
	
	//搜索歌曲
	private void SearchSong(){
		SearchSong(mpv.SongName);
	}
	
	/**
	 * Same order as SearchSongWord(int): store the index, play, then search with mpv's song name.
	 */
	public void SearchSong(int pos){
		curPostion = pos;
		mpv.PlaySong(mpv.GetCurrentMusic());
		SearchSong();
	}
	
	public void SearchSong(String SongName){
	
		SearchSong dpb=new SearchSong(context,SongName,new AbsoluteLayout.LayoutParams(rcWnd.width,rcWnd.height,0,0) );
		dpb.setTag("SearchSong");	
		dpb.setOnDownloadedSongWordListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(EventPool.OperateEvent event) {
				// songPath is overwritten by every search result, including "CloseEvent".
				songPath=event.getPara().toString();
				CloseWindowNoFire("SearchSong");
				if(!songPath.equals("CloseEvent")){
					File f=new File(songPath);
					if (f.exists())
					{
						// A downloaded file under 10240 bytes is treated as a failed download: it
						// is deleted and an error is shown. For example, a 5000-byte file is
						// removed.
						if(f.length()<10240){
							f.delete(); 
							Setting.ShowMessage(Setting.GetText("SearchSongError"));
						}
						else{
							// The mapping entry is added before the path, so it holds the new
							// song's index. With 3 songs, "3" is added and the path lands at index
							// 3 of lstSong.
							cbsMusiclicaton
							.add("" + mpl.lstSong.size());
							mpl.lstSong.add(songPath);
							// The path is appended to the stored PlayList with a leading ";". The
							// list view is then refilled and the new song is played.
							Setting.SetConfig("PlayList", Setting.GetConfig("PlayList", "")+";"+songPath);
							
							mpl.FillMusicList();
							mpv.PlaySong(songPath);
						}
					}
				}
			}
		});
		this.addView(dpb);
	}
	
	//播放
	public void Play() {
		// Replays whatever mpv.GetCurrentMusic() returns, with curPostion unchanged.
		mpv.PlaySong(mpv.GetCurrentMusic());
	}
	
	//播放
	public void Play(int pos) {
		curPostion = pos;
		mpv.PlaySong(mpv.GetCurrentMusic());
	}

	//停止
	public void StopPlay(){
		mpv.StopPlay();
	}
	
	//播放列表
	public void TogglePlayList() {
		try{
		// Flips the list's visibility and resizes the player to match. Any exception is swallowed.
		mpl.setVisibility(mpl.getVisibility() == View.VISIBLE ? View.INVISIBLE
				: View.VISIBLE);

		mpv.AdjustPosition(mpl.getVisibility() == View.VISIBLE ? (lpPlayerNormal):(lpPlayerMax));
		} 
	         catch (Exception e) {
	     }	
	}
	
	@Override
	public void FireSpecialOperate() {
		// The special operation steps back to the previous song; failures are ignored.
		try {
			mpv.PlayPreSong();
		} catch (Exception e) {
		}
	}
}
