/*
 * Reads a user record from a GraphQL response into immutable Kotlin values and writes those values
 * back out, using the Apollo response reader and marshaller interfaces. Each class pairs a
 * companion invoke(reader), which reads fields by position in its RESPONSE_FIELDS array, with a
 * marshaller() that writes the same positions, so both sides depend on the array order staying
 * fixed. Reading descends from UserFields into nested objects, lists and type-conditioned
 * fragments, and builds the inner values first. Each marshaller hands off to the nested
 * marshallers in the same way. Required properties are enforced with !! at read time, so a missing
 * required value throws instead of producing a partial object.
 */
package no.talrebex.bysykkel.fragments

import no.talrebex.bysykkel.type.BlockStatus
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.Gender
import no.talrebex.bysykkel.type.PartnerProvider
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller as n
import com.apollographql.apollo.api.internal.ResponseReader as o
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField as r

/**
 * Holds one user as read from the response. The nullability of each property mirrors the optional
 * flag in its RESPONSE_FIELDS entry: name is String? and its entry passes true, while phoneNumber
 * is String and its entry passes false.
 */
data class UserFields(
  val __typename: String,
  val id: String,
  val name: String?,
  val email: String?,
  val gender: Gender?,
  val birthYear: String?,
  val phoneNumber: String,
  val postalCode: String?,
  val superpowers: Boolean?,
  val agreedToTerms: Boolean,
  val requiresAddingPaymentCard: Boolean?,
  val enabledExtendedRentalTrips: Boolean?,
  val penaltyStatus: BlockStatus,
  val remainingGiveaways: List<RemainingGiveaway?>?,
  val isObosMember: Boolean?,
  val currentSubscription: CurrentSubscription?,
  val paymentMethod: PaymentMethod?,
  val agreedToReceiveEmail: Boolean?,
  val agreedToReceiveExternalPromotions: Boolean?,
  val agreedToSendDataToThirdParties: Boolean?,
  val partnerAccounts: List<PartnerAccount>?,
  val hasUnpaidOrders: Boolean?,
  val hasUnpaidInvoices: Boolean,
  val enabledPushNotifications: Boolean?,
  val fragments: Fragments
) {
  /**
   * Marshaller for serializing [UserFields] using Apollo runtime [e.a.a.h.v.p]
   * @return marshaller instance to be used for serializing [UserFields] into [e.a.a.h.v.p]
   */
  fun marshaller(): n = n { writer ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // The id is an ID custom scalar, so its entry must be cast to CustomTypeField to reach
    // writeCustom. The cast holds only while index 1 is built with forCustomType.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    writer.writeString(RESPONSE_FIELDS[2], name)
    writer.writeString(RESPONSE_FIELDS[3], email)
    // Enums are written as their rawValue string. A null gender writes null through the safe call,
    // which matches the optional entry at index 4.
    writer.writeString(RESPONSE_FIELDS[4], gender?.rawValue)
    writer.writeString(RESPONSE_FIELDS[5], birthYear)
    writer.writeString(RESPONSE_FIELDS[6], phoneNumber)
    writer.writeString(RESPONSE_FIELDS[7], postalCode)
    writer.writeBoolean(RESPONSE_FIELDS[8], superpowers)
    writer.writeBoolean(RESPONSE_FIELDS[9], agreedToTerms)
    writer.writeBoolean(RESPONSE_FIELDS[10], requiresAddingPaymentCard)
    writer.writeBoolean(RESPONSE_FIELDS[11], enabledExtendedRentalTrips)
    // penaltyStatus is required, so its rawValue is written without a null check.
    writer.writeString(RESPONSE_FIELDS[12], penaltyStatus.rawValue)
    // A null list is passed straight to writeList, and the lambda skips iteration when value is
    // null. Items may themselves be null, because the element type is RemainingGiveaway?.
    writer.writeList(RESPONSE_FIELDS[13], remainingGiveaways) { value, listItemWriter ->
      if (value != null) {
        for (item in value) {
          // A null item writes a null object entry, so a list read as [giveaway, null] keeps both
          // positions when it is written back.
          listItemWriter.writeObject(item?.marshaller())
        }
      }
    }
    writer.writeBoolean(RESPONSE_FIELDS[14], isObosMember)
    // Nested objects hand over their own marshaller. A null subscription passes null, and no
    // nested marshaller is created.
    writer.writeObject(RESPONSE_FIELDS[15], currentSubscription?.marshaller())
    writer.writeObject(RESPONSE_FIELDS[16], paymentMethod?.marshaller())
    writer.writeBoolean(RESPONSE_FIELDS[17], agreedToReceiveEmail)
    writer.writeBoolean(RESPONSE_FIELDS[18], agreedToReceiveExternalPromotions)
    writer.writeBoolean(RESPONSE_FIELDS[19], agreedToSendDataToThirdParties)
    // Items here are non-null, unlike remainingGiveaways, because the reader forces each element
    // with !!. That is why item.marshaller() below needs no safe call.
    writer.writeList(RESPONSE_FIELDS[20], partnerAccounts) { value, listItemWriter ->
      if (value != null) {
        for (item in value) {
          listItemWriter.writeObject(item.marshaller())
        }
      }
    }
    writer.writeBoolean(RESPONSE_FIELDS[21], hasUnpaidOrders)
    writer.writeBoolean(RESPONSE_FIELDS[22], hasUnpaidInvoices)
    writer.writeBoolean(RESPONSE_FIELDS[23], enabledPushNotifications)
    // The spread fragment's fields are written last, into the same writer rather than under a
    // separate field. This mirrors the reader, which builds Fragments from the same reader after
    // the plain fields.
    fragments.marshaller().marshal(writer)
  }

  /**
   * A giveaway carries only its type name and ID, and both are required.
   */
  data class RemainingGiveaway(
    val __typename: String,
    val id: String
  ) {
    /**
     * Marshaller for serializing [RemainingGiveaway] using Apollo runtime [e.a.a.h.v.p]
     * @return marshaller instance to be used for serializing [RemainingGiveaway] into [e.a.a.h.v.p]
     */
    fun marshaller(): n = n { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    }

    companion object {
      /**
       * Reads the two fields by position. A missing __typename or id throws a NullPointerException
       * from !! rather than producing a partial giveaway.
       */
      operator fun invoke(reader: o): RemainingGiveaway {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // readCustomType decodes the ID scalar as String. The cast mirrors the one in marshaller
        // and requires index 1 to stay a custom-type field.
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        return RemainingGiveaway(
          __typename = __typename,
          id = id
        )
      }

      /**
       * Responce fields [e.a.a.h.r] used for serializing/deserializing [RemainingGiveaway] using Apollo runtime [e.a.a.h.v.p]
       */
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename",
                null, false, null),
        ResponseField.forCustomType("id",
                "id", null, false, CustomScalarType.ID, null)
            )
    }
  }

  /**
   * Wraps the subscription object. Apart from __typename, its fields come from the
   * subscriptionFields spread held in Fragments.
   */
  data class CurrentSubscription(
    val __typename: String,
    val fragments: Fragments
  ) {
    /**
     * Marshaller for serializing [CurrentSubscription] using Apollo runtime [e.a.a.h.v.p]
     * @return marshaller instance to be used for serializing [CurrentSubscription] into [e.a.a.h.v.p]
     */
    fun marshaller(): n = n { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    /**
     * Holds the subscriptionFields spread. SubscriptionFields.map does the parsing, and this class
     * only forwards the reader and writer to it.
     */
    data class Fragments(
      val subscriptionFields: SubscriptionFields
    ) {
      /**
       * Marshaller for serializing [Fragments] using Apollo runtime [e.a.a.h.v.p]
       * @return marshaller instance to be used for serializing [Fragments] into [e.a.a.h.v.p]
       */
      fun marshaller(): n = n { writer ->
        writer.writeFragment(subscriptionFields.marshaller())
      }

      companion object {
        operator fun invoke(reader: o): Fragments {
          // The fragment is required, so a null result from readFragment throws at the trailing
          // !!. The @Suppress annotation only silences an unchecked-cast warning and changes
          // nothing at run time.
          val subscriptionFields = reader.readFragment(RESPONSE_FIELDS[0]) { reader ->
            @Suppress("UNCHECKED_CAST")
            SubscriptionFields.map(reader)
          }!!
          return Fragments(
            subscriptionFields = subscriptionFields
          )
        }

        /**
         * Responce fields [e.a.a.h.r] used for serializing/deserializing [Fragments] using Apollo runtime [e.a.a.h.v.p]
         */
        val RESPONSE_FIELDS: Array<r> = arrayOf(
          ResponseField.forFragment("__typename", "__typename",
                    null)
                )
      }
    }

    companion object {
      operator fun invoke(reader: o): CurrentSubscription {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Fragments reads from the same reader as its parent, so the spread's fields are looked up
        // on the subscription object itself.
        val fragments = Fragments(reader)
        return CurrentSubscription(
          __typename = __typename,
          fragments = fragments
        )
      }

      /**
       * Responce fields [e.a.a.h.r] used for serializing/deserializing [CurrentSubscription] using Apollo runtime [e.a.a.h.v.p]
       */
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename",
                null, false, null),
        ResponseField.forString("__typename", "__typename",
                null, false, null)
            )
    }
  }

  /**
   * Card payment method
   */
  data class AsCard(
    val __typename: String,
    val displayBrand: String,
    val last4: String,
    val expiresAt: String,
    val expired: Boolean,
    val removable: Boolean
  ) {
    /**
     * Marshaller for serializing [AsCard] using Apollo runtime [e.a.a.h.v.p]
     * @return marshaller instance to be used for serializing [AsCard] into [e.a.a.h.v.p]
     */
    fun marshaller(): n = n { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // All card fields are required, so each is written without null handling. expired and
      // removable use writeBoolean, and the rest are strings.
      writer.writeString(RESPONSE_FIELDS[1], displayBrand)
      writer.writeString(RESPONSE_FIELDS[2], last4)
      writer.writeString(RESPONSE_FIELDS[3], expiresAt)
      writer.writeBoolean(RESPONSE_FIELDS[4], expired)
      writer.writeBoolean(RESPONSE_FIELDS[5], removable)
    }

    companion object {
      /**
       * Every read ends in !!, so a card object that lacks displayBrand, last4, expiresAt, expired
       * or removable throws instead of yielding a card with blanks.
       */
      operator fun invoke(reader: o): AsCard {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val displayBrand = reader.readString(RESPONSE_FIELDS[1])!!
        val last4 = reader.readString(RESPONSE_FIELDS[2])!!
        val expiresAt = reader.readString(RESPONSE_FIELDS[3])!!
        val expired = reader.readBoolean(RESPONSE_FIELDS[4])!!
        val removable = reader.readBoolean(RESPONSE_FIELDS[5])!!
        return AsCard(
          __typename = __typename,
          displayBrand = displayBrand,
          last4 = last4,
          expiresAt = expiresAt,
          expired = expired,
          removable = removable
        )
      }

      /**
       * Responce fields [e.a.a.h.r] used for serializing/deserializing [AsCard] using Apollo runtime [e.a.a.h.v.p]
       */
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename",
                  null, false, null),
        ResponseField.forString("displayBrand", "displayBrand",
                  null, false, null),
        ResponseField.forString("last4", "last4",
                  null, false, null),
        ResponseField.forString("expiresAt", "expiresAt",
                  null, false, null),
        ResponseField.forBoolean("expired", "expired", null,
                  false, null),
        ResponseField.forBoolean("removable", "removable", null,
                  false, null)
              )
    }
  }

  /**
   * Models a payment method. Only the Card branch has mapped fields, and the nullable asCard
   * represents a method whose type is not Card.
   */
  data class PaymentMethod(
    val __typename: String,
    /**
     * Card payment method
     */
    val asCard: AsCard?
  ) {
    /**
     * Marshaller for serializing [PaymentMethod] using Apollo runtime [e.a.a.h.v.p]
     * @return marshaller instance to be used for serializing [PaymentMethod] into [e.a.a.h.v.p]
     */
    fun marshaller(): n = n { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The card fields go directly into this object's writer rather than under a nested field.
      // asCard?.marshaller() yields null when there is no card.
      writer.writeFragment(asCard?.marshaller())
    }

    companion object {
      operator fun invoke(reader: o): PaymentMethod {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Index 1 carries a type condition listing "Card". The result is not forced with !!,
        // because the object may be of another type.
        val asCard = reader.readFragment(RESPONSE_FIELDS[1]) { reader ->
          AsCard(reader)
        }
        return PaymentMethod(
          __typename = __typename,
          asCard = asCard
        )
      }

      /**
       * Responce fields [e.a.a.h.r] used for serializing/deserializing [PaymentMethod] using Apollo runtime [e.a.a.h.v.p]
       */
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename",
                null, false, null),
        ResponseField.forFragment("__typename", "__typename", listOf(
                        ResponseField.Condition.typeCondition(arrayOf("Card"))))
            )
    }
  }

  /**
   * MilanATMCard
   */
  data class AsMilanATMCard(
    val __typename: String,
    val partnerId: PartnerProvider,
    val identificationNumber: Int,
    val serialNumber: String,
    val isValid: Boolean,
    val uUID: String
  ) {
    /**
     * Marshaller for serializing [AsMilanATMCard] using Apollo runtime [e.a.a.h.v.p]
     * @return marshaller instance to be used for serializing [AsMilanATMCard] into [e.a.a.h.v.p]
     */
    fun marshaller(): n = n { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // partnerId is an enum and is written as its rawValue. identificationNumber is the only Int
      // field in this file, so it uses writeInt.
      writer.writeString(RESPONSE_FIELDS[1], partnerId.rawValue)
      writer.writeInt(RESPONSE_FIELDS[2], identificationNumber)
      writer.writeString(RESPONSE_FIELDS[3], serialNumber)
      writer.writeBoolean(RESPONSE_FIELDS[4], isValid)
      writer.writeString(RESPONSE_FIELDS[5], uUID)
    }

    companion object {
      operator fun invoke(reader: o): AsMilanATMCard {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The enum arrives as a string and is required, so !! runs before
        // PartnerProvider.safeValueOf converts it.
        val partnerId = reader.readString(RESPONSE_FIELDS[1])!!.let { PartnerProvider.safeValueOf(it) }
        val identificationNumber = reader.readInt(RESPONSE_FIELDS[2])!!
        val serialNumber = reader.readString(RESPONSE_FIELDS[3])!!
        val isValid = reader.readBoolean(RESPONSE_FIELDS[4])!!
        // The Kotlin property is uUID, but the field name at index 5 is "UUID". Renaming the
        // property therefore does not change what is read.
        val uUID = reader.readString(RESPONSE_FIELDS[5])!!
        return AsMilanATMCard(
          __typename = __typename,
          partnerId = partnerId,
          identificationNumber = identificationNumber,
          serialNumber = serialNumber,
          isValid = isValid,
          uUID = uUID
        )
      }

      /**
       * Responce fields [e.a.a.h.r] used for serializing/deserializing [AsMilanATMCard] using Apollo runtime [e.a.a.h.v.p]
       */
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename",
                  null, false, null),
        ResponseField.forEnum("partnerId", "partnerId",
                  null, false, null),
        ResponseField.forInt("identificationNumber", "identificationNumber",
                  null, false, null),
        ResponseField.forString("serialNumber", "serialNumber",
                  null, false, null),
        ResponseField.forBoolean("isValid", "isValid", null,
                  false, null),
        ResponseField.forString("UUID", "UUID", null, false,
                  null)
              )
    }
  }

  /**
   * Has the same shape as PaymentMethod, except that the type condition is "MilanATMCard" instead
   * of "Card".
   */
  data class PartnerAccount(
    val __typename: String,
    /**
     * MilanATMCard
     */
    val asMilanATMCard: AsMilanATMCard?
  ) {
    /**
     * Marshaller for serializing [PartnerAccount] using Apollo runtime [e.a.a.h.v.p]
     * @return marshaller instance to be used for serializing [PartnerAccount] into [e.a.a.h.v.p]
     */
    fun marshaller(): n = n { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // For accounts of other types, the safe call passes null to writeFragment instead of a card
      // marshaller.
      writer.writeFragment(asMilanATMCard?.marshaller())
    }

    companion object {
      operator fun invoke(reader: o): PartnerAccount {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The result is not forced with !!, so an account whose type fails the MilanATMCard
        // condition keeps a null asMilanATMCard.
        val asMilanATMCard = reader.readFragment(RESPONSE_FIELDS[1]) { reader ->
          AsMilanATMCard(reader)
        }
        return PartnerAccount(
          __typename = __typename,
          asMilanATMCard = asMilanATMCard
        )
      }

      /**
       * Responce fields [e.a.a.h.r] used for serializing/deserializing [PartnerAccount] using Apollo runtime [e.a.a.h.v.p]
       */
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename",
                null, false, null),
        ResponseField.forFragment("__typename", "__typename", listOf(
                        ResponseField.Condition.typeCondition(arrayOf("MilanATMCard"))))
            )
    }
  }

  companion object {
    /**
     * Reads every plain field in index order, then the spread fragments, and assembles the
     * UserFields. Required fields end in !! and throw a NullPointerException when the response
     * lacks them, while optional fields keep null.
     */
    operator fun invoke(reader: o): UserFields {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val name = reader.readString(RESPONSE_FIELDS[2])
      val email = reader.readString(RESPONSE_FIELDS[3])
      // Optional enum: a null string skips the let, so gender becomes null without calling
      // Gender.safeValueOf. A present string, such as one written from gender.rawValue, is
      // converted back.
      val gender = reader.readString(RESPONSE_FIELDS[4])?.let { Gender.safeValueOf(it) }
      val birthYear = reader.readString(RESPONSE_FIELDS[5])
      // Besides __typename and id, the required scalars are phoneNumber, agreedToTerms,
      // penaltyStatus and hasUnpaidInvoices, and each is forced with !!.
      val phoneNumber = reader.readString(RESPONSE_FIELDS[6])!!
      val postalCode = reader.readString(RESPONSE_FIELDS[7])
      val superpowers = reader.readBoolean(RESPONSE_FIELDS[8])
      val agreedToTerms = reader.readBoolean(RESPONSE_FIELDS[9])!!
      val requiresAddingPaymentCard = reader.readBoolean(RESPONSE_FIELDS[10])
      val enabledExtendedRentalTrips = reader.readBoolean(RESPONSE_FIELDS[11])
      // Required enum: the string is forced with !! before BlockStatus.safeValueOf. This is the
      // reverse of the optional gender case, where null skips the conversion.
      val penaltyStatus = reader.readString(RESPONSE_FIELDS[12])!!.let { BlockStatus.safeValueOf(it) }
      // Each list element is read as an object and turned into a RemainingGiveaway. Null elements
      // are kept, giving List<RemainingGiveaway?>?, and a missing list stays null.
      val remainingGiveaways = reader.readList(RESPONSE_FIELDS[13]) { reader ->
        reader.readObject { reader ->
          RemainingGiveaway(reader)
        }
      }
      val isObosMember = reader.readBoolean(RESPONSE_FIELDS[14])
      // When the nested object is present, CurrentSubscription reads its fields from the nested
      // reader passed to the lambda.
      val currentSubscription = reader.readObject(RESPONSE_FIELDS[15]) { reader ->
        CurrentSubscription(reader)
      }
      val paymentMethod = reader.readObject(RESPONSE_FIELDS[16]) { reader ->
        PaymentMethod(reader)
      }
      val agreedToReceiveEmail = reader.readBoolean(RESPONSE_FIELDS[17])
      val agreedToReceiveExternalPromotions = reader.readBoolean(RESPONSE_FIELDS[18])
      val agreedToSendDataToThirdParties = reader.readBoolean(RESPONSE_FIELDS[19])
      // map { it!! } turns List<PartnerAccount?> into List<PartnerAccount>. A list such as
      // [account, null] throws at the second element, while an absent list stays null because of
      // the safe call.
      val partnerAccounts = reader.readList(RESPONSE_FIELDS[20]) { reader ->
        reader.readObject { reader ->
          PartnerAccount(reader)
        }
      }?.map { it!! }
      val hasUnpaidOrders = reader.readBoolean(RESPONSE_FIELDS[21])
      // hasUnpaidInvoices is the one required Boolean among the optional flags around it, so it is
      // the only one forced with !! here.
      val hasUnpaidInvoices = reader.readBoolean(RESPONSE_FIELDS[22])!!
      val enabledPushNotifications = reader.readBoolean(RESPONSE_FIELDS[23])
      // Fragments is built from the same reader after every plain field has been read, so
      // productRenewalFields is parsed from the user object itself.
      val fragments = Fragments(reader)
      return UserFields(
        __typename = __typename,
        id = id,
        name = name,
        email = email,
        gender = gender,
        birthYear = birthYear,
        phoneNumber = phoneNumber,
        postalCode = postalCode,
        superpowers = superpowers,
        agreedToTerms = agreedToTerms,
        requiresAddingPaymentCard = requiresAddingPaymentCard,
        enabledExtendedRentalTrips = enabledExtendedRentalTrips,
        penaltyStatus = penaltyStatus,
        remainingGiveaways = remainingGiveaways,
        isObosMember = isObosMember,
        currentSubscription = currentSubscription,
        paymentMethod = paymentMethod,
        agreedToReceiveEmail = agreedToReceiveEmail,
        agreedToReceiveExternalPromotions = agreedToReceiveExternalPromotions,
        agreedToSendDataToThirdParties = agreedToSendDataToThirdParties,
        partnerAccounts = partnerAccounts,
        hasUnpaidOrders = hasUnpaidOrders,
        hasUnpaidInvoices = hasUnpaidInvoices,
        enabledPushNotifications = enabledPushNotifications,
        fragments = fragments
      )
    }

    /**
     * Responce fields [e.a.a.h.r] used for serializing/deserializing [UserFields] using Apollo runtime [e.a.a.h.v.p]
     */
    val RESPONSE_FIELDS: Array<r> = arrayOf(
      ResponseField.forString("__typename", "__typename", null,
            false, null),
      ResponseField.forCustomType("id", "id", null, false, CustomScalarType.ID, null),
      ResponseField.forString("name", "name", null, true, null),
      ResponseField.forString("email", "email", null, true, null),
      ResponseField.forEnum("gender", "gender", null, true, null),
      ResponseField.forString("birthYear", "birthYear", null, true, null),
      ResponseField.forString("phoneNumber", "phoneNumber", null, false, null),
      ResponseField.forString("postalCode", "postalCode", null, true, null),
      ResponseField.forBoolean("superpowers", "superpowers", null, true, null),
      ResponseField.forBoolean("agreedToTerms", "agreedToTerms", null, false, null),
      ResponseField.forBoolean("requiresAddingPaymentCard", "requiresAddingPaymentCard", null, true, null),
      ResponseField.forBoolean("enabledExtendedRentalTrips", "enabledExtendedRentalTrips", null, true, null),
      ResponseField.forEnum("penaltyStatus", "penaltyStatus", null, false, null),
      ResponseField.forList("remainingGiveaways", "remainingGiveaways", null, true, null),
      ResponseField.forBoolean("isObosMember", "isObosMember", null, true, null),
      ResponseField.forObject("currentSubscription", "currentSubscription", null, true, null),
      ResponseField.forObject("paymentMethod", "paymentMethod", null, true, null),
      ResponseField.forBoolean("agreedToReceiveEmail", "agreedToReceiveEmail", null, true, null),
      ResponseField.forBoolean("agreedToReceiveExternalPromotions", "agreedToReceiveExternalPromotions", null, true, null),
      ResponseField.forBoolean("agreedToSendDataToThirdParties", "agreedToSendDataToThirdParties", null, true, null),
      ResponseField.forList("partnerAccounts", "partnerAccounts", null, true, null),
      ResponseField.forBoolean("hasUnpaidOrders", "hasUnpaidOrders", null, true, null),
      ResponseField.forBoolean("hasUnpaidInvoices", "hasUnpaidInvoices", null, false, null),
      ResponseField.forBoolean("enabledPushNotifications", "enabledPushNotifications", null, true, null),
      ResponseField.forString("__typename", "__typename", null,
            false, null)
          )

    /**
     * The raw GraphQL fragment definition.
     */
    val QUERY_DOCUMENT: String = "fragment userFields on User {\n  __typename\n  id\n  name\n  email\n  gender\n  birthYear\n  phoneNumber\n  email\n  postalCode\n  superpowers\n  agreedToTerms\n  requiresAddingPaymentCard\n  enabledExtendedRentalTrips\n  penaltyStatus\n  remainingGiveaways {\n    __typename\n    id\n  }\n  isObosMember\n  currentSubscription {\n    __typename\n    ...subscriptionFields\n  }\n  paymentMethod {\n    __typename\n    ... on Card {\n      displayBrand\n      last4\n      expiresAt\n      expired\n      removable\n    }\n  }\n  agreedToReceiveEmail\n  agreedToReceiveExternalPromotions\n  agreedToSendDataToThirdParties\n  ...productRenewalFields\n  partnerAccounts {\n    __typename\n    ... on MilanATMCard {\n      partnerId\n      identificationNumber\n      serialNumber\n      isValid\n      UUID\n    }\n  }\n  hasUnpaidOrders\n  hasUnpaidInvoices\n  enabledPushNotifications\n}"
  }

  /**
   * Holds the productRenewalFields spread of the user object. Parsing and writing are passed on to
   * ProductRenewalFields.
   */
  data class Fragments(
    val productRenewalFields: ProductRenewalFields
  ) {
    /**
     * Marshaller for serializing [Fragments] using Apollo runtime [e.a.a.h.v.p]
     * @return marshaller instance to be used for serializing [Fragments] into [e.a.a.h.v.p]
     */
    fun marshaller(): n = n { writer ->
      writer.writeFragment(productRenewalFields.marshaller())
    }

    companion object {
      operator fun invoke(reader: o): Fragments {
        // readFragment must return a value: the !! throws on null, so productRenewalFields is
        // never null in a built UserFields.
        val productRenewalFields = reader.readFragment(RESPONSE_FIELDS[0]) { reader ->
          @Suppress("UNCHECKED_CAST")
          ProductRenewalFields.map(reader)
        }!!
        return Fragments(
          productRenewalFields = productRenewalFields
        )
      }

      /**
       * Responce fields [e.a.a.h.r] used for serializing/deserializing [Fragments] using Apollo runtime [e.a.a.h.v.p]
       */
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forFragment("__typename", "__typename", null)
            )
    }
  }
}
