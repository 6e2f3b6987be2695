/*
 * Shows a song search page for a given name and downloads the picked result into the song
 * directory. The name is encoded as GBK bytes, then Base64, then URL encoding, and passed as the n
 * query value of the page that WebControl loads. When the page reports a result, or Confirm is
 * pressed, download derives a file address and a save path. It checks that the path stays under
 * the song directory, then opens a DownloadProcessBar over the window. The listener receives the
 * save path after a finished download, or CloseEvent from Cancel, and Back steps through the page
 * history.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratadex.Alipay.Base64;
import com.bratadex.Control.EventPool.OperateEvent;
import com.bratadex.Control.EventPool.OperateEventListener;
import com.bratadex.Control.EventPool.OperateManager;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.Setting.Rect;
import com.bratadex.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SearchSong extends SuperWindow {
	/**
	 * Last result reported by the page, which Confirm downloads; an empty value means nothing has
	 * been picked yet.
	 */
	private String url = "";
	/**
	 * Save path of the current download, passed to the listener on completion.
	 */
	private String songPath = "";
	private OperateEventListener listener;
	private Context context;
	private Rect rcWnd;
	private ImageButton windowBg;
	private TextView txtTips;
	private WindowButton buttonConfirm;
	private WindowButton buttonBack;
	private WindowButton buttonCancel;
	private WebControl wc;

	public SearchSong(Context context, String songName,
			AbsoluteLayout.LayoutParams lp) {
		super(context);

		this.context = context;
		setLayoutParams(lp);

		rcWnd = Setting.GetRect(lp);

		Setting setting = new Setting();

		setBackgroundColor(Color.WHITE);

		// A disabled full-size image button serves as a white backdrop behind the other controls.
		windowBg = setting.AddImageButton(this, 0, 0, 0, rcWnd.width,
				rcWnd.height);

		windowBg.setEnabled(false);

		windowBg.setBackgroundColor(Color.WHITE);

		txtTips = setting.AddTextView(this,
				Setting.GetText("BtnSearchSong"), 0, 0, rcWnd.width, Setting.int60);
		txtTips.setTextColor(Color.BLACK);
		txtTips.setGravity(Gravity.CENTER);
		txtTips.setTextSize(Setting.RatioFont(16));

		Rect rcTips = Setting.GetRect(txtTips);
		
		// The default-charset bytes are kept if GBK is not supported, so the query is still built.
		byte[] song = songName.getBytes();
		try{
			song = songName.getBytes("gbk");
		}catch(UnsupportedEncodingException uee){
			
		}
		
		buttonConfirm = setting.AddWindowButton(this, R.drawable.btn_save,
				Setting.GetText("Confirm"), 10, rcWnd.height - Setting.int70);
		Rect rcConfirm = Setting.GetRect(buttonConfirm.getLayoutParams());

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download(url);
			}
		});

		buttonBack = setting.AddWindowButton(this,
				R.drawable.btn_back, Setting.GetText("TaskBack"),
				rcConfirm.width + 10, rcConfirm.top);
		Rect rcBack = Setting.GetRect(buttonBack);

		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wc.GoBack();
			}

		});

		buttonCancel = setting.AddWindowButton(this,
				R.drawable.btn_close, Setting.GetText("Cancel"),
				rcConfirm.width + 10, rcConfirm.top);
		Rect rcCancel = Setting.GetRect(buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventPool ep = new EventPool();
				OperateManager om = ep.new OperateManager();
				om.addOperateListener(listener);
				om.fireOperate("CloseEvent");
			}
		});

		// Confirm is laid out with zero width, so it takes no room in the centred row. With width
		// 480 and 100-wide Back and Cancel, Confirm sits at x (480 - 100 - 0 - 100 - 20) / 2 =
		// 130. Back follows 10 past its right edge, and Cancel 10 past Back.
		rcConfirm.width = 0;

		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcConfirm.width, rcConfirm.height, (lp.width - rcCancel.width
						- rcConfirm.width - rcBack.width - 20) / 2, rcWnd.height
						- rcConfirm.height));

		rcConfirm = Setting.GetRect(buttonConfirm.getLayoutParams());

		buttonBack.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcBack.width, rcBack.height, rcConfirm.right + 10, rcConfirm.top));
		rcBack = Setting.GetRect(buttonBack);

		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcCancel.width, rcCancel.height, rcBack.right + 10, rcConfirm.top));

		// The page fills the space between the title and the button row, leaving 10 above the
		// buttons.
		wc = new WebControl(
				context,
				new AbsoluteLayout.LayoutParams(rcWnd.width, rcConfirm.top
						- rcTips.bottom - 10, 0, rcTips.bottom),
				Setting.GetUrl("Tools/SongSearch.aspx") + "&n=" + Setting.UrlEncode(Base64.encode(song)));

		wc.bringToFront();
		wc.setTag("WebControl");
		// A result reported by the page is stored and downloaded at once.
		wc.setOnGetUrlListener(new EventPool().new OperateEventListener() {
			@Override
			public void Operate(OperateEvent event) {
				url = event.getPara().toString();
				download(url);
			}
		});
		addView(wc);
	}

	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		setLayoutParams(lp);
		
		rcWnd = Setting.GetRect(lp);
		
		windowBg.setLayoutParams(Setting.CreateLayoutParams(0, 0, rcWnd.width,
				rcWnd.height));
		
		txtTips.setLayoutParams(Setting.CreateLayoutParams(0, 0, rcWnd.width,
				Setting.int60));
		
		Rect rcTips = Setting.GetRect(txtTips);
		Rect rcConfirm = Setting.GetRect(buttonConfirm.getLayoutParams());
		Rect rcBack = Setting.GetRect(buttonBack);
		Rect rcCancel = Setting.GetRect(buttonCancel);
		// Zeroed again so the recomputed row matches the constructor's.
		rcConfirm.width = 0;

		buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcConfirm.width, rcConfirm.height, (lp.width - rcCancel.width
						- rcConfirm.width - rcBack.width - 20) / 2, rcWnd.height
						- rcConfirm.height));

		rcConfirm = Setting.GetRect(buttonConfirm.getLayoutParams());

		buttonBack.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcBack.width, rcBack.height, rcConfirm.right + 10, rcConfirm.top));
		rcBack = Setting.GetRect(buttonBack);

		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcCancel.width, rcCancel.height, rcBack.right + 10, rcConfirm.top));
		
		wc.AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, rcConfirm.top
				- rcTips.bottom - 10, 0, rcTips.bottom));
		
		for (int ctrlIndex = 0; ctrlIndex < this.getChildCount(); ctrlIndex++) {
			if (this.getChildAt(ctrlIndex).getTag() != null
					&& this.getChildAt(ctrlIndex).getTag().toString()
							.startsWith("DownloadProcessBar"))
				((DownloadProcessBar) this.getChildAt(ctrlIndex))
						.AdjustPosition(new AbsoluteLayout.LayoutParams(
								rcWnd.width, rcWnd.height, 0, 0));
		}
	}

	/**
	 * Splits the result into a file address and a file name. After the first four characters are
	 * dropped, a comma-separated value gives the address, then the name: "xxxxA,b.mp3" saves
	 * SongDir + "b.mp3" from A. Otherwise the name is the text after the last slash, and the
	 * address is everything after those four characters.
	 */
	private void download(String url) {
		if (url.equals(""))
			Setting.ShowMessage(Setting.GetText("SelectSongFirst"));
		else {
			String fileUrl = "";
			if (url.indexOf(",") != -1){
				songPath = Setting.SongDir + url.substring(4).split(",")[1];
				fileUrl = url.substring(4).split(",")[0];
			}else{
				songPath = Setting.SongDir + url.substring(url.lastIndexOf("/") + 1);
				fileUrl = url.substring(4);
			}

			// The canonical check rejects names that leave the song directory through .. segments
			// or symbolic links, before any download starts.
			if (!isInSongDir(songPath)) {
				Setting.ShowMessage(Setting.GetText("SelectSongFirst"));
				return;
			}
			
			DownloadProcessBar dpb = new DownloadProcessBar(
					context,
					fileUrl,
					songPath,
					new AbsoluteLayout.LayoutParams(rcWnd.width,
							rcWnd.height, 0, 0));
			dpb.setTag("DownloadProcessBar");
			// The bar is closed in every case. Any result other than CloseEvent means it finished,
			// and the listener is then given songPath.
			dpb.setOnDownloadCompleteListener(new EventPool().new OperateEventListener() {
				@Override
				public void Operate(OperateEvent event) {
					String savedPath = event.getPara().toString();
					CloseWindow("DownloadProcessBar");
					if (!savedPath.equals("CloseEvent")){
						EventPool ep = new EventPool();
						OperateManager om = ep.new OperateManager();
						om.addOperateListener(listener);
						om.fireOperate(songPath);
					}
				}
			});
			addView(dpb);
			dpb.bringToFront();
		}
	}
	
	/**
	 * The listener receives songPath after a finished download and CloseEvent from the Cancel
	 * button, so it must tell them apart.
	 */
	public void setOnDownloadedSongWordListener(OperateEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Compares canonical forms. The base gets a trailing separator so a sibling such as
	 * /sdcard/songs2/x is not taken as inside /sdcard/songs, and any IOException counts as
	 * outside.
	 */
	private boolean isInSongDir(String path) {
		try {
			String base = new File(Setting.SongDir).getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
