// Stand-in for the Mapbox map SDK (com.mapbox.mapboxsdk), whose renderer needs native Android libraries.
package com.mapbox.mapboxsdk.maps;

/** Settings of the map's on-screen widgets; the stand-in draws none, it keeps the values. */
public final class UiSettings {
  private boolean compassEnabled = true;
  private int compassGravity;
  private final int[] compassMargins = new int[4];

  public void setCompassEnabled(boolean compassEnabled) {
    this.compassEnabled = compassEnabled;
  }

  public void setCompassGravity(int gravity) {
    this.compassGravity = gravity;
  }

  public void setCompassMargins(int left, int top, int right, int bottom) {
    compassMargins[0] = left;
    compassMargins[1] = top;
    compassMargins[2] = right;
    compassMargins[3] = bottom;
  }
}
