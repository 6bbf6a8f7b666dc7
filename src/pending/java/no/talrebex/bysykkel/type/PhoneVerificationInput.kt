package no.talrebex.bysykkel.type

import e.a.a.h.l_2
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2

/**
 * The data required to check a phone verification code
 */
data class PhoneVerificationInput(
  val twilioVerificationSid: String,
  val code: String
) : l_2 {
  override fun a(): f_2 = object : f_2 {
    override fun a(writer: g_2) {
      // Both fields are required and always written, in this order, as plain strings.
      writer.f("twilioVerificationSid", twilioVerificationSid)
      writer.f("code", code)
    }
  }
}
