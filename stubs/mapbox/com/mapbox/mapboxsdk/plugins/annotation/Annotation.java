// Stand-in for the Mapbox map SDK annotation plugin (com.mapbox.mapboxsdk.plugins.annotation), whose
// renderer needs native Android libraries.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.google.gson.JsonObject;
import com.mapbox.geojson.Geometry;

/** A shape on the map, owned by an AnnotationManager; its properties live in a JSON object. */
public abstract class Annotation<T extends Geometry> {
  protected final JsonObject jsonObject;
  protected T geometry;
  private final long id;

  protected Annotation(long id, JsonObject jsonObject, T geometry) {
    this.id = id;
    this.jsonObject = jsonObject;
    this.geometry = geometry;
  }

  public long getId() {
    return id;
  }

  public T getGeometry() {
    return geometry;
  }

  public void setGeometry(T geometry) {
    this.geometry = geometry;
  }

  JsonObject getFeature() {
    return jsonObject;
  }
}
