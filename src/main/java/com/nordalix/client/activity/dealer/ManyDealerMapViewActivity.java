/*
 * Shows several dealer locations as tappable markers on a Baidu map. The "locals" intent extra is
 * parsed into LocalInfo entries, and the first entry centres the map. initOverlay then adds one
 * marker per entry in list order, so a marker's tap index equals its position in localInfos.
 * Tapping a marker sends that entry's name in a Message to messageHandler. The title-bar button
 * toggles the traffic layer, and lifecycle and saved-state callbacks are passed on to the MapView.
 */
package com.nordalix.client.activity.dealer;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseApplication;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 经销商位置信息(多个)
 *
 */
public class ManyDealerMapViewActivity extends BaseActivity implements BaseInterface {

	LinearLayout backButton;
	TextView navgateTitleTextView;
	
	private MapView mMapView = null;
	private MapController mMapController = null;
	private MyOverlay mOverlay = null;
	private ArrayList<com.baidu.mapapi.map.OverlayItem> mItems = null;
    private MKSearch mSearch = null; 
    
    int searchType = -1;
    int nodeIndex = -2;
    MKRoute route = null;
    TransitOverlay transit = null;
	
	
	String locals = "";
	Double cenWei = 0.0;
	Double cenJin;
	
	/**
	 * Parsed locations in the order they appear in the "locals" extra; MyOverlay.onTap relies on
	 * this order to map a marker index back to its entry.
	 */
	ArrayList<LocalInfo> localInfos = new ArrayList<LocalInfo>();
	
	LinearLayout showTrafficButton;
	ImageView showTrafficButIco;
	
	//是否已显示路线
	boolean isShowPlan = false;
	
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		BaseApplication app = (BaseApplication)this.getApplication();
		// The map manager is shared through the application and is created at most once. It is set
		// up before setContentView inflates the layout that holds the MapView.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init("YOUR_BAIDU_MAP_API_KEY",new BaseApplication.MyGeneralListener());
		}
		
		this.setContentView(R.layout.dealer_map);
		
		// init fills localInfos and finds mMapView, and initOverlay needs both, so initOverlay
		// must run after it.
		init();
		event();
		handler();
		
		initOverlay();
	}
	
	public void init() {
		backButton = (LinearLayout)findViewById(R.id.backButton);
		navgateTitleTextView = (TextView)findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText(R.string.fours_dealer_local);
		showTrafficButton = (LinearLayout) findViewById(R.id.customButton2);
		showTrafficButIco = (ImageView) findViewById(R.id.customImageView2);		
		showTrafficButIco.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_traffic));
		showTrafficButton.setVisibility(View.VISIBLE);
		
		// Requires a "locals" string extra, because getExtras returns null when the intent carries
		// none.
		locals = this.getIntent().getExtras().getString("locals");
		getLocalInfos(); //获取信息到数组中
		
		mMapView = (MapView)findViewById(R.id.dealerMapView);
		
        mMapController = mMapView.getController();  // 得到mMapView的控制权,可以用它控制和驱动平移和缩放  
        mMapController.enableClick(true); 
        mMapController.setZoom(14);
        mMapView.setBuiltInZoomControls(true);
        
        // Centres on the first parsed location, so at least one entry is required. GeoPoint takes
        // latitude then longitude in microdegrees, so a wei of 39.9 becomes 39900000.
        GeoPoint p = new GeoPoint((int)(localInfos.get(0).getWei() * 1E6), (int)(localInfos.get(0).getJin() * 1E6));         
        mMapController.setCenter(p);
	}
	
	/**
	 * 取得信息到数组中
	 */
	private void getLocalInfos(){
		
		// Expected format is "name,jin,wei" pieces joined by "|"; for example
		// "A,116.40,39.90|B,116.30,39.95" yields two entries. Each piece needs at least three
		// fields with parseable numbers, or an exception ends parsing.
		String[] temp = locals.split("\\|");
		
		for(int i=0;i<temp.length;i++){
			String[] local = temp[i].split("\\,");
			LocalInfo localInfo = new LocalInfo();
			localInfo.setName(local[0]);
			localInfo.setJin(Double.parseDouble(local[1]));
			localInfo.setWei(Double.parseDouble(local[2]));
			
			localInfos.add(localInfo);
		}
	}
	
	/**
     * 初始化覆盖物
     */
    public void initOverlay() {
    	//定义 Marker 坐标点
        mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.map_point), mMapView);
        GeoPoint p1 = null;
        Iterator<LocalInfo> iterator = localInfos.iterator();
        LocalInfo localInfo = new LocalInfo();
        // Markers are added in list order, so each marker's overlay index equals its LocalInfo
        // index.
        while (iterator.hasNext()) {
        	localInfo = iterator.next();
        	p1 = new GeoPoint((int)(localInfo.getWei() * 1E6), (int)(localInfo.getJin() * 1E6));
    		OverlayItem item1 = new OverlayItem(p1, localInfo.getName(), localInfo.getName());
    		item1.setMarker(getResources().getDrawable(R.drawable.map_point));
    		
    		mOverlay.addItem(item1);
        }
        
        // mItems holds its own list of the markers as they were added to the overlay.
        mItems = new ArrayList<OverlayItem>();
        mItems.addAll(mOverlay.getAllItem());
        mMapView.getOverlays().add(mOverlay);
        // Redraws the map so the newly added overlay appears.
        mMapView.refresh();
    }
	
	public void event() {
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ManyDealerMapViewActivity.this.finish();
			}
		});
		showTrafficButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap flips the traffic layer between shown and hidden.
				if(mMapView.isTraffic()){
	        		mMapView.setTraffic(false);
	        	}else{ 
	        		mMapView.setTraffic(true);
	        	}
			}
		});
	}
	
	public void handler() {
		
	}
	
	@Override
	protected void onPause() {
		// Lifecycle callbacks are forwarded to the MapView, as the Baidu map view expects.
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
	
	//实现 ItemizedOverlay
	public class MyOverlay extends ItemizedOverlay{

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
		
		/**
		 * The index is the marker's position in the overlay, which equals its position in
		 * localInfos. The tapped location's name is sent as the message object, and returning true
		 * marks the tap as handled.
		 */
		public boolean onTap(int index) {
			LocalInfo localinfo = new LocalInfo();
			localinfo = localInfos.get(index);
			Message message = new Message();
			message.obj = localinfo.getName();
			
			messageHandler.sendMessage(message);
			return true;
		}
		
		/**
		 * Taps on the map away from any marker are not handled here; returning false leaves them
		 * to the map.
		 */
		public boolean onTap(GeoPoint pt , MapView mMapView){
			return false;
		}
	}
	
	//内部类，存每个地点信息
    class LocalInfo{
    	private String name;
    	private double jin; //经度
    	private double wei; //纬度
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public double getJin() {
			return jin;
		}
		public void setJin(double jin) {
			this.jin = jin;
		}
		public double getWei() {
			return wei;
		}
		public void setWei(double wei) {
			this.wei = wei;
		}
    
    }
}
