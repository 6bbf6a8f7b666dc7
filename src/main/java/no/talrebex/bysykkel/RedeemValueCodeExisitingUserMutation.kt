/*
 * Sends a GraphQL mutation that redeems a value code for a user in a given system, and maps the
 * reply into nested Kotlin data classes. The outer class supplies the three variables, the
 * minified query document, the operation name and id, and hands itself to Apollo's
 * OperationRequestBodyComposer to build the request body. A reply is read top-down: Data.unmarshal
 * reads the redeemValueCodeExisitingUser object, which reads its __typename and user. User then
 * reads its own __typename and passes the same reader to Fragments for the userFields fragment.
 * Each marshaller walks the same tree in the same order to write the objects back out.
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
import no.talrebex.bysykkel.type.SignupConsent2
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.OperationName as o

/**
 * The three constructor values are the only inputs. Because this is a data class, two instances
 * built with equal values compare equal. The variables object below reads these properties each
 * time it marshals.
 */
data class RedeemValueCodeExisitingUserMutation(
    val systemID: String,
    val valueCode: String,
    val signupConsent: SignupConsent2
) : GraphQLMutation<
    RedeemValueCodeExisitingUserMutation.Data,
    RedeemValueCodeExisitingUserMutation.Data,
    Operation.Variables>
{

    // Variables sent with the mutation, excluded from serialization
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // Each variable is written with the writer call that fits its schema type: systemID as the
        // custom ID scalar, valueCode as a plain string, and signupConsent as a nested input
        // object through its own marshaller. These names must match the $-variables declared in
        // QUERY_DOCUMENT, because GraphQL binds variables by name.
        override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
            override fun marshal(writer: InputFieldWriter) {
                writer.writeCustom("systemID", CustomScalarType.ID, systemID)
                writer.writeString("valueCode", valueCode)
                writer.writeObject("signupConsent", signupConsent.marshaller())
            }
        }
        // Exposes the same three values under the same keys. signupConsent stays as the object
        // itself rather than being marshalled.
        override fun valueMap() = mapOf(
            "systemID" to systemID,
            "valueCode" to valueCode,
            "signupConsent" to signupConsent
        )
    }

    override fun name(): OperationName = OPERATION
    override fun operationId(): String = OPERATION_ID
    override fun queryDocument(): String = QUERY_DOCUMENT
    override fun variables(): Operation.Variables = variables
    /**
     * Parsing always starts at Data.unmarshal, the root of the response tree, and descends from
     * there.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
        override fun map(responseReader: ResponseReader): Data = Data.unmarshal(responseReader)
    }
    /**
     * Data is passed through unchanged, null included, because the raw and wrapped data types are
     * the same class here.
     */
    override fun wrapData(data: Data?): Data? = data

    // Builds the request body for this operation
    override fun composeRequestBody(withQueryDocument: Boolean, withCompression: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        // Passes this operation and both flags unchanged to the library composer, so the body
        // carries the variables and document defined in this class.
        return OperationRequestBodyComposer.compose(this, withQueryDocument, withCompression, scalarTypeAdapters)
    }

    /**
     * This is the root of the reply. Its single field is non-null, which matches the false
     * nullability flag in its ResponseField below.
     */
    data class Data(val redeemValueCodeExisitingUser: RedeemValueCodeExisitingUser) : Operation.Data {

        override fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    // fields[0] supplies the writer with the response name and argument map
                    // described in the companion.
                    writer.writeObject(fields[0], this@Data.redeemValueCodeExisitingUser.marshaller())
                }
            }
        }

        companion object {
            /**
             * The argument map refers to variables by name. The argument key is systemId while the
             * variable it reads is systemID, mirroring the query text, so a change to either
             * spelling has to be made in both places.
             */
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forObject(
                    "redeemValueCodeExisitingUser",
                    "redeemValueCodeExisitingUser",
                    mapOf<String, Any>(
                        "systemId" to mapOf<String, Any>(
                            "kind" to "Variable",
                            "variableName" to "systemID"
                        ),
                        "valueCode" to mapOf<String, Any>(
                            "kind" to "Variable",
                            "variableName" to "valueCode"
                        ),
                        "signupConsent" to mapOf<String, Any>(
                            "kind" to "Variable",
                            "variableName" to "signupConsent"
                        )
                    ),
                    false,
                    null
                )
            )

            /**
             * Builds Data from the reader; the other nested types follow the same pattern one
             * level down.
             */
            fun unmarshal(reader: ResponseReader): Data {
                // If the object is missing or null, the !! throws a NullPointerException instead
                // of producing a Data with a null field.
                val redeemValueCodeExisitingUser: RedeemValueCodeExisitingUser = reader.readObject(fields[0], object :
                    (ResponseReader) -> RedeemValueCodeExisitingUser {
                    override fun invoke(reader: ResponseReader): RedeemValueCodeExisitingUser =
                        RedeemValueCodeExisitingUser.unmarshal(reader)
                })!!
                return Data(
                    redeemValueCodeExisitingUser = redeemValueCodeExisitingUser
                )
            }
        }
    }

    /**
     * Carries the payload's GraphQL type name and the user the mutation returned.
     */
    data class RedeemValueCodeExisitingUser(val __typename: String, val user: User) {

        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    // The writes follow the order of the fields array: __typename at index 0, then
                    // user at index 1.
                    writer.writeString(fields[0], this@RedeemValueCodeExisitingUser.__typename)
                    writer.writeObject(fields[1], this@RedeemValueCodeExisitingUser.user.marshaller())
                }
            }
        }

        companion object {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("user", "user", null, false, null)
            )

            fun unmarshal(reader: ResponseReader): RedeemValueCodeExisitingUser {
                // Both reads use !!, so a null __typename or user makes unmarshal throw rather
                // than return a partial object.
                val __typename: String = reader.readString(fields[0])!!
                val user: User = reader.readObject(fields[1], object :
                    (ResponseReader) -> User {
                    override fun invoke(reader: ResponseReader): User =
                        User.unmarshal(reader)
                })!!
                return RedeemValueCodeExisitingUser(
                    __typename = __typename,
                    user = user
                )
            }
        }
    }

    /**
     * Only the type name is held directly. All other user data sits behind the userFields
     * fragment.
     */
    data class User(val __typename: String, val fragments: Fragments) {

        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(fields[0], this@User.__typename)
                    // The fragment's fields go into the same writer as __typename, not into a
                    // nested object, because a GraphQL fragment spreads its fields into the
                    // enclosing selection.
                    this@User.fragments.marshaller().marshal(writer)
                }
            }
        }

        companion object {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            fun unmarshal(reader: ResponseReader): User {
                val __typename: String = reader.readString(fields[0])!!
                // Fragments reads from the same reader at the same level, so it sees the user's
                // remaining fields next to __typename.
                val fragments: Fragments = Fragments.unmarshal(reader)
                return User(
                    __typename = __typename,
                    fragments = fragments
                )
            }
        }

        /**
         * Wraps the userFields fragment so that User can carry it as a single value.
         */
        data class Fragments(val userFields: UserFields) {

            // Writes the fragment's fields directly into the enclosing object
            fun marshaller(): ResponseFieldMarshaller {
                return object : ResponseFieldMarshaller {
                    override fun marshal(writer: ResponseWriter) {
                        writer.writeFragment(this@Fragments.userFields.marshaller())
                    }
                }
            }

            companion object {
                private val fields: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                fun unmarshal(reader: ResponseReader): Fragments {
                    // readFragment hands the reader to UserFields.invoke. If that read yields
                    // null, the !! throws instead of building Fragments.
                    val userFields: UserFields = reader.readFragment(fields[0], object :
                        (ResponseReader) -> UserFields {
                        override fun invoke(reader: ResponseReader): UserFields =
                            UserFields.invoke(reader)
                    })!!
                    return Fragments(
                        userFields = userFields
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Returned as-is by operationId(). The string is opaque, and nothing in this class reads
         * its contents.
         */
        private const val OPERATION_ID: String =
        "cc8238cf703be620cf1f18b4515bbec5bd44c2f51dcd2cca908fa004af814b29"

        /**
         * The text is minified once, when the companion object is first loaded. Every fragment it
         * spreads is defined in the same string (userFields, productRenewalFields,
         * subscriptionFields, productFieldsPM, partnerFields and productFields), since a GraphQL
         * document must contain each fragment it uses. ${'$'} inserts a literal dollar sign so
         * Kotlin does not read $systemID as a string template. Classes in this file map only the
         * top levels; the user's fields below __typename are parsed through UserFields.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "mutation RedeemValueCodeExisitingUser(${'$'}systemID: ID!, ${'$'}valueCode: String!, ${'$'}signupConsent: SignupConsent!) {\n" +
        "  redeemValueCodeExisitingUser(systemId: ${'$'}systemID, valueCode: ${'$'}valueCode, signupConsent: ${'$'}signupConsent) {\n" +
        "    __typename\n" +
        "    user {\n" +
        "      __typename\n" +
        "      ...userFields\n" +
        "    }\n" +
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

        /**
         * Returned by name(). It matches the operation name written in QUERY_DOCUMENT, so the two
         * should change together.
         */
        private val OPERATION: o = object : o {
            override fun name(): String = "RedeemValueCodeExisitingUser"
        }
    }
}
