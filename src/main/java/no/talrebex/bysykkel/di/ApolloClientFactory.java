/*
 * The Dagger factory for ApolloClient. Each get call first resolves the OkHttpClient from its
 * provider and then asks NetworkModule for a client. Nothing is cached here, so any sharing
 * depends on how the component wraps this factory.
 */
package no.talrebex.bysykkel.di;

import com.apollographql.apollo.ApolloClient;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Builds the ApolloClient through NetworkModule from the OkHttpClient.
 */
public final class ApolloClientFactory implements Factory<ApolloClient> {

  private final NetworkModule module;

  /**
   * Resolved only when get runs, not when the factory is built.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public ApolloClientFactory(final NetworkModule module, final Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public ApolloClient get() {
    return provideApolloClient(module, okHttpClientProvider.get());
  }

  public static ApolloClientFactory create(final NetworkModule module, final Provider<OkHttpClient> okHttpClientProvider) {
    return new ApolloClientFactory(module, okHttpClientProvider);
  }

  /**
   * A static entry point that takes the OkHttpClient directly, with no provider in between.
   */
  public static ApolloClient provideApolloClient(final NetworkModule instance, final OkHttpClient okHttpClient) {
    return instance.provideApolloClient(okHttpClient);
  }
}
