// Stand-in for the Mapbox map SDK annotation plugin (com.mapbox.mapboxsdk.plugins.annotation), whose
// renderer needs native Android libraries.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

public class SymbolManager extends AnnotationManager<Symbol, SymbolOptions, OnSymbolClickListener> {
  private Boolean iconAllowOverlap;
  private Boolean iconIgnorePlacement;

  public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style) {
    super(mapView, mapboxMap, style, "mapbox-android-symbol-source");
  }

  /**
   * Only stores the flag; the plugin's setter also applies it to its symbol layer.
   */
  public void setIconAllowOverlap(Boolean value) {
    iconAllowOverlap = value;
  }

  public Boolean getIconAllowOverlap() {
    return iconAllowOverlap;
  }

  public void setIconIgnorePlacement(Boolean value) {
    iconIgnorePlacement = value;
  }

  public Boolean getIconIgnorePlacement() {
    return iconIgnorePlacement;
  }

  @Override
  LatLng positionOf(Symbol annotation) {
    return annotation.getLatLng();
  }
}
