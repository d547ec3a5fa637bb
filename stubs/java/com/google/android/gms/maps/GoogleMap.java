/*
 * Stand-in for Google Maps (Google Play services), which no registry serves: a plain renderer that
 * keeps the markers and camera the app sets and draws the markers as dots, with their info windows.
 * Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: the camera shows an area (animateCamera) in which the markers are drawn; tapping a
 * marker shows its info window (the InfoWindowAdapter's view), tapping that window reports a click.
 */
public final class GoogleMap implements Marker.Host {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private final FrameLayout view;
	private final MapCanvas canvas;
	private LatLngBounds bounds;
	private int padding;
	private Marker shown;
	private View infoWindow;
	private OnCameraChangeListener cameraListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener infoWindowClickListener;

	GoogleMap(Context context) {
		view = new FrameLayout(context);
		canvas = new MapCanvas(context);
		view.addView(canvas);
		canvas.post(new Runnable() {
			public void run() {
				cameraChanged();
			}
		});
	}

	View getView() {
		return view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		canvas.invalidate();
		return marker;
	}

	public void clear() {
		markers.clear();
		hideInfoWindow();
		canvas.invalidate();
	}

	/**
	 * Unlike Google Maps, which animates the move, the new bounds and padding apply at once;
	 * cameraChanged runs on a later UI pass.
	 */
	public void animateCamera(CameraUpdate update) {
		bounds = update.bounds;
		padding = update.padding;
		canvas.invalidate();
		canvas.post(new Runnable() {
			public void run() {
				cameraChanged();
			}
		});
	}

	private void cameraChanged() {
		if (cameraListener != null) {
			LatLngBounds b = shownArea();
			LatLng centre = b == null ? new LatLng(0, 0) : new LatLng(
					(b.southwest.latitude + b.northeast.latitude) / 2, (b.southwest.longitude + b.northeast.longitude) / 2);
			cameraListener.onCameraChange(new CameraPosition(centre));
		}
	}

	/** The stand-in has no device location to show. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void showInfoWindow(final Marker marker) {
		hideInfoWindow();
		if (infoWindowAdapter == null || !markers.contains(marker)) {
			return;
		}
		View window = infoWindowAdapter.getInfoWindow(marker); // the marker's window is not shown while it is made
		if (window == null) {
			window = infoWindowAdapter.getInfoContents(marker);
		}
		if (window == null) {
			return;
		}
		shown = marker;
		window.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		infoWindow = window;
		view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	private void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow);
			infoWindow = null;
		}
		shown = null;
	}

	public boolean isInfoWindowShown(Marker marker) {
		return shown == marker;
	}

	public void remove(Marker marker) {
		if (shown == marker) {
			hideInfoWindow();
		}
		markers.remove(marker);
		canvas.invalidate();
	}

	/** The camera's area, or the markers' extent before the camera was moved. */
	private LatLngBounds shownArea() {
		if (bounds != null) {
			return bounds;
		}
		double south = 90, west = 180, north = -90, east = -180;
		for (Marker marker : markers) {
			LatLng p = marker.getPosition();
			south = Math.min(south, p.latitude);
			north = Math.max(north, p.latitude);
			west = Math.min(west, p.longitude);
			east = Math.max(east, p.longitude);
		}
		return markers.isEmpty() ? null : new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
	}

	/** Draws the markers in the shown area. */
	private final class MapCanvas extends View {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final float radius = 8 * getResources().getDisplayMetrics().density;

		MapCanvas(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(229, 227, 223));
		}

		/**
		 * A plain linear fit of the area inside padding plus the dot radius, unlike Google Maps'
		 * Mercator projection; spans below 1e-6 degrees are raised to that value so a single point
		 * doesn't divide by zero.
		 */
		private float[] project(LatLng p, LatLngBounds area) {
			float w = getWidth() - 2f * (padding + radius);
			float h = getHeight() - 2f * (padding + radius);
			double lonSpan = Math.max(1e-6, area.northeast.longitude - area.southwest.longitude);
			double latSpan = Math.max(1e-6, area.northeast.latitude - area.southwest.latitude);
			float x = padding + radius + (float) ((p.longitude - area.southwest.longitude) / lonSpan * w);
			float y = padding + radius + (float) ((area.northeast.latitude - p.latitude) / latSpan * h);
			return new float[] { x, y };
		}

		/**
		 * Only dots on a plain grey background are drawn, with no map tiles.
		 */
		@Override
		protected void onDraw(Canvas c) {
			super.onDraw(c);
			LatLngBounds area = shownArea();
			if (area == null) {
				return;
			}
			paint.setColor(Color.rgb(219, 68, 55));
			for (Marker marker : markers) {
				float[] xy = project(marker.getPosition(), area);
				c.drawCircle(xy[0], xy[1], radius, paint);
			}
		}

		/**
		 * Every touch is consumed and none pans or zooms the map, unlike Google Maps. A tap within
		 * two radii of a marker shows that marker's window; any other tap closes the window.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return true;
			}
			LatLngBounds area = shownArea();
			if (area != null) {
				for (Marker marker : markers) {
					float[] xy = project(marker.getPosition(), area);
					if (Math.hypot(xy[0] - event.getX(), xy[1] - event.getY()) <= radius * 2) {
						marker.showInfoWindow();
						return true;
					}
				}
			}
			hideInfoWindow();
			return true;
		}
	}
}
