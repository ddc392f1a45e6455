/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapController (the SDK is not served).
 * Written from its caller, ManyDealerMapViewActivity; only the members it calls.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Moves and zooms its {@link MapView}: keeps the centre and zoom level it is given and redraws
 * the map.
 */
public class MapController {

	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 19;

	private final MapView mapView;
	GeoPoint center;
	int zoom = 12;
	boolean clickEnabled = true;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Whether taps on the map reach its overlays.
	 */
	public void enableClick(boolean enabled) {
		clickEnabled = enabled;
	}

	/**
	 * Zoom level, kept within 3 to 19.
	 */
	public void setZoom(int zoom) {
		this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		mapView.invalidate();
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
		mapView.invalidate();
	}
}
