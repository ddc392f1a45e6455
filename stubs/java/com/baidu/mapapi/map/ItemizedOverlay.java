/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.ItemizedOverlay (the SDK is not served).
 * Written from its caller, ManyDealerMapViewActivity, which extends it and overrides both onTap
 * forms.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/**
 * A set of marked points on a {@link MapView}. The map draws the items and, on a tap, calls
 * onTap(index) for the item under the finger, else onTap(point, map).
 */
public class ItemizedOverlay<T extends OverlayItem> {

	private final Drawable defaultMarker;
	private final MapView mapView;
	private final ArrayList<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(T item) {
		items.add(item);
	}

	public ArrayList<T> getAllItem() {
		return items;
	}

	/**
	 * The marker an item is drawn with: its own, else the overlay's default.
	 */
	Drawable markerOf(T item) {
		return item.getMarker() != null ? item.getMarker() : defaultMarker;
	}

	/**
	 * An item was tapped; true when handled.
	 */
	public boolean onTap(int index) {
		return false;
	}

	/**
	 * The map was tapped away from the items; true when handled.
	 */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
