/*
 * The Dagger factory for Retrofit. Each get call resolves the OkHttpClient from its provider and
 * passes it to NetworkModule. ConfigurationApiFactory then builds its service from the result.
 */
package no.talrebex.bysykkel.di;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds the Retrofit instance through NetworkModule from the OkHttpClient.
 */
public final class RetrofitFactory implements Factory<Retrofit> {

  private final NetworkModule module;

  /**
   * Resolved only inside get, not when the factory is constructed.
   */
  private final Provider<OkHttpClient> clientProvider;

  public RetrofitFactory(final NetworkModule module, final Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit(module, clientProvider.get());
  }

  public static RetrofitFactory create(final NetworkModule module, final Provider<OkHttpClient> clientProvider) {
    return new RetrofitFactory(module, clientProvider);
  }

  /**
   * A static form that takes an already resolved client.
   */
  public static Retrofit provideRetrofit(final NetworkModule instance, final OkHttpClient client) {
    return instance.provideRetrofit(client);
  }
}
