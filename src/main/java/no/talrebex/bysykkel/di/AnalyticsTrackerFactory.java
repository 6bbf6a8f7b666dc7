/*
 * The Dagger factory for the Analytics tracker. get does no caching: each call fetches
 * FirebaseAnalytics from its provider and asks AnalyticsModule for a new tracker. The static
 * method lets the component call the module without a factory instance.
 */
package no.talrebex.bysykkel.di;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.analytics.Analytics;

/**
 * Builds the Analytics tracker through AnalyticsModule from FirebaseAnalytics.
 */
public final class AnalyticsTrackerFactory implements Factory<Analytics> {

  private final AnalyticsModule module;

  /**
   * Resolved only inside get, so no FirebaseAnalytics is obtained when the factory is constructed.
   */
  private final Provider<FirebaseAnalytics> analyticsProvider;

  public AnalyticsTrackerFactory(final AnalyticsModule module, final Provider<FirebaseAnalytics> analyticsProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public Analytics get() {
    return provideAnalyticsTracker(module, analyticsProvider.get());
  }

  public static AnalyticsTrackerFactory create(final AnalyticsModule module, final Provider<FirebaseAnalytics> analyticsProvider) {
    return new AnalyticsTrackerFactory(module, analyticsProvider);
  }

  /**
   * Passes the module instance in explicitly, so callers that already hold both values skip the
   * provider.
   */
  public static Analytics provideAnalyticsTracker(final AnalyticsModule instance, final FirebaseAnalytics analytics) {
    return instance.provideAnalyticsTracker(analytics);
  }
}
