/*
 * Shows a desktop weather tile for one location and keeps its data in per-tile settings. The tile
 * loads a stored forecast on attach, and its menu lets the user pick a day, set the city, toggle
 * auto-update, refresh or open a detail page. Fetches go through a hidden WebTransfer view; the
 * reply arrives as a page title starting with "cmd:", which EndGetWeather parses into config
 * entries. RefreshData then loads one day's entries into the Weather* fields and picks an icon,
 * and RedrawPanel copies those fields into the views. A 5-second handler loop triggers silent
 * background fetches when auto-update is enabled.
 */
package com.bratadex.Control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratadex.Launcher.CustomWidgetView;
import com.bratadex.MobileTool.Execute;
import com.bratadex.MobileTool.LocationUtils;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.UrlEncode;
import com.bratadex.R;

public class SideBarWeather extends AbsoluteLayout {
	private ImageView imgBg;
	private TextView txtWeek;
	private AlwaysMarqueeTextView txtState;
	private ImageView imgState;
	private AlwaysMarqueeTextView txtTempl;
	private AlwaysMarqueeTextView txtWind;
	private TextView txtCity;
	
	/**
	 * Suffix appended to every per-tile config key, such as "WeatherCity"+id; it stays empty until
	 * the tile is attached, so earlier calls use unsuffixed keys.
	 */
	private String id="";
	private WebTransfer wt;
	private Context context;
	/**
	 * Stored city string, possibly "name:extra"; GetCity shows only the part before the first
	 * colon.
	 */
	private String WeatherCity="";
	private String WeatherUpdateTime="";
	private String WeatherWeek="";
	private String WeatherUrl="";
	private String WeatherState="";
	private String WeatherWind="";
	private String WeatherTempl="";
	/**
	 * Drawable name resolved through getIdentifier in the constructor and in RedrawPanel;
	 * RefreshData reassigns it.
	 */
	private String WeatherImage="weather_qing";
	/**
	 * Set by GetWeatherData and read by EndGetWeather, so a failure message appears only for
	 * fetches the user started.
	 */
	private boolean needTips=false;
	
	private Setting.Rect rcWnd;
	/**
	 * Height of one single-line text row; RedrawPanel also gives it to the state line when data is
	 * shown.
	 */
	private int lbHeight;
	/**
	 * Prefix placed before each info line in RedrawPanel.
	 */
	private String strDot="";
	
	/**
	 * Views are placed in absolute coordinates: the week label at the top, then the state icon
	 * below it with the city name over its top. The three info lines are then re-anchored upward
	 * from the tile's bottom edge. handler and runnable are field initializers, which run before
	 * this body, so the timer can be posted here.
	 */
	public SideBarWeather(Context context, LayoutParams lp) {
		super(context);
		this.context=context;
		this.setLayoutParams(lp);
		rcWnd=Setting.GetRect(lp);
		Setting fs=new Setting();
		lbHeight=Setting.Ratio(26);
		this.imgBg=fs.AddImageView(this, R.drawable.weather_bg, 0, 0, lp.width, lp.height);
		this.txtWeek=fs.AddTextView(this, WeatherWeek, 0, Setting.Ratio(6), lp.width, Setting.Ratio(30));
		this.txtWeek.setGravity(Gravity.CENTER_HORIZONTAL);
		this.txtWeek.setSingleLine();
		this.txtWeek.setTextColor(Color.BLACK);
		this.txtWeek.setTextSize(Setting.RatioSideBarFont(11));
		Setting.Rect rtWeek=Setting.GetRect(txtWeek);
		// getIdentifier returns 0 when no drawable has that name.
		int resID=getResources().getIdentifier("com.bratadex:drawable/"+WeatherImage.toLowerCase(), null, null);
		// Icon height is derived from the tile width, using the 89 and 130 terms passed through
		// Setting.Ratio.
		this.imgState=fs.AddImageView(this, resID, 0, rtWeek.bottom, lp.width, lp.width*Setting.Ratio(89)/Setting.Ratio(130));
		Setting.Rect rtStatePic=Setting.GetRect(imgState);
		this.txtCity=fs.AddTextView(this, "City", 0, rtWeek.bottom,rcWnd.width,Setting.Ratio(34));
		this.txtCity.setGravity(Gravity.CENTER_HORIZONTAL);
		txtCity.setTextColor(Color.DKGRAY);
		txtCity.setSingleLine();
		txtCity.setShadowLayer(2.0F, 3.0F, 3.0F, Color.GRAY);
		this.txtCity.setTextSize(Setting.RatioSideBarFont(15));
		this.txtState=fs.AddAlwaysMarqueeTextView(this, WeatherState, Setting.Ratio(10), rtStatePic.bottom-Setting.Ratio(8), rcWnd.width-Setting.int16, Setting.Ratio(88));
		this.txtState.setGravity(Gravity.TOP);
		this.txtState.setTextColor(Color.BLACK);
		this.txtState.setGravity(Gravity.BOTTOM);
		this.txtState.setTextSize(Setting.RatioSideBarFont(Setting.IsNotChinese?11:12));
		Setting.Rect rtState=Setting.GetRect(txtState);
		this.txtWind=fs.AddAlwaysMarqueeTextView(this, WeatherWind, Setting.Ratio(10), rtState.bottom-Setting.Ratio(64), Setting.Ratio(128), lbHeight);
		this.txtWind.setTextSize(Setting.RatioSideBarFont(12));
		this.txtWind.setTextColor(Color.BLACK);
		Setting.Rect rtWind=Setting.GetRect(txtWind);
		this.txtTempl=fs.AddAlwaysMarqueeTextView(this, WeatherTempl, Setting.Ratio(10), rtWind.bottom, Setting.Ratio(128), lbHeight);
		this.txtTempl.setTextColor(Color.BLACK);
		this.txtTempl.setTextSize(Setting.RatioSideBarFont(12));
		Setting.Rect rtTempl=Setting.GetRect(txtTempl);
		// Moves the temperature line so its bottom sits Setting.int10 above the tile's bottom
		// edge. Wind and state are then stacked directly above it, each using the rectangle just
		// re-read.
		txtTempl.setLayoutParams(new LayoutParams(rtTempl.width, rtTempl.height, rtTempl.left, lp.height-rtTempl.height-Setting.int10));
		rtTempl=Setting.GetRect(txtTempl);
		txtWind.setLayoutParams(new LayoutParams(rtWind.width, rtWind.height, rtWind.left, rtTempl.top-rtWind.height));
		rtWind=Setting.GetRect(txtWind);
		txtState.setLayoutParams(new LayoutParams(rtState.width, rtState.height, rtState.left, rtWind.top-rtState.height));
		Setting.setMenuStatus("AllowAutoUpdate", Setting.IsAllowAutoUpdateWeather);
		Setting.setMenuStatus("TodayWeather,NextTodayWeather,AfterTodayWeather", "TodayWeather");
		wt=new WebTransfer(context,Setting.GetText("GettingWeather"));
		// Result protocol: a title such as "cmd:A|B" gives records "A" and "B", which
		// EndGetWeather handles. Titles without the prefix or a "|" are ignored, and parse errors
		// are swallowed.
		wt.setOnGetTitleListener(new EventPool().new OperateEventListener(){
            @Override
            public void Operate(EventPool.OperateEvent event) {
            	try{
            		String title=event.getPara().toString();
            		if(title.startsWith("cmd:") && title.indexOf("|")!=-1){
            			String[] para=title.substring(4).split("\\|");
            			EndGetWeather(para);
            		}
            	}
            	catch(Exception e){}
            }        
          }
        );
		// Added at zero size, so the transfer view does its work without taking space in the tile.
		this.addView(wt,new LayoutParams(0, 0, 0, 0));
		// The first tick runs after 5 seconds with count 0, so an auto-update fetch happens then
		// if it is enabled.
		handler.postDelayed(runnable, 5000);
		adjustEffect();
	}
	
	@Override
	protected void onAttachedToWindow(){
		// The parent must be a CustomWidgetView, otherwise the cast throws. Its id keeps several
		// weather tiles' settings apart.
		id="_id"+((CustomWidgetView)getParent()).id;
		RefreshData("TodayWeather");
		RedrawPanel();
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow(){
		// The tile is discarded with its desktop: its timer stops fetching.
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}
	
	/**
	 * A day entry is offered only when its stored week label is neither empty nor "No Data". A
	 * trailing "-" goes on the last shown day entry: if tomorrow is missing, today's label becomes
	 * "label-". Each string is "text:key", and the key comes back in the click event.
	 */
	public void onClick(){
		String today = Setting.GetConfig("TodayWeatherWeek"+id, "");
		boolean showToday=!today.equals("") && !today.equals("No Data");
		String nextday = Setting.GetConfig("NextTodayWeatherWeek"+id, "");
		boolean showNextday=!nextday.equals("") && !nextday.equals("No Data");
		String afterday = Setting.GetConfig("AfterTodayWeatherWeek"+id, "");
		boolean showAfterday=!afterday.equals("") && !afterday.equals("No Data");
		MenuPanel mp=new MenuPanel(context,
			new Object[]{
                showToday?(today+(showNextday?"":"-")+":TodayWeather"):"",
                showNextday?(nextday+(showAfterday?"":"-")+":NextTodayWeather"):"",
                showAfterday?(afterday+"-:AfterTodayWeather"):"",
                new Object[]{Setting.GetText("MenuRegionSetting")+":RegionSetting",new Object[]{Setting.GetText("MenuChinaCitys")+":ChinaCitys", Setting.GetText("MenuWorldCitys")+":WorldCitys"}},
                Setting.GetText("MenuAllowAutoUpdate")+"-:AllowAutoUpdate",
                Setting.GetText("MenuUpdateWeather")+"..:UpdateWeather",
                Setting.GetText("MenuViewDetail")+"..:ViewDetail",
			}
		);
		mp.setTag("MenuPanel_1");
		mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener(){
            @Override
            public void Operate(EventPool.OperateEvent event) {
            	String menuName=event.getPara().toString();
            	// Switching days reloads that day's stored fields without any network fetch.
            	if(menuName.equals("TodayWeather") || menuName.equals("NextTodayWeather") || menuName.equals("AfterTodayWeather")){
            		RefreshData(menuName);
            		RedrawPanel();
            	}
            	else if(menuName.equals("ChinaCitys")){
            		RegionSetting(1);
            	}
            	else if(menuName.equals("WorldCitys")){
            		RegionSetting(2);
            	}
            	else if(menuName.equals("AllowAutoUpdate")){
            		SetAllowAutoUpdate();
            	}
            	else if(menuName.equals("UpdateWeather")){
            		GetNewWeather();
            	}
            	else if(menuName.equals("ViewDetail")){
            		try{Execute.VisitUrl(context,WeatherUrl);}catch(Exception e){}
            	}
            	else if(menuName.equals("AutoGetCityWeather")){
            		AutoGetCityWeather();
            	}
            }        
		  }
		);
		try{
			// The menu is placed on the launcher's layout, and failures there are ignored.
			Setting.GetLauncher(context).al.addView(mp);
		} catch(Exception e){}
	}
	
	private void ShowRegionSettingDlg(final int type){
		try{
			// The entered city comes back through the data-pass listener and starts a fetch for
			// it. type (1 or 2) is passed to the window as text.
			Setting.GetLauncher(context).CreateBaseWindow("WeatherCity",Setting.GetText("SetWeatherCityTips"),type+"").setOnDataPassListener(new EventPool().new OperateEventListener(){
    	        @Override
    	        public void Operate(EventPool.OperateEvent event) {
   	        		GetNewWeather(event.getPara().toString());
    	        }        
    		});
		} catch(Exception e){}
	}
	
	/**
	 * Logged-in users go straight to the dialog. Otherwise, if getTryCorn is 0 or less,
	 * registration is shown first and the dialog opens only after it reports data. Any other case
	 * spends a trial via payTryCorn, shows the remaining count and opens the dialog.
	 */
	private void RegionSetting(final int type){
    	if(Setting.IsLogin()){
    		ShowRegionSettingDlg(type);
    	}
		else if(Setting.GetLauncher(context).getTryCorn()<=0)
    	{
    		Setting.GetLauncher(context).RegUser().setOnDataPassListener(new EventPool().new OperateEventListener(){
    			@Override
    			public void Operate(EventPool.OperateEvent event){
    				Setting.GetLauncher(context).payTryCorn();
    				Setting.ShowHintMessage(String.format(Setting.GetText("TrialTips"),Setting.GetLauncher(context).getTryCorn()));
    				ShowRegionSettingDlg(type);
    			}        
    		});
    	}
    	else
    	{
			Setting.GetLauncher(context).payTryCorn();
			Setting.ShowHintMessage(String.format(Setting.GetText("TrialTips"),Setting.GetLauncher(context).getTryCorn()));
			ShowRegionSettingDlg(type);
    	}
	}
	
	private void RedrawPanel(){
		int resID=getResources().getIdentifier("com.bratadex:drawable/"+WeatherImage.toLowerCase(), null, null);
		imgState.setImageResource(resID);
		// Data counts as present only when state, week, temperature and wind are all non-null and
		// non-empty. Otherwise the prompt layout is shown, with a taller, multi-line state line.
		if(!(WeatherState == null || WeatherState.equals("")) && !(WeatherWeek == null || WeatherWeek.equals("")) && !(WeatherTempl == null || WeatherTempl.equals("")) && !(WeatherWind == null || WeatherWind.equals(""))){
			this.txtState.setHeight(lbHeight);
    		SetInfo(txtState, strDot+WeatherState);
        	// Full-width parentheses are flattened, e.g. "Mon（today）" becomes "Mon-today".
        	this.txtWeek.setText(WeatherWeek.replace("（", "-").replace("）", ""));
    		// Strips every ℃ and appends one, so "20℃~25℃" and "20~25" both show as "20~25℃".
    		SetInfo(txtTempl, strDot+WeatherTempl.replace("℃", "")+"℃");
    		SetInfo(txtWind, strDot+WeatherWind);
        	this.txtCity.setText(GetCity());
        	this.txtState.setSingleLine(true);
		}
		else{
			this.txtState.setHeight(Setting.Ratio(48));
			this.txtState.setText(Setting.GetText("NotSetWeatherCity"));
			this.txtWeek.setText(Setting.GetText("PleaseConfigCity"));
			this.txtTempl.setText("");
			this.txtWind.setText("");
			this.txtCity.setText("");
			this.txtState.setTextSize(Setting.RatioSideBarFont(11));
			this.txtState.setSingleLine(false);
		}
	}
	
	/**
	 * Single place where info text reaches the marquee views.
	 */
	private void SetInfo(AlwaysMarqueeTextView tv,String info){
		tv.setText(info);
	}
	
	private void SetAllowAutoUpdate(){
		try{
    		// Toggling is skipped when CheckLoginStatus returns true or throws. Otherwise the
    		// flag, the menu check state and the persisted "true"/"false" value change together.
    		if (Setting.GetLauncher(context).CheckLoginStatus()) return;
		}catch(Exception e){
			return;
		}
        Setting.IsAllowAutoUpdateWeather=!Setting.IsAllowAutoUpdateWeather;
		Setting.setMenuStatus("AllowAutoUpdate", Setting.IsAllowAutoUpdateWeather);
    	Setting.SetConfig("AllowWeatherAutoUpdate", Setting.IsAllowAutoUpdateWeather?"true":"false");
        if(Setting.IsAllowAutoUpdateWeather){
        	Setting.ShowMessage(Setting.GetText("SetWeatherAutoToYes"));
        }
        else{
            Setting.ShowMessage(Setting.GetText("SetWeatherAutoToNo"));
        }
	}
	
    /**
     * Uses the same login and trial gate as RegionSetting, but ends in a fetch for the stored city
     * instead of the city dialog.
     */
    public void GetNewWeather(){
    	if(Setting.IsLogin()){
    		ShowGetNewWeatherDlg();
    	}
    	else if(Setting.GetLauncher(context).getTryCorn()<=0)
    	{
    		Setting.GetLauncher(context).RegUser().setOnDataPassListener(new EventPool().new OperateEventListener(){
    			@Override
    			public void Operate(EventPool.OperateEvent event){
    				Setting.GetLauncher(context).payTryCorn();
    				Setting.ShowHintMessage(String.format(Setting.GetText("TrialTips"),Setting.GetLauncher(context).getTryCorn()));
    				ShowGetNewWeatherDlg();
    			}        
    		});
    	}
    	else
    	{
			Setting.GetLauncher(context).payTryCorn();
			Setting.ShowHintMessage(String.format(Setting.GetText("TrialTips"),Setting.GetLauncher(context).getTryCorn()));
			ShowGetNewWeatherDlg();
    	}
	}
    
    public void ShowGetNewWeatherDlg(){
    	// Redraws at once with the current fields; new data appears only when the asynchronous
    	// title reply reaches EndGetWeather.
    	if(!WeatherCity.equals("")){
        	Setting.SetConfig("WeatherUpdateTime"+id, Setting.GetCurrentTime());
        	GetWeatherData(true);
	 		RedrawPanel();
        }
        else{
	        Setting.ShowMessage(Setting.GetText("AlarmSelectCity"));
        }
    }
	
	/**
	 * Saves the city under this tile's key before gating, so GetWeatherData reads it back from
	 * config.
	 */
	public void GetNewWeather(String strCity){
		WeatherCity=strCity;
        Setting.SetConfig("WeatherCity"+id, WeatherCity);
        GetNewWeather();
	}
	
	private String GetCity(){
		String city=WeatherCity;
        if(WeatherCity.indexOf(":")!=-1){
        	city=WeatherCity.split(":")[0];
        }
        return city;
	}
	
	public void AutoGetCityWeather(){
		LocationUtils lu=new LocationUtils(context);
		String lat=""+lu.getLatitude();
		Setting.ShowMessage(""+lat);
	}
	
	/**
	 * Records the update time before any check, then re-reads the city from config. An empty city
	 * only warns, and only for user-started fetches.
	 */
	public void GetWeatherData(boolean needTips){
		try
		{
			this.needTips=needTips;
			Setting.SetConfig("WeatherUpdateTime"+id, Setting.GetCurrentTime());
			WeatherCity = Setting.GetConfig("WeatherCity"+id,"");
			if (WeatherCity.equals("")){
	            if(needTips)Setting.ShowMessage(Setting.GetText("AlarmSelectCity"));
	        }
	        else{
				String city="";
				// The server city is the text before the colon only when the stored value ends in
				// ":": "Paris:" sends "Paris", while "Paris:FR" is sent whole.
				if(WeatherCity.indexOf(":")!=-1 && WeatherCity.endsWith(":")){
					if(WeatherCity.endsWith(":"))city=WeatherCity.split(":")[0];
				}
				else{
					city=WeatherCity;
				}
		        // Every query value is URL-encoded. The reply comes back asynchronously through
		        // the title listener, not through a return value.
		        String url=Setting.WebRoot+"Tools/GetWeather.aspx?mobile="+UrlEncode.encode(Setting.GetPhoneNumber())+"&city="+UrlEncode.encode(city)+"&info="+UrlEncode.encode(Setting.GetDeviceInfo())+"&sysinfo="+UrlEncode.encode(Setting.GetSystemInfo());
			    wt.SetTips(needTips?String.format(Setting.GetText("GettingWeather"),GetCity()):"");
			    wt.VisitUrl(url);
	        }
		} catch(Exception e){}
	}
	/**
	 * Each record needs exactly six comma-separated fields: week, url, state, wind, temperature,
	 * flag. The flag prefixes the keys, so flag "Today" stores "TodayWeatherWeek"+id, which
	 * RefreshData("TodayWeather") reads back as "TodayWeather"+"Week". Records with another field
	 * count are skipped, but the panel still reloads today's data.
	 */
	private void EndGetWeather(String[] paraArr){
		if(paraArr!=null && paraArr.length>0){
			for(int i=0;i<paraArr.length;i++){
	            String[] para=paraArr[i].split(",");
	            if(para.length==6){
	            	String flag=Setting.DealNull(para[5]);
	            	SaveWeather(flag+"WeatherWeek",para[0]);
	            	SaveWeather(flag+"WeatherUrl",para[1]);
	            	SaveWeather(flag+"WeatherState",para[2]);
	            	SaveWeather(flag+"WeatherWind",para[3]);
	            	SaveWeather(flag+"WeatherTempl",para[4]);
	            }
			}
            RefreshData("TodayWeather");
    		RedrawPanel();
		}
		else{
		    if(needTips)Setting.ShowMessage(Setting.GetText("GetWeatherFailure"));
		}
	}
	private void SaveWeather(String flag,String para){
        // Null, blank and literal "null" values are not written, so the previously stored value
        // for that key remains.
        if(!(para==null || para.trim().equals("") || para.equals("null"))){
			Setting.SetConfig(flag+id,para);
		}
	}
	
    /**
     * Case-insensitive substring test on the current state; "Light Rain" matches "rain".
     */
    private boolean ContainState(String state){
		return WeatherState.toLowerCase().indexOf(state.toLowerCase())!=-1;
	}
	
	/**
	 * Without an update time or a city, only the icon resets; the text fields keep their previous
	 * values.
	 */
	private void RefreshData(String flag){
		Setting.setMenuStatus("TodayWeather,NextTodayWeather,AfterTodayWeather", flag);
		WeatherCity = Setting.GetConfig("WeatherCity"+id,"");
		WeatherUpdateTime = Setting.GetConfig("WeatherUpdateTime"+id,"");
        if(WeatherUpdateTime.equals("") || WeatherCity.equals("")){
            WeatherImage = "weather_qing";
        }
        else{
            WeatherWeek = Setting.GetConfig(flag+"Week"+id,"");
            WeatherUrl = Setting.GetConfig(flag+"Url"+id,"");
            WeatherState = Setting.GetConfig(flag+"State"+id,"");
            WeatherWind = Setting.GetConfig(flag+"Wind"+id,"");
            WeatherTempl = Setting.GetConfig(flag+"Templ"+id,"");
            // The first matching branch wins, so order matters. "Cloudy, rain" hits the "cloud"
            // test and gets weather_yin before the rain checks are reached. "rain and snow" gets
            // weather_xiaoyu because rain is tested before snow.
            if(WeatherState.equals("晴") || ContainState("sun") || ContainState("clear") || ContainState("fine")){
                WeatherImage = "weather_qing";
            }
            else if(WeatherState.equals("阴") || ContainState("cloud")){
                WeatherImage = "weather_yin";
            }
            else if(WeatherState.equals("雾") || ContainState("fog")){
                WeatherImage = "weather_wu";
            }
            else if(WeatherState.equals("多云")){
                WeatherImage = "weather_duoyun";
            }
            else if(WeatherState.equals("多云转晴")){
                WeatherImage = "weather_duoyuntoqing";
            }
            else if(WeatherState.equals("晴转多云")){
                WeatherImage = "weather_qingtoduoyun";
            }
            else if(WeatherState.equals("多云转阴")){
                WeatherImage = "weather_yintoduoyun";
            }
            else if(WeatherState.equals("小雨") || WeatherState.equals("中雨转小雨") || ContainState("rain")){
                WeatherImage = "weather_xiaoyu";
            }
            else if(WeatherState.equals("小到中雨") || WeatherState.equals("小雨转中雨") || WeatherState.equals("阵雨转中雨") || ContainState("shower")){
                WeatherImage = "weather_xiaotozhongyu";
            }
            else if(WeatherState.equals("中雨")){
                WeatherImage = "weather_zhongyu";
            }
            else if(WeatherState.equals("阵雨")){
                WeatherImage = "weather_zhenyu";
            }
            else if(WeatherState.equals("大雨") || WeatherState.equals("暴雨")){
                WeatherImage = "weather_dayu";
            }
            else if(WeatherState.equals("阴转小雨") || WeatherState.equals("多云转小雨")){
                WeatherImage = "weather_yintoxiaoyu";
            }
            else if(WeatherState.equals("小雪") || ContainState("snow")){
                WeatherImage = "weather_xiaoxue";
            }
            else if(WeatherState.equals("小到中雪") || WeatherState.equals("中雪") || WeatherState.equals("阵雪") || WeatherState.equals("大雪") || WeatherState.equals("暴雪")){
                WeatherImage = "weather_zhongxue";
            }
            else if(WeatherState.equals("雨夹雪")){
                WeatherImage = "weather_yujiaxue";
            }
            else if(WeatherState.indexOf("雷")!=-1){
                WeatherImage = "weather_lei";
            }
            else if(WeatherState.indexOf("雨")!=-1){
                WeatherImage = "weather_zhongyu";
            }
            else if(WeatherState.indexOf("雪")!=-1){
                WeatherImage = "weather_zhongxue";
            }
            else if(WeatherState.indexOf("云")!=-1){
                WeatherImage = "weather_duoyun";
            }
            else{
                WeatherImage = "weather_qing";
            }
        }
	}

	public void refresh()
	{
		RedrawPanel();
	}
	
	/**
	 * With IsAdjustSiderBar set, the background and icon take AppBarAlpha and a MULTIPLY tint of
	 * AppBarColor. Otherwise they get full opacity (255) and no filter. Text views are unaffected.
	 */
	public void adjustEffect()
	{
		this.imgBg.setAlpha(Setting.IsAdjustSiderBar?Setting.AppBarAlpha:255);
		this.imgState.setAlpha(Setting.IsAdjustSiderBar?Setting.AppBarAlpha:255);
        PorterDuffColorFilter colorFilter=new PorterDuffColorFilter(Setting.AppBarColor,PorterDuff.Mode.MULTIPLY);
        this.imgBg.setColorFilter(Setting.IsAdjustSiderBar?colorFilter:null);
        this.imgState.setColorFilter(Setting.IsAdjustSiderBar?colorFilter:null);
	}
	
	private Handler handler = new Handler();  
	private int count=0;
	/**
	 * Ticks every 5 seconds, and a fetch runs when count is a multiple of 2160, i.e. every 2160 ×
	 * 5 s = 10800 s (3 hours) while auto-update is on. count goes back to 0 after passing 100000,
	 * and the next tick fetches again.
	 */
	private Runnable runnable = new Runnable() {  
        public void run() {   
            if(count%2160==0 && Setting.IsAllowAutoUpdateWeather){
            	GetWeatherData(false);
            }
            count++;
            if(count>100000){
            	count=0;
            }
            // Re-posts itself, so the loop continues until onDetachedFromWindow removes it.
            handler.postDelayed(this, 5000);// 打开定时器，执行操作
        }  
    };
}
