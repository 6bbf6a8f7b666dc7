package no.talrebex.bysykkel.feature.about;

import no.talrebex.bysykkel.analytics.Analytics;

/**
 * Static helper that assigns analytics on an AboutFragment.
 */
public final class AboutInjector {

  /**
   * Assigns the field as given, with no null check, so whatever is passed here is what the
   * fragment later reads.
   */
  public static void injectAnalytics(final AboutFragment instance, final Analytics analytics) {
    instance.analytics = analytics;
  }
}
