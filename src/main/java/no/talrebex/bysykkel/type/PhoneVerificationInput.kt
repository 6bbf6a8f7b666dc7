/*
 * Holds the verification sid and the entered code; the marshaller writes both as strings under
 * their own property names, unconditionally, since neither is optional.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.InputType as l_2

/**
 * The data required to check a phone verification code
 */
data class PhoneVerificationInput(
  val twilioVerificationSid: String,
  val code: String
) : l_2 {
  override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
    override fun marshal(writer: InputFieldWriter) {
      writer.writeString("twilioVerificationSid", twilioVerificationSid)
      writer.writeString("code", code)
    }
  }
}
