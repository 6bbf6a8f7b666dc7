package no.talrebex.bysykkel.di

import android.content.Context
import e.a.a.b_2
import e.a.a.h.c_2
import i.z
import no.talrebex.bysykkel.api.AuthenticationInterceptor
import no.talrebex.bysykkel.api.ConfigurationApiService
import no.talrebex.bysykkel.model.ApolloJsonScalar
import no.talrebex.bysykkel.state.AuthErrorReporter
import no.talrebex.bysykkel.type.CustomScalarType
import retrofit2.t
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit

class NetworkModule {

  companion object {
    /**
     * Retrofit base URL. It ends in a slash so that relative paths such as "configuration" resolve
     * beneath it.
     */
    private const val BASE_URL = "https://core.platform.example/public/nativeclient/"
    /**
     * One value is used for all three timeouts in the HTTP client.
     */
    private const val CONNECT_TIMEOUT_SECS = 15L
  }

  private val dateTypeAdapter: c_2<Date> = IsoDateTypeAdapter()
  private val moneyTypeAdapter: c_2<Double> = MoneyTypeAdapter()
  private val jsonTypeAdapter: c_2<ApolloJsonScalar> = JsonTypeAdapter()
  private val nonNegativeIntTypeAdapter: c_2<Int> = NonNegativeIntTypeAdapter()
  private val positiveIntTypeAdapter: c_2<Int> = PositiveIntTypeAdapter()

  /**
   * The GraphQL client shares the same HTTP client, so it also gets the auth headers and the disk
   * cache.
   */
  fun provideApolloClient(okHttpClient: z): b_2 =
    b_2.a()
      .g(okHttpClient)
      .h("https://core.platform.example/public/api/v1/graphql")
      .a(CustomScalarType.ISODATETIME, dateTypeAdapter)
      .a(CustomScalarType.MONEY, moneyTypeAdapter)
      .a(CustomScalarType.JSON, jsonTypeAdapter)
      .a(CustomScalarType.NONNEGATIVEINT, nonNegativeIntTypeAdapter)
      .a(CustomScalarType.POSITIVEINT, positiveIntTypeAdapter)
      .f(true)
      .i(true)
      .c()

  fun provideAuthenticationInterceptor() = AuthenticationInterceptor()

  // HTTP client setup
  fun provideOkHttpClient(
    context: Context,
    authenticationInterceptor: AuthenticationInterceptor
  ): z {
    val httpCacheDirectory = File(context.cacheDir, "http")
    // 10 * 1024 * 1024 = 10,485,760 bytes.
    val cacheSize = 10 * 1024 * 1024 // 10 MiB
    return z.a()
      .d(i.c_2(httpCacheDirectory, cacheSize.toLong()))
      .a(authenticationInterceptor)
      .f(CONNECT_TIMEOUT_SECS, TimeUnit.SECONDS)
      .P(CONNECT_TIMEOUT_SECS, TimeUnit.SECONDS)
      .T(CONNECT_TIMEOUT_SECS, TimeUnit.SECONDS)
      .c()
  }

  /**
   * Retrofit uses the same HTTP client, so configuration calls carry the same headers and
   * timeouts.
   */
  fun provideRetrofit(client: z): t =
    t.b_2()
      .c(BASE_URL)
      .g(client)
      .b(retrofit2.y.a.a.f())
      .a(retrofit2.adapter.rxjava2.g_2.a())
      .e()

  fun provideConfigurationApi(retrofit: t): ConfigurationApiService =
    retrofit.b(ConfigurationApiService::class.java)

  fun provideLocalStore() = AuthErrorReporter()
}
