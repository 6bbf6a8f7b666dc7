/*
 * Adapter for the money scalar, which decodes the value's text form into a Double.
 */
package no.talrebex.bysykkel.di

import com.apollographql.apollo.api.CustomTypeValue
import com.apollographql.apollo.api.CustomTypeAdapter

internal class MoneyTypeAdapter : CustomTypeAdapter<Double> {
  override fun encode(value: Double): CustomTypeValue<*> = encodeDouble(value)

  /**
   * Works for both numeric and string values, since 12.5 and "12.5" both give 12.5; non-numeric
   * text throws NumberFormatException.
   */
  override fun decode(value: CustomTypeValue<*>) = "${value.value}".toDouble()

  fun encodeDouble(cents: Double): CustomTypeValue<String> = CustomTypeValue.GraphQLString("")
}
