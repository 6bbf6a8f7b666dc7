/*
 * Describes one GraphQL mutation that sends a phone-verification input and reads back either an
 * authentication result (a token string and a user) or a verification error. The outer class
 * supplies the request side: the minified query document, a fixed operation name and id, and
 * variables built from its single input property, all handed to the Apollo composer to build the
 * request body. Responses are read top-down: Data reads the root field,
 * VerifyPhoneCodeAndAuthenticate reads the type name and then each inline fragment, and each
 * fragment class reads its own fields. Every marshaller writes the same fields, in the same order,
 * that its matching invoke reads, using that class's RESPONSE_FIELDS array.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseWriter
import java.io.IOException
import no.talrebex.bysykkel.fragments.UserFields
import no.talrebex.bysykkel.type.PhoneVerificationError
import no.talrebex.bysykkel.type.PhoneVerificationInput
import okio.ByteString as i_2
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.OperationName as o
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField as r
import com.apollographql.apollo.api.ScalarTypeAdapters as t

data class VerifyCodeAndAuthenticateMutation(
    val input: PhoneVerificationInput
) : GraphQLMutation<VerifyCodeAndAuthenticateMutation.Data, VerifyCodeAndAuthenticateMutation.Data, Operation.Variables> {
    // Variables of the operation: a value map and a marshaller that writes "input"
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // Writes the input as a nested object under the key "input", matching the $input variable
        // in the query document; the input's own marshaller fills in its fields.
        override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
            @Throws(IOException::class)
            override fun marshal(writer: InputFieldWriter) {
                writer.writeObject("input", this@VerifyCodeAndAuthenticateMutation.input.marshaller())
            }
        }

        // LinkedHashMap keeps insertion order; with one key the result is simply input mapped to
        // the input object itself, not a marshalled form of it.
        override fun valueMap(): Map<String, Any?> = LinkedHashMap<String, Any?>().apply {
            this["input"] = this@VerifyCodeAndAuthenticateMutation.input
        }
    }

    /**
     * Returns the single companion object, so every instance reports the same name.
     */
    override fun name(): OperationName {
        return OPERATION_NAME
    }

    /**
     * Passes this operation and the flags through unchanged; the composer reads the name, id,
     * document and variables from the methods below.
     */
    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: t
    ): i_2 {
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    /**
     * Built anew on each call but holds no state; it only forwards the reader to Data, which
     * starts the top-down read.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
        override fun map(responseReader: ResponseReader): Data {
            return Data.invoke(responseReader)
        }
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    override fun variables(): Operation.Variables {
        return variables
    }

    /**
     * Returns a fixed constant that is not computed from QUERY_DOCUMENT at run time, so editing
     * the document text leaves this id unchanged.
     */
    override fun operationId(): String {
        return "6d1952489480b7d5354dad29edf37d048c483c0541d7bbc946f054d8dac8ca50"
    }

    /**
     * Identity mapping: the parsed data is returned as is, null included.
     */
    override fun wrapData(data: Data?): Data? {
        return data
    }

    /**
     * The authenticated user: its type name plus the fields read through the shared userFields
     * fragment.
     */
    data class User(
        val __typename: String,
        val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(RESPONSE_FIELDS[0], this@User.__typename)
                // The fragment writes into the same writer as the type name, so its fields sit
                // beside __typename rather than in a nested object.
                this@User.fragments.marshaller().marshal(writer)
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null))

            operator fun invoke(reader: ResponseReader): User {
                // The !! throws a NullPointerException when the type name is missing or null,
                // since the field is declared non-null.
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // Fragments reads from the same reader, not a child reader, because the fragment's
                // fields are at the same level as __typename.
                val fragments = Fragments.invoke(reader)
                return User(__typename, fragments)
            }
        }

        data class Fragments(
            val userFields: UserFields
        ) {
            fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeFragment(this@Fragments.userFields.marshaller())
                }
            }

            companion object {
                private val RESPONSE_FIELDS: Array<r> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null))

                operator fun invoke(reader: ResponseReader): Fragments {
                    // This fragment field has no type condition, so the lambda builds UserFields
                    // from the current object; the !! throws if the reader yields null.
                    val userFields = reader.readFragment(RESPONSE_FIELDS[0]) { reader ->
                        UserFields.invoke(reader)
                    }!!
                    return Fragments(userFields)
                }
            }
        }
    }

    /**
     * Branch for a successful login: the token string and the user it belongs to.
     */
    data class AsSuccessfulAuthentication(
        val __typename: String,
        val jwt: String,
        val user: User
    ) {
        fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(RESPONSE_FIELDS[0], this@AsSuccessfulAuthentication.__typename)
                writer.writeString(RESPONSE_FIELDS[1], this@AsSuccessfulAuthentication.jwt)
                // The user is written as a nested object, unlike fragments, which write flat into
                // the current writer.
                writer.writeObject(RESPONSE_FIELDS[2], this@AsSuccessfulAuthentication.user.marshaller())
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("jwt", "jwt", null, false, null),
                ResponseField.forObject("user", "user", null, false, null))

            operator fun invoke(reader: ResponseReader): AsSuccessfulAuthentication {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // The token is kept as a plain string; nothing here parses or checks it.
                val jwt = reader.readString(RESPONSE_FIELDS[1])!!
                // Reads the nested user object through a child reader; the !! throws if the
                // response has no user.
                val user = reader.readObject(RESPONSE_FIELDS[2]) { reader ->
                    User.invoke(reader)
                }!!
                return AsSuccessfulAuthentication(__typename, jwt, user)
            }
        }
    }

    /**
     * Branch for a failed verification: an error code and a message.
     */
    data class AsPhoneVerificationError(
        val __typename: String,
        val errorCode: PhoneVerificationError,
        val message: String
    ) {
        fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(RESPONSE_FIELDS[0], this@AsPhoneVerificationError.__typename)
                // The enum is written as its raw string, the inverse of fromRawValue in invoke, so
                // a read followed by a write keeps the same text.
                writer.writeString(RESPONSE_FIELDS[1], this@AsPhoneVerificationError.errorCode.rawValue)
                writer.writeString(RESPONSE_FIELDS[2], this@AsPhoneVerificationError.message)
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forEnum("errorCode", "errorCode", null, false, null),
                ResponseField.forString("message", "message", null, false, null))

            operator fun invoke(reader: ResponseReader): AsPhoneVerificationError {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // The enum arrives as a string and is mapped by
                // PhoneVerificationError.fromRawValue; what an unexpected string yields depends on
                // that method.
                val errorCode = PhoneVerificationError.fromRawValue(reader.readString(RESPONSE_FIELDS[1])!!)
                val message = reader.readString(RESPONSE_FIELDS[2])!!
                return AsPhoneVerificationError(__typename, errorCode, message)
            }
        }
    }

    /**
     * Each branch is read only when __typename matches its type condition, so for a result of any
     * other type both branches are null.
     */
    data class VerifyPhoneCodeAndAuthenticate(
        val __typename: String,
        val asSuccessfulAuthentication: AsSuccessfulAuthentication?,
        val asPhoneVerificationError: AsPhoneVerificationError?
    ) {
        fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(RESPONSE_FIELDS[0], this@VerifyPhoneCodeAndAuthenticate.__typename)
                // The ?. calls pass null for an absent branch; both branches are written in turn
                // into the same writer, after the type name.
                writer.writeFragment(this@VerifyPhoneCodeAndAuthenticate.asSuccessfulAuthentication?.marshaller())
                writer.writeFragment(this@VerifyPhoneCodeAndAuthenticate.asPhoneVerificationError?.marshaller())
            }
        }

        companion object {
            // Inline fragments are selected by the type name of the result
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("SuccessfulAuthentication")))),
                ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("PhoneVerificationError")))))

            operator fun invoke(reader: ResponseReader): VerifyPhoneCodeAndAuthenticate {
                // The type name is read first, since the fragments' type conditions are tested
                // against it.
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // No !! here: a branch whose type does not match stays null instead of throwing.
                val asSuccessfulAuthentication = reader.readFragment(RESPONSE_FIELDS[1]) { reader ->
                    AsSuccessfulAuthentication.invoke(reader)
                }
                val asPhoneVerificationError = reader.readFragment(RESPONSE_FIELDS[2]) { reader ->
                    AsPhoneVerificationError.invoke(reader)
                }
                return VerifyPhoneCodeAndAuthenticate(__typename, asSuccessfulAuthentication, asPhoneVerificationError)
            }
        }
    }

    /**
     * Root of the response, holding the one non-null mutation field.
     */
    data class Data(
        val verifyPhoneCodeAndAuthenticate: VerifyPhoneCodeAndAuthenticate
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeObject(RESPONSE_FIELDS[0], this@Data.verifyPhoneCodeAndAuthenticate.marshaller())
            }
        }

        companion object {
            /**
             * The argument map says "input" is taken from the operation variable named input, not
             * a literal, mirroring verifyPhoneCodeAndAuthenticate(input: $input) in the document.
             */
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                ResponseField.forObject("verifyPhoneCodeAndAuthenticate", "verifyPhoneCodeAndAuthenticate",
                    mapOf("input" to mapOf("kind" to "Variable", "variableName" to "input")), false, null))

            operator fun invoke(reader: ResponseReader): Data {
                // The !! throws if the root field is null, so callers always get a non-null result
                // object.
                val verifyPhoneCodeAndAuthenticate = reader.readObject(RESPONSE_FIELDS[0]) { reader ->
                    VerifyPhoneCodeAndAuthenticate.invoke(reader)
                }!!
                return Data(verifyPhoneCodeAndAuthenticate)
            }
        }
    }

    companion object {
        /**
         * Minified once when the companion loads. The text holds the mutation and every fragment
         * it uses, directly or nested: for example userFields pulls in subscriptionFields and
         * productRenewalFields, which in turn pull in productFieldsPM, productFields and
         * partnerFields.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("mutation VerifyCodeAndAuthenticate(\$input: PhoneVerificationInput!) {\n  verifyPhoneCodeAndAuthenticate(input: \$input) {\n    __typename\n    ... on SuccessfulAuthentication {\n      jwt\n      user {\n        __typename\n        ...userFields\n      }\n    }\n    ... on PhoneVerificationError {\n      errorCode\n      message\n    }\n  }\n}\nfragment userFields on User {\n  __typename\n  id\n  name\n  email\n  gender\n  birthYear\n  phoneNumber\n  email\n  postalCode\n  superpowers\n  agreedToTerms\n  requiresAddingPaymentCard\n  enabledExtendedRentalTrips\n  penaltyStatus\n  remainingGiveaways {\n    __typename\n    id\n  }\n  isObosMember\n  currentSubscription {\n    __typename\n    ...subscriptionFields\n  }\n  paymentMethod {\n    __typename\n    ... on Card {\n      displayBrand\n      last4\n      expiresAt\n      expired\n      removable\n    }\n  }\n  agreedToReceiveEmail\n  agreedToReceiveExternalPromotions\n  agreedToSendDataToThirdParties\n  ...productRenewalFields\n  partnerAccounts {\n    __typename\n    ... on MilanATMCard {\n      partnerId\n      identificationNumber\n      serialNumber\n      isValid\n      UUID\n    }\n  }\n  hasUnpaidOrders\n  hasUnpaidInvoices\n  enabledPushNotifications\n}\nfragment productRenewalFields on User {\n  __typename\n  productRenewals {\n    __typename\n    ... on ProductRenewalPending {\n      product {\n        __typename\n        ...productFields\n      }\n    }\n    ... on ProductRenewalScheduled {\n      product {\n        __typename\n        ...productFields\n      }\n      scheduledAt\n    }\n    ... on ProductRenewalFailed {\n      product {\n        __typename\n        ...productFields\n      }\n    }\n  }\n}\nfragment subscriptionFields on ProductSubscription {\n  __typename\n  id\n  systemId\n  state\n  validFrom\n  validTo\n  product {\n    __typename\n    ...productFieldsPM\n  }\n}\nfragment productFieldsPM on Product {\n  __typename\n  id\n  name\n  descriptionText\n  price\n  validFrom\n  validTo\n  durationMethod\n  durationMins\n  purchasable\n  renewOptMethod\n  connectionPriceMatrixes {\n    __typename\n    priceMatrix {\n      __typename\n      matrix {\n        __typename\n        type\n        price\n        quantity\n        minutes\n      }\n      lastStepInfinite\n    }\n    vehicleCategory\n  }\n  partners {\n    __typename\n    ...partnerFields\n  }\n}\nfragment partnerFields on Partner {\n  __typename\n  id\n  name\n}\nfragment productFields on Product {\n  __typename\n  id\n  name\n  descriptionText\n  price\n  validFrom\n  validTo\n  durationMethod\n  durationMins\n  purchasable\n  renewOptMethod\n  partners {\n    __typename\n    ...partnerFields\n  }\n}")

        /**
         * The returned name matches the operation name in QUERY_DOCUMENT, and one shared instance
         * serves every call to name().
         */
        private val OPERATION_NAME: o = object : o {
            override fun name(): String {
                return "VerifyCodeAndAuthenticate"
            }
        }
    }
}
