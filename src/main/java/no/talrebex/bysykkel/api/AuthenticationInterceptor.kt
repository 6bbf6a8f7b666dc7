/*
 * Adds identification headers, the current system id, the device language and, when a token is
 * stored, a bearer token to each outgoing HTTP request before passing it down the OkHttp chain.
 * Values are read from DataModelStore on every request, so a changed system or token takes effect
 * on the next call.
 */
package no.talrebex.bysykkel.api

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response
import no.talrebex.bysykkel.DataModelStore
import java.io.IOException
import java.util.Locale

/**
 * Interceptor that adds client identification headers and, when an API token is available,
 * the API token to each HTTP request originating from the application.
 */
class AuthenticationInterceptor : Interceptor {

  companion object

  private fun userAgent(): String {
    val device = "${Build.MANUFACTURER} ${Build.MODEL}"
    return "Acme Citybike com.example.bysykkel.skrova.production/6.2.0-skrova-256200 ($device; SDK level ${Build.VERSION.SDK_INT})"
  }

  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    // addHeader appends rather than replaces, so a same-named header already on the request stays
    // alongside these.
    val builder = chain.request()
      .newBuilder()
      .addHeader("User-Agent", userAgent())
      .addHeader("systemId", DataModelStore.instance.currentSystemId)
      .addHeader("locale", Locale.getDefault().language)
      .addHeader("Accept-Language", Locale.getDefault().language)
      .addHeader("apollographql-client-name", "bikesharing-multicity-android")
      .addHeader("apollographql-client-version", "6.2.0-skrova")
    // Without a stored token the request is sent with no Authorization header.
    if (DataModelStore.instance.hasApiToken()) {
      builder.addHeader("Authorization", "Bearer ${DataModelStore.instance.apiToken}")
    }
    return chain.proceed(builder.build())
  }
}
