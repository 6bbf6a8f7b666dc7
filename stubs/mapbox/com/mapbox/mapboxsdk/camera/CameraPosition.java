// Stand-in for the Mapbox map SDK (com.mapbox.mapboxsdk), whose renderer needs native Android libraries.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** Where the camera looks: target, zoom, bearing and tilt. */
public final class CameraPosition {
  public final LatLng target;
  public final double zoom;
  public final double bearing;
  public final double tilt;

  public CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
    this.target = target;
    this.zoom = zoom;
    this.tilt = tilt;
    this.bearing = bearing;
  }

  @Override
  public String toString() {
    return "Target: " + target + ", Zoom:" + zoom + ", Bearing:" + bearing + ", Tilt:" + tilt;
  }
}
