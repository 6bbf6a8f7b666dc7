/*
 * Static helpers that write an Analytics and a StationsMapView into a StationsMapFragment's
 * fields; the presenter field receives the StationsMapView argument.
 */
package no.talrebex.bysykkel.stationmap;

import no.talrebex.bysykkel.analytics.Analytics;

public final class ModuleInjectors {

  public static void injectAnalytics(final StationsMapFragment instance, final Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectPresenter(final StationsMapFragment instance, final StationsMapView presenter) {
    instance.presenter = presenter;
  }
}
