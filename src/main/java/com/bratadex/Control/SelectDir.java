/*
 * Shows a window where the user browses the file system in a grid and picks a folder, a file, an
 * image, a zip file, or a folder plus a typed file name, depending on SelectMode. The constructor
 * lays out absolutely positioned widgets, chooses a start path and calls browseTo. browseTo(File)
 * updates the current directory and the result label txtRes, whose tag holds the chosen path. It
 * then posts a runnable that calls fill to rebuild the grid and uses mHandler to dismiss any
 * progress dialog. Confirm saves the folder under the flag key and sends the path to the listener,
 * Cancel sends "CloseEvent", and both then call FireCloseWindows.
 */
package com.bratadex.Control;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择文件类
 */
public class SelectDir extends SuperWindow
{
	private Context context;
	/**
	 * Decides which entries fill lists, whether browseTo accepts plain files, and whether the
	 * file-name box, the image preview and the typed name take part.
	 */
	private SelectMode selectMode;

	private GridView gridview;
	private ProgressDialog mypDialog; 
	/**
	 * Receives either the selected path or the literal "CloseEvent" from the button handlers; it
	 * is set through setOnSelectedDirListener.
	 */
	private EventPool.OperateEventListener listener; 
	/**
	 * Backing list of the grid adapter: after fill it holds ".", "..", the sorted folders, then
	 * the sorted files.
	 */
	private List<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
	/**
	 * Scratch list used by fill: files are collected and sorted here, appended to
	 * directoryEntries, then cleared again.
	 */
	private List<IconifiedText> fileEntries = new ArrayList<IconifiedText>();
	/**
	 * Resolves "." and ".." in browseTo(String), and fill checks its parent to decide whether to
	 * offer "..".
	 */
	private File currentDirectory = new File("/");
	/**
	 * The folder the delayed runnable lists; browseTo(File) sets it just before posting the
	 * runnable.
	 */
	private File curDirectory;
	private Setting setting=new Setting();
	private Setting.Rect rcWnd; 
	
	private TextEditView txtFileName;
	private String fileName=""; 
	/**
	 * Extension taken from initPath in DirFile mode; Confirm appends it to the typed name.
	 */
	private String extName="";
	private TextView txtTips;
	private WindowButton buttonConfirm;
	private WindowButton buttonCancel;
	/**
	 * Shows the current selection; its tag holds the raw path that Confirm reads, and the tag
	 * stays null until browseTo sets it.
	 */
	private TextView txtRes;
	private ImageButton windowBg;
	private ImagePreview previewImg;
	private ImageView bgImg;
	/**
	 * Background bitmap owned by this window; it is recycled before being replaced and again on
	 * close.
	 */
	private Bitmap bmp; 

	/**   
	 * 设置监听器对象   
	 */
	public void setOnSelectedDirListener(EventPool.OperateEventListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * flag is the config key that remembers the last folder, tips is the text above the grid, and
	 * lp sets the window size and position.
	 */
	public SelectDir(final Context context,final String flag,String tips,String initPath,SelectMode selectMode,AbsoluteLayout.LayoutParams lp) 
	{
		super(context);
		this.context=context;
		this.selectMode=selectMode;
		setLayoutParams(lp);
		this.rcWnd=Setting.GetRect(lp);
		
		this.setBackgroundColor(Color.parseColor("#E7E7E7"));
		this.windowBg=setting.AddImageButton(this,0, 0, 0, rcWnd.width,rcWnd.height);
		this.windowBg.setBackgroundColor(Color.parseColor("#E7E7E7"));
		this.windowBg.setEnabled(false); 
		this.bgImg=setting.AddImageView(this,R.drawable.clearbg, 0, 0, rcWnd.width,rcWnd.height);
		
		// Built from zero-sized layout params so that, outside DirFile mode, the tips row starts
		// at the top with no file-name box above it.
		Setting.Rect rcFileName=Setting.GetRect(new AbsoluteLayout.LayoutParams(0,0,0,0));
		if (selectMode==SelectMode.DirFile)
		{
			this.fileName=Setting.GetFileTitleFromUrl(initPath);
			this.extName=Setting.GetFileExtNameFromUrl(initPath);
			
			this.txtFileName= setting.AddTextEditView(this,Setting.GetText("InputSavedFile"), fileName," ",0,0,0,rcWnd.width,Setting.int60);
			this.txtFileName.GetEditText().setTextColor(Color.BLACK);
			this.txtFileName.setBackgroundResource(R.drawable.appbutton_middle1_win7);
			rcFileName=Setting.GetRect(this.txtFileName);
			
			// In DirFile mode the start folder is always the download folder plus the GetYMD()
			// subfolder, created if missing; the remembered config path is not used for this mode.
			initPath=Setting.DownloadDir+Setting.GetYMD()+"/";
			if (!(new File(initPath)).exists())
			{
				(new File(initPath)).mkdirs();
			}
		}
	
		this.txtTips=setting.AddTextView(this, tips,0,rcFileName.bottom,rcWnd.width,Setting.int40,true);
		this.txtTips.setTextColor(Color.BLACK);
		this.txtTips.setBackgroundResource(R.drawable.appbutton_middle1_win7);
		Setting.Rect rcTips=Setting.GetRect(this.txtTips);
        
		gridview = new GridView(context);
		// The column count comes from the screen width over int96; for example, a width of 1080
		// and int96 of 144 give 7 columns.
		gridview.setNumColumns(Setting.ScreenWidth/Setting.int96); 
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Item text is a full path or "." / "..", which browseTo(String) resolves.
				IconifiedText o = (IconifiedText) parent.getItemAtPosition(position);  
				browseTo(o.getText());			
			}
        });
		gridview.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// Records the raw touch point and notifies the launcher, ignoring any failure;
				// returning false lets the grid still scroll and report item clicks.
				if (event.getAction()==MotionEvent.ACTION_DOWN)
				{
					Setting.MouseX=(int)event.getRawX();
					Setting.MouseY=(int)event.getRawY();
					try
					{
						Setting.GetLauncher(context).DesktopClick();	
					}
					catch(Exception ex)
					{ 
					}	
				}
				return false;
			}
		});
		bgImg.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction()==MotionEvent.ACTION_DOWN)
				{
					Setting.MouseX=(int)event.getRawX();
					Setting.MouseY=(int)event.getRawY();
					try
					{
						Setting.GetLauncher(context).DesktopClick();	
					}
					catch(Exception ex)
					{ 
					}	
				}
				return false;
			}
		});
		this.buttonConfirm=setting.AddWindowButton(this, R.drawable.btn_save, Setting.GetText("Confirm"),10,rcWnd.height-Setting.int70);
		Setting.Rect rcConfirm=Setting.GetRect(buttonConfirm.getLayoutParams());
		this.buttonConfirm.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// A selection needs a tag, which only browseTo sets. In File, Image or Zip mode
				// the initial browse of a folder sets none, so Confirm only shows a prompt.
				if (txtRes.getTag()!=null&&txtRes.getText().toString().equals("")==false)
				{
					String res=Setting.DealNull(txtRes.getTag());
					// A file path is cut back to its folder for the saved config, so
					// "/sdcard/pics/a.jpg" becomes "/sdcard/pics/".
					if (res.endsWith("/")==false)
					{ 
						res=res.substring(0,res.lastIndexOf("/")+1);
					}
					// The constructor reads this value back as the start folder next time, except
					// in DirFile mode.
					Setting.SetConfig(flag,res);
					EventPool.OperateManager om=(new EventPool()).new OperateManager();
				    om.addOperateListener(listener);
	                // The fired value is the full tag path; in DirFile mode it is the folder path
	                // followed by the typed name and extName.
	                om.fireOperate(Setting.DealNull(txtRes.getTag())+(selectMode==SelectMode.DirFile?(txtFileName.GetText()+extName):"")); 
	                FireCloseWindows();
				}
				else
				{
					// The prompt names a folder in Dir and DirFile modes and a file otherwise.
					Setting.ShowMessage(String.format(Setting.GetText("ConfirmSelectDir"),(selectMode==SelectMode.Dir||selectMode==SelectMode.DirFile)?Setting.GetText("Foler"):Setting.GetText("File")));
				}
			}
		});
		this.buttonCancel=setting.AddWindowButton(this, R.drawable.btn_close, Setting.GetText("Cancel"),rcConfirm.width+10,rcConfirm.top);
		this.buttonCancel.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Cancel notifies with the fixed string "CloseEvent" instead of a path, so
				// listeners must tell the two apart.
				EventPool.OperateManager om=(new EventPool()).new OperateManager();
			    om.addOperateListener(listener);
                om.fireOperate("CloseEvent"); 
                FireCloseWindows();
			}
		});
		
		this.txtRes=setting.AddTextView(this, Setting.GetText("SelectDirResTips"),0,rcWnd.height-Setting.int80,rcWnd.width,Setting.int80);
		this.txtRes.setTextColor(Color.BLACK);
		this.txtRes.setTextSize(Setting.RatioFont(14));
		this.txtRes.setGravity(Gravity.TOP); 
		this.txtRes.setBackgroundResource(R.drawable.appbutton_middle1_win7);
		Setting.Rect rcRes=Setting.GetRect(this.txtRes);
		
		// Centres the two buttons as a pair with a 10-pixel gap just above txtRes. For example, a
		// width of 600 and a button width of 150 put Confirm at x=145 and Cancel at
		// 145+150+10=305.
		this.buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcConfirm.width,rcConfirm.height,(lp.width-rcConfirm.width*2-10)/2,rcWnd.height-rcConfirm.height-rcRes.height));
		rcConfirm=Setting.GetRect(this.buttonConfirm.getLayoutParams());
		this.buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcConfirm.width,rcConfirm.height,rcConfirm.right+10,rcConfirm.top));
		 
		// The grid fills the band between the tips row and the buttons; it is added after the
		// buttons, so they are brought back to the front.
		this.addView(gridview, new AbsoluteLayout.LayoutParams(rcWnd.width,rcConfirm.top-rcTips.bottom,0,rcTips.bottom));
		this.buttonConfirm.bringToFront();
		this.buttonCancel.bringToFront();
		
		// The preview exists only in Image mode, and browseTo uses it only in that mode.
		if (selectMode==SelectMode.Image)
		{
			this.previewImg=new ImagePreview(context);
			this.previewImg.setVisibility(View.INVISIBLE);
			this.previewImg.bringToFront();
			this.addView(previewImg);
		}
		
		// The start path is tried in this order: the value saved under flag, then initPath, then
		// the SD card folder, then "/". DirFile mode skips the saved value.
		String path=initPath;
		if (selectMode!=SelectMode.DirFile)
		{
			path=Setting.GetConfig(flag, initPath);
			if (path.equals(""))
			{
				path=initPath;
			}
		}
		
		if (new File(path).exists()==false)
		{
			path=Setting.SDCardDir;
		}
		if (new File(path).exists()==false)
		{
			path="/";
		}
        browseTo(path); 
        this.SetBackground();
	}
	
	@Override
	public void FireCloseWindows()
	{
		if (directoryEntries!=null)
        {
        	directoryEntries.clear();
        }
        if (fileEntries!=null)
        {
        	fileEntries.clear();
        }
        if (bmp!=null)
    	{
    		bmp.recycle();
    	}
	}
	
	private void SetBackground()
	{
     	// On first use this copies wndbg.jpg from the assets into the app folder and remembers
     	// that path under AppListBg, so later windows reuse the file.
     	String bgFile=Setting.GetConfig("AppListBg","" );
       	if (bgFile.equals(""))
       	{
       		bgFile=Setting.CurrentAppPath+"wndbg.jpg";
    		Setting.retrieveApkFromAssets(context, "wndbg.jpg", bgFile);
    		Setting.SetConfig("AppListBg",bgFile);
       	}
       	if (bgFile.equals("")==false)
    	{
   			if (bmp!=null)
			{
				bmp.recycle();
			}
   			bmp=Setting.fitSizeImg(bgFile);
			bgImg.setBackgroundDrawable(new BitmapDrawable(bmp));
    	}
    } 
	
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		this.setLayoutParams(lp);
		this.rcWnd=Setting.GetRect(lp);
		
		this.windowBg.setLayoutParams(Setting.CreateLayoutParams(0, 0, rcWnd.width,rcWnd.height));
		this.bgImg.setLayoutParams(Setting.CreateLayoutParams(0, 0, rcWnd.width,rcWnd.height));
		
		Setting.Rect rcFileName=Setting.GetRect(new AbsoluteLayout.LayoutParams(0,0,0,0));
		if (selectMode==SelectMode.DirFile)
		{
			this.txtFileName.AdjustPosition(Setting.CreateLayoutParams(0,0,rcWnd.width,Setting.int60));
			rcFileName=Setting.GetRect(txtFileName);
		}
	
		this.txtTips.setLayoutParams(Setting.CreateLayoutParams(0,rcFileName.bottom,rcWnd.width,Setting.int40));
        Setting.Rect rcTips=Setting.GetRect(this.txtTips);
		
		gridview.setNumColumns(Setting.ScreenWidth/Setting.int96); 
		
		this.txtRes.setLayoutParams(Setting.CreateLayoutParams(0,rcWnd.height-Setting.int80,rcWnd.width,Setting.int80));
		Setting.Rect rcRes=Setting.GetRect(this.txtRes);

		// Keeps Confirm's current size and only moves it, so Cancel can be placed from its new
		// right edge.
		Setting.Rect rcConfirm=Setting.GetRect(this.buttonConfirm);
		this.buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcConfirm.width,rcConfirm.height,(lp.width-rcConfirm.width*2-10)/2,rcWnd.height-rcConfirm.height-rcRes.height));
		rcConfirm=Setting.GetRect(this.buttonConfirm);
		this.buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcConfirm.width,rcConfirm.height,rcConfirm.right+10,rcConfirm.top));
		 
		this.gridview .setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width,rcConfirm.top-rcTips.bottom,0,rcTips.bottom));
		
	}
	
	private String GetDisplayTitle(String fileName)
	{
		String title=fileName;
		if (fileName.indexOf("/")!=-1)
		{
			String[] temp=fileName.split("/");
			String lastFolder=temp[temp.length-1];
			
			title=Setting.Substring(lastFolder, 8, "..");
		}
		return title;
	}
	
	/**
	 * Runs on the handler's thread 100 ms after browseTo, after the progress dialog is shown. It
	 * lists curDirectory, rebuilds the grid, then sends message 1 to dismiss the dialog.
	 */
	private Runnable runnable = new Runnable() 
	{ 
        public void run() 
        {
             fill(curDirectory.listFiles());
             mHandler.sendEmptyMessageDelayed(1, 0); 
        }
    };
    
    /**
     * Message 1 dismisses mypDialog; the field keeps the last dialog, so a later small folder
     * dismisses that one again.
     */
    private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{ 
				case 1:
					if (mypDialog!=null)
					{
					    mypDialog.dismiss(); 
					}
			    	break;
			} 
		}
	};
    
	private void browseTo(final String aDirectory)
	{
		File file;
		if (aDirectory.equals("."))
		{
			file=currentDirectory;
		}
		else if (aDirectory.equals(".."))
		{
			file=currentDirectory.getParentFile();
		}
		else
		{
			file=new File(aDirectory); 
		}
		browseTo(file);
	}
	
	private void browseTo(final File aDirectory)
	{
		if (aDirectory.isDirectory())
		{
			currentDirectory=aDirectory;
		   	if (selectMode==SelectMode.Dir||selectMode==SelectMode.DirFile)
			{
				String path=aDirectory.getPath();
				// A trailing slash is added so Confirm can store the path without trimming.
				if (path.endsWith("/")==false)
				{
					path=path+"/";
				}
				txtRes.setText(Setting.GetText("TheSelectDir")+"\n"+path);
				txtRes.setTag(path);
			}
		   	curDirectory=aDirectory;
		   	if (curDirectory.listFiles()!=null&&curDirectory.listFiles().length>20)
		   	{
		   		mypDialog = ProgressDialog.show(context, Setting.GetText("Tips"), Setting.GetText("LoadingFileTips"), false, true); 
		   	}
		   	mHandler.postDelayed(runnable, 100); 
		}
		else if (selectMode!=SelectMode.Dir&&selectMode!=SelectMode.DirFile)
		{
			if (selectMode==SelectMode.Image)
			{
		    	previewImg.SetImageUrl(aDirectory.getPath());
			}
		 	txtRes.setText(Setting.GetText("TheSelectFile")+"\n"+aDirectory.getPath());
			txtRes.setTag(aDirectory.getPath());
		}
	}

	private void fill(File[] files)
	{
		directoryEntries.clear();
		if (selectMode!=SelectMode.Dir&&selectMode!=SelectMode.DirFile)
		{
			fileEntries.clear();
		}
		// "." and ".." sort before every real entry because their text starts with '.', which
		// orders before the '/' that every full path starts with.
		this.directoryEntries.add(new IconifiedText(".", getResources().getDrawable(R.drawable.explorer_folder)));
		if (currentDirectory.getParent() != null)
		{
			this.directoryEntries.add(new IconifiedText("..",getResources().getDrawable(R.drawable.explorer_folder)));
		}
        
		Drawable currentIcon = null;
        if (files!=null)
        {
        	for (File currentFile : files)
        	{
        		if (currentFile.isDirectory())
        		{
        			if (currentFile.isHidden()==false)
					{
		        		currentIcon =getResources().getDrawable(R.drawable.explorer_folder);
		        		directoryEntries.add(new IconifiedText(currentFile.getPath(),currentIcon));
					}	
        		}
        		else
        		{
        			if (selectMode==SelectMode.Image)
        			{
        				if (Setting.IsImage(currentFile.getName()))
        				{
        					currentIcon = Setting.GetFileIcon(currentFile); 
        					if (currentIcon!=null)
    	        			{
        						fileEntries.add(new IconifiedText(currentFile.getPath(),currentIcon));
    	        			}
        				}
        			}
        			else if (selectMode==SelectMode.Zip)
        			{
        				if (Setting.IsZipFile(currentFile.getName()))
	        			{
	        				currentIcon =getResources().getDrawable(R.drawable.explorer_zip);
	    	        		if (currentIcon!=null)
	    	        		{
	    	        			fileEntries.add(new IconifiedText(currentFile.getPath(),currentIcon));
	    	        		}
	        			}
        			}
        			else if (selectMode!=SelectMode.Dir&&selectMode!=SelectMode.DirFile)
        			{
        				currentIcon = Setting.GetFileIcon(currentFile); 
        				fileEntries.add(new IconifiedText(currentFile.getPath(),currentIcon));
        			}
        		}
        	} 
            
        	// Sorting is case-insensitive on the full path, and files are appended after all
        	// folders.
        	Collections.sort(directoryEntries);
	    	if (selectMode!=SelectMode.Dir&&selectMode!=SelectMode.DirFile)
	    	{
	        	Collections.sort(fileEntries);
	            for (int i=0;i<fileEntries.size();i++)
	            {
	            	directoryEntries.add(fileEntries.get(i));
	            }
	    		fileEntries.clear();
	    	}
        	gridview.setAdapter(new ImageAdapter(context,directoryEntries)); 
        }
        else
        {
        	gridview.setAdapter(new ImageAdapter(context,directoryEntries));
        }
	}

	/**
	 * One grid item: a path or "." / ".." as text plus its icon. compareTo orders items
	 * case-insensitively and throws IllegalArgumentException when this item's text is null.
	 */
	public class IconifiedText implements Comparable<IconifiedText>
	{
		private String mText = "";
		private Drawable mIcon;
		private boolean mSelectable = true;

		public IconifiedText(String text, Drawable bullet)
		{
			mIcon = bullet;
			mText = text;
		}

		public boolean isSelectable()
		{
			return mSelectable;
		}

		public void setSelectable(boolean selectable)
		{
			mSelectable = selectable;
		}

		public String getText()
		{
			return mText;
		}

		public void setText(String text)
		{
			mText = text;
		}

		public void setIcon(Drawable icon)
		{
			mIcon = icon;
		}

		public Drawable getIcon()
		{
			return mIcon;
		}

		public int compareTo(IconifiedText other)
		{
			if (this.mText != null)
				return this.mText.toLowerCase().compareTo(other.getText().toLowerCase());
			else
				throw new IllegalArgumentException();
		}
	}

	/**
	 * Dir selects a folder, DirFile selects a folder plus a typed name, Image and Zip filter the
	 * listed files, and File and Audio list every file; Audio has no other special handling in
	 * this class.
	 */
	public enum SelectMode
	{
		Dir, File, Image, Audio,DirFile,Zip
	};
	
	/**
	 * Holds the same list object as directoryEntries rather than a copy, so clearing that list
	 * changes what the grid shows.
	 */
	private class ImageAdapter extends BaseAdapter 
	{ 
		private List<IconifiedText> list;
 
		public ImageAdapter(Context c,List<IconifiedText> list)
		{ 
			this.list=list;
		}
 
		public int getCount() 
		{ 
			return this.list.size(); 
		}
 
		public Object getItem(int position) 
		{ 
			return this.list.get(position);
		}
 
		public long getItemId(int position) 
		{ 
			return position; 
		}
 
		/**
		 * On first use it builds a vertical layout with an icon and a label and keeps a ViewHolder
		 * in the view's tag. Recycled views reuse that holder and only get a new icon and a new
		 * title.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
		    ViewHolder holder=null;
			if (convertView==null)
			{
				LinearLayout myLayout=new LinearLayout(SelectDir.this.context);
				myLayout.setOrientation(LinearLayout.VERTICAL);
				
				holder=new ViewHolder();
                holder.icon=new ImageView(SelectDir.this.context);	
                holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int72,Setting.int72)); 
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP); 
    			holder.icon.setPadding(Setting.int8, Setting.int8, Setting.int8, Setting.int8);
    			
    			holder.txtName=new CustomTextView(SelectDir.this.context);	
    			holder.txtName.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL|Gravity.CLIP_HORIZONTAL);
    			holder.txtName.setTextColor(Color.BLACK);
    			holder.txtName.setTextSize(Setting.RatioFont(14));
    			holder.txtName.setLayoutParams(new AbsListView.LayoutParams(Setting.int85,Setting.int30)); 

    			myLayout.addView(holder.icon); 
    			myLayout.addView(holder.txtName); 
    			convertView=myLayout;
    			convertView.setTag(holder);
	        }
	        else
	        {
	        	holder=(ViewHolder)convertView.getTag();
	        }
 
	        IconifiedText item=list.get(position);
			holder.icon.setImageDrawable(item.mIcon);
			holder.txtName.setText(GetDisplayTitle(item.mText));
			
			return convertView;
		}
	  
		private class ViewHolder 
		{
			ImageView icon;
			TextView txtName;
		}
	}
}
