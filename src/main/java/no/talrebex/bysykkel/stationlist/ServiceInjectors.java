/*
 * Static helpers that write a StationListPresenter and an Analytics into a StationListFragment's
 * fields, one field per call, in either order.
 */
package no.talrebex.bysykkel.stationlist;

import no.talrebex.bysykkel.analytics.Analytics;

public final class ServiceInjectors {

  public static void injectHandler(final StationListFragment instance, final StationListPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectSettings(final StationListFragment instance, final Analytics analytics) {
    instance.analytics = analytics;
  }
}
