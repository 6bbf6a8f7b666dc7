// Stand-in for the Mapbox map SDK annotation plugin (com.mapbox.mapboxsdk.plugins.annotation), whose
// renderer needs native Android libraries.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.google.gson.JsonObject;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Symbol extends Annotation<Point> {
  Symbol(long id, JsonObject jsonObject, Point geometry) {
    super(id, jsonObject, geometry);
  }

  public LatLng getLatLng() {
    return new LatLng(geometry.latitude(), geometry.longitude());
  }

  public String getIconImage() {
    return jsonObject.has("icon-image") ? jsonObject.get("icon-image").getAsString() : null;
  }

  public void setIconImage(String value) {
    jsonObject.addProperty("icon-image", value);
  }

  public Float getSymbolSortKey() {
    return jsonObject.has("symbol-sort-key") ? jsonObject.get("symbol-sort-key").getAsFloat() : null;
  }

  public void setSymbolSortKey(Float value) {
    jsonObject.addProperty("symbol-sort-key", value);
  }

  public String getTextField() {
    return jsonObject.has("text-field") ? jsonObject.get("text-field").getAsString() : null;
  }

  public void setTextField(String value) {
    jsonObject.addProperty("text-field", value);
  }
}
