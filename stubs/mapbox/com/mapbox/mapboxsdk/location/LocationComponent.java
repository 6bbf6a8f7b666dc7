// Stand-in for the Mapbox map SDK (com.mapbox.mapboxsdk), whose renderer needs native Android libraries:
// the user-location component; while enabled it takes fixes from the location engine and, in a
// tracking camera mode, moves the map camera to them.
package com.mapbox.mapboxsdk.location;

import android.location.Location;
import android.os.Looper;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class LocationComponent {
  private final MapboxMap mapboxMap;
  private LocationEngine locationEngine;
  private boolean activated;
  private boolean enabled;
  private int cameraMode = CameraMode.NONE;
  private int renderMode = RenderMode.NORMAL;
  private Location lastKnownLocation;

  private final LocationEngineCallback<LocationEngineResult> callback =
      new LocationEngineCallback<LocationEngineResult>() {
        @Override
        public void onSuccess(LocationEngineResult result) {
          Location location = result.getLastLocation();
          if (location != null && enabled) {
            lastKnownLocation = location;
            followCamera();
          }
        }

        @Override
        public void onFailure(Exception exception) {
        }
      };

  public LocationComponent(MapboxMap mapboxMap) {
    this.mapboxMap = mapboxMap;
  }

  public void activateLocationComponent(LocationComponentActivationOptions options) {
    locationEngine = options.locationEngine();
    activated = true;
  }

  public boolean isLocationComponentActivated() {
    return activated;
  }

  /**
   * Only this method checks activation here, and it throws IllegalStateException; Mapbox's
   * component makes the same check in most of its other public methods and throws
   * LocationComponentNotInitializedException.
   */
  public void setLocationComponentEnabled(boolean enabled) {
    if (!activated) {
      throw new IllegalStateException("The LocationComponent has to be activated with one of the "
          + "LocationComponent#activateLocationComponent overloads before any other methods are invoked.");
    }
    this.enabled = enabled;
    // With no engine in the options, this stub only sets the flag and never gets fixes, whereas
    // Mapbox's activation falls back to a default location engine unless that is turned off.
    if (locationEngine == null) {
      return;
    }
    if (enabled) {
      try {
        locationEngine.requestLocationUpdates(new LocationEngineRequest.Builder(1000).build(), callback, Looper.getMainLooper());
        locationEngine.getLastLocation(callback);
      } catch (SecurityException e) {
        this.enabled = false;
      }
    } else {
      locationEngine.removeLocationUpdates(callback);
    }
  }

  public boolean isLocationComponentEnabled() {
    return enabled;
  }

  public void setCameraMode(int cameraMode) {
    this.cameraMode = cameraMode;
    followCamera();
  }

  public int getCameraMode() {
    return cameraMode;
  }

  public void setRenderMode(int renderMode) {
    this.renderMode = renderMode;
  }

  public int getRenderMode() {
    return renderMode;
  }

  private void followCamera() {
    if (lastKnownLocation == null || cameraMode < CameraMode.TRACKING) {
      return;
    }
    CameraPosition current = mapboxMap.getCameraPosition();
    mapboxMap.setCameraPosition(new CameraPosition(
        new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()),
        current.zoom, current.tilt, current.bearing));
  }
}
