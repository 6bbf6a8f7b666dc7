// Stand-in for the Mapbox map SDK annotation plugin (com.mapbox.mapboxsdk.plugins.annotation), whose
// renderer needs native Android libraries.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.google.gson.JsonObject;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class FillOptions extends Options<Fill> {
  private Polygon geometry;
  private String fillColor;
  private Float fillOpacity;

  public FillOptions withLatLngs(List<List<LatLng>> latLngs) {
    List<List<Point>> points = new ArrayList<>();
    for (List<LatLng> ring : latLngs) {
      List<Point> ringPoints = new ArrayList<>();
      for (LatLng latLng : ring) {
        ringPoints.add(Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude()));
      }
      points.add(ringPoints);
    }
    geometry = Polygon.fromLngLats(points);
    return this;
  }

  public FillOptions withFillColor(String fillColor) {
    this.fillColor = fillColor;
    return this;
  }

  public FillOptions withFillOpacity(Float fillOpacity) {
    this.fillOpacity = fillOpacity;
    return this;
  }

  /**
   * The plugin's build also takes the annotation manager and sets the draggable flag and data;
   * this one keeps only colour and opacity.
   */
  @Override
  Fill build(long id) {
    if (geometry == null) {
      throw new RuntimeException("geometry field is required");
    }
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("fill-color", fillColor);
    jsonObject.addProperty("fill-opacity", fillOpacity);
    return new Fill(id, jsonObject, geometry);
  }
}
