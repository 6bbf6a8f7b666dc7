// Stand-in for the Mapbox map SDK (com.mapbox.mapboxsdk), whose renderer needs native Android libraries.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/** A change of the camera, applied to a map's current position. */
public interface CameraUpdate {
  CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
