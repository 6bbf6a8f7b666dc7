package no.talrebex.bysykkel.di

import e.a.a.h.c_2
import e.a.a.h.d_2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class IsoDateTypeAdapter : c_2<Date> {
  /**
   * Formats in UTC with millisecond precision, for example 2020-01-02T03:04:05.000Z.
   */
  private val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }

  override fun b(value: d_2<*>): Date =
    "${value.b}"
      .run {
        // An empty value is read as the current time rather than as a parse failure.
        if (isEmpty()) {
          Date()
        } else {
          try {
            formatter.parse(this)
          } catch (e: Throwable) {
            // Parse failures are logged and then rethrown, so a malformed date fails the whole
            // response.
            l.a.a.c(e)
            throw RuntimeException(e)
          }
        }
      }

  override fun a(value: Date) = d_2.g_2(formatter.format(value))
}
