// Stand-in for the Mapbox map SDK annotation plugin (com.mapbox.mapboxsdk.plugins.annotation), whose
// renderer needs native Android libraries.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.google.gson.JsonObject;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class SymbolOptions extends Options<Symbol> {
  private Point geometry;
  private String iconImage;
  private Float symbolSortKey;
  private String textField;

  public SymbolOptions withLatLng(LatLng latLng) {
    geometry = Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude());
    return this;
  }

  public LatLng getLatLng() {
    return geometry == null ? null : new LatLng(geometry.latitude(), geometry.longitude());
  }

  public SymbolOptions withIconImage(String iconImage) {
    this.iconImage = iconImage;
    return this;
  }

  public String getIconImage() {
    return iconImage;
  }

  public SymbolOptions withSymbolSortKey(Float symbolSortKey) {
    this.symbolSortKey = symbolSortKey;
    return this;
  }

  public Float getSymbolSortKey() {
    return symbolSortKey;
  }

  public SymbolOptions withTextField(String textField) {
    this.textField = textField;
    return this;
  }

  public String getTextField() {
    return textField;
  }

  /**
   * The plugin's build also takes the annotation manager and sets the draggable flag and data;
   * this one keeps only these three properties.
   */
  @Override
  Symbol build(long id) {
    if (geometry == null) {
      throw new RuntimeException("geometry field is required");
    }
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("icon-image", iconImage);
    jsonObject.addProperty("symbol-sort-key", symbolSortKey);
    jsonObject.addProperty("text-field", textField);
    return new Symbol(id, jsonObject, geometry);
  }
}
