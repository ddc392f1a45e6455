/*
 * Single-dealer map screen that centres the map on the longitude and latitude passed by the caller
 * and pins one marker there. The shared map engine in BaseApplication is created and initialised
 * before setContentView inflates the MapView, but only if no earlier map screen has done so. The
 * activity's pause, resume, destroy, save and restore callbacks are passed on to the MapView. The
 * title bar's custom button toggles the traffic layer, and tapping the marker sends the dealer
 * name to the inherited messageHandler to be shown as a toast.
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
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseApplication;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;

/**
 * 经销商位置信息(单个): 在地图上标出一个商家的位置。
 * <p>
 * 调用者传入 dname(商家名称)、jin(经度)、wei(纬度)。
 * </p>
 */
public class DealerMapViewActivity extends BaseActivity implements BaseInterface {

	LinearLayout backButton;
	TextView navgateTitleTextView;

	private MapView mMapView = null;
	private MapController mMapController = null;

	LinearLayout showTrafficButton;
	ImageView showTrafficButIco;

	/** 商家名称 */
	String dealerName = "";
	/** 经度 */
	double jin;
	/** 纬度 */
	double wei;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		BaseApplication app = (BaseApplication) this.getApplication();
		// The engine is stored on the application object, so it is created once and reused by
		// later map screens. Its listener reports network and authorisation errors.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init("YOUR_BAIDU_MAP_API_KEY", new BaseApplication.MyGeneralListener());
		}

		this.setContentView(R.layout.dealer_map);

		init();
		event();
		handler();

		initOverlay();
	}

	public void init() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			dealerName = bundle.containsKey("dname") && bundle.getString("dname") != null ? bundle
					.getString("dname") : "";
			// Missing jin or wei extras read as 0.0.
			jin = bundle.getDouble("jin");
			wei = bundle.getDouble("wei");
		}

		backButton = (LinearLayout) findViewById(R.id.backButton);
		navgateTitleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText(dealerName.length() > 0 ? dealerName : "商家位置");
		// The title bar's second custom slot serves as the traffic toggle, gets the traffic icon
		// and is made visible.
		showTrafficButton = (LinearLayout) findViewById(R.id.customButton2);
		showTrafficButIco = (ImageView) findViewById(R.id.customImageView2);
		showTrafficButIco.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_traffic));
		showTrafficButton.setVisibility(View.VISIBLE);

		mMapView = (MapView) findViewById(R.id.dealerMapView);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(15);
		mMapView.setBuiltInZoomControls(true);

		// 以商家位置为地图中心
		mMapController.setCenter(new GeoPoint((int) (wei * 1E6), (int) (jin * 1E6)));
	}

	/**
	 * 商家位置标注
	 */
	public void initOverlay() {
		Drawable marker = getResources().getDrawable(R.drawable.map_point);
		DealerOverlay overlay = new DealerOverlay(marker, mMapView);
		// GeoPoint takes latitude first, in millionths of a degree. For example, 30.25 becomes
		// 30250000 and 120.15 becomes 120150000, and the int cast drops any finer fraction.
		GeoPoint point = new GeoPoint((int) (wei * 1E6), (int) (jin * 1E6));
		OverlayItem item = new OverlayItem(point, dealerName, dealerName);
		// The same drawable serves as both the overlay default and this item's marker.
		item.setMarker(marker);
		overlay.addItem(item);
		mMapView.getOverlays().add(overlay);
		mMapView.refresh();
	}

	public void event() {
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DealerMapViewActivity.this.finish();
			}
		});
		showTrafficButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap inverts the current traffic layer state.
				mMapView.setTraffic(!mMapView.isTraffic());
			}
		});
	}

	public void handler() {

	}

	@Override
	protected void onPause() {
		// The MapView receives each lifecycle callback that reaches this activity: pause here,
		// then resume and destroy below.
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
		// Map state is written into the same bundle after the activity's own state and read back
		// from it on restore.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 商家标注: 点击时提示商家名称
	 */
	class DealerOverlay extends ItemizedOverlay<OverlayItem> {

		public DealerOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		/**
		 * index is ignored because the overlay holds a single item. Returning true marks the tap
		 * as handled.
		 */
		public boolean onTap(int index) {
			Message message = new Message();
			message.obj = dealerName;
			// The inherited messageHandler shows obj as a short toast. An empty name is not null,
			// so an empty toast appears.
			messageHandler.sendMessage(message);
			return true;
		}
	}
}
