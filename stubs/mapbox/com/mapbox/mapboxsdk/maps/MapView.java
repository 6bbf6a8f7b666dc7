// Stand-in for the Mapbox map SDK (com.mapbox.mapboxsdk), whose renderer needs native Android libraries:
// a plain FrameLayout that owns one MapboxMap, hands it out once created and draws the style's point
// features (the app's circles, and symbols that name one of its images) where the camera puts them, on a blank ground.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
  private static final String STATE_LAT = "mapbox_cameraLat";
  private static final String STATE_LNG = "mapbox_cameraLng";
  private static final String STATE_ZOOM = "mapbox_cameraZoom";

  private MapboxMap mapboxMap;
  private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
  private boolean destroyed;

  public MapView(Context context) {
    this(context, null);
  }

  public MapView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /** Creates the map, restoring the camera saved by onSaveInstanceState; queued callbacks get it next. */
  public void onCreate(Bundle savedInstanceState) {
    mapboxMap = new MapboxMap(this);
    if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
      // Only target and zoom come back here, with tilt and bearing set to 0; Mapbox keeps the
      // whole camera position across a saved state.
      mapboxMap.setCameraPosition(new CameraPosition(
          new LatLng(savedInstanceState.getDouble(STATE_LAT), savedInstanceState.getDouble(STATE_LNG)),
          savedInstanceState.getDouble(STATE_ZOOM), 0, 0));
    }
    post(this::notifyMapReady);
  }

  /** The callback gets the map on the main thread once it exists (never synchronously). */
  public void getMapAsync(OnMapReadyCallback callback) {
    // Mapbox calls the callback at once when the map already exists; here it always waits for the
    // posted notifyMapReady.
    pendingCallbacks.add(callback);
    if (mapboxMap != null) {
      post(this::notifyMapReady);
    }
  }

  private void notifyMapReady() {
    if (mapboxMap == null || destroyed) {
      return;
    }
    List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
    pendingCallbacks.clear();
    for (OnMapReadyCallback callback : callbacks) {
      callback.onMapReady(mapboxMap);
    }
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    Style style = mapboxMap == null ? null : mapboxMap.loadedStyle();
    if (style != null) {
      CameraPosition camera = mapboxMap.getCameraPosition();
      double worldSize = 512 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
      double[] center = project(camera.target.getLatitude(), camera.target.getLongitude(), worldSize);
      for (FeatureCollection collection : style.featureCollections()) {
        for (Feature feature : collection.features()) {
          JsonObject properties = feature.properties();
          Bitmap icon = properties != null && properties.has("icon-image")
              ? style.getImage(properties.get("icon-image").getAsString()) : null;
          if (!(feature.geometry() instanceof Point)) {
            continue;
          }
          Point point = (Point) feature.geometry();
          double[] at = project(point.latitude(), point.longitude(), worldSize);
          float x = (float) (at[0] - center[0] + getWidth() / 2.0);
          float y = (float) (at[1] - center[1] + getHeight() / 2.0);
          if (icon != null) {
            canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
          } else if (properties != null && properties.has("circle-radius")) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(properties.has("circle-color") ? Color.parseColor(properties.get("circle-color").getAsString()) : Color.BLACK);
            canvas.drawCircle(x, y, properties.get("circle-radius").getAsFloat() * getResources().getDisplayMetrics().density, paint);
          }
        }
      }
    }
    super.dispatchDraw(canvas);
  }

  /** Web Mercator pixel coordinates of a position in a world [worldSize] pixels wide. */
  private static double[] project(double latitude, double longitude, double worldSize) {
    double sin = Math.sin(Math.toRadians(latitude));
    return new double[] {(longitude + 180) / 360 * worldSize,
        (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize};
  }

  /**
   * These lifecycle calls do nothing in this stub, while Mapbox's MapView passes them on to its
   * map and renderer.
   */
  public void onStart() {
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onStop() {
  }

  public void onLowMemory() {
  }

  public void onDestroy() {
    destroyed = true;
    pendingCallbacks.clear();
    if (mapboxMap != null) {
      mapboxMap.onDestroy();
    }
  }

  public void onSaveInstanceState(Bundle outState) {
    if (mapboxMap != null) {
      CameraPosition position = mapboxMap.getCameraPosition();
      outState.putDouble(STATE_LAT, position.target.getLatitude());
      outState.putDouble(STATE_LNG, position.target.getLongitude());
      outState.putDouble(STATE_ZOOM, position.zoom);
    }
  }
}
