/*
 * The Dagger factory for OkHttpClient. Each get call resolves a Context and then the
 * AuthenticationInterceptor, in that order, and passes both to NetworkModule. ApolloClientFactory
 * and RetrofitFactory each take a provider for the client built here, so both reach the server
 * through this client. Nothing is cached here, so whether they share one client depends on how the
 * component wraps this factory.
 */
package no.talrebex.bysykkel.di;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.api.AuthenticationInterceptor;

import okhttp3.OkHttpClient;

/**
 * Builds the OkHttpClient through NetworkModule from a Context and the AuthenticationInterceptor.
 */
public final class OkHttpClientFactory implements Factory<OkHttpClient> {

  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  /**
   * Resolved on every get call, so each client is built with whatever interceptor the
   * interceptor's provider returns at that moment.
   */
  private final Provider<AuthenticationInterceptor> authenticationInterceptorProvider;

  public OkHttpClientFactory(final NetworkModule module, final Provider<Context> contextProvider, final Provider<AuthenticationInterceptor> authenticationInterceptorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.authenticationInterceptorProvider = authenticationInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(module, contextProvider.get(), authenticationInterceptorProvider.get());
  }

  public static OkHttpClientFactory create(final NetworkModule module, final Provider<Context> contextProvider, final Provider<AuthenticationInterceptor> authenticationInterceptorProvider) {
    return new OkHttpClientFactory(module, contextProvider, authenticationInterceptorProvider);
  }

  /**
   * A static form for callers that already hold all three values, with no providers in between.
   */
  public static OkHttpClient provideOkHttpClient(final NetworkModule instance, final Context context, final AuthenticationInterceptor authenticationInterceptor) {
    return instance.provideOkHttpClient(context, authenticationInterceptor);
  }
}
