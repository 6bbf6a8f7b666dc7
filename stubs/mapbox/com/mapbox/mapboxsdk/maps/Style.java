// Stand-in for the Mapbox map SDK (com.mapbox.mapboxsdk), whose renderer needs native Android libraries.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import com.mapbox.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A loaded map style: its URI, the images added to it and its sources (by id). */
public class Style {
  private final String uri;
  private final Map<String, Bitmap> images = new HashMap<>();
  private final Map<String, Object> sources = new HashMap<>();

  Style(String uri) {
    this.uri = uri;
  }

  public void addImage(String name, Bitmap image) {
    images.put(name, image);
  }

  public Bitmap getImage(String id) {
    return images.get(id);
  }

  public void addSource(String id, Object source) {
    // A source with the same id is replaced here; Mapbox throws CannotAddSourceException instead.
    sources.put(id, source);
  }

  public Object getSource(String id) {
    return sources.get(id);
  }

  /** The sources that are feature collections (the annotation managers' ones). */
  List<FeatureCollection> featureCollections() {
    List<FeatureCollection> collections = new ArrayList<>();
    for (Object source : sources.values()) {
      if (source instanceof FeatureCollection) {
        collections.add((FeatureCollection) source);
      }
    }
    return collections;
  }

  public interface OnStyleLoaded {
    void onStyleLoaded(Style style);
  }

  public static class Builder {
    private String uri;

    public Builder fromUri(String uri) {
      this.uri = uri;
      return this;
    }

    Style build() {
      return new Style(uri);
    }
  }
}
