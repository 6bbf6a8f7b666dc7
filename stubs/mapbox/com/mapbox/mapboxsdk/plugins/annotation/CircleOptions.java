// Stand-in for the Mapbox map SDK annotation plugin (com.mapbox.mapboxsdk.plugins.annotation), whose
// renderer needs native Android libraries.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.google.gson.JsonObject;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class CircleOptions extends Options<Circle> {
  private Point geometry;
  private String circleColor;
  private String circleStrokeColor;
  private Float circleStrokeWidth;
  private Float circleRadius;

  public CircleOptions withLatLng(LatLng latLng) {
    geometry = Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude());
    return this;
  }

  public LatLng getLatLng() {
    return geometry == null ? null : new LatLng(geometry.latitude(), geometry.longitude());
  }

  public CircleOptions withCircleColor(String circleColor) {
    this.circleColor = circleColor;
    return this;
  }

  public String getCircleColor() {
    return circleColor;
  }

  public CircleOptions withCircleStrokeColor(String circleStrokeColor) {
    this.circleStrokeColor = circleStrokeColor;
    return this;
  }

  public String getCircleStrokeColor() {
    return circleStrokeColor;
  }

  public CircleOptions withCircleStrokeWidth(Float circleStrokeWidth) {
    this.circleStrokeWidth = circleStrokeWidth;
    return this;
  }

  public Float getCircleStrokeWidth() {
    return circleStrokeWidth;
  }

  public CircleOptions withCircleRadius(Float circleRadius) {
    this.circleRadius = circleRadius;
    return this;
  }

  /**
   * The plugin's build also takes the annotation manager and copies the draggable flag and custom
   * data onto the circle; this one keeps only these four style properties.
   */
  @Override
  Circle build(long id) {
    if (geometry == null) {
      throw new RuntimeException("geometry field is required");
    }
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("circle-color", circleColor);
    jsonObject.addProperty("circle-stroke-color", circleStrokeColor);
    jsonObject.addProperty("circle-stroke-width", circleStrokeWidth);
    jsonObject.addProperty("circle-radius", circleRadius);
    return new Circle(id, jsonObject, geometry);
  }
}
