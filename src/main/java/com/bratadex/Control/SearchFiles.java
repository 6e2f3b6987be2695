/*
 * Presents a window that finds files by extension under a starting directory and reports the
 * matching paths to one listener. The constructor lays out a folder button, a directory field, an
 * extension field, an info text and Find/Cancel buttons. The folder button opens a SelectDir
 * picker that fills in the directory field. Find validates the input, asks for confirmation, then
 * walks the tree on a background thread, pushing progress text through handlerUI and one final
 * message through handler. The listener set by setOnFilesSearchFinishedListener receives
 * foundFiles when the walk ends, or null from Cancel, and FireCloseWindows releases the background
 * bitmap.
 */
package com.bratadex.Control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratadex.Control.EventPool.OperateEvent;
import com.bratadex.Control.EventPool.OperateEventListener;
import com.bratadex.Control.EventPool.OperateManager;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.Setting.Rect;
import com.bratadex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 查找文件控件
 */
public class SearchFiles extends SuperWindow {
	/** 查找完毕事件 **/
	private OperateEventListener listener;
	/** 待处理的列表 **/
	private List<String> foundFiles = new ArrayList<String>();

	/**
	 * Kept for building dialogs, the directory picker and the adapter rows after construction.
	 */
	private Context context;
	/** 窗口大小 **/
	private Rect rcWnd;
	/** 标签宽度 **/
	private int lableWidth;
	/**
	 * Trimmed, lower-cased text of the extension field, read when Find is pressed and shown in the
	 * progress and result texts.
	 */
	private String key = "";
	/** 命中总数 **/
	private int findCount = 0;
	/**
	 * Layout given at construction; adapter rows size their name column from its width.
	 */
	private AbsoluteLayout.LayoutParams lp;
	
	/** 选择目录按钮 **/
	private WindowButton buttonDir;
	/** 初始目录输入框 **/
	private TextEditView textDir;
	/** 关键字输入框 **/
	private TextEditView textKeyword;
	/** 显示提示信息 **/
	private TextView txtInfo;
	/** 查找按钮 **/
	private WindowButton buttonFind;
	/** 取消按钮 **/
	private WindowButton buttonCancel;
	
	/**
	 * Handler for the final message, recreated on every confirmed search.
	 */
	private Handler handler;
	/**
	 * Progress text written by the search thread and read by handlerUI; a message shows whatever
	 * this holds at the moment it is handled.
	 */
	private String msg = "";
	/**
	 * Set by cancelling the progress dialog and checked before every directory entry, so the walk
	 * unwinds.
	 */
	private boolean isNeedCancel = false;
	/**
	 * Extension list wrapped in commas, e.g. "mp3,txt" becomes ",mp3,txt,", so a file's extension
	 * matches only a whole entry.
	 */
	private String strFileFormat = "";
	
	/**
	 * Decoded tile for the info text background; recycled in FireCloseWindows.
	 */
	private Bitmap bitmap;

	/**
	 * 查找文件
	 * @param context
	 * @param lp 窗体层布局
	 * @param initDir 初始目录
	 * @param fileFormat 后缀名过滤
	 */
	public SearchFiles(Context context, AbsoluteLayout.LayoutParams lp, String initDir,
			String fileFormat) {
		super(context);

		this.context = context;
		this.setLayoutParams(lp);

		this.lp = lp;
		rcWnd = Setting.GetRect(lp);

		Setting setting = new Setting();

		// The label width is measured from the directory label at the scaled font, and the same
		// width is passed to both edit rows so their inputs line up.
		lableWidth = Setting.GetTextViewWidth(
				Setting.GetText("InitialDirLable"), Setting.RatioFont(18));

		buttonDir = setting.AddWindowButton(this, R.drawable.btn_folder, Setting.GetText("BtnSelectFindDir"), 0,
				6);

		Rect rtDir = Setting.GetRect(buttonDir);

		buttonDir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectFindDir();
			}
		});

		// Pins the folder button to the right edge, 5 short of the window width: with width 480
		// and a 100-wide button it sits at x 375. The rect is re-read because the directory row is
		// placed from its new left and top.
		buttonDir.setLayoutParams(new AbsoluteLayout.LayoutParams(rtDir.width,
				rtDir.height, lp.width - rtDir.width - 5, rtDir.top));
		rtDir = Setting.GetRect(buttonDir);

		// A non-empty initDir overrides the last saved pick, which in turn falls back to the SD
		// card directory.
		String path = Setting.GetConfig("SelectFindDir", Setting.SDCardDir);

		if (!initDir.equals(""))
			path = initDir;

		textDir = setting.AddTextEditView(this,
				Setting.GetText("InitialDirLable"), path,
				Setting.GetText("InitialDirHint"), lableWidth, 0, rtDir.top,
				rtDir.left, 50);

		// Every touch switches the field to input type none, so no soft keyboard is offered and
		// the path comes from the picker. Returning false lets the field still handle the touch.
		textDir.GetEditText().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				textDir.GetEditText().setInputType(InputType.TYPE_NULL);
				return false;
			}
		});

		rtDir = Setting.GetRect(textDir);

		// The extension row goes one gap below the directory row, reuses its width and height, and
		// starts with fileFormat.
		textKeyword = setting.AddTextEditView(this,
				Setting.GetText("FileExt"), fileFormat,
				Setting.GetText("FileExtHint"), lableWidth, 0,
				rtDir.bottom + Setting.int10, rtDir.width, rtDir.height);

		Rect rtKeyword = Setting.GetRect(textKeyword);

		txtInfo = setting.AddTextView(this, Setting.GetText("FileExtTips"),
				rtKeyword.left, rtKeyword.bottom, lp.width, rtKeyword.bottom);

		txtInfo.setTextSize(Setting.RatioFont(16));
		txtInfo.setTextColor(Color.BLACK);

		// The image is repeated horizontally across the info text.
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_pressed_middle);
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		bd.setTileModeX(Shader.TileMode.REPEAT);
		bd.setDither(true);

		txtInfo.setBackgroundDrawable(bd);

		txtInfo.setGravity(Gravity.TOP);

		txtInfo.setPadding(0, Setting.int20, 0, Setting.int20);

		buttonFind = setting.AddWindowButton(this, R.drawable.btn_find, Setting.GetText("BtnFindDirQuery"), 0,
				rtDir.bottom);
		Rect rtFind = Setting.GetRect(buttonFind);

		buttonFind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QueryFiles();
			}
		});

		buttonCancel = setting.AddWindowButton(this, R.drawable.btn_close,
				Setting.GetText("Cancel"), rtFind.width + 10, rtFind.top);

		Rect rcCancel = Setting.GetRect(buttonCancel);

		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh manager holding the current listener is built per click, so a listener
				// set after construction still takes effect.
				EventPool ep = new EventPool();
				OperateManager om = ep.new OperateManager();
				om.addOperateListener(listener);
				// A null parameter means the user cancelled. A finished search passes foundFiles
				// instead, so the listener must handle both.
				om.fireOperate(null);
			}
		});

		// Find and Cancel are centred as a pair on the bottom edge: x = (width - cancel - find -
		// gap) / 2. With width 480, two 100-wide buttons and gap g, Find starts at (280 - g) / 2
		// and Cancel one gap past Find's right edge.
		buttonFind.setLayoutParams(new AbsoluteLayout.LayoutParams(rtFind.width,
				rtFind.height, (lp.width - rcCancel.width - rtFind.width - Setting.int10) / 2,
				rcWnd.height - rtFind.height));

		rtFind = Setting.GetRect(buttonFind);

		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcCancel.width, rcCancel.height, rtFind.right + Setting.int10, rtFind.top));

		// The info text fills the band between the extension row and the buttons. It starts one
		// gap below the row and is two gaps shorter than that band, leaving one gap above Find.
		txtInfo.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width,
				rtFind.top - rtKeyword.bottom - Setting.int20, rtDir.left,
				rtKeyword.bottom + Setting.int10));
	}

	/**
	 * Repeats the constructor layout for the new size, starting from each control's current rect.
	 * Widths and heights are kept while positions, and the rows that depend on them, are
	 * recomputed. It then resizes any child whose tag starts with SelectDir to the full window.
	 */
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		this.setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);

		Rect rtDir = Setting.GetRect(buttonDir);

		buttonDir.setLayoutParams(new AbsoluteLayout.LayoutParams(rtDir.width,
				rtDir.height, lp.width - rtDir.width - 5, rtDir.top));
		rtDir = Setting.GetRect(buttonDir);

		textDir.setLayoutParams(Setting.CreateLayoutParams(0, rtDir.top,
				rtDir.left, 50));

		rtDir = Setting.GetRect(textDir);

		textKeyword.setLayoutParams(Setting.CreateLayoutParams(0,
				rtDir.bottom + Setting.int10, rtDir.width, rtDir.height));

		Rect rtKeyword = Setting.GetRect(textKeyword);

		Rect rtFind = Setting.GetRect(buttonFind);
		Rect rcCancel = Setting.GetRect(buttonCancel);
		buttonFind.setLayoutParams(new AbsoluteLayout.LayoutParams(rtFind.width,
				rtFind.height, (lp.width - rcCancel.width - rtFind.width - Setting.int10) / 2,
				rcWnd.height - rtFind.height));

		rtFind = Setting.GetRect(buttonFind);

		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rcCancel.width, rcCancel.height, rtFind.right + Setting.int10, rtFind.top));

		txtInfo.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width,
				rtFind.top - rtKeyword.bottom - Setting.int20, rtDir.left,
				rtKeyword.bottom + Setting.int10));

		for (int ctrlIndex = 0; ctrlIndex < this.getChildCount(); ctrlIndex++) {
			if (this.getChildAt(ctrlIndex).getTag() != null
					&& this.getChildAt(ctrlIndex).getTag().toString()
							.startsWith("SelectDir"))
				((SelectDir) this.getChildAt(ctrlIndex))
						.AdjustPosition(new AbsoluteLayout.LayoutParams(
								rcWnd.width, rcWnd.height, 0, 0));
		}
	}

	/**
	 * 设置查找完毕后处理方式
	 * 
	 * @param listener
	 */
	public void setOnFilesSearchFinishedListener(OperateEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Call only when the window is being discarded, since txtInfo still refers to the tiled
	 * drawable.
	 */
	@Override
	public void FireCloseWindows() {
		if (bitmap != null)
			bitmap.recycle();
	}

	private void SelectFindDir() {
		try{
			// The picker covers the full screen width and workspace height. It starts at the SD
			// card directory, or with an empty start path when that directory is "/".
			SelectDir sd = new SelectDir(context, "SelectFindDir", Setting.GetText("InitialDirHint"), 
					Setting.SDCardDir == "/" ? "" : Setting.SDCardDir, 
					SelectDir.SelectMode.Dir,
					new AbsoluteLayout.LayoutParams(Setting.ScreenWidth, Setting.WorkSpaceHeight, 0, 0));
			sd.bringToFront();
			sd.setTag("SelectDir");
			sd.setOnSelectedDirListener(new EventPool().new OperateEventListener() {
				@Override
				public void Operate(OperateEvent event) {
					// The picker reports either a chosen path or CloseEvent. It is closed through
					// the launcher in both cases, and only a real path is written, with a trailing
					// slash added, e.g. /sdcard/Music becomes /sdcard/Music/.
					String orgDescPath = event.getPara().toString();
					Setting.GetLauncher(context).CloseWindow("SelectDir");
					if (!orgDescPath.equals("CloseEvent")) {
						if (!orgDescPath.endsWith("/"))
							orgDescPath = orgDescPath + "/";
						textDir.SetText(orgDescPath);
					}
				}
			});
			// The picker is added to the launcher's layout rather than to this window.
			Setting.GetLauncher(context).al.addView(sd);
		}catch(Exception e){

		}
	}

	private void QueryFiles() {
		// Empty or one-character keys are rejected: "a" stops here, "mp3" continues.
		key = textKeyword.GetText().trim().toLowerCase();

		if (key.length() <= 1) {
			Setting.ShowMessage(Setting.GetText("KeywordLessTwo"));
			return;
		}

		String dir = textDir.GetText().trim();

		if (dir.equals("")) {
			Setting.ShowMessage(Setting.GetText("InitialDirHint"));
			return;
		}

		// listFiles returns null when the path is not a directory or cannot be read, which is
		// reported with the same hint as an empty path. The array only serves this check; the walk
		// lists the directory again.
		File[] all_file = new File(dir).listFiles();

		if (all_file == null) {
			Setting.ShowMessage(Setting.GetText("InitialDirHint"));
			return;
		}

		new AlertDialog.Builder(context)
				.setTitle(Setting.GetText("Alarm"))
				.setMessage(Setting.GetText("FileExtSearchTips"))
				.setIcon(R.drawable.icon_question)
				.setPositiveButton(Setting.GetText("Confirm"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int whichButton) {
								
								// State is reset before each run, so counts and results never
								// carry over from an earlier search.
								findCount = 0;
								foundFiles.clear();
								isNeedCancel = false;
								strFileFormat = "," + key + ",";
								
								final ProgressDialog dialog = ProgressDialog.show(
										SearchFiles.this.context,
										Setting.GetText("Tips"),
										Setting.GetText("FindFilesProcess"), true);
								// Cancelling the progress dialog only sets the flag. The worker
								// stops at its next entry and still sends the final message, so
								// the listener gets the partial list.
								dialog.setCancelable(true);
			                    dialog.setIndeterminate(true);
			                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
									@Override
									public void onCancel(DialogInterface dialogInterface) {
										isNeedCancel = true;
									}});
			                    
								// The handler is created inside a dialog click, so it runs on the
								// main thread. The worker sends message 0 exactly once, after the
								// whole tree has been walked or cancelled, and the listener then
								// receives foundFiles, which may be empty.
								handler = new Handler() {
			                        /**
			                         * 这里是Handler所属线程即MainLooperThread所在的线程，而在start方法中另启的线程则是为了发消息
			                         */
			                        @Override
			                        public void handleMessage(Message msg) {
			                        	dialog.dismiss();
			                        	
			                        	txtInfo.setText(String.format(
												Setting.GetText("FindFilesRes"),
												findCount, key));
			        					
			        					EventPool ep = new EventPool();
			        					OperateManager om = ep.new OperateManager();
			        					om.addOperateListener(listener);
			        					om.fireOperate(foundFiles);
			                        }
			                    };

			                    // The walk runs off the main thread, starting from the validated
			                    // dir captured from the enclosing method.
			                    new Thread() {
			                        @Override
			                        public void run() {
			                        	_getsearch(new File(dir));

			                            handler.sendEmptyMessage(0);
			                        }
			                    }.start();
			                    
							}
						})
				.setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Walks depth first: it recurses into non-hidden directories and tests non-hidden files. A
	 * null listing ends that branch.
	 */
	private void _getsearch(File file) {
		File[] all_file = file.listFiles();

		if (all_file == null)
			return;

		for (File tempf : all_file) { 
			// Returning ends only this level, but each parent sees the same flag at its next
			// entry, so the whole recursion unwinds. The cancel text shows the count reached so
			// far.
			if (isNeedCancel){
				msg = String.format(Setting.GetText("FindFilesRes"), findCount, key);
				handlerUI.sendEmptyMessage(1);
				return;
			}

			// Hidden directories are neither entered nor tested, because the else branch also
			// requires the entry not to be hidden.
			if (tempf.isDirectory() && !tempf.isHidden())
				_getsearch(tempf);
			else{
				try {
					if (!tempf.isHidden()) {
						// Each visited file posts a progress update with its path and the current
						// count before it is tested.
						msg = " * " + Setting.GetText("FindFileProcessTips")
								+ tempf.getPath() + "\n\n * "
								+ String.format(Setting.GetText("FindFilesRes"),
										findCount, key);
						handlerUI.sendEmptyMessage(0);

						String strName = tempf.getName();

						// Only the text after the last dot counts, lower-cased: "a.TAR.GZ" gives
						// ",gz,". Names without a dot are never matched.
						if (strName.contains(".")) {
							String ext = strName.substring(
									strName.lastIndexOf(".") + 1).toLowerCase();
							
							ext = "," + ext + ",";

							// A hit increments the count, records the full path and posts another
							// update. That update still shows the count from before this hit until
							// the next file is visited.
							if (strFileFormat.contains(ext)) {
								findCount++;
								
								foundFiles.add(tempf.getPath());
								
								handlerUI.sendEmptyMessage(1);
							}
						}
					}
				} catch (Exception e) {

				}
			}
		}
	}
	
	/**
	 * Created during construction, so it is bound to the thread that builds the window. Every
	 * message, whatever its what value, copies the current msg into txtInfo.
	 */
	private Handler handlerUI = new Handler(){
		@Override
    	public void handleMessage(Message msg) {
			txtInfo.setText(SearchFiles.this.msg);
		}
	};

	/**
	 * 除去窗口内的选择目录工具对话框
	 */
	public void RemoveSelectDir() {
		// Scans the direct children and removes those whose tag text starts with SelectDir.
		for (int i = 0; i < this.getChildCount(); i++) {
			if (this.getChildAt(i).getTag() != null
					&& this.getChildAt(i).getTag().toString()
							.startsWith("SelectDir"))
				this.removeViewAt(i);
		}
	}
	
	/**
	 * List adapter with one row per path, showing the file's icon and the full path. It reads
	 * context and lp from the enclosing window.
	 */
	public class ImageAdapter   extends BaseAdapter {  
        private List<String> list;
          
        public ImageAdapter(Context context, List<String> list){  
            this.list = list;  
        }  
        @Override  
        public int getCount() {  
            return this.list.size();  
        }  
          
        @Override  
        public Object getItem(int position) {  
            return this.list.get(position);  
        }  
  
        @Override  
        public long getItemId(int position) {  
            return position;  
        }
        
        private class ViewHolder{
        	ImageView icon;
        	TextView txtName;
        }
  
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
        	ViewHolder holder;
        	// New rows are built once and their holder is stored in the tag. Recycled rows reuse
        	// the holder, so only the icon and text are reset.
        	if (convertView == null){
        		LinearLayout myLayout = new LinearLayout(context);
        		myLayout.setOrientation(LinearLayout.HORIZONTAL);
        		
        		holder = new ViewHolder();
        		holder.icon = new ImageView(context);
        		holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int36, Setting.int36));
        		holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        		holder.icon.setPadding(Setting.int8, Setting.int8, 
        				Setting.int8, Setting.int8);
        		
        		holder.txtName = new CustomTextView(context);
        		holder.txtName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        		holder.txtName.setTextColor(Color.BLACK);
        		holder.txtName.setTextSize(Setting.RatioFont(14));
        		// The name column takes the window width minus the square icon cell.
        		holder.txtName.setLayoutParams(new AbsListView.LayoutParams(lp.width - Setting.int36, Setting.int36));
        		
        		myLayout.addView(holder.icon);
        		myLayout.addView(holder.txtName);
        		
        		convertView = myLayout;
        		convertView.setTag(holder);
        	}else{
        		holder = (ViewHolder)convertView.getTag();
        	}
        	
        	String path = this.list.get(position);
        	holder.icon.setImageDrawable(Setting.GetFileIcon(new File(path)));
        	holder.txtName.setText(path);
        	
            return convertView;  
        }  
    }
}
