/*
 * Adapter for the non-negative integer scalar: decoding parses the value's text form, and encoding
 * passes the Int through as a GraphQL number.
 */
package no.talrebex.bysykkel.di

import com.apollographql.apollo.api.CustomTypeValue
import com.apollographql.apollo.api.CustomTypeAdapter

internal class NonNegativeIntTypeAdapter : CustomTypeAdapter<Int> {
  override fun encode(value: Int): CustomTypeValue<*> = encodeInt(value)

  /**
   * Text with a decimal point, such as "3.0", makes toInt throw NumberFormatException.
   */
  override fun decode(value: CustomTypeValue<*>): Int = "${value.value}".toInt()

  fun encodeInt(nonNegativeInt: Int): CustomTypeValue<Number> = CustomTypeValue.GraphQLNumber(nonNegativeInt)
}
