/*
 * Runs the useGiveaway GraphQL mutation with a system id, a giveaway id and a recipient email, and
 * parses the user it returns. The three constructor values become request variables through the
 * variables object. The fixed document, name and id come from the companion, and Apollo's
 * OperationRequestBodyComposer joins them into the request body. A response reader passes from
 * responseFieldMapper to Data.map, then UseGiveaway.map, then Fragments.map, which builds the
 * UserFields fragment. Each of those levels also has a marshaller that writes the same shape back
 * out.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseWriter
import okio.ByteString
import no.talrebex.bysykkel.fragments.UserFields
import no.talrebex.bysykkel.type.CustomScalarType
import kotlin.jvm.Transient
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldMarshaller as f_2
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.OperationName as o
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField as r

/**
 * One instance is one mutation call. Data serves as both the parsed and the wrapped result type,
 * because wrapData passes it through unchanged.
 */
class UseGiveawayMutation(
    val systemID: String,
    val giveawayID: String,
    val recipientEmail: String
) : GraphQLMutation<UseGiveawayMutation.Data, UseGiveawayMutation.Data, Operation.Variables> {
    /**
     * The field is marked transient on the JVM, so Java serialization leaves it out.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // Writes the variables in the form the request body needs. The names written here must
        // match the $-variables declared in OPERATION_DOCUMENT, or the server sees undeclared or
        // missing variables.
        override fun marshaller(): InputFieldMarshaller {
            return object : f_2 {
                override fun marshal(writer: InputFieldWriter) {
                    // The two ids go through the ID custom scalar, so any adapter registered in
                    // ScalarTypeAdapters can convert them. The email is written as a plain String.
                    writer.writeCustom("systemID", CustomScalarType.ID, this@UseGiveawayMutation.systemID)
                    writer.writeCustom("giveawayID", CustomScalarType.ID, this@UseGiveawayMutation.giveawayID)
                    writer.writeString("recipientEmail", this@UseGiveawayMutation.recipientEmail)
                }
            }
        }

        // Holds the same three values under the same keys, uncoerced. Apollo reads this map, not
        // the marshaller, when it resolves the Variable references in Data's responseFields.
        override fun valueMap(): Map<String, Any> {
            var result = mutableMapOf<String, Any>()
            result["systemID"] = systemID
            result["giveawayID"] = giveawayID
            result["recipientEmail"] = recipientEmail
            return result
        }
    }

    override fun name(): OperationName {
        return OPERATION_NAME
    }

    /**
     * Delegates to Apollo, which uses name(), queryDocument(), operationId() and variables(). When
     * withQueryDocument is false the document text is left out, and the id alone names the
     * operation.
     */
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    /**
     * A fresh mapper on each call. All parsing lives in Data.map.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return object : ResponseFieldMapper<Data> {
            override fun map(responseReader: ResponseReader): Data {
                return Data.map(responseReader)
            }
        }
    }

    override fun queryDocument(): String {
        return OPERATION_DOCUMENT
    }

    override fun variables(): Operation.Variables = variables

    /**
     * Fixed identifier for the document, used in persisted-query requests. It has to change
     * together with OPERATION_DOCUMENT, or the server may run a different document than the one
     * this parser expects.
     */
    override fun operationId(): String {
        return "df98f1772a4753731419762cb033d003216031b040b9ca917bb14e497db9cc3c"
    }

    /**
     * No conversion step: the parsed Data is the result, and null stays null.
     */
    override fun wrapData(data: Data?): Data? {
        return data
    }

    override fun toString(): String {
        return "UseGiveawayMutation(systemID=$systemID, giveawayID=$giveawayID, recipientEmail=$recipientEmail)"
    }

    /**
     * Compares only the three inputs, so two instances built with the same ids and email are
     * equal. This matches hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if(other !is UseGiveawayMutation) return false

        if(systemID != other.systemID) return false

        if(giveawayID != other.giveawayID) return false

        if(recipientEmail != other.recipientEmail) return false

        return true
    }

    /**
     * Combines the three hashes with multiplier 31. For string hashes s, g and r the result is
     * 961*s + 31*g + r, wrapping on Int overflow. For example, 1, 2 and 3 give 961 + 62 + 3 =
     * 1026.
     */
    override fun hashCode(): Int {
        var result = systemID.hashCode()
        result = 31 * result + giveawayID.hashCode()
        result = 31 * result + recipientEmail.hashCode()
        return result
    }

    /**
     * The root of the response. useGiveaway is null when the server returns null for the mutation
     * field.
     */
    data class Data(
        val useGiveaway: UseGiveaway?
    ) : Operation.Data {
        /**
         * When useGiveaway is null the writer gets a null marshaller, and the field is written as
         * null.
         */
        override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeObject(responseFields[0], useGiveaway?.marshaller())
            }
        }

        companion object {
            /**
             * The argument map binds each server argument to a variable. Note the differing case:
             * the server's systemId is filled from the variable systemID, and giveawayId from
             * giveawayID. The true flag marks the field as optional, matching the nullable
             * property.
             */
            private val responseFields: Array<r> = arrayOf(
                ResponseField.forObject(
                    "useGiveaway", "useGiveaway", mapOf(
                        "systemId" to mapOf(
                            "kind" to "Variable", "variableName" to "systemID"
                            ), "giveawayId" to mapOf(
                            "kind" to "Variable", "variableName" to "giveawayID"
                            ), "recipientEmail" to mapOf(
                            "kind" to "Variable", "variableName" to "recipientEmail"
                            ))
                    , true, null
                )
            )

            /**
             * Reads the single object field. The lambda runs only when the response holds an
             * object there, so a null field yields Data(null).
             */
            fun map(reader: ResponseReader): Data {
                return Data(
                    reader.readObject(responseFields[0]) { reader -> UseGiveaway.map(reader) }
                )
            }
        }
    }

    /**
     * The object returned by the mutation. It carries its GraphQL type name, plus the user fields
     * spread into it by the ...userFields fragment.
     */
    data class UseGiveaway(
        val __typename: String, val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                // Writes __typename first, then lets the fragment write its fields into the same
                // writer. This mirrors the reading order in map.
                writer.writeString(responseFields[0], __typename)
                fragments.marshaller().marshal(writer)
            }
        }

        companion object {
            /**
             * Both entries are identical, and only the first is read or written.
             */
            private val responseFields: Array<r> = arrayOf(
                ResponseField.forString(
                    "__typename", "__typename", null, false, null
                ), ResponseField.forString(
                    "__typename", "__typename", null, false, null
                )
            )

            /**
             * Reads __typename, then the fragment fields from the same reader, at the same object
             * level.
             */
            fun map(reader: ResponseReader): UseGiveaway {
                // __typename is declared non-optional, and the !! throws if the reader returns
                // null for it.
                val __typename = reader.readString(responseFields[0])!!
                val fragments = Fragments.map(reader)
                return UseGiveaway(__typename, fragments)
            }
        }

        /**
         * Groups the named fragments spread into UseGiveaway. Here that is only userFields.
         */
        data class Fragments(
            val userFields: UserFields
        ) {
            fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    val temp1 = userFields.marshaller()
                    // writeFragment merges the fragment's fields into the current object rather
                    // than nesting them under a key.
                    writer.writeFragment(temp1)
                }
            }

            companion object {
                /**
                 * A fragment field with a null condition list applies regardless of the object's
                 * type name.
                 */
                private val responseFields: Array<r> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                fun map(reader: ResponseReader): Fragments {
                    // UserFields.invoke parses from the same reader. The !! throws if readFragment
                    // yields null.
                    val userFields = reader.readFragment(responseFields[0]) { reader: ResponseReader -> UserFields.invoke(reader) }!!
                    return Fragments(userFields)
                }
            }
        }
    }

    companion object {
        /**
         * Must equal the operation name in OPERATION_DOCUMENT ("mutation UseGiveaway").
         */
        private val OPERATION_NAME: o = object : o {
            override fun name(): String {
                return "UseGiveaway"
            }
        }
        /**
         * Minified once, when the companion is initialized. The document must define every
         * fragment it spreads, directly or through another fragment: userFields,
         * productRenewalFields, subscriptionFields, productFieldsPM, partnerFields and
         * productFields. The backslash before each $ keeps Kotlin from treating the variable names
         * as string templates.
         */
        private val OPERATION_DOCUMENT: String = QueryDocumentMinifier.minify(
            "mutation UseGiveaway(\$systemID: ID!, \$giveawayID: ID!, \$recipientEmail: String!) {\n" +
                    "  useGiveaway(systemId: \$systemID, giveawayId: \$giveawayID, recipientEmail: \$recipientEmail) {\n" +
                    "    __typename\n" +
                    "    ...userFields\n" +
                    "  }\n" +
                    "}\n" +
                    "fragment userFields on User {\n" +
                    "  __typename\n" +
                    "  id\n" +
                    "  name\n" +
                    "  email\n" +
                    "  gender\n" +
                    "  birthYear\n" +
                    "  phoneNumber\n" +
                    "  email\n" +
                    "  postalCode\n" +
                    "  superpowers\n" +
                    "  agreedToTerms\n" +
                    "  requiresAddingPaymentCard\n" +
                    "  enabledExtendedRentalTrips\n" +
                    "  penaltyStatus\n" +
                    "  remainingGiveaways {\n" +
                    "    __typename\n" +
                    "    id\n" +
                    "  }\n" +
                    "  isObosMember\n" +
                    "  currentSubscription {\n" +
                    "    __typename\n" +
                    "    ...subscriptionFields\n" +
                    "  }\n" +
                    "  paymentMethod {\n" +
                    "    __typename\n" +
                    "    ... on Card {\n" +
                    "      displayBrand\n" +
                    "      last4\n" +
                    "      expiresAt\n" +
                    "      expired\n" +
                    "      removable\n" +
                    "    }\n" +
                    "  }\n" +
                    "  agreedToReceiveEmail\n" +
                    "  agreedToReceiveExternalPromotions\n" +
                    "  agreedToSendDataToThirdParties\n" +
                    "  ...productRenewalFields\n" +
                    "  partnerAccounts {\n" +
                    "    __typename\n" +
                    "    ... on MilanATMCard {\n" +
                    "      partnerId\n" +
                    "      identificationNumber\n" +
                    "      serialNumber\n" +
                    "      isValid\n" +
                    "      UUID\n" +
                    "    }\n" +
                    "  }\n" +
                    "  hasUnpaidOrders\n" +
                    "  hasUnpaidInvoices\n" +
                    "  enabledPushNotifications\n" +
                    "}\n" +
                    "fragment productRenewalFields on User {\n" +
                    "  __typename\n" +
                    "  productRenewals {\n" +
                    "    __typename\n" +
                    "    ... on ProductRenewalPending {\n" +
                    "      product {\n" +
                    "        __typename\n" +
                    "        ...productFields\n" +
                    "      }\n" +
                    "    }\n" +
                    "    ... on ProductRenewalScheduled {\n" +
                    "      product {\n" +
                    "        __typename\n" +
                    "        ...productFields\n" +
                    "      }\n" +
                    "      scheduledAt\n" +
                    "    }\n" +
                    "    ... on ProductRenewalFailed {\n" +
                    "      product {\n" +
                    "        __typename\n" +
                    "        ...productFields\n" +
                    "      }\n" +
                    "    }\n" +
                    "  }\n" +
                    "}\n" +
                    "fragment subscriptionFields on ProductSubscription {\n" +
                    "  __typename\n" +
                    "  id\n" +
                    "  systemId\n" +
                    "  state\n" +
                    "  validFrom\n" +
                    "  validTo\n" +
                    "  product {\n" +
                    "    __typename\n" +
                    "    ...productFieldsPM\n" +
                    "  }\n" +
                    "}\n" +
                    "fragment productFieldsPM on Product {\n" +
                    "  __typename\n" +
                    "  id\n" +
                    "  name\n" +
                    "  descriptionText\n" +
                    "  price\n" +
                    "  validFrom\n" +
                    "  validTo\n" +
                    "  durationMethod\n" +
                    "  durationMins\n" +
                    "  purchasable\n" +
                    "  renewOptMethod\n" +
                    "  connectionPriceMatrixes {\n" +
                    "    __typename\n" +
                    "    priceMatrix {\n" +
                    "      __typename\n" +
                    "      matrix {\n" +
                    "        __typename\n" +
                    "        type\n" +
                    "        price\n" +
                    "        quantity\n" +
                    "        minutes\n" +
                    "      }\n" +
                    "      lastStepInfinite\n" +
                    "    }\n" +
                    "    vehicleCategory\n" +
                    "  }\n" +
                    "  partners {\n" +
                    "    __typename\n" +
                    "    ...partnerFields\n" +
                    "  }\n" +
                    "}\n" +
                    "fragment partnerFields on Partner {\n" +
                    "  __typename\n" +
                    "  id\n" +
                    "  name\n" +
                    "}\n" +
                    "fragment productFields on Product {\n" +
                    "  __typename\n" +
                    "  id\n" +
                    "  name\n" +
                    "  descriptionText\n" +
                    "  price\n" +
                    "  validFrom\n" +
                    "  validTo\n" +
                    "  durationMethod\n" +
                    "  durationMins\n" +
                    "  purchasable\n" +
                    "  renewOptMethod\n" +
                    "  partners {\n" +
                    "    __typename\n" +
                    "    ...partnerFields\n" +
                    "  }\n" +
                    "}"
        )
    }
}
