/*
 * Static helpers that write an Analytics and an AuthErrorReporter into an OnboardingActivity. The
 * reporter is stored in the field named networkErrorRepository, and each call sets only its own
 * field.
 */
package no.talrebex.bysykkel.ui.onboarding;

import no.talrebex.bysykkel.analytics.Analytics;
import no.talrebex.bysykkel.state.AuthErrorReporter;

public final class OnboardingActivityInjector {

  public static void injectAnalytics(final OnboardingActivity instance, final Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectNetworkErrorRepository(final OnboardingActivity instance, final AuthErrorReporter networkErrorRepository) {
    instance.networkErrorRepository = networkErrorRepository;
  }
}
