/*
 * Runs a file search window: the user picks a starting directory and a keyword of at least two
 * characters, and a background thread walks the tree collecting the paths of up to 50 visible
 * non-directory entries whose names contain the keyword, ignoring case. The worker talks to the UI
 * thread only through Handler messages, after writing the shared fields foundFiles, findCount and
 * msg. Each update rebuilds the adapter of a one-column grid from a snapshot. Tapping a result
 * opens it, and a long press offers copy, move, delete and rename. The constructor and
 * AdjustPosition place the controls in the same order, because each control is positioned from the
 * rectangle of the one before it.
 */
package com.bratadex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratadex.Control.CustomTextView;
import com.bratadex.Control.EventPool;
import com.bratadex.Control.MenuPanel;
import com.bratadex.Control.SelectDir;
import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.TextEditView;
import com.bratadex.Control.WindowButton;
import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.FileOperate;
import com.bratadex.MobileTool.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FindFiles extends SuperWindow
{
	/**
	 * Layout params given at construction; ImageAdapter reads lp.width to size the name text of
	 * each row.
	 */
	private AbsoluteLayout.LayoutParams lp;
	/**
	 * Window rectangle, refreshed by AdjustPosition; it sizes the grid and every full-window
	 * SelectDir overlay.
	 */
	private Setting.Rect rcWnd;
	private WindowButton buttonDir, buttonFind;
	private TextEditView textKeyword, textDir;
	private GridView gridview;
	/**
	 * Synchronized because the search thread appends to it while the UI thread copies it into a
	 * new ImageAdapter.
	 */
	private List<String> foundFiles = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Trimmed, lower-cased keyword; file names are lower-cased before the containment test, so
	 * matching ignores case.
	 */
	private String key = "";
	/**
	 * Matches found by the current search; reset to 0 by QueryFiles and capped at 50 by
	 * _getsearch.
	 */
	private int findCount = 0;
	private TextView txtInfo;
	private Context context;
	private int lableWidth;
	/**
	 * Status text the worker writes just before each handlerUI message; handleMessage then shows
	 * whatever it holds when it runs.
	 */
	private String msg = "";
	/**
	 * Outcome of the latest copy or move, written by its worker thread before it posts to the
	 * handler that reports it.
	 */
	private boolean boolProcessRes = false;
	/**
	 * Stop flag for _getsearch, set by cancelling the progress dialog or by reaching 50 matches,
	 * and cleared at the start of each query.
	 */
	private boolean isNeedCancel = false;

	public FindFiles(Context context, AbsoluteLayout.LayoutParams lp){
		super(context);
		this.context = context;
		setLayoutParams(lp);
		this.lp = lp;
		rcWnd = Setting.GetRect(lp);
		Setting setting = new Setting();
		// Width of the directory label at font size 18, passed as the label width of both edit
		// rows so their input boxes start at the same x.
		lableWidth = Setting.GetTextViewWidth(Setting.GetText("InitialDirLable"), Setting.RatioFont(18));
		
		buttonDir = setting.AddWindowButton(this, R.drawable.btn_folder, Setting.GetText("BtnSelectFindDir"), 0, Setting.int6);
		Setting.Rect rtDir = Setting.GetRect(buttonDir);
		buttonDir.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {SelectFindDir();}
		});
		// The button is first added at x 0, then moved to the right edge: its left becomes
		// lp.width minus its width minus Setting.int5, and its top is kept.
		buttonDir.setLayoutParams(new AbsoluteLayout.LayoutParams(rtDir.width, rtDir.height, lp.width - rtDir.width - Setting.int5, rtDir.top));
		rtDir = Setting.GetRect(buttonDir);
		
		// Starting directory comes from the "SelectFindDir" config entry, or Setting.SDCardDir if
		// none is stored.
		String path = Setting.GetConfig("SelectFindDir", Setting.SDCardDir);
		textDir = setting.AddTextEditView(this, Setting.GetText("InitialDirLable"), path, Setting.GetText("InitialDirHint"), lableWidth, 0, rtDir.top, rtDir.left, Setting.int60);
		// On any touch the input type is set to TYPE_NULL, so the field takes no typed text and
		// the directory is meant to come from the picker; returning false lets the touch be
		// handled normally.
		textDir.GetEditText().setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {textDir.GetEditText().setInputType(InputType.TYPE_NULL);return false;}
		});
		rtDir = Setting.GetRect(textDir);
		
		buttonFind = setting.AddWindowButton(this, R.drawable.btn_find, Setting.GetText("BtnFindDirQuery"), 0, rtDir.bottom);
		Setting.Rect rtFind = Setting.GetRect(buttonFind);
		buttonFind.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){QueryFiles();}
		});
		Setting.Rect rtDirButton = Setting.GetRect(buttonDir);
		// The find button gets the directory button's width and is moved to textDir's right edge,
		// keeping its own top.
		buttonFind.setLayoutParams(new AbsoluteLayout.LayoutParams(rtDirButton.width, rtFind.height, rtDir.right, rtFind.top));
		rtFind = Setting.GetRect(buttonFind);
		
		// The keyword row sits at the find button's top and reuses textDir's width and height, so
		// both rows match.
		textKeyword = setting.AddTextEditView(this, Setting.GetText("FileNameLable"), "", Setting.GetText("FileNameHint"), lableWidth, 0, rtFind.top, rtDir.width, rtDir.height);
		rtFind = Setting.GetRect(textKeyword);
		
		// The status line goes directly under the keyword row and spans the full window width.
		txtInfo = setting.AddTextView(this, Setting.GetText("InputKeywordTips"), rtFind.left, rtFind.bottom, lp.width, Setting.int30);
		txtInfo.setTextColor(Color.BLACK);
		Setting.Rect rtInfo = Setting.GetRect(txtInfo);

		gridview = new GridView(context);
		// One column makes the grid act as a plain list with one full path per row.
		gridview.setNumColumns(1);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position,long id)
			{
				// The item is the path string returned by ImageAdapter.getItem.
				Execute.openFile(context, parent.getItemAtPosition(position).toString());
			}
		});
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,View view, int pos, long id) {
				ShowContextMenu(parent.getItemAtPosition(pos).toString());
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}		
		});
		gridview.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// On ACTION_DOWN the raw screen coordinates go into Setting.MouseX and MouseY even
				// if DesktopClick throws; returning false leaves scrolling and clicks to the grid.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					try
					{
						Setting.GetLauncher(context).DesktopClick();
					}catch(Exception e){}
					Setting.MouseX = (int)event.getRawX();
					Setting.MouseY = (int)event.getRawY();
				}
				return false;
			}
		});
		// The grid starts Setting.int6 below the info line and reaches the window's bottom edge.
		addView(gridview, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height - rtInfo.bottom - Setting.int6, 0, rtInfo.bottom + Setting.int6));
	}
		
	/**
	 * Repeats the constructor's placement chain in the same order, since each step reads the
	 * rectangle just set by the previous one, then stretches every open SelectDir overlay to the
	 * new window size.
	 */
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		Setting.Rect rtDir = Setting.GetRect(buttonDir);
		buttonDir.setLayoutParams(new AbsoluteLayout.LayoutParams(rtDir.width, rtDir.height, lp.width - rtDir.width - Setting.int5, rtDir.top));
		rtDir = Setting.GetRect(buttonDir);
		textDir.setLayoutParams(Setting.CreateLayoutParams(0, rtDir.top, rtDir.left, Setting.int60));
		rtDir = Setting.GetRect(textDir);
		Setting.Rect rtDirButton = Setting.GetRect(buttonDir);
		Setting.Rect rtFind = Setting.GetRect(buttonFind);
		buttonFind.setLayoutParams(new AbsoluteLayout.LayoutParams(rtDirButton.width, rtFind.height, rtDir.right, rtFind.top));
		rtFind = Setting.GetRect(buttonFind);
		textKeyword.setLayoutParams(Setting.CreateLayoutParams(0, rtFind.top, rtDir.width, rtDir.height));
		rtFind = Setting.GetRect(textKeyword);

		txtInfo.setLayoutParams(Setting.CreateLayoutParams(rtFind.left, rtFind.bottom, lp.width, Setting.int30));
		Setting.Rect rtInfo = Setting.GetRect(txtInfo);
		gridview.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height - rtInfo.bottom - Setting.int6, 0, rtInfo.bottom + Setting.int6));
		for(int ctrlIndex=0; ctrlIndex<getChildCount(); ctrlIndex++)
		{
			// The "SelectDir" tag prefix is the one set by SelectFindDir, Move and Copy.
			if(getChildAt(ctrlIndex).getTag() != null && getChildAt(ctrlIndex).getTag().toString().startsWith("SelectDir"))
				((SelectDir)getChildAt(ctrlIndex)).AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
		}
	}
	/**
	 * Opens a full-window directory picker over this window. A chosen path is written into
	 * textDir, while the "CloseEvent" parameter means the picker was dismissed and textDir is left
	 * as it was. Any exception while building it is ignored and no picker appears.
	 */
	private void SelectFindDir()
	{
		try
		{
			SelectDir sd = new SelectDir(context, "SelectFindDir", Setting.GetText("InitialDirHint"), Setting.SDCardDir == "/" ? "" : Setting.SDCardDir, SelectDir.SelectMode.Dir, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
			sd.bringToFront();sd.setTag("SelectDir");
			sd.setOnSelectedDirListener(new EventPool().new OperateEventListener(){
				public void Operate(EventPool.OperateEvent event)
				{
					String orgDescPath = event.getPara().toString();
					CloseWindow("SelectDir");
					if(!orgDescPath.equals("CloseEvent"))
					{
						// A trailing slash is added, so a choice of "/sdcard/Download" is stored
						// as "/sdcard/Download/".
						if(!orgDescPath.endsWith("/")) orgDescPath += "/";
						textDir.SetText(orgDescPath);
					}
				}
			});
			addView(sd);
		}catch(Exception e){}
	}
	/**
	 * Runs three checks before searching: the keyword must be at least two characters after
	 * trimming, the directory text must be non-empty, and listFiles on it must not return null.
	 * Only then does it reset the search state, show the progress dialog and start the worker.
	 */
	private void QueryFiles()
	{
		key = textKeyword.GetText().trim().toLowerCase();
		// For example " a " trims to "a", whose length of 1 is rejected, while "ab" passes.
		if(key.length() <= 1)
			Setting.ShowMessage(Setting.GetText("KeywordLessTwo"));
        else
        {
        	String dir = textDir.GetText().trim();
        	if(dir.equals(""))
    			Setting.ShowMessage(Setting.GetText("InitialDirHint"));
        	else
        	{
        		
        		// File.listFiles returns null when the path is not a directory or cannot be read;
        		// that case gets the same hint message as an empty path.
        		File[] all_file= new File(dir).listFiles();
		        if(all_file == null)
	    			Setting.ShowMessage(Setting.GetText("InitialDirHint"));
		        else
		        {
		        	// The old count, results and stop flag are cleared before the worker starts,
		        	// because the previous search left them set.
		        	findCount = 0;
					foundFiles.clear();
					isNeedCancel = false;
					final ProgressDialog dialog = ProgressDialog.show(context, Setting.GetText("Tips"), Setting.GetText("FindFilesProcess"), true);
					// Cancelling only raises isNeedCancel; the worker stops at its next entry and
					// still posts its final message, and that message is what dismisses the
					// dialog.
					dialog.setCancelable(true);
					dialog.setIndeterminate(true);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {isNeedCancel = true;}
					});
			        // Reassigned on every query. The worker posts to this field, so a search
			        // always reports to the latest handler.
			        handler = new Handler() 
			        {
		                @Override
		                public void handleMessage(Message msg) 
		                {
		                     // Runs once when the worker ends: it closes the dialog, binds the
		                     // grid to a snapshot of all results and shows the final count.
		                     dialog.dismiss();
		                     gridview.setAdapter(new ImageAdapter(context, FindFiles.this.foundFiles));
				 			txtInfo.setText(String.format(Setting.GetText("FindFilesRes"), findCount, key));
		                 }
			        };
			        new Thread(){
			             @Override
			             public void run() {
			                 // The walk starts from the text in textDir, and the finish message is
			                 // posted after the recursion returns, whether it ran to the end, was
			                 // cancelled or hit the 50-match cap.
			                 _getsearch(new File(FindFiles.this.textDir.GetText().trim()));
			                 handler.sendEmptyMessage(0);
			             }
			         }.start();

		        }
        	}
        }
	}
	private Handler handler;
	/**
	 * Created when the field is initialised, so it runs on the thread that constructs the window.
	 * what 0 only updates the status line; what 1 also rebinds the grid to foundFiles.
	 */
	private Handler handlerUI = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
			txtInfo.setText(FindFiles.this.msg);
			if(msg.what == 1)gridview.setAdapter(new ImageAdapter(context, FindFiles.this.foundFiles));
        }
    };
	/**
	 * Recursive worker for QueryFiles, run off the UI thread. It fills foundFiles and findCount and
	 * reports through handlerUI. Hidden files and hidden directories are skipped entirely.
	 */
	private void _getsearch(File dir)
	{
		// Each entry is handled in four steps: check the stop flag, recurse into visible
		// directories, post a progress message for other visible entries, then test the name.
		File[] all_file= dir.listFiles();
    	if(all_file != null)
    		for(File tempf:all_file)
		    {
    			if(isNeedCancel)
    			{
    				// On a stop, the count so far is posted with what 1 so the grid shows every
    				// match. Each level of recursion that still has entries left posts it again on
    				// its way out.
    				msg = String.format(Setting.GetText("FindFilesRes"), findCount, key);
			        handlerUI.sendEmptyMessage(1);
    				return;
    			}
    			if(tempf.isDirectory() && !tempf.isHidden())
	            	_getsearch(tempf);
    			else
    			{
    				// An exception on one entry is swallowed, and the loop goes on with the next
    				// entry.
    				try
    				{
    					if(!tempf.isHidden())
    					{
							// A progress message (what 0) is posted for every visible
							// non-directory entry, so the status line shows the path being
							// examined.
							msg = Setting.GetText("FindFileProcessTips") + tempf.getPath();
					        handlerUI.sendEmptyMessage(0);
		    				// Containment anywhere in the name counts: key "rep" matches
		    				// "Report.PDF" because the name is first lowered to "report.pdf".
		    				if(tempf.getName().toLowerCase().indexOf(key) != -1)
		    				{
    							findCount++;
    							msg = String.format(Setting.GetText("FindFilesRes"), findCount, key);
		    					foundFiles.add(tempf.getPath());
						        // Each match is posted with what 1, so the grid is rebuilt and
						        // results appear while the search runs.
						        handlerUI.sendEmptyMessage(1);
		    					// At 50 matches the search stops as if cancelled: every pending
		    					// level returns at its next entry, and the worker then sends the
		    					// final message once.
		    					if(findCount >= 50)
		    					{
		    						isNeedCancel = true;
		    						return;
		    					}
		    				}
    					}
    				}catch(Exception e){}
    			}
    		}
	}
	/**
	 * Shows a four-item menu for one result and sends the chosen id to Copy, Move, Delete or
	 * Rename with that path. The panel is added through Setting.GetLauncher(context).al rather
	 * than to this window, and any exception is ignored.
	 */
	private void ShowContextMenu(String filepath)
	{
		try
		{
			// Each entry joins its display text to an id after a colon; the ids compared in the
			// listener are the text after that colon.
			String menuArr[] = { 
				Setting.GetText("MenuCopyToFolder") + ":CopyToFolder", 
				Setting.GetText("MenuMoveToFolder") + "-:MoveToFolder",
				Setting.GetText("MenuDeleteFile") + ":DeleteFile",
				Setting.GetText("MenuRenameFile") + ":RenameFile"};
			MenuPanel mp = new MenuPanel(context, menuArr);
			mp.setTag("MenuPanel_1");
			mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener(){
				public void Operate(EventPool.OperateEvent event)
				{
					String menuName = event.getPara().toString();
					if(menuName.equals("CopyToFolder"))Copy(filepath);
					else if(menuName.equals("MoveToFolder"))Move(filepath);
					else if(menuName.equals("DeleteFile"))Delete(filepath);
					else if(menuName.equals("RenameFile"))Rename(filepath);
				}
			});
			Setting.GetLauncher(context).al.addView(mp);
		}catch(Exception e){}
	}
	/**
	 * Splits the path into its directory part and its name, and pre-fills an edit box with the
	 * name. On confirm the new path is the directory part followed directly by the typed text. If
	 * that path exists, a second dialog must be confirmed before renameTo runs; otherwise it runs
	 * at once and only a failure is reported.
	 */
	private void Rename(String filepath)
	{
		final String filePath = FileOperate.getFilePath(filepath), fileName = FileOperate.getFileName(filepath);
		final File file = new File(filepath);
		final String type;
		// The type word ("Foler" or "File" text) is only inserted into the messages shown.
		if(file.isDirectory()) type = Setting.GetText("Foler");
		else type = Setting.GetText("File");
		final EditText edit=new EditText(context); edit.setText(fileName);
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setIcon(R.drawable.icon_notify)
			.setTitle(Setting.GetText("InputTips"))
			.setMessage(String.format(Setting.GetText("RenameFileTips"), type))
			.setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface arg0, int arg1) {
					final File newFile = new File(filePath + edit.getText().toString());
					if(newFile.exists())
					{
						new AlertDialog.Builder(context).setTitle(Setting.GetText("Alarm"))
						.setMessage(String.format(Setting.GetText("RenameFileExists"), type, filePath + edit.getText().toString()))
						.setIcon(R.drawable.icon_question)
						.setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								try
								{
									// renameTo reports most failures by returning false, so the
									// boolean picks the success or failure text.
									boolean renamed = file.renameTo(newFile);
									Setting.ShowMessage(String.format(Setting.GetText(renamed ? "RenameFileSuccess" : "RenameFileFailure"), type));
								}catch(Exception e1){Setting.ShowMessage(String.format(Setting.GetText("RenameFileFailure"), type));}
							}
						})
						.setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton) {dialog.cancel();}
						})
						.show();
					}
					else
					{
						try
						{
							if(!file.renameTo(newFile)) Setting.ShowMessage(String.format(Setting.GetText("RenameFileFailure"), type));
						}catch(Exception e){Setting.ShowMessage(String.format(Setting.GetText("RenameFileFailure"), type));}
					}
				}
			})
			.setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {dialog.cancel();}
			});
			builder.setView(edit);
			builder.show();
	}
	/**
	 * Opens a "MoveDir" picker. When a directory is chosen, the picker is removed, a progress
	 * dialog is shown and a thread copies the entry into that directory and deletes the source.
	 * The handler, created here on the UI thread, closes the dialog and reports boolProcessRes.
	 */
	private void Move(String filepath)
	{
		final File file = new File(filepath);
		final String type;
		if(file.isDirectory()) type = Setting.GetText("Foler");
		else type = Setting.GetText("File");
		SelectDir sd = new SelectDir(context, "MoveDir", Setting.GetText("SelectMoveFoler"), Setting.SDCardDir, SelectDir.SelectMode.Dir, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
		sd.bringToFront();sd.setTag("SelectDir");
		sd.setOnSelectedDirListener(new EventPool().new OperateEventListener(){
			public void Operate(EventPool.OperateEvent event)
			{
				final String orgDescPath = event.getPara().toString();
				RemoveSelectDir();
				if(!orgDescPath.equals("CloseEvent"))
				{
					final ProgressDialog dialog = ProgressDialog.show(context, Setting.GetText("Tips"), Setting.GetText("MoveFileTips"), true);
			        final Handler handler = new Handler() 
			        {
		                @Override
		                public void handleMessage(Message msg) 
		                {
		                     dialog.dismiss();
				 			if(boolProcessRes) Setting.ShowMessage(String.format(Setting.GetText("MoveFileSuccess"), type));
				 			else Setting.ShowMessage(String.format(Setting.GetText("MoveFileFailure"), type));
		                 }
			        };
			        new Thread(){
			             public void run() {
			            	 try
			            	 {
			            		 FileOperate fo = new FileOperate();
			            		 String descPath = orgDescPath;
			            		 if(!descPath.endsWith("/")) descPath += "/";
			            		 // The destination is the chosen directory plus the source's last
			            		 // segment with its leading slash: "/sdcard/x" and
			            		 // "/sdcard/a/b.txt" give "/sdcard/x//b.txt", and java.io.File
			            		 // collapses the doubled slash.
			            		 descPath += file.getPath().substring(file.getPath().lastIndexOf("/"));
			            		 fo.copyFile(file, new File(descPath));
			            		 // A move is a copy followed by deleting the source. The delete is
			            		 // reached only if copyFile returned without throwing, and the move
			            		 // succeeds only if the source is gone.
			            		 boolProcessRes = file.delete();
			            	 }catch(Exception e){boolProcessRes = false;}
			                 // Posted after both success and failure, so the progress dialog is
			                 // always closed.
			                 handler.sendEmptyMessage(0);
			             }
			         }.start();
				}
			}
		});
		addView(sd);
	}
	/**
	 * Removes children whose tag starts with "SelectDir", which closes any picker opened by this
	 * window.
	 */
	public void RemoveSelectDir()
	{
		for(int i=0; i<getChildCount(); i++)
   			if(getChildAt(i).getTag() != null && getChildAt(i).getTag().toString().startsWith("SelectDir"))
   				removeViewAt(i);
	}
	/**
	 * Works like Move without the delete. boolProcessRes becomes true exactly when copyFile
	 * returns without throwing, and the handler reports it after closing the progress dialog.
	 */
	private void Copy(String filepath)
	{
		final File file = new File(filepath);
		final String type;
		if(file.isDirectory()) type = Setting.GetText("Foler");
		else type = Setting.GetText("File");
		SelectDir sd = new SelectDir(context, "CopyDir", Setting.GetText("SelectCopyFoler"), Setting.SDCardDir, SelectDir.SelectMode.Dir, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
		sd.bringToFront();sd.setTag("SelectDir");
		sd.setOnSelectedDirListener(new EventPool().new OperateEventListener(){
			public void Operate(EventPool.OperateEvent event)
			{
				final String orgDescPath = event.getPara().toString();
				RemoveSelectDir();
				if(!orgDescPath.equals("CloseEvent"))
				{
					final ProgressDialog dialog = ProgressDialog.show(context, Setting.GetText("Tips"), Setting.GetText("CopyTips"), true);
			        final Handler handler = new Handler() 
			        {
		                @Override
		                public void handleMessage(Message msg) 
		                {
		                     dialog.dismiss();
				 			if(boolProcessRes) Setting.ShowMessage(String.format(Setting.GetText("CopyFileSuccess"), type));
				 			else Setting.ShowMessage(String.format(Setting.GetText("CopyFileFailure"), type));
		                 }
			        };
			        new Thread(){
			             public void run() {
			            	 try
			            	 {
			            		 FileOperate fo = new FileOperate();
			            		 String descPath = orgDescPath;
			            		 if(!descPath.endsWith("/")) descPath += "/";
			            		 descPath += file.getPath().substring(file.getPath().lastIndexOf("/"));
			            		 fo.copyFile(file, new File(descPath));
			            		 boolProcessRes = true;
			            	 }catch(Exception e){boolProcessRes = false;}
			                 handler.sendEmptyMessage(0);
			             }
			         }.start();
				}
			}
		});
		addView(sd);
	}
	/**
	 * Asks for confirmation, naming the type and full path, then calls FileOperate.deleteDir with
	 * the same call for files and folders. Success is reported unless that call throws.
	 */
	private void Delete(String filepath)
	{
		final File file = new File(filepath);
		final  String type;
		if(file.isDirectory()) type = Setting.GetText("Foler");
		else type = Setting.GetText("File");
		new AlertDialog.Builder(context).setTitle(Setting.GetText("Tips"))
		.setMessage(String.format(Setting.GetText("ConfirmDeleteFile"), type, filepath))
		.setIcon(R.drawable.icon_question)
		.setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				try
				{
					FileOperate fo = new FileOperate();
					fo.deleteDir(file);
					Setting.ShowMessage(String.format(Setting.GetText("DeleteFileSuccess"), type));
				}catch(Exception e){Setting.ShowMessage(String.format(Setting.GetText("DeleteFileFailure"), type));}
			}
		})
		.setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {dialog.cancel();}
		}).show();
	}	
	/**
	 * Shows a copy of the paths in the list it was given, taken when it is built, because the
	 * worker keeps adding to foundFiles. QueryFiles and handlerUI pass foundFiles and build a new adapter
	 * each time it changes.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		private List<String> list;
		public ImageAdapter(Context context, List<String> list){
            // The copy is taken here, so a row count given to the grid stays valid while the
            // worker keeps appending.
            this.list = new ArrayList<String>(list);
        }
		
	    public int getCount() {
	        return list.size();
	    }
	    public Object getItem(int position) {
	        return list.get(position);
	    }
	    /**
	     * Row ids are just positions; the adapter keeps no stable ids.
	     */
	    public long getItemId(int position) {
	        return position;
	    }
	    /**
	     * Rows are reused through the ViewHolder stored in the row's tag. A new row is a
	     * horizontal layout holding an icon of Setting.int36 square with Setting.int8 padding,
	     * followed by a name text of width lp.width minus Setting.int36.
	     */
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        ViewHolder holder;
	
	        if (convertView == null) {
	        	LinearLayout myLayout = new LinearLayout(context);
	        	myLayout.setOrientation(LinearLayout.HORIZONTAL);
                holder = new ViewHolder();
	            holder.icon = new ImageView(context);
	            holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int36, Setting.int36));
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.icon.setPadding(Setting.int8, Setting.int8, Setting.int8, Setting.int8);
	            
	            holder.txtName = new CustomTextView(context);
	            holder.txtName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	            holder.txtName.setTextColor(Color.BLACK);
	            holder.txtName.setTextSize(Setting.RatioFont(14));
	            holder.txtName.setLayoutParams(new AbsListView.LayoutParams(lp.width - Setting.int36, Setting.int36));

            	myLayout.addView(holder.icon);
            	myLayout.addView(holder.txtName);

	            convertView = myLayout;
	            convertView.setTag(holder);
	        } else {
	            // A recycled row already holds its icon and text views, so only their contents are
	            // replaced below.
	            holder = (ViewHolder) convertView.getTag();
	        }
	        String path = list.get(position);
            // The icon is chosen per path by Setting.GetFileIcon, and the text shows the full path
            // rather than just the name.
            holder.icon.setImageDrawable(Setting.GetFileIcon(new File(path)));
	        holder.txtName.setText(path);
	        return convertView;
	    } 
	    private class ViewHolder {
	        ImageView icon;
	        TextView txtName;
	    }
	}
}
