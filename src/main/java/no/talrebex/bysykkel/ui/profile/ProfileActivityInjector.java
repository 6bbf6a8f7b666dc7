package no.talrebex.bysykkel.ui.profile;

import no.talrebex.bysykkel.analytics.Analytics;

/**
 * Static helper that assigns analytics on a ProfileActivity.
 */
public final class ProfileActivityInjector {

  /**
   * Writes the field directly, so ProfileActivity must keep analytics non-private.
   */
  public static void injectAnalytics(final ProfileActivity instance, final Analytics analytics) {
    instance.analytics = analytics;
  }
}
