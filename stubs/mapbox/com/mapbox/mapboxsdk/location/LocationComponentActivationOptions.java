// Stand-in for the Mapbox map SDK (com.mapbox.mapboxsdk), whose renderer needs native Android libraries.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.mapboxsdk.maps.Style;

public final class LocationComponentActivationOptions {
  private final Context context;
  private final Style style;
  private final LocationEngine locationEngine;

  private LocationComponentActivationOptions(Builder builder) {
    this.context = builder.context;
    this.style = builder.style;
    this.locationEngine = builder.locationEngine;
  }

  public static Builder builder(Context context, Style style) {
    return new Builder(context, style);
  }

  public LocationEngine locationEngine() {
    return locationEngine;
  }

  public static final class Builder {
    private final Context context;
    private final Style style;
    private LocationEngine locationEngine;

    Builder(Context context, Style style) {
      this.context = context;
      this.style = style;
    }

    public Builder locationEngine(LocationEngine locationEngine) {
      this.locationEngine = locationEngine;
      return this;
    }

    /**
     * This stub builds without checks; Mapbox's build throws when the style is null or not fully
     * loaded.
     */
    public LocationComponentActivationOptions build() {
      return new LocationComponentActivationOptions(this);
    }
  }
}
