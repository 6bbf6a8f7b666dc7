package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * An enum describing the type of authentication action to perform.
 */
enum class AuthAction(
  override val rawValue: String
) : EnumValue {
  LOGIN("login"),
  SIGNUP("signup"),
  UPDATE("update"),
  /**
   * An enum value that is not covered in this schema.
   */
  UNKNOWN__("UNKNOWN__");

  /**
   * No fromRawValue is defined here, unlike the sibling enums, so there is no UNKNOWN__ fallback
   * lookup on this companion.
   */
  companion object
}
