// Stand-in for the Mapbox map SDK annotation plugin (com.mapbox.mapboxsdk.plugins.annotation), whose
// renderer needs native Android libraries.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

public class FillManager extends AnnotationManager<Fill, FillOptions, OnFillClickListener> {
  public FillManager(MapView mapView, MapboxMap mapboxMap, Style style) {
    super(mapView, mapboxMap, style, "mapbox-android-fill-source");
  }

  @Override
  LatLng positionOf(Fill annotation) {
    return null;
  }
}
