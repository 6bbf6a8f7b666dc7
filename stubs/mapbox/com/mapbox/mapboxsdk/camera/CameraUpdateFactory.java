// Stand-in for the Mapbox map SDK (com.mapbox.mapboxsdk), whose renderer needs native Android libraries.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** Builds camera updates relative to the map's current position. */
public final class CameraUpdateFactory {
  private CameraUpdateFactory() {
  }

  public static CameraUpdate newLatLng(LatLng latLng) {
    return map -> {
      CameraPosition current = map.getCameraPosition();
      return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
    };
  }

  public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
    return map -> {
      CameraPosition current = map.getCameraPosition();
      return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
    };
  }
}
