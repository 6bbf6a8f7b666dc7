/*
 * Static helper that stores an Analytics instance in an ErrorActivity's analytics field.
 */
package no.talrebex.bysykkel.ui.error;

import no.talrebex.bysykkel.analytics.Analytics;

public final class ErrorActivityInjector {

  public static void injectAnalytics(final ErrorActivity instance, final Analytics analytics) {
    instance.analytics = analytics;
  }
}
