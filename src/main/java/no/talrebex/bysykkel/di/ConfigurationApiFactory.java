/*
 * The Dagger factory for ConfigurationApiService. Each get call resolves Retrofit from its
 * provider and lets NetworkModule build the service from it. Retrofit itself comes from
 * RetrofitFactory, which in turn depends on the OkHttpClient.
 */
package no.talrebex.bysykkel.di;

import dagger.internal.Factory;

import javax.inject.Provider;

import no.talrebex.bysykkel.api.ConfigurationApiService;

import retrofit2.Retrofit;

/**
 * Builds the ConfigurationApiService through NetworkModule from Retrofit.
 */
public final class ConfigurationApiFactory implements Factory<ConfigurationApiService> {

  private final NetworkModule module;

  /**
   * Resolved only inside get, so Retrofit is built no earlier than the first request for this
   * service.
   */
  private final Provider<Retrofit> retrofitProvider;

  public ConfigurationApiFactory(final NetworkModule module, final Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ConfigurationApiService get() {
    return provideConfigurationApi(module, retrofitProvider.get());
  }

  public static ConfigurationApiFactory create(final NetworkModule module, final Provider<Retrofit> retrofitProvider) {
    return new ConfigurationApiFactory(module, retrofitProvider);
  }

  /**
   * A static form that takes an already resolved Retrofit instance.
   */
  public static ConfigurationApiService provideConfigurationApi(final NetworkModule instance, final Retrofit retrofit) {
    return instance.provideConfigurationApi(retrofit);
  }
}
