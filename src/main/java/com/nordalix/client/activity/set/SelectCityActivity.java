/*
 * Runs the city picker. It lists every city from BusinessInfo.getCityMap() as a tappable row and
 * starts a Baidu location request to choose a city automatically. Either path saves the city
 * through SystemConfig.setCityNameAndId, then notifies
 * PublicPushMessageService.subscribeCityTopicHandler with the stored city ID and
 * MainScreenV2Activity.refershLogoHandler, each only when it exists. onCreate must call handler()
 * before locationForBaidu(), because the location listener posts to refershCityHandler.
 * mLocationClient is shared by the re-locate button, the row clicks and the listener.
 */
package com.nordalix.client.activity.set;

import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.MainScreenV2Activity;
import com.nordalix.client.R;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.City;
import com.nordalix.client.service.PublicPushMessageService;

import java.util.Iterator;

public class SelectCityActivity extends BaseActivity implements BaseInterface {
	LinearLayout backBut;
	LinearLayout otherCityListView;
	TextView gpsCityLabel;
	/**
	 * Shows any String it receives in gpsCityLabel, either a matched city name or a failure text.
	 */
	Handler refershCityHandler;
	TextView nav_title;
	ImageView rePosButIco;
	LinearLayout rePostionButton;
	
	LocationManager locationManager;
	String provider;
	/**
	 * Replaced by a new client on every locationForBaidu call, so the button and row handlers
	 * always act on the latest one.
	 */
	public LocationClient mLocationClient = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bestmore_select_city);//设置布局文件
		init();		
		event();
		handler();
		locationForBaidu();
		
	}
	
	@Override
	public void init() {
		nav_title = (TextView) findViewById(R.id.navgetTitleTextView);
		nav_title.setText(R.string.label_local_city);
		
		backBut = (LinearLayout) findViewById(R.id.backButton);
		otherCityListView = (LinearLayout) findViewById(R.id.cityListView);
		gpsCityLabel = (TextView) findViewById(R.id.gps_city);
		rePostionButton = (LinearLayout)findViewById(R.id.customButton2);
		rePosButIco = (ImageView)findViewById(R.id.customImageView2);
		rePosButIco.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_local));
		rePostionButton.setVisibility(View.VISIBLE);
		showDefineCityList();
	}
	
	@Override
	public void handler() {
		// A no-argument Handler binds to the looper of the thread that creates it, here the main
		// thread, so label updates from location callbacks are applied there.
		refershCityHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String positionCity = (String) msg.obj;
				if (positionCity != null) {
					gpsCityLabel.setText((String) positionCity);
				}
			}
		};
		
		
	}
	
	@Override
	public void event() {
		//返回
		backBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectCityActivity.this.finish();
			}
		});
		//重新定位
		rePostionButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Relocation is allowed only when the client has stopped. The listener stops it on
				// its first result, so the button works again once a fix or failure has arrived.
				if(!mLocationClient.isStarted()){
					GlobalHelper.outScreenMessage(SelectCityActivity.this, "已再次启动定位,请稍候...", Toast.LENGTH_LONG);
					locationForBaidu();
				}else{
					GlobalHelper.outScreenMessage(SelectCityActivity.this, "定位还未结束,请稍候点击[重新定位]按钮", Toast.LENGTH_LONG);
				}
			}
		});
	}
	
	/**
	 * 动态显示所有城市并加载到LinearLayout中
	 */
	private void showDefineCityList() {
		final LayoutInflater inflater = getLayoutInflater();
		City city = new City();
		// Rows appear in the map's iteration order, one inflated row per city.
		Iterator<City> cityIterator = BusinessInfo.getCityMap().values().iterator();
		while (cityIterator.hasNext()) {
			city = cityIterator.next();
			city.getCityPinyin();
			// ID and name are copied to final locals each iteration so every row's listener saves
			// its own city rather than the last one.
			final String currentCityID = city.getId();
			final String currentCityName = city.getCtiyName();
			View convertView = inflater.inflate(R.layout.public_switch_city_list_item, null);
			LinearLayout itemView = (LinearLayout)convertView.findViewById(R.id.itemView);
			itemView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// A fix that arrives after the pick must not overwrite the chosen city.
					mLocationClient.stop();
					SystemConfig.setCityNameAndId(SelectCityActivity.this, currentCityName, currentCityID);
					
					//重新订阅用户选择城市
			    	if(PublicPushMessageService.subscribeCityTopicHandler !=null){
						Message subCityTopicmessage = new Message();
						// The ID is read back from SystemConfig right after saving, so subscribers
						// get exactly the stored value.
						subCityTopicmessage.obj = SystemConfig.getCityID(SelectCityActivity.this);
						PublicPushMessageService.subscribeCityTopicHandler.sendMessage(subCityTopicmessage);
					}
			    	
					//logo重新获取
		    		if(MainScreenV2Activity.refershLogoHandler !=null){
		    			MainScreenV2Activity.refershLogoHandler.sendEmptyMessage(0);
		    		}
		    		GlobalHelper.outScreenMessage(SelectCityActivity.this, "已保存您选择的城市", Toast.LENGTH_SHORT);
					SelectCityActivity.this.finish();
				}
			});
			TextView cityNameTextView = (TextView)convertView.findViewById(R.id.cityNameTextView);
			cityNameTextView.setText(city.getCtiyName());
			// Rows are inflated without a parent and attached here, one at a time.
			otherCityListView.addView(convertView);
		}
	}

	/**
	 * 百度真实定位当前所在城市-位置函数
	 */
	public void locationForBaidu(){
		 mLocationClient =new LocationClient(this); 
		 mLocationClient.registerLocationListener( new MyLocationListenner()); //注册监听函数
		 LocationClientOption option = new LocationClientOption();
		 option.setOpenGps(true);//打开gps
	     option.setCoorType("bd09ll"); //设置坐标类型   百度坐标类型
	     // GPS is on, coordinates are in bd09ll, and the client would repeat every 5000 ms. The
	     // listener stops it after the first result, so only one fix is used per start. Address
	     // type "all" is what makes the province available to the listener.
	     option.setScanSpan(5000);	 //设置定位时间-单位毫秒
	     option.setAddrType("all");
	     mLocationClient.setLocOption(option);	
	     mLocationClient.start();
	     // Asks for a fix immediately instead of waiting for the first scan interval.
	     mLocationClient.requestLocation();
	}
	

public class MyLocationListenner implements BDLocationListener {

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
		}
		
	@Override
	public void onReceiveLocation(BDLocation location) {
		
		// Stopping first means one result per start and lets the re-locate button's isStarted()
		// check pass again.
		mLocationClient.stop();
		
		// Without a location or a province name no city can be matched, so the user is told to
		// pick from the list.
		if(location ==null ||location.getProvince() ==null){
			Message message = new Message();
			message.obj ="城市定位失败,请手动选择下方城市列表中的城市!";
			refershCityHandler.sendMessage(message);
			return;
		}
			
		//配置选择的城市
		boolean isPos = false;
		// After the loop, city and cityID hold the matched entry when isPos is true; otherwise
		// they hold the last entry iterated and are not used.
		City city = new City();
		String cityID=""; 
		Iterator<City> cityIterator = BusinessInfo.getCityMap().values().iterator();
		while(cityIterator.hasNext()){
			city    = cityIterator.next();
			String province = city.getProvince();
			cityID  = city.getId();
			// The first city whose province text appears inside the reported province wins. For
			// example, a city with province "Jiangsu" matches a reported "Jiangsu Province"
			// because indexOf returns 0.
			if(location.getProvince() !=null &&location.getProvince().indexOf(province)>=0){
				isPos = true;
				break;
			}
		}
		
		//配置城市定位
		SystemConfig.setPosition(SelectCityActivity.this, String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()));
		// On a match the label, the saved city and both notifications follow the same steps as a
		// manual row tap.
		if(isPos){
			Message message = new Message();
			message.obj = city.getCtiyName();
			refershCityHandler.sendMessage(message);
			SystemConfig.setCityNameAndId(SelectCityActivity.this, city.getCtiyName(), cityID);
			
			//重新订阅用户选择城市
	    	if(PublicPushMessageService.subscribeCityTopicHandler !=null){
				Message subCityTopicmessage = new Message();
				subCityTopicmessage.obj = SystemConfig.getCityID(SelectCityActivity.this);
				PublicPushMessageService.subscribeCityTopicHandler.sendMessage(subCityTopicmessage);
			}
			
			//logo重新获取
    		if(MainScreenV2Activity.refershLogoHandler !=null){
    			MainScreenV2Activity.refershLogoHandler.sendEmptyMessage(0);
    		}
    		GlobalHelper.outScreenMessage(SelectCityActivity.this, "城市自动定位成功!", Toast.LENGTH_SHORT);
		
		}else{
			// A province was reported but no listed city belongs to it.
			Message message = new Message();
			message.obj = "城市定位失败!请检查网络后重试.";
			refershCityHandler.sendMessage(message);
		}
	}
  }


}
