/*
 * The Dagger factory for AuthErrorReporter. It needs only NetworkModule, and every get call asks
 * provideLocalStore for the value without caching it.
 */
package no.talrebex.bysykkel.di;

import dagger.internal.Factory;

import no.talrebex.bysykkel.state.AuthErrorReporter;

/**
 * Builds an AuthErrorReporter through NetworkModule.
 */
public final class AuthErrorReporterFactory implements Factory<AuthErrorReporter> {

  private final NetworkModule module;

  public AuthErrorReporterFactory(final NetworkModule module) {
    this.module = module;
  }

  @Override
  public AuthErrorReporter get() {
    return provideLocalStore(module);
  }

  public static AuthErrorReporterFactory create(final NetworkModule module) {
    return new AuthErrorReporterFactory(module);
  }

  /**
   * This method name is the one NetworkModule uses for the AuthErrorReporter binding.
   */
  public static AuthErrorReporter provideLocalStore(final NetworkModule instance) {
    return instance.provideLocalStore();
  }
}
