/*
 * Converts the GraphQL ISO date-time scalar to and from java.util.Date using a millisecond pattern
 * with a literal Z, read and written in UTC.
 */
package no.talrebex.bysykkel.di

import com.apollographql.apollo.api.CustomTypeValue
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import com.apollographql.apollo.api.CustomTypeAdapter

internal class IsoDateTypeAdapter : CustomTypeAdapter<Date> {
  /**
   * SimpleDateFormat is not thread-safe, which is why every use of this shared instance is
   * synchronized on it.
   */
  private val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }

  override fun decode(value: CustomTypeValue<*>): Date =
    "${value.value}"
      .run {
        // Empty text decodes to the current time instead of failing.
        if (isEmpty()) {
          Date()
        } else {
          try {
            synchronized(formatter) { formatter.parse(this) }
          } catch (e: Throwable) {
            // A parse failure is logged, then rethrown wrapped, so the whole response fails to
            // parse.
            timber.log.Timber.e(e)
            throw RuntimeException(e)
          }
        }
      }

  override fun encode(value: Date) = CustomTypeValue.GraphQLString(synchronized(formatter) { formatter.format(value) })
}
