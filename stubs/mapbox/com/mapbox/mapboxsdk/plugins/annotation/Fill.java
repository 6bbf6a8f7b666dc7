// Stand-in for the Mapbox map SDK annotation plugin (com.mapbox.mapboxsdk.plugins.annotation), whose
// renderer needs native Android libraries.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.google.gson.JsonObject;
import com.mapbox.geojson.Polygon;

public class Fill extends Annotation<Polygon> {
  Fill(long id, JsonObject jsonObject, Polygon geometry) {
    super(id, jsonObject, geometry);
  }
}
