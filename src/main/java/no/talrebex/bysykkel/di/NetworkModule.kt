/*
 * Builds the networking stack. One OkHttpClient, carrying the authentication interceptor, a disk
 * cache and timeouts, is shared by an Apollo GraphQL client and a Retrofit client for the
 * configuration endpoint. Both clients take their URLs from the same host, so overriding the
 * system property moves both.
 */
package no.talrebex.bysykkel.di

import android.content.Context
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.CustomTypeAdapter
import okhttp3.OkHttpClient
import no.talrebex.bysykkel.api.AuthenticationInterceptor
import no.talrebex.bysykkel.api.ConfigurationApiService
import no.talrebex.bysykkel.model.ApolloJsonScalar
import no.talrebex.bysykkel.state.AuthErrorReporter
import no.talrebex.bysykkel.type.CustomScalarType
import retrofit2.Retrofit
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit

class NetworkModule {

  companion object {
    /**
     * Scheme, host and port of the server; the system property "bysykkel.api.host" replaces it.
     */
    private val API_HOST get() = System.getProperty("bysykkel.api.host", "https://core.platform.example/")
    /**
     * Recomputed on each access, so a property set before a client is built is picked up.
     */
    private val BASE_URL get() = API_HOST + "public/nativeclient/"
    /**
     * Used for connect, read and write timeouts alike, each limited separately to 15 seconds.
     */
    private const val CONNECT_TIMEOUT_SECS = 15L
  }

  /**
   * Created once per module instance and shared by every Apollo client it builds; each adapter is
   * registered below against its CustomScalarType.
   */
  private val dateTypeAdapter: CustomTypeAdapter<Date> = IsoDateTypeAdapter()
  private val moneyTypeAdapter: CustomTypeAdapter<Double> = MoneyTypeAdapter()
  private val jsonTypeAdapter: CustomTypeAdapter<ApolloJsonScalar> = JsonTypeAdapter()
  private val nonNegativeIntTypeAdapter: CustomTypeAdapter<Int> = NonNegativeIntTypeAdapter()
  private val positiveIntTypeAdapter: CustomTypeAdapter<Int> = PositiveIntTypeAdapter()

  fun provideApolloClient(okHttpClient: OkHttpClient): ApolloClient =
    ApolloClient.builder()
      .okHttpClient(okHttpClient)
      .serverUrl(API_HOST + "public/api/v1/graphql")
      .addCustomTypeAdapter(CustomScalarType.ISODATETIME, dateTypeAdapter)
      .addCustomTypeAdapter(CustomScalarType.MONEY, moneyTypeAdapter)
      .addCustomTypeAdapter(CustomScalarType.JSON, jsonTypeAdapter)
      .addCustomTypeAdapter(CustomScalarType.NONNEGATIVEINT, nonNegativeIntTypeAdapter)
      .addCustomTypeAdapter(CustomScalarType.POSITIVEINT, positiveIntTypeAdapter)
      .enableAutoPersistedQueries(true)
      .useHttpGetMethodForPersistedQueries(true)
      .build()

  fun provideAuthenticationInterceptor() = AuthenticationInterceptor()

  // HTTP client setup
  fun provideOkHttpClient(
    context: Context,
    authenticationInterceptor: AuthenticationInterceptor
  ): OkHttpClient {
    val httpCacheDirectory = File(context.cacheDir, "http")
    // 10 * 1024 * 1024 = 10,485,760 bytes, stored in the "http" folder under the app cache
    // directory.
    val cacheSize = 10 * 1024 * 1024 // 10 MiB
    return OkHttpClient.Builder()
      .cache(okhttp3.Cache(httpCacheDirectory, cacheSize.toLong()))
      .addInterceptor(authenticationInterceptor)
      .connectTimeout(CONNECT_TIMEOUT_SECS, TimeUnit.SECONDS)
      .readTimeout(CONNECT_TIMEOUT_SECS, TimeUnit.SECONDS)
      .writeTimeout(CONNECT_TIMEOUT_SECS, TimeUnit.SECONDS)
      .build()
  }

  fun provideRetrofit(client: OkHttpClient): Retrofit =
    Retrofit.Builder()
      .baseUrl(BASE_URL)
      .client(client)
      .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
      .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
      .build()

  fun provideConfigurationApi(retrofit: Retrofit): ConfigurationApiService =
    retrofit.create(ConfigurationApiService::class.java)

  /**
   * Returns a new AuthErrorReporter on every call.
   */
  fun provideLocalStore() = AuthErrorReporter()
}
