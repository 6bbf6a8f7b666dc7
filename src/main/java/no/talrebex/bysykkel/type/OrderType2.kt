package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * An enumeration.
 */
enum class OrderType2(
  override val rawValue: String
) : EnumValue {
  INVOICE("invoice"),
  ORDER("order"),
  /**
   * An enum value that is not covered in this schema.
   */
  UNKNOWN__("UNKNOWN__");

  /**
   * Lookup is an exact rawValue match; an unlisted type yields UNKNOWN__.
   */
  companion object {
    /**
     * Find a [OrderType2] by [rawValue] or return [UNKNOWN__]
     */
    fun fromRawValue(rawValue: String): OrderType2 = values().find { it.rawValue == rawValue
        } ?: UNKNOWN__
  }
}
