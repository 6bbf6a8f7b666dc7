/*
 * Static helpers that fill three fields of a BeforeYouProceedFragment: analytics, Android
 * SharedPreferences and a presenter typed as BeforeYouProceedPresenter from the products package.
 * Each call writes one field, and none depends on another.
 */
package no.talrebex.bysykkel.ui.onboarding.purchase;

import android.content.SharedPreferences;

import no.talrebex.bysykkel.analytics.Analytics;
import no.talrebex.bysykkel.ui.onboarding.products.BeforeYouProceedPresenter;

public final class PrefsInjector {

  public static void injectAnalytics(final BeforeYouProceedFragment instance, final Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectPreferences(final BeforeYouProceedFragment instance, final SharedPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectPresenter(final BeforeYouProceedFragment instance, final BeforeYouProceedPresenter presenter) {
    instance.presenter = presenter;
  }
}
