// Stand-in for the Mapbox map SDK (com.mapbox.mapboxsdk), whose renderer needs native Android libraries:
// a plain FrameLayout that owns one MapboxMap and hands it out once created.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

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
      mapboxMap.setCameraPosition(new CameraPosition(
          new LatLng(savedInstanceState.getDouble(STATE_LAT), savedInstanceState.getDouble(STATE_LNG)),
          savedInstanceState.getDouble(STATE_ZOOM), 0, 0));
    }
    post(this::notifyMapReady);
  }

  /** The callback gets the map on the main thread once it exists (never synchronously). */
  public void getMapAsync(OnMapReadyCallback callback) {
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
