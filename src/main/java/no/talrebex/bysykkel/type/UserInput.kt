/*
 * Builds a GraphQL input object of fourteen optional user fields; the marshaller writes only the
 * fields whose Input wrapper is defined, so a request carries just the values the caller supplied
 * and leaves the rest out.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import java.util.Date

/**
 * Every property defaults to Input.absent(), which is not defined, so UserInput(name =
 * Input.fromNullable("x")) sends only name.
 */
data class UserInput(
  val gender: Input<Gender> = Input.absent(),
  val name: Input<String> = Input.absent(),
  val birthYear: Input<String> = Input.absent(),
  val phoneNumber: Input<String> = Input.absent(),
  val email: Input<String> = Input.absent(),
  val address: Input<String> = Input.absent(),
  val postalCode: Input<String> = Input.absent(),
  val preferredLanguageCode: Input<String> = Input.absent(),
  val enabledExtendedRentalTrips: Input<Boolean> = Input.absent(),
  val enabledPushNotifications: Input<Boolean> = Input.absent(),
  val agreedToReceiveEmail: Input<Boolean> = Input.absent(),
  val agreedToReceiveExternalPromotions: Input<Boolean> = Input.absent(),
  val agreedToSendDataToThirdParties: Input<Boolean> = Input.absent(),
  val renewalOptInTemp: Input<Date> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if(gender.defined) {
      // Gender is sent as its rawValue string; a defined but null gender writes null through the
      // safe call rather than skipping the field.
      writer.writeString("gender", gender.value?.rawValue)
    }
    if(name.defined) {
      writer.writeString("name", name.value)
    }
    if(birthYear.defined) {
      writer.writeString("birthYear", birthYear.value)
    }
    if(phoneNumber.defined) {
      writer.writeString("phoneNumber", phoneNumber.value)
    }
    if(email.defined) {
      writer.writeString("email", email.value)
    }
    if(address.defined) {
      writer.writeString("address", address.value)
    }
    if(postalCode.defined) {
      writer.writeString("postalCode", postalCode.value)
    }
    if(preferredLanguageCode.defined) {
      writer.writeString("preferredLanguageCode", preferredLanguageCode.value)
    }
    if(enabledExtendedRentalTrips.defined) {
      // Boolean fields follow the same rule: defined with a null value writes an explicit null,
      // while absent writes nothing.
      writer.writeBoolean("enabledExtendedRentalTrips", enabledExtendedRentalTrips.value)
    }
    if(enabledPushNotifications.defined) {
      writer.writeBoolean("enabledPushNotifications", enabledPushNotifications.value)
    }
    if(agreedToReceiveEmail.defined) {
      writer.writeBoolean("agreedToReceiveEmail", agreedToReceiveEmail.value)
    }
    if(agreedToReceiveExternalPromotions.defined) {
      writer.writeBoolean("agreedToReceiveExternalPromotions", agreedToReceiveExternalPromotions.value)
    }
    if(agreedToSendDataToThirdParties.defined) {
      writer.writeBoolean("agreedToSendDataToThirdParties", agreedToSendDataToThirdParties.value)
    }
    if(renewalOptInTemp.defined) {
      // The Date is handed to writeCustom with CustomScalarType.ISODATETIME, so its text form
      // comes from the adapter the client registers for that scalar, not from this class.
      writer.writeCustom("renewalOptInTemp", CustomScalarType.ISODATETIME,
          renewalOptInTemp.value)
    }
  }
}
