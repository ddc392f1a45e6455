/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (the SDK is not served): a plain
 * renderer. Written from its caller, ManyDealerMapViewActivity, which places it in a layout.
 * It draws no map tiles: a plain background with the overlays' items as markers (or dots) at
 * their places around the controller's centre, in Web Mercator at the controller's zoom.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view. Overlays added to {@link #getOverlays()} are drawn on {@link #refresh()}; a tap
 * on an item calls its overlay's onTap(index), a tap elsewhere onTap(point, map). With the
 * built-in zoom controls on, a "+" and a "-" box at the bottom right zoom in and out.
 */
public class MapView extends View {

	private static final int DOT_RADIUS = 8;
	private static final int ZOOM_BOX = 48;

	private final MapController controller = new MapController(this);
	private final List<ItemizedOverlay<? extends OverlayItem>> overlays = new ArrayList<ItemizedOverlay<? extends OverlayItem>>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean builtInZoomControls = false;
	private boolean traffic = false;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
		invalidate();
	}

	public List<ItemizedOverlay<? extends OverlayItem>> getOverlays() {
		return overlays;
	}

	/**
	 * Redraws the map with its overlays as they are now.
	 */
	public void refresh() {
		invalidate();
	}

	public boolean isTraffic() {
		return traffic;
	}

	/**
	 * Turns the traffic layer on or off. The plain renderer has no roads to colour, so only the
	 * setting is kept.
	 */
	public void setTraffic(boolean on) {
		traffic = on;
	}

	// The plain renderer holds no engine, tiles or threads, so pausing, resuming and destroying
	// have nothing to do.
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	/**
	 * Keeps the centre, zoom and traffic setting in the activity's saved state.
	 */
	public void onSaveInstanceState(Bundle outState) {
		if (controller.center != null) {
			outState.putInt("mapview.centerLatE6", controller.center.getLatitudeE6());
			outState.putInt("mapview.centerLonE6", controller.center.getLongitudeE6());
		}
		outState.putInt("mapview.zoom", controller.zoom);
		outState.putBoolean("mapview.traffic", traffic);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey("mapview.centerLatE6")) {
			controller.setCenter(new GeoPoint(savedInstanceState.getInt("mapview.centerLatE6"),
					savedInstanceState.getInt("mapview.centerLonE6")));
		}
		controller.setZoom(savedInstanceState.getInt("mapview.zoom", controller.zoom));
		traffic = savedInstanceState.getBoolean("mapview.traffic", traffic);
	}

	/** World size in pixels at the current zoom (256 pixels at zoom 0). */
	private double worldSize() {
		return 256.0 * (1 << controller.zoom);
	}

	private static double mercatorX(double lonDeg) {
		return (lonDeg + 180.0) / 360.0;
	}

	private static double mercatorY(double latDeg) {
		double lat = Math.toRadians(latDeg);
		return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0;
	}

	/** Screen position of a point, as {x, y}. */
	private float[] toScreen(GeoPoint p) {
		GeoPoint c = controller.center != null ? controller.center : p;
		double size = worldSize();
		double x = (mercatorX(p.getLongitudeE6() / 1E6) - mercatorX(c.getLongitudeE6() / 1E6)) * size;
		double y = (mercatorY(p.getLatitudeE6() / 1E6) - mercatorY(c.getLatitudeE6() / 1E6)) * size;
		return new float[] { (float) (getWidth() / 2.0 + x), (float) (getHeight() / 2.0 + y) };
	}

	/** The point at a screen position. */
	private GeoPoint fromScreen(float sx, float sy) {
		GeoPoint c = controller.center != null ? controller.center : new GeoPoint(0, 0);
		double size = worldSize();
		double mx = mercatorX(c.getLongitudeE6() / 1E6) + (sx - getWidth() / 2.0) / size;
		double my = mercatorY(c.getLatitudeE6() / 1E6) + (sy - getHeight() / 2.0) / size;
		double lon = mx * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * my))));
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xEA, 0xE0));
		paint.setTextSize(24);
		for (ItemizedOverlay<? extends OverlayItem> overlay : overlays) {
			drawItems(canvas, overlay);
		}
		if (builtInZoomControls) {
			int right = getWidth() - 16;
			int bottom = getHeight() - 16;
			drawZoomBox(canvas, right - ZOOM_BOX, bottom - 2 * ZOOM_BOX, "+");
			drawZoomBox(canvas, right - ZOOM_BOX, bottom - ZOOM_BOX, "-");
		}
	}

	private <T extends OverlayItem> void drawItems(Canvas canvas, ItemizedOverlay<T> overlay) {
		for (T item : overlay.getAllItem()) {
			float[] xy = toScreen(item.getPoint());
			Drawable marker = overlay.markerOf(item);
			if (marker != null && marker.getIntrinsicWidth() > 0) {
				// Markers stand on their point: bottom centre.
				int w = marker.getIntrinsicWidth();
				int h = marker.getIntrinsicHeight();
				marker.setBounds((int) xy[0] - w / 2, (int) xy[1] - h, (int) xy[0] + w / 2, (int) xy[1]);
				marker.draw(canvas);
			} else {
				paint.setColor(Color.rgb(0xD0, 0x30, 0x30));
				canvas.drawCircle(xy[0], xy[1], DOT_RADIUS, paint);
			}
			if (item.getTitle() != null) {
				paint.setColor(Color.DKGRAY);
				canvas.drawText(item.getTitle(), xy[0] + DOT_RADIUS + 4, xy[1], paint);
			}
		}
	}

	private void drawZoomBox(Canvas canvas, int left, int top, String label) {
		paint.setColor(Color.WHITE);
		canvas.drawRect(left, top, left + ZOOM_BOX, top + ZOOM_BOX - 2, paint);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(label, left + ZOOM_BOX / 2f, top + ZOOM_BOX * 0.65f, paint);
		paint.setTextAlign(Paint.Align.LEFT);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		if (builtInZoomControls && x >= getWidth() - 16 - ZOOM_BOX && x <= getWidth() - 16
				&& y >= getHeight() - 16 - 2 * ZOOM_BOX && y <= getHeight() - 16) {
			controller.setZoom(controller.zoom + (y < getHeight() - 16 - ZOOM_BOX ? 1 : -1));
			return true;
		}
		if (controller.clickEnabled) {
			tap(x, y);
		}
		return true;
	}

	/** Calls onTap(index) of the top-most item under (x, y), else onTap(point, map) of each overlay until one handles it. */
	private void tap(float x, float y) {
		for (int o = overlays.size() - 1; o >= 0; o--) {
			int index = itemAt(overlays.get(o), x, y);
			if (index >= 0 && overlays.get(o).onTap(index)) {
				return;
			}
		}
		GeoPoint point = fromScreen(x, y);
		for (int o = overlays.size() - 1; o >= 0; o--) {
			if (overlays.get(o).onTap(point, this)) {
				return;
			}
		}
	}

	private <T extends OverlayItem> int itemAt(ItemizedOverlay<T> overlay, float x, float y) {
		List<T> items = overlay.getAllItem();
		for (int i = items.size() - 1; i >= 0; i--) {
			float[] xy = toScreen(items.get(i).getPoint());
			Drawable marker = overlay.markerOf(items.get(i));
			int halfWidth = marker != null && marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() / 2 : DOT_RADIUS * 2;
			int height = marker != null && marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : DOT_RADIUS * 2;
			if (x >= xy[0] - halfWidth && x <= xy[0] + halfWidth && y >= xy[1] - height && y <= xy[1] + DOT_RADIUS) {
				return i;
			}
		}
		return -1;
	}
}
