/*
 * Signup consent flags sent as a GraphQL input. Each flag defaults to absent and is written only
 * when defined, possibly as an explicit null.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.InputType as l_2

data class SignupConsent2(
  val info: Input<Boolean?> = Input.absent(),
  val autoRenew: Input<Boolean?> = Input.absent(),
  val allowCharges: Input<Boolean?> = Input.absent()
) : l_2 {
  override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
    override fun marshal(writer: InputFieldWriter) {
      if (info.defined) {
        writer.writeBoolean("info", info.value)
      }
      if (autoRenew.defined) {
        writer.writeBoolean("autoRenew", autoRenew.value)
      }
      if (allowCharges.defined) {
        writer.writeBoolean("allowCharges", allowCharges.value)
      }
    }
  }

  /**
   * Replaces the data-class toString: the output uses the name SignupConsent, not SignupConsent2,
   * and prints each Input wrapper as it is.
   */
  override fun toString(): String =
    "SignupConsent(info=$info, autoRenew=$autoRenew, allowCharges=$allowCharges)"
}
