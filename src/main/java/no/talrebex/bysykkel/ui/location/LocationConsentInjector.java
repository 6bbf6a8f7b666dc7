/*
 * Static helpers that write an Analytics and a LocationPermissionView into a
 * LocationConsentFragment. The presenter field takes the LocationPermissionView argument, and the
 * two calls are independent.
 */
package no.talrebex.bysykkel.ui.location;

import no.talrebex.bysykkel.analytics.Analytics;

public final class LocationConsentInjector {

  public static void injectAnalytics(final LocationConsentFragment instance, final Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectPresenter(final LocationConsentFragment instance, final LocationPermissionView presenter) {
    instance.presenter = presenter;
  }
}
