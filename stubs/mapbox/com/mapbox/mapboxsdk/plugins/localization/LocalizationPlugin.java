// Stand-in for the Mapbox map SDK localization plugin (com.mapbox.mapboxsdk.plugins.localization), whose
// renderer needs native Android libraries.
package com.mapbox.mapboxsdk.plugins.localization;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

/** Sets the language of the style's labels; the stand-in draws no labels, so it keeps the language. */
public final class LocalizationPlugin {
  private final Style style;
  private String language;

  public LocalizationPlugin(MapView mapView, MapboxMap mapboxMap, Style style) {
    this.style = style;
  }

  public void setMapLanguage(String language) {
    if (style == null) {
      throw new RuntimeException("The map style is not loaded");
    }
    this.language = language;
  }
}
