/*
 * Static helpers that write an Analytics and a MainView into a MainActivity's fields; the
 * presenter field receives the MainView argument.
 */
package no.talrebex.bysykkel.ui.main;

import no.talrebex.bysykkel.analytics.Analytics;

public final class MainActivityInjector {

  public static void injectAnalytics(final MainActivity instance, final Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectPresenter(final MainActivity instance, final MainView presenter) {
    instance.presenter = presenter;
  }
}
