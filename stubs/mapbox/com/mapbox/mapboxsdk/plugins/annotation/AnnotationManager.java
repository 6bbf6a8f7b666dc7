// Stand-in for the Mapbox map SDK annotation plugin (com.mapbox.mapboxsdk.plugins.annotation), whose
// renderer needs native Android libraries.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the annotations of one kind, mirrors them into a GeoJSON source of the style and calls
 * the click listeners when a map click hits one of them.
 */
public abstract class AnnotationManager<T extends Annotation<?>, S extends Options<T>, U extends OnAnnotationClickListener<T>> {
  private static final float CLICK_RADIUS_PX = 24f;

  protected final MapboxMap mapboxMap;
  protected final Style style;
  private final String sourceId;
  private final Map<Long, T> annotations = new LinkedHashMap<>();
  private final List<U> clickListeners = new ArrayList<>();
  private long currentId;

  private final MapboxMap.OnMapClickListener mapClickListener = point -> {
    if (clickListeners.isEmpty()) {
      return false;
    }
    T hit = queryAt(point);
    if (hit == null) {
      return false;
    }
    for (U listener : new ArrayList<>(clickListeners)) {
      if (listener.onAnnotationClick(hit)) {
        return true;
      }
    }
    return false;
  };

  /**
   * This stub accepts a null style and then keeps no source; Mapbox's manager throws unless the
   * style is non-null and fully loaded.
   */
  protected AnnotationManager(MapView mapView, MapboxMap mapboxMap, Style style, String sourceId) {
    this.mapboxMap = mapboxMap;
    this.style = style;
    this.sourceId = sourceId;
    mapboxMap.addOnMapClickListener(mapClickListener);
    updateSource();
  }

  public T create(S options) {
    T annotation = options.build(currentId++);
    annotations.put(annotation.getId(), annotation);
    updateSource();
    return annotation;
  }

  public List<T> create(List<S> optionsList) {
    List<T> created = new ArrayList<>();
    for (S options : optionsList) {
      T annotation = options.build(currentId++);
      annotations.put(annotation.getId(), annotation);
      created.add(annotation);
    }
    updateSource();
    return created;
  }

  public void update(T annotation) {
    if (annotations.containsKey(annotation.getId())) {
      annotations.put(annotation.getId(), annotation);
      updateSource();
    }
  }

  public void update(List<T> annotationList) {
    for (T annotation : annotationList) {
      if (annotations.containsKey(annotation.getId())) {
        annotations.put(annotation.getId(), annotation);
      }
    }
    updateSource();
  }

  public void delete(T annotation) {
    annotations.remove(annotation.getId());
    updateSource();
  }

  public void delete(List<T> annotationList) {
    for (T annotation : annotationList) {
      annotations.remove(annotation.getId());
    }
    updateSource();
  }

  public void deleteAll() {
    annotations.clear();
    updateSource();
  }

  /**
   * Returns the live map; Mapbox's manager returns its annotations as a LongSparseArray instead.
   */
  public Map<Long, T> getAnnotations() {
    return annotations;
  }

  public void addClickListener(U listener) {
    clickListeners.add(listener);
  }

  public void removeClickListener(U listener) {
    clickListeners.remove(listener);
  }

  public void onDestroy() {
    mapboxMap.removeOnMapClickListener(mapClickListener);
    clickListeners.clear();
  }

  /** The topmost (last added) annotation whose point lies within the click radius, or null. */
  private T queryAt(LatLng point) {
    // A hit here is any point within a fixed 24-pixel radius, measured as ground distance at the
    // current zoom; Mapbox instead queries the features rendered under the tapped screen point.
    double zoom = mapboxMap.getCameraPosition().zoom;
    double metersPerPixel = 156543.03392 * Math.cos(Math.toRadians(point.getLatitude())) / Math.pow(2, zoom);
    T hit = null;
    for (T annotation : annotations.values()) {
      LatLng at = positionOf(annotation);
      if (at != null && at.distanceTo(point) <= CLICK_RADIUS_PX * metersPerPixel) {
        hit = annotation;
      }
    }
    return hit;
  }

  /** The position a click is matched against, or null if the annotation is not clickable as a point. */
  abstract LatLng positionOf(T annotation);

  private void updateSource() {
    List<Feature> features = new ArrayList<>();
    for (T annotation : annotations.values()) {
      JsonObject properties = annotation.getFeature().deepCopy();
      features.add(Feature.fromGeometry(annotation.getGeometry(), properties, String.valueOf(annotation.getId())));
    }
    if (style != null) {
      style.addSource(sourceId, FeatureCollection.fromFeatures(features));
    }
  }
}
