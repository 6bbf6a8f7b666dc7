// Stand-in for the Mapbox map SDK annotation plugin (com.mapbox.mapboxsdk.plugins.annotation), whose
// renderer needs native Android libraries.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.google.gson.JsonObject;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Circle extends Annotation<Point> {
  Circle(long id, JsonObject jsonObject, Point geometry) {
    super(id, jsonObject, geometry);
  }

  public LatLng getLatLng() {
    return new LatLng(geometry.latitude(), geometry.longitude());
  }

  public String getCircleColor() {
    return jsonObject.has("circle-color") ? jsonObject.get("circle-color").getAsString() : null;
  }

  public void setCircleColor(String value) {
    jsonObject.addProperty("circle-color", value);
  }

  public String getCircleStrokeColor() {
    return jsonObject.has("circle-stroke-color") ? jsonObject.get("circle-stroke-color").getAsString() : null;
  }

  public void setCircleStrokeColor(String value) {
    jsonObject.addProperty("circle-stroke-color", value);
  }

  public Float getCircleStrokeWidth() {
    return jsonObject.has("circle-stroke-width") ? jsonObject.get("circle-stroke-width").getAsFloat() : null;
  }

  public void setCircleStrokeWidth(Float value) {
    jsonObject.addProperty("circle-stroke-width", value);
  }
}
