/*
 * Shows a window for choosing the weather location as three cascading grids of province, city and
 * county, filled from a raw XML resource that is parsed when the window is attached. A province
 * click builds the city list from that province's child nodes, and a city click builds the county
 * list the same way. A county click stores a pending "Name:Url" string in strCity. Confirm then
 * asks in a dialog before saving only the name part to the "WeatherCity" config and firing it as
 * an event. The custom button instead sends a typed name to a web page through a hidden
 * WebTransfer and saves it once the page title reports success.
 */
package com.bratadex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

import com.bratadex.Control.EventPool;
import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.WebTransfer;
import com.bratadex.Control.WindowButton;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.UrlEncode;

import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 设置天气所在地对应的城市
 */
public class WeatherCity extends SuperWindow {
	//页面布局
	private Context context;
	/**
	 * Window bounds taken from the layout params; its width sizes the grids in portrait, and
	 * AdjustPosition refreshes it.
	 */
	private Setting.Rect rcWnd;
	/**
	 * Parsed location XML, set in onAttachedToWindow before FillProvince reads it; it stays null
	 * if GetXmlDocument fails.
	 */
	private Document doc = null;
	/**
	 * gridHeight gives each of the three grids a third of what is left after three int60 label
	 * rows, int20 and Ratio(52); if those terms sum to 252 and lp.height is 900, each grid is 216
	 * tall. gridWidth is the column width, so the column count is ScreenWidth/gridWidth, for
	 * example 720/160 = 4.
	 */
	private int gridHeight,gridWidth;
	
	//省份
	private List<Map<String,Object>> listProvince;
	private TextView txtProvince;
	private GridView gvProvince;
	//城市
	private List<Map<String,Object>> listCity;
	private TextView txtCity;
	private GridView gvCity;
	//区县
	private List<Map<String,Object>> listCounty;
	private TextView txtCounty;
	private GridView gvCounty;
	
	//按钮
	private WindowButton btnConfirm;
	private WindowButton buttonCustom;
	private WindowButton buttonCancel;
	
	/**
	 * Pending selection: "Name:Url" after a county click, or a bare typed name from
	 * GetWeatherData. SaveCityData refuses it while it is empty and cuts it down to the name
	 * before saving.
	 */
	private String strCity = "";
	//填充内容
	public WeatherCity(Context context,AbsoluteLayout.LayoutParams lp) {
		super(context);
		this.context = context;
		this.setLayoutParams(lp);		
		rcWnd=Setting.GetRect(lp);
		
		//1.页面布局
		Setting setting = new Setting();
		gridHeight=(lp.height-Setting.int60*3-Setting.int20-Setting.Ratio(52))/3;
		gridWidth=Setting.IsNotChinese?Setting.int240:Setting.int160;
		//(1)所在省份
		listProvince=new ArrayList<Map<String,Object>>();
		listCity=new ArrayList<Map<String,Object>>();
		listCounty=new ArrayList<Map<String,Object>>();
		
		txtProvince=setting.AddTextView(this, Setting.GetText("SelectCityTips"), 0, 0, lp.width, Setting.int40,true);
		txtProvince.setTextColor(Color.BLACK);
		Setting.Rect rcTxtProvince=Setting.GetRect(txtProvince);
		gvProvince=new GridView(context);
		gvProvince.setNumColumns(Setting.ScreenWidth/gridWidth);	
		// Province click: shows the chosen name in the header and resets the city and county
		// labels. It then rebuilds listCity from the province node's children and hands the grid a
		// new adapter.
		gvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				@SuppressWarnings("unchecked")
				HashMap<String,Object> item = (HashMap<String,Object>)parent.getItemAtPosition(position);
				txtProvince.setText(Setting.GetText("SelectCityTips")+" ("+item.get("Name").toString()+")");
				//加载城市内容
				txtCity.setText(Setting.GetText("ConfirmSelectCity"));
				txtCounty.setText(Setting.GetText("ConfirmSelectCount"));
				
				NodeList nl=(NodeList)item.get("NodeList");
				listCity.clear();
				for(int i=0;i<nl.getLength();i++){
					// Whitespace text between elements comes back as DOM text nodes, whose
					// getAttributes() is null, so only element children become entries.
					if(nl.item(i).getAttributes()!=null){
						Map<String,Object> hm=new HashMap<String,Object>();
						// The "v" attribute is the display name and must be present; "u" is
						// optional and becomes "" when absent.
						hm.put("Name", nl.item(i).getAttributes().getNamedItem("v").getNodeValue());
						hm.put("Url", nl.item(i).getAttributes().getNamedItem("u")==null?"":nl.item(i).getAttributes().getNamedItem("u").getNodeValue());
						// The child NodeList is kept in the map so a city click can build counties
						// without searching the document again.
						hm.put("NodeList",nl.item(i).getChildNodes());
						listCity.add(hm);
					}
				}
				gvCity.setAdapter(new ImageAdapter(context,listCity));
			}
			
		});
		// On each ACTION_DOWN the launcher's DesktopClick is called, with any exception swallowed;
		// returning false leaves scrolling and item clicks to the grid.
		gvProvince.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
    				try{
    					Setting.GetLauncher(context).DesktopClick();
    				}catch(Exception e){}
    			}
				return false;
			}
        });
		addView(gvProvince,new AbsoluteLayout.LayoutParams( rcWnd.width, gridHeight,0, rcTxtProvince.bottom));
		Setting.Rect rcProvince=Setting.GetRect(gvProvince);
		//(2)所在城市
		txtCity=setting.AddTextView(this, Setting.GetText("ConfirmSelectCity"),0, rcProvince.bottom, lp.width, rcTxtProvince.height,true);
		txtCity.setTextColor(Color.BLACK);
		Setting.Rect rcTxtCity=Setting.GetRect(txtCity);
		gvCity=new GridView(context);
		gvCity.setNumColumns(Setting.ScreenWidth/gridWidth);
		gvCity.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				@SuppressWarnings("unchecked")
				HashMap<String,Object> item = (HashMap<String,Object>)parent.getItemAtPosition(position);
				txtCity.setText(Setting.GetText("ConfirmSelectCity")+" ("+item.get("Name").toString()+")");			
				txtCounty.setText(Setting.GetText("ConfirmSelectCount"));
				
				NodeList nl=(NodeList)item.get("NodeList");
				listCounty.clear();
				// In Chinese mode the city itself is added as the first county entry, so the city
				// level can be chosen directly.
				if(!Setting.IsNotChinese){
					Map<String,Object> hm=new HashMap<String,Object>();
					hm.put("Name", item.get("Name"));
					hm.put("Url", item.get("Url"));
					hm.put("NodeList", null);
					listCounty.add(hm);
				}
				for(int i=0;i<nl.getLength();i++){
					if(nl.item(i).getAttributes()!=null){
						Map<String,Object> hm=new HashMap<String,Object>();
						hm.put("Name", nl.item(i).getAttributes().getNamedItem("v").getNodeValue());
						hm.put("Url", nl.item(i).getAttributes().getNamedItem("u")==null?"":nl.item(i).getAttributes().getNamedItem("u").getNodeValue());
						// The "NodeList" key receives the "u" value as a String here, not a
						// NodeList.
						hm.put("NodeList", nl.item(i).getAttributes().getNamedItem("u")==null?"":nl.item(i).getAttributes().getNamedItem("u").getNodeValue());
						listCounty.add(hm);			
					}
				}
				//按照英文加载
				if(nl.getLength()==0&&Setting.IsNotChinese){
					Map<String,Object> hm=new HashMap<String,Object>();
					hm.put("Name", item.get("Name").toString());
					hm.put("Url", item.get("Url"));
					hm.put("NodeList", "");
					listCounty.add(hm);	
				}
				
				gvCounty.setAdapter(new ImageAdapter(context,listCounty));
			}
			
		});	
		gvCity.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
    				try{
    					Setting.GetLauncher(context).DesktopClick();
    				}catch(Exception e){}
    			}
				return false;
			}
        });
		addView(gvCity,new AbsoluteLayout.LayoutParams( rcWnd.width, gridHeight,0, rcTxtCity.bottom));
		Setting.Rect rcCity=Setting.GetRect(gvCity);
		//(3)所在区县
		String city= Setting.GetConfig("WeatherCity", "");
		if(city.indexOf(":")!=-1){
			city=city.split(":")[0];
		}
		// The curCity field initializer runs before the constructor body, so this assignment is
		// the one that remains; it pre-fills the custom-city dialog.
		curCity = city;
		if(!city.equals("")){
			city=" ("+city+")";
		}
		txtCounty=setting.AddTextView(this, Setting.GetText("ConfirmSelectCount")+city,0, rcCity.bottom, lp.width, rcTxtProvince.height,true);
		txtCounty.setTextColor(Color.BLACK);
		Setting.Rect rcTxtCounty=Setting.GetRect(txtCounty);
		gvCounty=new GridView(context);
		gvCounty.setNumColumns(Setting.ScreenWidth/gridWidth);
		gvCounty.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				@SuppressWarnings("unchecked")
				HashMap<String,Object> item = (HashMap<String,Object>)parent.getItemAtPosition(position);
				// A null Url is turned into "", so a county named "X" without a URL yields strCity
				// "X:".
				String url = item.get("Url")==null?"":item.get("Url").toString();
				strCity = item.get("Name").toString()+":"+url;
				txtCounty.setText(Setting.GetText("ConfirmSelectCount")+" ("+item.get("Name").toString()+")");
			}
		});
		gvCounty.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
    				try{
    					Setting.GetLauncher(context).DesktopClick();
    				}catch(Exception e){}
    			}
				return false;
			}
        });
		addView(gvCounty,new AbsoluteLayout.LayoutParams( rcWnd.width, gridHeight,0, rcTxtCounty.bottom));
		Setting.Rect rcCounty=Setting.GetRect(gvCounty);
		
		//2.按钮。确定按钮，自定义按钮，取消按钮
		btnConfirm=setting.AddWindowButton(this, R.drawable.btn_save, Setting.GetText("Confirm"),10, rcCounty.bottom);
		// rcLogin is a moving cursor: it starts as the confirm button's rect and later holds the
		// rect of the button just placed.
		Setting.Rect rcLogin=Setting.GetRect(btnConfirm.getLayoutParams());
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//保存数据
				SaveCityData(strCity,v);
			}
		});
		
		// These first positions are provisional; the row is laid out again once all three button
		// sizes are known.
		buttonCustom=setting.AddWindowButton(this, R.drawable.btn_config, Setting.GetText("BtnCustom"),rcLogin.width+10, rcLogin.top);
		Setting.Rect rcCustom=Setting.GetRect(buttonCustom);
		buttonCustom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetCustomCity(v);
			}
		});
		
		buttonCancel=setting.AddWindowButton(this, R.drawable.btn_close, Setting.GetText("Cancel"),rcLogin.width+10, rcLogin.top);
		Setting.Rect rcCancel=Setting.GetRect(buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Setting.CloseWindowInButton(v);
			}
		});
		// In non-Chinese mode the custom button's width is set to 0, so it takes up no room in the
		// row.
		int buttonNum=2;
		if(Setting.IsNotChinese){
			rcCustom.width=0;
			buttonNum=2;
		}
		// Confirm's x is (window width - confirm - cancel - custom - 2*int5)/2 and its bottom sits
		// on the window bottom. For example, a 600-wide window with three 120-wide buttons and
		// int5 gaps totalling 10 gives x = 115. The other two buttons follow, each 10 past the
		// previous right edge.
		btnConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,rcLogin.height,(lp.width-rcLogin.width-rcCancel.width- rcCustom.width-Setting.int5*2)/buttonNum, lp.height-rcLogin.height));
		rcLogin=Setting.GetRect(btnConfirm);
		buttonCustom.setLayoutParams(new AbsoluteLayout.LayoutParams( rcCustom.width,rcLogin.height,rcLogin.right+10,rcLogin.top));
		rcLogin=Setting.GetRect(buttonCustom);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams( rcCancel.width,rcLogin.height,rcLogin.right+10,rcLogin.top));
		
		//横屏时三栏并排
		if(Setting.ScreenWidth>Setting.ScreenHeight){			
			int width=(Setting.ScreenWidth-50*2-10*2)/3;
			txtProvince.setLayoutParams(new AbsoluteLayout.LayoutParams(width,rcTxtProvince.height,10,rcTxtProvince.top));
			gvProvince.setLayoutParams(new AbsoluteLayout.LayoutParams(width,rcLogin.top-rcTxtProvince.bottom-10,10,rcTxtProvince.bottom));
			gvProvince.setNumColumns(1);
			
			// rcLogin now holds the province grid's rect, so the city and county grids copy its
			// size.
			rcLogin=Setting.GetRect(gvProvince);
			txtCity.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,rcTxtProvince.height,width+50,rcTxtProvince.top));
			gvCity.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,rcLogin.height,width+50,rcTxtProvince.bottom));
			gvCity.setNumColumns(1);
			
			txtCounty.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,rcTxtProvince.height,width*2+50*2,rcTxtProvince.top));
			gvCounty.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,rcLogin.height,width*2+50*2,rcTxtProvince.bottom));
			gvCounty.setNumColumns(1);
		}
		// The zero-sized WebTransfer reports the loaded page's title. A title like "cmd:a|b" is
		// cut after "cmd:" and split on "|" into ["a","b"] for EndGetWeather; a title without the
		// prefix or without a bar shows the failure message.
		wt = new WebTransfer(context,Setting.GetText("GettingWeather"));
		wt.setOnGetTitleListener(new EventPool().new OperateEventListener() {
            @Override
            public void Operate(EventPool.OperateEvent event) {
            	String title = event.getPara().toString();
        		if(title.startsWith("cmd:")&&title.indexOf("|")!=-1){
        			String[] para = title.substring(4).split("\\|");
        			// 3.执行动作
    				EndGetWeather(para);
        		}
        		else{
        			Setting.ShowMessage(Setting.GetText("GetWeatherCityFailure"));
        		}
            }
        });
		addView(wt,new AbsoluteLayout.LayoutParams(0,0,0,0));
	}
	
	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp){
		this.setLayoutParams(lp);		
		rcWnd=Setting.GetRect(lp);
		gridHeight=(lp.height-Setting.int60*3-Setting.int20-Setting.Ratio(52))/3;
		gridWidth=Setting.IsNotChinese?Setting.int240:Setting.int160;
		
		txtProvince.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int40));
		Setting.Rect rcTxtProvince=Setting.GetRect(txtProvince);
		gvProvince.setNumColumns(Setting.ScreenWidth/gridWidth);
		gvProvince.setLayoutParams(new AbsoluteLayout.LayoutParams( rcWnd.width, gridHeight,0, rcTxtProvince.bottom));
		Setting.Rect rcProvince=Setting.GetRect(gvProvince);
		
		txtCity.setLayoutParams(Setting.CreateLayoutParams(0, rcProvince.bottom, lp.width, rcTxtProvince.height));
		Setting.Rect rcTxtCity=Setting.GetRect(txtCity);
		gvCity.setNumColumns(Setting.ScreenWidth/gridWidth);
		gvCity.setLayoutParams(new AbsoluteLayout.LayoutParams( rcWnd.width, gridHeight,0, rcTxtCity.bottom));
		Setting.Rect rcCity=Setting.GetRect(gvCity);
		
		this.txtCounty.setLayoutParams(Setting.CreateLayoutParams(0, rcCity.bottom, lp.width, rcTxtProvince.height));
		Setting.Rect rcTxtCounty=Setting.GetRect(this.txtCounty);
		
		this.gvCounty.setNumColumns(Setting.ScreenWidth/gridWidth);
		this.gvCounty.setLayoutParams(new AbsoluteLayout.LayoutParams( rcWnd.width, gridHeight,0, rcTxtCounty.bottom));
		
		// The rects are read from the buttons' current params, so widths and heights carry over
		// while x and y are recomputed.
		Setting.Rect rcLogin=Setting.GetRect(btnConfirm.getLayoutParams());
		Setting.Rect rcCancel=Setting.GetRect(buttonCancel);
		Setting.Rect rcCustom=Setting.GetRect(buttonCustom);
		int buttonNum=2;
		if(Setting.IsNotChinese){
			rcCustom.width=0;
			buttonNum=2;			
		}
		btnConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,rcLogin.height,(lp.width-rcLogin.width-rcCancel.width- rcCustom.width-Setting.int5*2)/buttonNum, lp.height-rcLogin.height));
		rcLogin=Setting.GetRect(btnConfirm);
		buttonCustom.setLayoutParams(new AbsoluteLayout.LayoutParams( rcCustom.width,rcLogin.height,rcLogin.right+10,rcLogin.top));
		rcLogin=Setting.GetRect(buttonCustom);
		buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams( rcCancel.width,rcLogin.height,rcLogin.right+10,rcLogin.top));
		if(Setting.ScreenWidth>Setting.ScreenHeight){			
			int width=(Setting.ScreenWidth-50*2-10*2)/3;
			txtProvince.setLayoutParams(new AbsoluteLayout.LayoutParams(width,rcTxtProvince.height,10,rcTxtProvince.top));
			gvProvince.setLayoutParams(new AbsoluteLayout.LayoutParams(width,rcLogin.top-rcTxtProvince.bottom-10,10,rcTxtProvince.bottom));
			gvProvince.setNumColumns(1);
			
			rcLogin=Setting.GetRect(gvProvince);
			txtCity.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,rcTxtProvince.height,width+50,rcTxtProvince.top));
			gvCity.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,rcLogin.height,width+50,rcTxtProvince.bottom));
			gvCity.setNumColumns(1);
			
			this.txtCounty.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,rcTxtProvince.height,width*2+50*2,rcTxtProvince.top));
			this.gvCounty.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width,rcLogin.height,width*2+50*2,rcTxtProvince.bottom));
			this.gvCounty.setNumColumns(1);
		}
	}
	
	/**
	 * The typed name goes into strCity before the request, because EndGetWeather saves whatever
	 * strCity holds when the title arrives. Phone number, city, device info and system info are
	 * all URL-encoded into the query.
	 */
	private void GetWeatherData(String city){
		strCity = city;
        String url = Setting.WebRoot + "Tools/GetWeather.aspx?"+"mobile="+UrlEncode.encode(Setting.GetPhoneNumber())+"&city="+UrlEncode.encode(city)+"&info="+UrlEncode.encode(Setting.GetDeviceInfo())+"&sysinfo="+UrlEncode.encode(Setting.GetSystemInfo());                                   
				
		wt.SetTips(String.format( Setting.GetText("GettingWeather"), city));
		wt.VisitUrl(url);	
	}
	
	/**
	 * Any non-empty parameter array counts as success and the values themselves are not read.
	 * buttonCustom is passed as the view whose window closes after saving.
	 */
	private void EndGetWeather(String[] paraArr){
		if(paraArr!=null&&paraArr.length>0){
			SaveCityData(strCity, buttonCustom);
		}
		else{
			Setting.ShowMessage(Setting.GetText("GetWeatherCityFailure"));
		}
	}
	
	/**
	 * Last saved city name without its URL part; it pre-fills the custom-city input.
	 */
	private String curCity = "";
	/**
	 * Shows an input dialog: trimmed empty input shows the failure message, otherwise the name is
	 * sent to the server through GetWeatherData.
	 */
	private void SetCustomCity(View v){			
		final EditText edit=new EditText(context);
		edit.setText(curCity);		

		AlertDialog.Builder builder=new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon_alert)
		.setTitle(Setting.GetText("InputTips"))
		.setMessage(Setting.GetText("GetWeatherCityTips"))
		.setPositiveButton(Setting.GetText("Confirm"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String city=edit.getText().toString().trim();
				if(city.equals("")){
					Setting.ShowMessage(Setting.GetText("GetWeatherCityFailure"));
				}
				else{
					GetWeatherData(city);
				}
			}
		})
		.setNegativeButton(Setting.GetText("Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		
		builder.setView(edit);
		builder.show();
	}
		
	//保存所在城市
	private void SaveCityData(String cityName,View v){
		if(cityName.equals("")){
			Setting.ShowMessage(Setting.GetText("AlarmSelectCity"));
			return;
		}
		String city=cityName;
		if(city.indexOf(":")!=-1){
			city=city.split(":")[0];
		}
		strCity = city;
		new AlertDialog.Builder(context)
		.setTitle(Setting.GetText("Alarm"))
		.setMessage(String.format(Setting.GetText("SelectCityDesc"), city))
		.setIcon(R.drawable.icon_question)
		.setPositiveButton(	Setting.GetText("Confirm"),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The listener reads strCity when the button is clicked, not when the dialog was
				// built, then saves it, fires the change event and closes the window holding v.
				Setting.SetConfig("WeatherCity", strCity);
				FireEvent(strCity);
				Setting.CloseWindowInButton(v);
			}
		})
		.setNegativeButton(Setting.GetText("Cancel"),new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).show();
		
	}	
	/**
	 * 窗口标签中"_Para_"之后的参数决定读取世界城市还是国内地区数据
	 */
	@Override
	protected void onAttachedToWindow() {
		// A tag ending in "_Para_2" gives type "2" and the world-city data; a tag without "_Para_"
		// gives "" and the domestic data. The tag must be set before attachment, because getTag()
		// is dereferenced.
		String type = "";
		if(getTag().toString().indexOf("_Para_")!=-1){
			type = getTag().toString().substring(getTag().toString().indexOf("_Para_")+"_Para_".length());
		}
		doc = GetXmlDocument( type);
		FillProvince();
		super.onAttachedToWindow();
	}
	//省份
	private void FillProvince(){				
		// Each "b" element anywhere in the document is a province and must carry a "v" attribute;
		// its children become that province's cities.
		NodeList nl=doc.getElementsByTagName("b");
		for(int i=0;i<nl.getLength();i++){
			Map<String,Object> hm=new HashMap<String,Object>();
			hm.put("Name", nl.item(i).getAttributes().getNamedItem("v").getNodeValue());
			hm.put("NodeList",nl.item(i).getChildNodes());
			listProvince.add(hm);
		}
		gvProvince.setAdapter(new ImageAdapter(context,listProvince));
	}
	
	//读xml
	private Document GetXmlDocument( String type){
		// Stays null, and is returned as null, when opening or parsing fails, because every
		// exception is swallowed.
		Document document=null;
		// "2" selects the world-city data and any other value the domestic area data. The raw
		// files are read as GBK; the reader and its resource stream close after the parse.
		try(InputStreamReader reader=new InputStreamReader(context.getResources().openRawResource(type.equals("2")?R.raw.worldcity:R.raw.area), Charset.forName("GBK"))){
			InputSource is=new InputSource(reader);
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			DocumentBuilder dom=factory.newDocumentBuilder();
			document=dom.parse(is);
		}
		catch(Exception e){
		}
		return document;
	}
	
	/**
	 * Wraps the list it is given without copying it. The rows use the outer window's context, and
	 * getItem returns the map that the click handlers cast back to HashMap.
	 */
	public class ImageAdapter extends BaseAdapter {
		private List<Map<String,Object>> list;
		public ImageAdapter(Context c,List<Map<String,Object>> list) {
	        this.list=list;
	    }

	    public int getCount() {
	        return list.size();
	    }

	    public Object getItem(int position) {
	        return  this.list.get(position);
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * A row is built only when there is no recycled view; a recycled row reuses the holder
	     * stored in its tag, and only its icon and text are reset.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	    	if (convertView == null) {  
	            LinearLayout myLayout=new LinearLayout(context);
	            
	            holder = new ViewHolder(); 
	            holder.icon=new ImageView(context);
	    		holder.icon.setLayoutParams(new AbsListView.LayoutParams(Setting.int32,Setting.int32));
	    		holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    		holder.icon.setPadding(Setting.int8, Setting.int8, Setting.int8, Setting.int8);
	            holder.txtName=new TextView(context);
	            holder.txtName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	            holder.txtName.setSingleLine();
	            holder.txtName.setTextSize(Setting.RatioFont(14));
	            holder.txtName.setTextColor(Color.BLACK);
	            holder.txtName.setLayoutParams(new AbsListView.LayoutParams(Setting.IsNotChinese?Setting.int200:Setting.int110,Setting.int30));
	            
	            myLayout.addView(holder.icon);
	            myLayout.addView(holder.txtName);	            
	            
	            convertView = myLayout;  
	            convertView.setTag(holder);  
	        }   
	        else {  
	            holder = (ViewHolder) convertView.getTag();  
	        }   	    	
	    	Map<String,Object> dp =list.get(position);
	    	// Every row shows the same ball icon next to the entry's "Name".
	    	holder.icon.setImageResource(R.drawable.explorer_ball);
	    	holder.txtName.setText(dp.get("Name").toString());
	        return convertView;
	    }
	    
	    /**
	     * Holds a row's child views so recycled rows skip looking them up.
	     */
	    private class ViewHolder {  
		    ImageView icon;  
		    TextView txtName; 
		}  
	}
	/**
	 * Created at the end of the constructor and used by GetWeatherData to load the weather page.
	 */
	private WebTransfer wt;

}
