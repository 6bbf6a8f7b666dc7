package no.talrebex.bysykkel.type

import e.a.a.h.k_2
import e.a.a.h.l_2
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2

data class SignupConsent2(
  val info: k_2<Boolean?> = k_2.a(),
  val autoRenew: k_2<Boolean?> = k_2.a(),
  val allowCharges: k_2<Boolean?> = k_2.a()
) : l_2 {
  /**
   * Each consent flag is written only when its c flag is set, so an unset consent is omitted
   * rather than sent as false.
   */
  override fun a(): f_2 = object : f_2 {
    override fun a(writer: g_2) {
      if (info.c) {
        writer.g("info", info.b)
      }
      if (autoRenew.c) {
        writer.g("autoRenew", autoRenew.b)
      }
      if (allowCharges.c) {
        writer.g("allowCharges", allowCharges.b)
      }
    }
  }

  /**
   * Prints the name SignupConsent rather than SignupConsent2, so logs show the shorter name.
   */
  override fun toString(): String =
    "SignupConsent(info=$info, autoRenew=$autoRenew, allowCharges=$allowCharges)"
}
