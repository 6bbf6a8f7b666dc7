package no.talrebex.bysykkel.type

import e.a.a.h.l_2
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2

/**
 * Input to create a phone verification
 */
data class CreatePhoneVerificationInput(
  val phoneNumber: String,
  val mode: AuthAction
) : l_2 {
  override fun a(): f_2 = object : f_2 {
    override fun a(writer: g_2) {
      // Both fields are non-null and always written; mode is sent as its raw string.
      writer.f("phoneNumber", phoneNumber)
      writer.f("mode", mode.rawValue)
    }
  }
}
