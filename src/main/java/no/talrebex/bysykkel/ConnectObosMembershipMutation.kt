/*
 * Sends the connectObosMembership mutation for one system ID and reads back the user object it
 * returns. The constructor value systemID reaches the request through the variables object, which
 * both serializes it and lists it in a value map; composeRequestBody combines those variables with
 * the minified query document and the operation name. On a response, responseFieldMapper passes
 * the reader to Data.read, which descends into ConnectObosMembership and then Fragments, where
 * UserFields parses the user fields. Marshalling walks the same chain in the other direction, with
 * every level writing into one shared writer.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseWriter
import okio.ByteString
import java.io.IOException
import no.talrebex.bysykkel.fragments.UserFields
import no.talrebex.bysykkel.type.CustomScalarType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldMarshaller as f_2
import com.apollographql.apollo.api.OperationName as o
import com.apollographql.apollo.api.ScalarTypeAdapters as t

/**
 * Because this is a data class, equals, hashCode and toString come only from the primary
 * constructor, so two instances with the same systemID compare equal; the variables property below
 * plays no part in that.
 */
data class ConnectObosMembershipMutation(
    val systemID: String
) : GraphQLMutation<ConnectObosMembershipMutation.Data, ConnectObosMembershipMutation.Data, Operation.Variables> {
    override fun name(): OperationName = OPERATION

    /**
     * Delegates entirely to the library composer. autoPersistQueries decides whether the
     * operationId hash is sent as a persisted-query extension, and withQueryDocument whether the
     * QUERY_DOCUMENT text is included in the body.
     */
    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: t
    ): ByteString = OperationRequestBodyComposer.compose(
        this,
        autoPersistQueries,
        withQueryDocument,
        scalarTypeAdapters
    )

    // Hash identifying this operation's document
    override fun operationId(): String = "d52f7db41d49da901d055a9ce0b566b6f994ad1407b3f9347a963cbc1f47778d"

    /**
     * Returns a new stateless mapper on each call that just forwards the reader to Data.read, so
     * all parsing rules live in the nested companions below.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return object : ResponseFieldMapper<Data> {
            override fun map(responseReader: ResponseReader): Data = Data.read(responseReader)
        }
    }

    override fun queryDocument(): String = QUERY_DOCUMENT

    /**
     * The parsed and wrapped data types are the same here, so the value is returned unchanged,
     * null included.
     */
    override fun wrapData(data: Data?): Data? = data

    override fun variables(): Operation.Variables = variables

    companion object {
        /**
         * Minified once, when the companion is initialised. The mutation declares $systemID as a
         * non-null ID and passes it as the systemId argument. Every fragment it spreads, directly
         * or through other fragments (userFields, productRenewalFields, subscriptionFields,
         * productFieldsPM, partnerFields, productFields), is defined in this same text, which the
         * document needs in order to be complete.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("mutation connectObosMembership(\$systemID: ID!) {\n" +
        "  connectObosMembership(systemId: \$systemID) {\n" +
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
        "}")
        /**
         * Returns the same name as the mutation declared at the top of QUERY_DOCUMENT.
         */
        private val OPERATION: o = object : o {
            override fun name(): String {
                return "connectObosMembership"
            }
        }
    }

    /**
     * Marked transient so JVM serialization skips this field. Both methods inside read systemID
     * from the enclosing instance each time they run.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun marshaller(): InputFieldMarshaller {
            return object : f_2 {
                @Throws(IOException::class)
                override fun marshal(writer: InputFieldWriter) {
                    // Written through the custom-scalar path for ID rather than as a plain string.
                    // The key matches the $systemID variable declared in QUERY_DOCUMENT.
                    writer.writeCustom("systemID", CustomScalarType.ID, systemID)
                }
            }
        }

        override fun valueMap(): Map<String, Any> {
            // A LinkedHashMap keeps insertion order; with the single entry added here, the map
            // always has size one.
            val result: MutableMap<String, Any> = LinkedHashMap()
            result["systemID"] = systemID
            return result
        }
    }

    /**
     * connectObosMembership is nullable because its response field is declared optional, so a null
     * value in the response produces Data(null) instead of an error.
     */
    data class Data(val connectObosMembership: ConnectObosMembership?) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    // When the child is null, the safe call yields no marshaller and a null object
                    // is written for the field.
                    writer.writeObject(FIELDS[0], connectObosMembership?.marshaller())
                }
            }
        }

        companion object {
            /**
             * The true marks the field as optional and the null means it has no conditions. The
             * argument map binds systemId to the variable named systemID instead of a literal, so
             * the library resolves it from this operation's variables.
             */
            private val FIELDS: Array<ResponseField> = arrayOf(ResponseField.forObject("connectObosMembership", "connectObosMembership", mapOf<String, Any>("systemId" to mapOf<String, Any>("kind" to "Variable", "variableName" to "systemID")), true, null))

            fun read(reader: ResponseReader): Data {
                // The lambda's reader shadows the outer one and is positioned inside the nested
                // connectObosMembership object.
                return Data(reader.readObject(FIELDS[0], { reader -> ConnectObosMembership.read(reader) }))
            }
        }
    }

    /**
     * Holds only __typename directly; every other user field is held in fragments, which are read
     * from the same response object.
     */
    data class ConnectObosMembership(val __typename: String, val fragments: Fragments) {
        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(FIELDS[0], __typename)
                    // The fragment writes its fields into the same writer, so they sit beside
                    // __typename at one level instead of under a separate key.
                    fragments.marshaller().marshal(writer)
                }
            }
        }

        companion object {
            private val FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forString("__typename", "__typename", null, false, null))

            fun read(reader: ResponseReader): ConnectObosMembership {
                // The !! throws NullPointerException when __typename is missing or null.
                // Fragments.read then reads from the same reader, so both levels parse one
                // response object.
                return ConnectObosMembership(reader.readString(FIELDS[0])!!, Fragments.read(reader))
            }
        }

        data class Fragments(val userFields: UserFields) {
            fun marshaller(): ResponseFieldMarshaller {
                return object : ResponseFieldMarshaller {
                    override fun marshal(writer: ResponseWriter) {
                        writer.writeFragment(userFields.marshaller())
                    }
                }
            }

            companion object {
                /**
                 * A fragment field keyed on __typename with no type conditions, so readFragment
                 * applies it to this object regardless of its concrete type.
                 */
                private val FIELDS: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename", "__typename", null))

                fun read(reader: ResponseReader): Fragments {
                    // UserFields.invoke performs the actual field parsing. The !! turns a missing
                    // fragment result into a NullPointerException, because userFields is declared
                    // non-null.
                    return Fragments(reader.readFragment(FIELDS[0], { reader -> UserFields.invoke(reader) })!!)
                }
            }
        }
    }

}
