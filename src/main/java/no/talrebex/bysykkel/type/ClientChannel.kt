package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue as f_2

enum class ClientChannel(
  override val rawValue: String
): f_2 {
  APP("app"),

  WEB("web"),

  BUSINESS("business"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  /**
   * Unlike the other enums here, this companion has no safeValueOf, so lookup by raw value is not
   * available.
   */
  companion object
}
