// Stand-in for the Mapbox map SDK annotation plugin (com.mapbox.mapboxsdk.plugins.annotation), whose
// renderer needs native Android libraries.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

public class CircleManager extends AnnotationManager<Circle, CircleOptions, OnCircleClickListener> {
  public CircleManager(MapView mapView, MapboxMap mapboxMap, Style style) {
    super(mapView, mapboxMap, style, "mapbox-android-circle-source");
  }

  @Override
  LatLng positionOf(Circle annotation) {
    return annotation.getLatLng();
  }
}
