/*
 * A zero-size view that starts a download as soon as it is constructed. It shows a cancelable
 * spinner dialog and drives an Async task. Progress events rewrite the dialog message with the
 * total size, the downloaded size and the percent. On completion it closes the dialog and fires
 * the completion listener with the save path. Clicks on the view are passed to the launcher's
 * DesktopClick.
 */
package com.bratadex.Control;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bratadex.MobileTool.Async;
import com.bratadex.MobileTool.MemoryStatus;
import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

public class DownloadProcessBar extends AbsoluteLayout {
	private Context			context;
	private ProgressDialog	progressBar;
	private String currentSavePath="";
	Async asyncTask = null;
	public DownloadProcessBar(Context mainContext,String url,String savePath, LayoutParams lp) {
		super(mainContext);
		this.context = mainContext;
		// The view stays zero-sized whatever lp is given; AdjustPosition keeps it that way.
		this.setLayoutParams(new LayoutParams(0, 0, 0, 0));
		download(url, savePath);
		
		this.setClickable(true);
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Any exception from the launcher is caught and ignored.
					Setting.GetLauncher(context).DesktopClick();
				} catch (Exception e) {
				}
			}
		});
	}

	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		this.setLayoutParams(new LayoutParams(0, 0, 0, 0));
	}

	/**
	 * Read only when the download finishes, so a listener set right after the constructor returns
	 * is still notified.
	 */
	private EventPool.OperateEventListener listener;

	public void setOnDownloadCompleteListener(
			EventPool.OperateEventListener listener) {
		this.listener = listener;
	}



	public void download(String urlstr, final String localfile) {
		// The completion listener is given this path.
		currentSavePath = localfile;

		progressBar = new ProgressDialog(context);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setTitle(Setting.GetText("Tips"));
		
		progressBar.setMessage(String.format(Setting.GetText("DownloadBarTips"), urlstr,localfile));
		progressBar.setIcon(R.drawable.menu_go_to);
		progressBar.setIndeterminate(true);
		progressBar.setCancelable(true);
		progressBar.setButton(Setting.GetText("Cancel"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						// Cancels the running task before closing the dialog.
						asyncTask.cancel(true);
						dialog.cancel();
					}
				});
		progressBar.show();

	
		asyncTask = new Async(urlstr,localfile);
		asyncTask.execute("0");
		asyncTask.setOnProgressUpdateListener(new EventPool().new OperateEventListener(){
			public void Operate(EventPool.OperateEvent event) {
				// The event payload is the percent as integer text, for example "42" becomes
				// "42%".
				String pos= Integer.parseInt(event.getPara().toString())+"%";
				progressBar.setProgress(Integer.parseInt(event.getPara().toString()));
				progressBar.setMessage(String.format(Setting.GetText("DownloadProcessDesc"), localfile,MemoryStatus.formatSize(asyncTask.length,3),MemoryStatus.formatSize(asyncTask.curSize,3),pos));
			}
			
		});
		asyncTask.setOnDownloadCompleteListener(new EventPool().new OperateEventListener(){
			public void Operate(EventPool.OperateEvent event) {
				progressBar.dismiss();
				EventPool.OperateManager om=new EventPool().new OperateManager();
				om.addOperateListener(listener);
				// Fires the path from the most recent download call, since each call overwrites
				// currentSavePath.
				om.fireOperate(currentSavePath);
			}
			
		});
	}
}
