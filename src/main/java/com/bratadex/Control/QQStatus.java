/*
 * Keeps an icon in step with whether one of the listed QQ packages is installed and running. The
 * polling runnable is first posted by the constructor; it calls RefreshWnd on the handler's thread
 * and then reposts itself. RefreshWnd stores the package that a tap should launch in qqPackage,
 * and the click listener reads it.
 */
package com.bratadex.Control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.Setting;
import com.bratadex.R;

import java.util.List;

/**
 * Taskbar QQ icon, refreshed every ten seconds while Setting.IsShowQQ: green while an installed QQ
 * client from Setting.QQFlag runs, red otherwise. A tap starts the client (the running one, else
 * the first installed one).
 */
public class QQStatus extends AbsoluteLayout
{
	private ImageView imgQQ;
	private Context context;
	private String qqPackage = "";// 已安装的QQ客户端包名，没有则为空
	private Handler handler = new Handler();

	/** 调整位置 */
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		setLayoutParams(lp);
		// The icon stays at the layout's origin and is resized to the new size.
		imgQQ.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
	}

	/** 构造函数 */
	public QQStatus(final Context context, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		this.context = context;

		setLayoutParams(lp);
		Setting mst = new Setting();
		imgQQ = mst.AddImageView(this, R.drawable.reddot, 0, 0, lp.width, lp.height, ImageView.ScaleType.FIT_CENTER);

		setClickable(true);
		setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Nothing is launched until a refresh has found an installed client.
				if (qqPackage.equals("")) return;
				try
				{
					Execute.ExcuteApp(QQStatus.this.context, qqPackage);
				}
				catch (Exception ex) {}
			}
		});

		// 每隔10秒钟刷新一次指示图标
		handler.postDelayed(runnable, 0);
	}

	/**
	 * Field initializers run before the constructor body, so runnable exists when the constructor
	 * posts it.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			RefreshWnd();
			// Reposts after each refresh, so refreshes are ten seconds apart; while IsShowQQ is
			// false, a run only reposts.
			handler.postDelayed(this, 10 * 1000);
		}
	};

	/** 刷新界面 */
	public void RefreshWnd()
	{
		if (!Setting.IsShowQQ) return;
		boolean isRunning = false;
		// Cleared first, so a client uninstalled since the last refresh is not kept.
		qqPackage = "";
		for (String pkg : Setting.QQFlag.split(","))
		{
			// split keeps empty pieces from ",," or a leading comma, and these are skipped here.
			if (pkg.equals("")) continue;
			try
			{
				Setting.pm.getPackageInfo(pkg, 0);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				continue;
			}
			// The first installed package becomes the fallback for a tap; a running package found
			// later replaces it and ends the search. For example, QQFlag "a,b" with both installed
			// and only b running gives qqPackage b and a green icon.
			if (qqPackage.equals("")) qqPackage = pkg;
			if (IsRunning(pkg))
			{
				qqPackage = pkg;
				isRunning = true;
				break;
			}
		}
		imgQQ.setImageResource(isRunning ? R.drawable.greendot : R.drawable.reddot);
	}

	/** 进程名为包名（或以"包名:"开头）的进程是否在运行 */
	private boolean IsRunning(String pkg)
	{
		List<ActivityManager.RunningAppProcessInfo> processes = Setting.am.getRunningAppProcesses();
		if (processes == null) return false;
		for (ActivityManager.RunningAppProcessInfo info : processes)
		{
			if (info.processName.equals(pkg) || info.processName.startsWith(pkg + ":")) return true;
		}
		return false;
	}
}
