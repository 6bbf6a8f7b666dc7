/*
 * The Dagger factory for AuthenticationInterceptor, which has no dependencies of its own.
 * OkHttpClientFactory receives a provider for this interceptor, and each get call here asks
 * NetworkModule again.
 */
package no.talrebex.bysykkel.di;

import dagger.internal.Factory;

import no.talrebex.bysykkel.api.AuthenticationInterceptor;

/**
 * Builds the AuthenticationInterceptor through NetworkModule.
 */
public final class AuthenticationInterceptorFactory implements Factory<AuthenticationInterceptor> {

  private final NetworkModule module;

  public AuthenticationInterceptorFactory(final NetworkModule module) {
    this.module = module;
  }

  @Override
  public AuthenticationInterceptor get() {
    return provideAuthenticationInterceptor(module);
  }

  public static AuthenticationInterceptorFactory create(final NetworkModule module) {
    return new AuthenticationInterceptorFactory(module);
  }

  /**
   * A static form that lets the component call the module without an instance of this factory.
   */
  public static AuthenticationInterceptor provideAuthenticationInterceptor(final NetworkModule instance) {
    return instance.provideAuthenticationInterceptor();
  }
}
