/*
 * The Dagger factory for SharedPreferences. Each get call resolves a Context from its provider and
 * lets AppModule open the preferences with it, without caching the result here.
 */
package no.talrebex.bysykkel.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Opens the SharedPreferences through AppModule from a Context.
 */
public final class SharedPreferencesFactory implements Factory<SharedPreferences> {

  private final AppModule module;

  /**
   * Resolved at get time, so the module receives the Context that is current then.
   */
  private final Provider<Context> contextProvider;

  public SharedPreferencesFactory(final AppModule module, final Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(module, contextProvider.get());
  }

  public static SharedPreferencesFactory create(final AppModule module, final Provider<Context> contextProvider) {
    return new SharedPreferencesFactory(module, contextProvider);
  }

  /**
   * A static form for callers that already hold the module and the Context.
   */
  public static SharedPreferences provideSharedPreferences(final AppModule instance, final Context context) {
    return instance.provideSharedPreferences(context);
  }
}
