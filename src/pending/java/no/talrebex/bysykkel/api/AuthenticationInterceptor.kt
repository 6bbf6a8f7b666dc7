package no.talrebex.bysykkel.api

import android.os.Build
import i.d0
import i.w
import no.talrebex.bysykkel.DataModelStore
import java.io.IOException
import java.util.Locale

/**
 * Interceptor that adds client identification headers and, when an API token is available,
 * the API token to each HTTP request originating from the application.
 */
class AuthenticationInterceptor : w {

  companion object

  /**
   * Builds a client description from the device maker, model and SDK level, so each request
   * identifies the device it came from.
   */
  private fun userAgent(): String {
    val device = "${Build.MANUFACTURER} ${Build.MODEL}"
    return "Acme Citybike com.example.bysykkel.skrova.production/6.2.0-skrova-256200 ($device; SDK level ${Build.VERSION.SDK_INT})"
  }

  @Throws(IOException::class)
  override fun intercept(chain: w.a): d0 {
    val builder = chain.request()
      .i()
      .a("User-Agent", userAgent())
      .a("systemId", DataModelStore.instance.currentSystemId)
      .a("locale", Locale.getDefault().language)
      .a("Accept-Language", Locale.getDefault().language)
      .a("apollographql-client-name", "bikesharing-multicity-android")
      .a("apollographql-client-version", "6.2.0-skrova")
    // The Authorization header is only added when a token is present, so requests without a token
    // go out with the identification headers alone.
    if (DataModelStore.instance.hasApiToken()) {
      builder.a("Authorization", "Bearer ${DataModelStore.instance.apiToken}")
    }
    // The request sent on is the rebuilt one, which carries all the headers set above.
    return chain.a(builder.b())
  }
}
