/*
 * Static setters that write a ProfileFragment2's presenter, analytics and preferences fields
 * directly, one field per method. Each call overwrites whatever the field held before, and nothing
 * checks the argument.
 */
package no.talrebex.bysykkel.ui.profile;

import android.content.SharedPreferences;
import no.talrebex.bysykkel.analytics.Analytics;

/**
 * Static helpers that assign fields on the account tab, ProfileFragment2.
 */
public final class UserProfileInjector {

  public static void injectGiveAwayView(final ProfileFragment2 instance, final GiveAwayView presenter) {
    instance.presenter = presenter;
  }

  public static void injectAnalytics(final ProfileFragment2 instance, final Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectPreferences(final ProfileFragment2 instance, final SharedPreferences preferences) {
    instance.preferences = preferences;
  }
}
