// Stand-in for the Mapbox map SDK (com.mapbox.mapboxsdk), whose renderer needs native Android libraries.
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {
  public static final int COMPASS = 4;
  public static final int NORMAL = 18;

  private RenderMode() {
  }
}
