// Stand-in for the Mapbox map SDK (com.mapbox.mapboxsdk), whose renderer needs native Android libraries:
// the map keeps its camera, its style and location component, and calls the app's listeners.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
  private final MapView mapView;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final UiSettings uiSettings = new UiSettings();
  private final LocationComponent locationComponent = new LocationComponent(this);
  private final List<OnCameraIdleListener> cameraIdleListeners = new ArrayList<>();
  /**
   * Only stored: nothing in this class calls them, while Mapbox calls them when the map is tapped.
   */
  private final List<OnMapClickListener> mapClickListeners = new ArrayList<>();
  private final List<Style.OnStyleLoaded> awaitingStyle = new ArrayList<>();
  private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
  private Style style;
  private boolean destroyed;

  MapboxMap(MapView mapView) {
    this.mapView = mapView;
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  public LocationComponent getLocationComponent() {
    return locationComponent;
  }

  public CameraPosition getCameraPosition() {
    return cameraPosition;
  }

  public void setCameraPosition(CameraPosition cameraPosition) {
    this.cameraPosition = cameraPosition;
    notifyCameraIdle();
  }

  public void moveCamera(CameraUpdate update) {
    setCameraPosition(update.getCameraPosition(this));
  }

  /** Nothing is drawn, so the animation ends at once; the idle listeners hear of it after the duration. */
  public void animateCamera(CameraUpdate update, int durationMs) {
    cameraPosition = update.getCameraPosition(this);
    handler.postDelayed(this::notifyCameraIdle, durationMs);
  }

  private void notifyCameraIdle() {
    if (destroyed) {
      return;
    }
    for (OnCameraIdleListener listener : new ArrayList<>(cameraIdleListeners)) {
      listener.onCameraIdle();
    }
  }

  public void addOnCameraIdleListener(OnCameraIdleListener listener) {
    cameraIdleListeners.add(listener);
  }

  public void removeOnCameraIdleListener(OnCameraIdleListener listener) {
    cameraIdleListeners.remove(listener);
  }

  public void addOnMapClickListener(OnMapClickListener listener) {
    mapClickListeners.add(listener);
  }

  public void removeOnMapClickListener(OnMapClickListener listener) {
    mapClickListeners.remove(listener);
  }

  /** Loads the style (asynchronously, as the real one fetches it) and then calls the callback. */
  public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
    style = null;
    handler.post(() -> {
      if (destroyed) {
        return;
      }
      style = builder.build();
      if (callback != null) {
        callback.onStyleLoaded(style);
      }
      List<Style.OnStyleLoaded> waiting = new ArrayList<>(awaitingStyle);
      awaitingStyle.clear();
      for (Style.OnStyleLoaded onStyleLoaded : waiting) {
        onStyleLoaded.onStyleLoaded(style);
      }
    });
  }

  /** The callback runs now if the style is loaded, else once it is. */
  public void getStyle(Style.OnStyleLoaded onStyleLoaded) {
    if (style != null) {
      onStyleLoaded.onStyleLoaded(style);
    } else {
      awaitingStyle.add(onStyleLoaded);
    }
  }

  /** The style once loaded, else null (MapView draws from it). */
  Style loadedStyle() {
    return style;
  }

  void onDestroy() {
    destroyed = true;
    handler.removeCallbacksAndMessages(null);
    cameraIdleListeners.clear();
    mapClickListeners.clear();
    awaitingStyle.clear();
  }

  public interface OnCameraIdleListener {
    void onCameraIdle();
  }

  public interface OnMapClickListener {
    boolean onMapClick(LatLng point);
  }
}
