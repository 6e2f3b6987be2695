/*
 * Keeps a cached table of launcher activities, answers lookups against it, and runs a few device
 * queries. listPackages is the hub. When hasNewApp reports a change, it rebuilds the table from
 * the package manager. It then stores a comma-separated list of package:class^label entries under
 * the ListApp setting and writes one PNG icon per entry into Setting.CurrentAppPath; otherwise it
 * refills an empty table from that list and those files. The static table and the Setting flags
 * IsNeedRefreshAppList and IsNeedCheckAppList are shared by every caller. Name lookup, folder
 * grouping and the diagnostic log read through listPackages, while the home-screen, service,
 * memory and archive queries ask the system directly.
 */
package com.bratadex.MobileTool;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemInfo {
	private static int MaxServiceCount = 100;
	public  static Map<String, List<PInfo>> mapApps = new HashMap<String, List<PInfo>>();	//项目分类应用集合
	public  static Map<String, List<Integer>> CommaPos = new HashMap<String, List<Integer>>();	//分割符号位置信息
	/**
	 * Keyed by package:class and read both by key and by position; each value is a PInfo.
	 */
	private static NoSortHashtable InstalledPackages = new NoSortHashtable();
	
	public static String GetPackageByName(String application, String[] names){
		return GetPackageByName(application, names, "");
	}

	/**
	 * Returns "package:class" for the first app whose label equals one of names
	 * (case-insensitive), else for the last one whose label contains one of them, else "Error".
	 * The answer is cached under the application setting key, so a stored value is returned with
	 * no scan.
	 */
	public static String GetPackageByName(String application, String[] names, String flag){
		String pack = "Error";
		String p = Setting.GetConfig(application, "");
		if(p.equals("")){
			for (int hsIndex = 0; hsIndex < listPackages().size(); hsIndex++) {
				PInfo dp = (PInfo)listPackages().get(hsIndex);try{
				String packName  = dp.pname;
				String className = dp.cname;
				// Entries without an activity class, and the device-info settings screen, are
				// never chosen.
				if(className.equals("") || className.equals("com.android.settings.DeviceInfoSettings")){
					continue;
				}
				// A non-empty flag limits the search to packages whose name contains it,
				// case-insensitively.
				if(!flag.equals("") && packName.toLowerCase().indexOf(flag.toLowerCase())==-1){
					continue;
				}
				String appName = dp.appname.toLowerCase();
				for(int i=0;i<names.length;++i){
					String name = names[i].toLowerCase();
					// With names {"mail"}, a label "Mail Plus" only records a candidate and the
					// scan goes on; a label "Mail" is stored and returned at once.
					if(appName.indexOf(name)!=-1){
						pack = packName + ":" + className;
					}
					if(appName.equals(name)){
						pack = packName + ":" + className;
						Setting.SetConfig(application , pack);
						return pack;
					}
				}
				}catch(Exception ex){
					
				}
			}
			// The fallback, including "Error", is saved as well, so later calls return it without
			// scanning again.
			Setting.SetConfig(application , pack);
		}else{
			pack = p;
		}
		return pack;	
	}
	
	/**
	 * An inner, non-static class, so each instance is created through a SystemInfo object, as in
	 * new SystemInfo().new PInfo().
	 */
	public class PInfo {
		public String appname = "";
		public String pname   = "";
		public String cname   = "";
		public String versionName = "";
		public Drawable icon = null;
	}

	/**
	 * Reads /proc/<pid>/status and converts the VmSize and VmRSS values from kB to MB with one
	 * decimal. It stops once both are non-zero. A missing file or a read error leaves both at 0.
	 */
	public String getAppMemoryInfo(int pid) {  
        File file = new File("/proc/" + pid + "/status");        
        float vmsize = 0, vmRSS = 0;  
        try {  
            BufferedReader reader = new BufferedReader(new FileReader(file));  
            String line = reader.readLine();  
            while (line != null) {  
                if (line.startsWith("VmSize:")) {//虚拟机使用内存  
                    String[] str = line.split("\\D+");  
                    for (String s: str) {  
                        // Splitting "VmSize:  12345 kB" on non-digits leaves "12345"; 12345/102.4
                        // ≈ 120.56, which rounds to 121, and dividing by 10 gives 12.1.
                        if (!"".equals(s)) vmsize= (float)Math.round(Setting.parseInt(s)/102.4f)/10 ;  
                    }  
                 } else if(line.startsWith("VmRSS:")) {//实际使用内存  
                    String[] str = line.split("\\D+");  
                    for (String s: str) {  
                        if (!"".equals(s))vmRSS= (float)Math.round(Setting.parseInt(s)/102.4f)/10 ;  
                    }  
                }  
                if (vmsize!=0&&vmRSS!=0) break;  
                line = reader.readLine();  
            }  
        } catch (IOException e) {  
        }  
        String strVmSize = "VmSize:" + vmsize + "M";  
        String strVmRSS  = "VmRSS:" + vmRSS + "M";  
        return strVmSize + ", "+ strVmRSS;  
    }    
	
	/**
	 * Returns the cached HomeApp setting, or else the first home activity whose package does not
	 * contain "AndroidWindows7", storing it for later calls.
	 */
	public static String GetHomeScreen(){
		String HomeApp = Setting.GetConfig("HomeApp", "");
		if(HomeApp.equals("")){
	        Intent intent  = new Intent(Intent.ACTION_MAIN, null);
	        intent.addCategory(Intent.CATEGORY_HOME);
	        for (ResolveInfo resolveInfo : Setting.pm.queryIntentActivities(intent, 0)) {
	        	String pname   = resolveInfo.activityInfo.packageName;
	        	String cname   = resolveInfo.activityInfo.name;
	        	if(pname.indexOf("AndroidWindows7")!=-1){
	        		continue;
	        	}
	        	HomeApp = pname +":"+cname;
	        	Setting.SetConfig("HomeApp", HomeApp);
	        	break;
	        }
		}
		// "Error" is returned but not saved, so the next call queries the system again.
		if(HomeApp.equals("")){
			HomeApp = "Error";
		}
		return HomeApp;
	}

	/**
	 * Setting the flag makes the following listPackages call rebuild the table from the package
	 * manager.
	 */
	public static void refreshApps() {
		Setting.IsNeedRefreshAppList = true;
		listPackages();
	}
	/**
	 * True when nothing is stored yet or a refresh was requested. Otherwise, while
	 * IsNeedCheckAppList is set, it runs one check and clears the flag, so later calls return
	 * false until the flag is set again.
	 */
	public static boolean hasNewApp(String apps){
		if(apps.equals("") || Setting.IsNeedRefreshAppList){
			return true;
		}else{
			if(Setting.IsNeedCheckAppList){
				Setting.IsNeedCheckAppList = false;
				
				String s = "," + apps + ",";
				if(s.startsWith(",")){
					s = s.substring(1);
				}
				if(s.endsWith(",")){
					s = s.substring(0 , s.length() - 1);
				}
				
		        Intent intent  = new Intent(Intent.ACTION_MAIN, null);
		        intent.addCategory(Intent.CATEGORY_LAUNCHER);
		        // Compares only counts: "a:b^A,c:d^C" gives 2 entries, and 3 launcher activities
		        // would report a change; swapping one app for another is not detected.
		        if(s.split(",").length!=Setting.pm.queryIntentActivities(intent, 0).size()){
		    		return true;
		        }
		        
			}
		}
		return false;
	}

	/**
	 * Every lookup goes through here, so a pending refresh or check flag is handled on the next
	 * call.
	 */
	public static NoSortHashtable listPackages() {
	    String listApps = Setting.GetConfig("ListApp", "");
	    if(hasNewApp(listApps)){
			Setting.IsNeedRefreshAppList = false;
			//重新加载程序列表
			listApps = InitInstalledPackages();
		}
		// The table is refilled from the stored string when it is empty, for example after
		// ClearPackages or a restart of the process, without querying the package manager.
		if(null==InstalledPackages || InstalledPackages.size()<=0){
			String[] apps = listApps.split(",");
			for(int i=0;i<apps.length;++i){
				String app = apps[i];
				// Entries must split into exactly two parts on "^". For "p.x:p.x.Main^Mail", the
				// key is "p.x:p.x.Main" and the label is "Mail", and the icon is read from the PNG
				// saved by the last rebuild.
				if(app.split("\\^").length==2){
					String appname = app.split("\\^")[1];
					String pname   = app.split("\\^")[0].split(":")[0];
					String cname   = app.split("\\^")[0].split(":")[1];
					PInfo newInfo = (new SystemInfo()).new PInfo();
					newInfo.appname = appname;
				    newInfo.pname = pname;
				    newInfo.cname = cname;
				    String iconPath = Setting.CurrentAppPath+"/"+pname+"_"+cname+".png";
				    try{
						Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
						newInfo.icon = new BitmapDrawable(bitmap);
					}catch(Exception e){
						newInfo.icon = null;
					}
				    newInfo.versionName = "";
					InstalledPackages.put(pname+":"+cname, newInfo);
				}
			}
		 }
		return InstalledPackages;
	}
	
	/**
	 * Clears and refills the table from the launcher activities, taking them in reverse query
	 * order. Entries with the same package:class overwrite each other.
	 */
	private static String InitInstalledPackages() {
	    PInfo newInfo;
	    String listApps = "";
	    InstalledPackages.clear();
	    String customeAppTitle =Setting.GetConfig("CustomeAppTitle", "");
        Intent intent  = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = Setting.pm.queryIntentActivities(intent, 0);
        for (int j= apps.size()-1;j>=0;j--) {
        	ResolveInfo resolveInfo = apps.get(j);
        	String pname   = resolveInfo.activityInfo.packageName;
        	String cname   = resolveInfo.activityInfo.name;
        	String appname = resolveInfo.loadLabel(Setting.pm).toString();
        	String appFlag = pname+":"+cname;
        	String flag = "," + appFlag;
	        // CustomeAppTitle holds ",package:class^Title" entries. For ",a:b.C^My App,x:y^Z", the
	        // text after ",a:b.C^" is cut at the next comma, giving "My App". An empty title keeps
	        // the system label.
	        if(customeAppTitle.contains(flag+"^")){
				String[] titles = customeAppTitle.split(flag+"\\^", -1);
				String[] titles1 = titles[1].split(",", -1);
				String title = titles1[0];
				if(!title.equals("")){
					appname = title;
				}
	        }
	        Drawable dw = resolveInfo.loadIcon(Setting.pm);
	        String app = appFlag+"^"+appname;
	        listApps += app+",";
	        File file = new File(Setting.CurrentAppPath+"/"+pname+"_"+cname+".png");
	        // The icon file is written only once. A later icon change is not saved, and any
	        // drawable that is not a BitmapDrawable fails the cast before the file is made; a
	        // failed write leaves no file, so a later rebuild tries again.
	        if(!file.exists()){
				try {
			        Bitmap bitmap = ((BitmapDrawable)dw).getBitmap();
					FileOutputStream fos = new FileOutputStream(file);
			        if(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
			        	fos.flush();
			        	fos.close();
			        } else {
			        	fos.close();
			        	file.delete();
			        }
				} catch (Exception e) {
				}
	        }
        	newInfo = (new SystemInfo()).new PInfo();
        	newInfo.appname = appname;
	        newInfo.pname = pname;
	        newInfo.cname = cname;
	        newInfo.icon = dw;
	        newInfo.versionName = "";
			InstalledPackages.put(pname+":"+cname, newInfo);
		 }
        // Each entry was appended with a trailing comma; the string passes through DealTrim with
        // "," before it is stored under ListApp and returned.
        listApps = Setting.DealTrim(listApps, ",");
        Setting.SetConfig("ListApp", listApps);
		return listApps;
	}
	
	/**
	 * The next listPackages call then rebuilds the table from the stored ListApp string.
	 */
	public static void ClearPackages(){
		if(!(null==InstalledPackages)){
			InstalledPackages.clear();
		}
	}

	/**
	 * Builds a text report with sections for the app table, installed widget providers, device
	 * registration data, URL-encoded device info and phone status. It then writes the report to
	 * applog.txt in Setting.SDCardDir.
	 */
	public static void getInstalledAppLog(Context context) {	
		StringBuffer sb = new StringBuffer("");
		sb.append("======系统安装的程序列表：\r\n\r\n\r\n");
		sb.append(Setting.GetText("AppCount")+listPackages().size()+"\r\n\n\r\n");
		for (int hsIndex = 0; hsIndex < listPackages().size(); hsIndex++) {
			PInfo dp = (PInfo)listPackages().get(hsIndex);
			// A failure on one entry skips only that entry.
			try {
				sb.append(Setting.GetText("AppName")+dp.appname+"\r\n");
				sb.append(Setting.GetText("PackageName")+dp.pname+"\r\n");
				sb.append(Setting.GetText("ClassName")+"："+dp.cname+"\r\n");
				sb.append("\r\n\r\n\r\n");
			} catch (Exception e) {
				continue;
			}
		}
		
		 AppWidgetManager mAppWidgetManager;
		 List<AppWidgetProviderInfo> appList;
		 mAppWidgetManager = AppWidgetManager.getInstance(context);
		 appList = mAppWidgetManager.getInstalledProviders();
		 sb.append("======系统安装的小插件列表：\r\n\r\n\r\n");
		 for(AppWidgetProviderInfo appWidgetProviderInfo :appList){
				sb.append(Setting.GetText("AppName")+appWidgetProviderInfo.label+"\r\n");
				sb.append(Setting.GetText("PackageName")+appWidgetProviderInfo.provider.getPackageName()+"\r\n");
				sb.append(Setting.GetText("ClassName")+"："+appWidgetProviderInfo.provider.getClassName()+"\r\n");
				sb.append("\r\n\r\n\r\n");
		 }
		
		sb.append("\r\n\r\n\r\n======相关注册信息：\r\n\r\n\r\n");
		sb.append(Setting.GetDeviceOrgInfo());
		sb.append("\r\n\r\n\r\n");

		sb.append("\r\n\r\n\r\n======加密的注册信息：\r\n\r\n\r\n");
		sb.append(Setting.UrlEncode(Setting.GetDeviceInfo()));
		sb.append("\r\n\r\n\r\n");
		
		sb.append("\r\n\r\n\r\n======设备相关信息：\r\n\r\n\r\n");
		sb.append(Setting.GetPhoneStatus());
		sb.append("\r\n\r\n\r\n");
		
		// Any earlier log is deleted first, and write errors are ignored, so the report may not be
		// written.
		try {			
			String logFile = Setting.SDCardDir+"applog.txt";
			if (new File(logFile).exists()) {
				new File(logFile).delete();
			}
			FileWriter f = new FileWriter(logFile);			
			f.append(sb.toString());
			f.close();
		} catch (IOException e) {

		} 
	}	
	
	public class TaskInfo {
		public CharSequence taskName;
		public String taskProcessName;
		public int pid;
		public boolean started;
		public Intent intent;
		public Drawable taskIcon;
	}
	
	/**
	 * Fills the process name, pid and started flag for each running service; intent and taskIcon
	 * stay null.
	 */
	public static ArrayList<TaskInfo> getRunningServices() {
		ArrayList<TaskInfo> mServiceList = new ArrayList<TaskInfo>(0);
		// Returns at most MaxServiceCount (100) services. taskName holds the process name, not the
		// class-derived name.
		List<ActivityManager.RunningServiceInfo> runningServiceInfos = Setting.am.getRunningServices(MaxServiceCount);
        for (int i = 0; i < runningServiceInfos.size(); i++) {
        	
        	String[] strs = runningServiceInfos.get(i).service.getShortClassName().replace('.', '_').split("_");
        	TaskInfo taskInfo = (new SystemInfo()).new TaskInfo();
        	String taskName = strs[strs.length-1];
        	if(!taskName.endsWith("Service")){
        		taskName = taskName+"Service";
        	}
        	taskInfo.taskName = runningServiceInfos.get(i).process;
        	taskInfo.pid = runningServiceInfos.get(i).pid;
        	taskInfo.started = runningServiceInfos.get(i).started;
        	mServiceList.add(taskInfo);
        }
        
		return mServiceList;
	}

	/**
	 * Parses a package archive file without installing it; returns null when it cannot be read as
	 * a package.
	 */
	public ApplicationInfo getUninatllApkInfo(Context context, String archiveFilePath) {  
        PackageManager pm = Setting.pm;  
        PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);  
        if(info != null) {  
            return info.applicationInfo; 
        }  
        return null;  
    }
     
	/**
	 * path is a "package:class" key; unknown keys give null.
	 */
	public static PInfo getAppInfo(String path) {
		if(listPackages().containsKey(path)){
			return (PInfo)listPackages().get(path);
		}
		else{
			return null;
		}
	}

	/**
	 * dirs is matched by substring against "package:class^" markers. For "a:b^X,c:d^Y", the apps
	 * a:b and c:d are collected, and the list replaces any earlier one stored in mapApps under
	 * dirCode.
	 */
	public static void InitAppsByType(Context context, String dirCode, String dirs) {
    	List<PInfo> curApp = new ArrayList<PInfo>();
		for (int hsIndex = 0; hsIndex < listPackages().size(); hsIndex++) {
			PInfo app = (PInfo)listPackages().get(hsIndex);
			if(dirs.indexOf(app.pname+":"+app.cname+"^")!=-1){
				curApp.add(app);
			}
		}
		mapApps.put(dirCode, curApp);
	}

}
