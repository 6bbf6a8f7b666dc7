/*
 * The Dagger factory for FirebaseAnalytics. Each get call resolves a Context from its provider and
 * passes it to AnalyticsModule. AnalyticsTrackerFactory is the consumer that receives a provider
 * for this value.
 */
package no.talrebex.bysykkel.di;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Gets FirebaseAnalytics through AnalyticsModule from a Context.
 */
public final class FirebaseAnalyticsFactory implements Factory<FirebaseAnalytics> {

  private final AnalyticsModule module;

  /**
   * Resolved at get time, so the Context in use then is the one passed to the module.
   */
  private final Provider<Context> contextProvider;

  public FirebaseAnalyticsFactory(final AnalyticsModule module, final Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FirebaseAnalytics get() {
    return provideFirebaseAnalytics(module, contextProvider.get());
  }

  public static FirebaseAnalyticsFactory create(final AnalyticsModule module, final Provider<Context> contextProvider) {
    return new FirebaseAnalyticsFactory(module, contextProvider);
  }

  /**
   * A static form for callers that already hold the module and the Context.
   */
  public static FirebaseAnalytics provideFirebaseAnalytics(final AnalyticsModule instance, final Context context) {
    return instance.provideFirebaseAnalytics(context);
  }
}
