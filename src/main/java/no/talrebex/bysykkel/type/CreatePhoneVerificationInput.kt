/*
 * Carries a phone number and a mode as the input for starting a phone verification.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.InputType as l_2

/**
 * Input to create a phone verification
 */
data class CreatePhoneVerificationInput(
  val phoneNumber: String,
  val mode: AuthAction
) : l_2 {
  override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
    override fun marshal(writer: InputFieldWriter) {
      writer.writeString("phoneNumber", phoneNumber)
      // The mode is written as its raw string value, not its enum constant name.
      writer.writeString("mode", mode.rawValue)
    }
  }
}
