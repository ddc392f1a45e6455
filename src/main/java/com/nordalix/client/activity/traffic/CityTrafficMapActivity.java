/*
 * Centers a map on the passed coordinates, turns on the live traffic layer and drops one marker
 * there. onCreate makes sure the application-wide map manager exists before setContentView
 * inflates the MapView, and then init configures the view. The lifecycle overrides forward pause,
 * resume, destroy and state saving to the MapView so that it follows the activity.
 */
package com.nordalix.client.activity.traffic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
 * 城市实时路况地图: 以调用者传来的位置为中心显示地图并打开路况图层。
 * 位置取自 "jin"(经度)和 "wei"(纬度); "point_title" 有值时作为该位置标注的名称和页面标题。
 */
public class CityTrafficMapActivity extends BaseActivity implements BaseInterface {

	LinearLayout backButton;
	TextView navgateTitleTextView;

	private MapView mMapView = null;
	private MapController mMapController = null;

	double jin = 0.0;
	double wei = 0.0;
	String pointTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication app = (BaseApplication)this.getApplication();
		// The manager lives on the application object and is created only once; later launches of
		// this screen reuse it.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init("YOUR_BAIDU_MAP_API_KEY",new BaseApplication.MyGeneralListener());
		}

		// Set only after the manager check, so the MapView is inflated with the manager already
		// created.
		setContentView(R.layout.traffic_city_map);

		init();
		event();
		handler();
	}

	@Override
	public void init() {
		// Callers pass the position as doubles; one of them puts "wei" through putSerializable,
		// which getDouble reads the same way.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Missing keys read as 0.0, which centers the map at latitude and longitude zero.
			jin = bundle.getDouble("jin");
			wei = bundle.getDouble("wei");
			pointTitle = bundle.getString("point_title");
		}

		backButton = (LinearLayout)findViewById(R.id.backButton);
		navgateTitleTextView = (TextView)findViewById(R.id.navgetTitleTextView);
		// A null or empty title falls back to the generic traffic heading.
		navgateTitleTextView.setText(TextUtils.isEmpty(pointTitle) ? "实时路况" : pointTitle);

		mMapView = (MapView)findViewById(R.id.cityTrafficMapView);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(14);
		mMapView.setBuiltInZoomControls(true);

		// GeoPoint takes integer microdegrees, latitude first: for example, wei 39.915 and jin
		// 116.404 give (39915000, 116404000), and the cast drops anything beyond six decimals.
		GeoPoint p = new GeoPoint((int)(wei * 1E6), (int)(jin * 1E6));
		mMapController.setCenter(p);
		mMapView.setTraffic(true);

		// 标注当前位置
		ItemizedOverlay<OverlayItem> overlay = new ItemizedOverlay<OverlayItem>(getResources().getDrawable(R.drawable.map_point), mMapView);
		// The marker's title and snippet are both pointTitle, which is null when no title was
		// passed.
		overlay.addItem(new OverlayItem(p, pointTitle, pointTitle));
		mMapView.getOverlays().add(overlay);
		// Redraws so that the new overlay appears without waiting for user interaction.
		mMapView.refresh();
	}

	@Override
	public void event() {
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CityTrafficMapActivity.this.finish();
			}
		});
	}

	@Override
	public void handler() {

	}

	@Override
	protected void onPause() {
		// Forwarded so the map pauses and resumes along with the activity.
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
		// Releases the MapView; the shared manager on the application object is left alive.
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
}
