/*
 * Refresh rebuilds rows from scratch, first from running app processes and then from running
 * services. It uses pids to skip any service whose process already has a row. The adapter reads
 * rows directly, so notifyDataSetChanged must follow every rebuild. Each row keeps the package
 * that both buttons act on, and both actions call Refresh afterwards.
 */
package com.bratadex.Control.TaskManage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.SystemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Task manager panel: one row per running app process, then per running service whose process is
 * not listed yet, each with its name, process and memory, and buttons to switch to it or end it.
 * The list is read again after either button.
 */
public class TaskManagerCtrl extends AbsoluteLayout
{
	private Context context;
	private ListView list;
	private TaskAdapter adapter;
	/**
	 * Owned by this control: Refresh replaces its contents, and TaskAdapter only reads it.
	 */
	private ArrayList<TaskRow> rows = new ArrayList<TaskRow>();

	/** 一行：名称、进程及内存、包名 */
	private class TaskRow
	{
		String title;
		String detail;
		String pkg;
	}

	public TaskManagerCtrl(Context context, AbsoluteLayout.LayoutParams lp)
	{
		super(context);
		this.context = context;
		setLayoutParams(lp);
		list = new ListView(context);
		list.setCacheColorHint(0);
		adapter = new TaskAdapter();
		list.setAdapter(adapter);
		addView(list, Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
		// Loaded once at construction; later reloads happen only after a button press.
		Refresh();
	}

	/** 调整位置 */
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp)
	{
		setLayoutParams(lp);
		list.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
	}

	/** 重新读取运行中的进程和服务 */
	private void Refresh()
	{
		rows.clear();
		SystemInfo si = new SystemInfo();
		// Collects every pid already shown, so each process appears once; a service that shares a
		// process with a listed app or with an earlier service is skipped.
		ArrayList<Integer> pids = new ArrayList<Integer>();
		List<ActivityManager.RunningAppProcessInfo> processes = Setting.am.getRunningAppProcesses();
		if (processes != null)
		{
			for (ActivityManager.RunningAppProcessInfo info : processes)
			{
				// A process name is the package name, or "package:name" for extra processes.
				String pkg = info.pkgList != null && info.pkgList.length > 0 ? info.pkgList[0] : info.processName.split(":")[0];
				AddRow(GetLabel(pkg, info.processName), info.processName + "  " + si.getAppMemoryInfo(info.pid), pkg);
				pids.add(info.pid);
			}
		}
		for (SystemInfo.TaskInfo task : SystemInfo.getRunningServices())
		{
			if (pids.contains(task.pid)) continue;
			String process = task.taskName.toString();
			String pkg = process.split(":")[0];
			AddRow(GetLabel(pkg, process), process + "  " + si.getAppMemoryInfo(task.pid), pkg);
			pids.add(task.pid);
		}
		// Without this call, the ListView keeps showing the old count and rows.
		adapter.notifyDataSetChanged();
	}

	private void AddRow(String title, String detail, String pkg)
	{
		TaskRow row = new TaskRow();
		row.title = title;
		row.detail = detail;
		row.pkg = pkg;
		rows.add(row);
	}

	/** 应用名称，找不到则用进程名 */
	private String GetLabel(String pkg, String processName)
	{
		try
		{
			// A package name that is not installed, such as part of a process name with no package
			// behind it, falls back to the process name.
			return Setting.pm.getApplicationInfo(pkg, 0).loadLabel(Setting.pm).toString();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return processName;
		}
	}

	/** 切换到该应用 */
	private void SwitchTo(String pkg)
	{
		try
		{
			Execute.ExcuteApp(context, pkg);
		}
		catch (Exception e)
		{
			Setting.ShowMessage(Setting.GetText("OpenAppError"));
		}
		// Runs whether or not the launch threw.
		Refresh();
	}

	/** 结束该应用的进程 */
	private void EndTask(String pkg)
	{
		try
		{
			// killBackgroundProcesses ends only processes that the system treats as background and
			// needs the KILL_BACKGROUND_PROCESSES permission; the message of any exception is
			// shown to the user.
			Setting.am.killBackgroundProcesses(pkg);
		}
		catch (Exception e)
		{
			Setting.ShowMessage(e.getLocalizedMessage());
		}
		Refresh();
	}

	private class TaskAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return rows.size();
		}

		public Object getItem(int position)
		{
			return rows.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Builds a fresh row view on each call; row is final, so each button's listener acts on
		 * that row's package even after rows has been rebuilt.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final TaskRow row = rows.get(position);
			LinearLayout line = new LinearLayout(context);
			line.setOrientation(LinearLayout.HORIZONTAL);
			line.setGravity(Gravity.CENTER_VERTICAL);
			line.setPadding(Setting.Ratio(5), Setting.Ratio(3), Setting.Ratio(5), Setting.Ratio(3));

			TextView txt = new TextView(context);
			txt.setText(row.title + "\n" + row.detail);
			txt.setTextColor(Color.BLACK);
			txt.setTextSize(Setting.RatioFont(12));
			// A width of 0 with weight 1 lets the text take whatever space the two buttons leave.
			line.addView(txt, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			Button btnSwitch = new Button(context);
			btnSwitch.setText(Setting.GetText("MenuOpenApp"));
			btnSwitch.setTextSize(Setting.RatioFont(12));
			btnSwitch.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					SwitchTo(row.pkg);
				}
			});
			line.addView(btnSwitch);

			Button btnEnd = new Button(context);
			btnEnd.setText(Setting.GetText("ButtonClose"));
			btnEnd.setTextSize(Setting.RatioFont(12));
			btnEnd.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					EndTask(row.pkg);
				}
			});
			line.addView(btnEnd);
			return line;
		}
	}
}
