/*
 * Adapter for the positive integer scalar, decoding through the value's text form and encoding the
 * Int as a GraphQL number.
 */
package no.talrebex.bysykkel.di

import com.apollographql.apollo.api.CustomTypeValue
import com.apollographql.apollo.api.CustomTypeAdapter

internal class PositiveIntTypeAdapter : CustomTypeAdapter<Int> {
  override fun encode(value: Int): CustomTypeValue<*> = encodePositiveInt(value)

  /**
   * Non-integer text, such as "2.0", makes toInt throw NumberFormatException.
   */
  override fun decode(value: CustomTypeValue<*>): Int = "${value.value}".toInt()

  fun encodePositiveInt(nonNegativeInt: Int): CustomTypeValue<Number> = CustomTypeValue.GraphQLNumber(nonNegativeInt)
}
