/*
 * Builds a GraphQL mutation request that passes one ID variable to the server's disconnect field,
 * then turns the reply into typed objects. The constructor captures systemID in a Variables
 * object. Its marshaller writes the value as an ID custom scalar, and its valueMap exposes it by
 * name. composeRequestBody hands the operation and its minified query document to
 * OperationRequestBodyComposer. For the reply, responseFieldMapper starts at Data.map, which reads
 * the nullable top-level object, delegates to DisconnectObosMembership.map and then to
 * Fragments.map, which builds a UserFields from the same reader, while each nested class's
 * marshaller writes the same shape back out in the same order.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseWriter
import okio.ByteString
import no.talrebex.bysykkel.fragments.UserFields
import no.talrebex.bysykkel.type.CustomScalarType
import kotlin.jvm.Transient
import com.apollographql.apollo.api.internal.InputFieldMarshaller as f_2
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.OperationName as o

/**
 * Equality and hashing depend only on systemID, so two instances built with the same id compare
 * equal and hash alike.
 */
class DisconnectObosMembershipMutation(
  systemID: String
) : GraphQLMutation<DisconnectObosMembershipMutation.Data, DisconnectObosMembershipMutation.Data, Operation.Variables> {
  val systemID: String

  @Transient
  private val variables: Operation.Variables
  init {
    this.systemID = systemID
    // Both methods read the captured constructor parameter, so the marshaller and valueMap report
    // the same value as the systemID property, which is a val and cannot change afterwards.
    this.variables = object:Operation.Variables() {
      override fun marshaller(): InputFieldMarshaller {
        return object:f_2 {
          override fun marshal(writer: InputFieldWriter) {
            // The key must match the $systemID variable declared in queryDocument, and writing it
            // as CustomScalarType.ID routes the string through the adapter registered for the ID
            // scalar rather than as a plain string.
            writer.writeCustom("systemID" , CustomScalarType.ID , systemID)
          }
        }
      }

      // Builds a fresh map on every call, so a caller that changes the result does not alter this
      // operation's variables.
      override fun valueMap(): Map<String, Any> {
        val result = mutableMapOf<String, Any>()
        result["systemID"] = systemID

        return result
      }
    }
  }

  /**
   * Returns the shared companion instance, so every instance reports the same name whatever its
   * systemID.
   */
  override fun name(): OperationName {
    return operationName
  }

  /**
   * The whole body layout comes from the library composer; the two flags and the adapters are
   * passed through unchanged.
   */
  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters):
      ByteString = OperationRequestBodyComposer.compose(this,autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  /**
   * A new stateless mapper on each call that only forwards to Data.map.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> {
    return object:ResponseFieldMapper<Data> {
      override fun map(responseReader: ResponseReader): Data {
        return Data.map(responseReader)
      }
    }
  }

  /**
   * Returns the document minified once in the companion object rather than re-minifying it per
   * call.
   */
  override fun queryDocument(): String {
    return queryDocument
  }

  /**
   * Returns the object built in init; no new Variables is made per call.
   */
  override fun variables(): Operation.Variables {
    return variables
  }

  /**
   * A fixed identifier string for this operation; it does not depend on systemID, so every
   * instance returns the same value.
   */
  override fun operationId(): String {
    return "30eb90b56533fb411153b0d971e0408f7ca61321e323248ec654ea715e6db6d2"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DisconnectObosMembershipMutation) return false

    // Only systemID is compared, matching hashCode below; the variables object is left out because
    // it is derived from systemID.
    if (systemID != other.systemID) return false

    return true
  }

  override fun hashCode(): Int {
    return systemID.hashCode()
  }

  /**
   * Returns data unchanged, since Data serves as both the parsed type and the wrapped type in the
   * class's type parameters.
   */
  override fun wrapData(data: Data?): Data? {
    return data
  }

  override fun toString(): String {
    return "DisconnectObosMembershipMutation(systemID=$systemID)"
  }

  /**
   * Root of the parsed reply; disconnectObosMembership may be null because its ResponseField is
   * declared optional.
   */
  class Data(
    val disconnectObosMembership: DisconnectObosMembership?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller {
      return object:ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          // Uses fields[0], the same descriptor map reads, and passes null through when there is
          // no object to marshal.
          writer.writeObject(Data.fields[0], disconnectObosMembership?.toMarshaller())
        }
      }
    }

    companion object {
      /**
       * The argument map records that the field's systemId argument is a Variable reference to the
       * operation variable systemID, as in queryDocument; the true flag marks the field optional.
       */
      val fields: Array<ResponseField> = arrayOf(
            ResponseField.forObject(
                    "disconnectObosMembership", "disconnectObosMembership", mapOf(
              "systemId" to mapOf(
              "kind" to "Variable", "variableName" to "systemID")
            ), true, null)
      )

      /**
       * readObject calls the lambda only for a present object, so a null object in the reply
       * yields Data(null) without calling DisconnectObosMembership.map.
       */
      fun map(reader: ResponseReader): Data {
        return Data(
                reader.readObject(Data.fields[0]) { DisconnectObosMembership.map(it) }
        )
      }
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Data) return false

      if (disconnectObosMembership != other.disconnectObosMembership) return false

      return true
    }

    override fun hashCode(): Int {
      // A null object hashes to 0, so two Data(null) values hash alike and also compare equal
      // through the check in equals.
      return disconnectObosMembership?.hashCode()?:0
    }

    override fun toString(): String {
      return "Data(disconnectObosMembership=$disconnectObosMembership)"
    }
  }

  /**
   * One reply object, holding its __typename plus the same object's fields parsed as UserFields
   * through Fragments.
   */
  class DisconnectObosMembership(
    val __typename: String,
    val fragments: DisconnectObosMembership.Fragments
  ) {
    fun toMarshaller(): ResponseFieldMarshaller {
      return object:ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          // __typename is written first and the fragment fields second, mirroring the order in
          // which map reads them.
          writer.writeString(DisconnectObosMembership.fields[0], __typename)
          fragments.toMarshaller().marshal(writer)
        }
      }
    }

    companion object {
      private val fields: Array<ResponseField> = arrayOf(
              ResponseField.forString("__typename", "__typename", null, false, null),
              ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * The !! throws a NullPointerException if the reply lacks __typename, which the descriptor
       * declares as non-optional.
       */
      fun map(reader: ResponseReader): DisconnectObosMembership {
        return DisconnectObosMembership(
                reader.readString(DisconnectObosMembership.fields[0])!!,
                DisconnectObosMembership.Fragments.map(reader)
        )
      }
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is DisconnectObosMembership) return false

      if (__typename != other.__typename) return false
      if (fragments != other.fragments) return false

      return true
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      // Combines the two properties with the usual 31 multiplier, using the same properties that
      // equals compares.
      result = 31 * result + fragments.hashCode()
      return result
    }

    override fun toString(): String {
      return "DisconnectObosMembership(__typename=$__typename, fragments=$fragments)"
    }

    /**
     * Holds the fragment spread of the selection; reading and writing both pass the whole object
     * to UserFields rather than a nested value.
     */
    class Fragments(
      val userFields: UserFields
    ) {
      fun toMarshaller(): ResponseFieldMarshaller {
        return object:ResponseFieldMarshaller {
          override fun marshal(writer: ResponseWriter) {
            writer.writeFragment(userFields.marshaller())
          }
        }
      }

      companion object {
        private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forFragment("__typename",
                        "__typename", null)
        )

        /**
         * The !! turns a null fragment result into a NullPointerException, so every parsed
         * DisconnectObosMembership carries a non-null UserFields.
         */
        fun map(reader: ResponseReader): DisconnectObosMembership.Fragments {
          return DisconnectObosMembership.Fragments(
                  reader.readFragment(DisconnectObosMembership.Fragments.fields[0]) { UserFields.invoke(it) }!!
          )
        }
      }

      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DisconnectObosMembership.Fragments) return false

        if (userFields != other.userFields) return false

        return true
      }

      override fun hashCode(): Int {
        return userFields.hashCode()
      }

      override fun toString(): String {
        return "Fragments(userFields=$userFields)"
      }
    }
  }

  companion object {
    /**
     * A single shared OperationName whose name() is the operation name written in queryDocument.
     */
    val operationName : o = object:o {
      override fun name(): String {
        return "disconnectObosMembership"
      }
    }
    /**
     * Minified once when the companion is initialized. The document declares $systemID as a
     * non-null ID, which matches the constructor's non-null String. It also defines every fragment
     * that userFields pulls in, directly or through other fragments, because GraphQL requires each
     * spread fragment to be defined in the same document.
     */
    private val queryDocument: String = QueryDocumentMinifier.minify(
      "mutation disconnectObosMembership(\$systemID: ID!) {\n"
              + "  disconnectObosMembership(systemId: \$systemID) {\n"
              + "    __typename\n"
              + "    ...userFields\n"
              + "  }\n"
              + "}\n"
              + "fragment userFields on User {\n"
              + "  __typename\n"
              + "  id\n"
              + "  name\n"
              + "  email\n"
              + "  gender\n"
              + "  birthYear\n"
              + "  phoneNumber\n"
              + "  email\n"
              + "  postalCode\n"
              + "  superpowers\n"
              + "  agreedToTerms\n"
              + "  requiresAddingPaymentCard\n"
              + "  enabledExtendedRentalTrips\n"
              + "  penaltyStatus\n"
              + "  remainingGiveaways {\n"
              + "    __typename\n"
              + "    id\n"
              + "  }\n"
              + "  isObosMember\n"
              + "  currentSubscription {\n"
              + "    __typename\n"
              + "    ...subscriptionFields\n"
              + "  }\n"
              + "  paymentMethod {\n"
              + "    __typename\n"
              + "    ... on Card {\n"
              + "      displayBrand\n"
              + "      last4\n"
              + "      expiresAt\n"
              + "      expired\n"
              + "      removable\n"
              + "    }\n"
              + "  }\n"
              + "  agreedToReceiveEmail\n"
              + "  agreedToReceiveExternalPromotions\n"
              + "  agreedToSendDataToThirdParties\n"
              + "  ...productRenewalFields\n"
              + "  partnerAccounts {\n"
              + "    __typename\n"
              + "    ... on MilanATMCard {\n"
              + "      partnerId\n"
              + "      identificationNumber\n"
              + "      serialNumber\n"
              + "      isValid\n"
              + "      UUID\n"
              + "    }\n"
              + "  }\n"
              + "  hasUnpaidOrders\n"
              + "  hasUnpaidInvoices\n"
              + "  enabledPushNotifications\n"
              + "}\n"
              + "fragment productRenewalFields on User {\n"
              + "  __typename\n"
              + "  productRenewals {\n"
              + "    __typename\n"
              + "    ... on ProductRenewalPending {\n"
              + "      product {\n"
              + "        __typename\n"
              + "        ...productFields\n"
              + "      }\n"
              + "    }\n"
              + "    ... on ProductRenewalScheduled {\n"
              + "      product {\n"
              + "        __typename\n"
              + "        ...productFields\n"
              + "      }\n"
              + "      scheduledAt\n"
              + "    }\n"
              + "    ... on ProductRenewalFailed {\n"
              + "      product {\n"
              + "        __typename\n"
              + "        ...productFields\n"
              + "      }\n"
              + "    }\n"
              + "  }\n"
              + "}\n"
              + "fragment subscriptionFields on ProductSubscription {\n"
              + "  __typename\n"
              + "  id\n"
              + "  systemId\n"
              + "  state\n"
              + "  validFrom\n"
              + "  validTo\n"
              + "  product {\n"
              + "    __typename\n"
              + "    ...productFieldsPM\n"
              + "  }\n"
              + "}\n"
              + "fragment productFieldsPM on Product {\n"
              + "  __typename\n"
              + "  id\n"
              + "  name\n"
              + "  descriptionText\n"
              + "  price\n"
              + "  validFrom\n"
              + "  validTo\n"
              + "  durationMethod\n"
              + "  durationMins\n"
              + "  purchasable\n"
              + "  renewOptMethod\n"
              + "  connectionPriceMatrixes {\n"
              + "    __typename\n"
              + "    priceMatrix {\n"
              + "      __typename\n"
              + "      matrix {\n"
              + "        __typename\n"
              + "        type\n"
              + "        price\n"
              + "        quantity\n"
              + "        minutes\n"
              + "      }\n"
              + "      lastStepInfinite\n"
              + "    }\n"
              + "    vehicleCategory\n"
              + "  }\n"
              + "  partners {\n"
              + "    __typename\n"
              + "    ...partnerFields\n"
              + "  }\n"
              + "}\n"
              + "fragment partnerFields on Partner {\n"
              + "  __typename\n"
              + "  id\n"
              + "  name\n"
              + "}\n"
              + "fragment productFields on Product {\n"
              + "  __typename\n"
              + "  id\n"
              + "  name\n"
              + "  descriptionText\n"
              + "  price\n"
              + "  validFrom\n"
              + "  validTo\n"
              + "  durationMethod\n"
              + "  durationMins\n"
              + "  purchasable\n"
              + "  renewOptMethod\n"
              + "  partners {\n"
              + "    __typename\n"
              + "    ...partnerFields\n"
              + "  }\n"
              + "}"
    )
  }
}
