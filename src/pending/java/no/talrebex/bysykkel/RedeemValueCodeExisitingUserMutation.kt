package no.talrebex.bysykkel

import e.a.a.h.m
import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.t
import e.a.a.h.v.f
import e.a.a.h.v.g
import e.a.a.h.v.h
import e.a.a.h.v.k
import e.a.a.h.v.p
import j.i
import no.talrebex.bysykkel.fragments.UserFields
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.SignupConsent

data class RedeemValueCodeExisitingUserMutation(
    val systemID: String,
    val valueCode: String,
    val signupConsent: SignupConsent
) : m<
    RedeemValueCodeExisitingUserMutation.Data,
    RedeemValueCodeExisitingUserMutation.Data,
    n.c>
{

    // Variables sent with the mutation, excluded from serialization
    @Transient
    private val variables: n.c = object : n.c() {
        override fun b(): f = object : f {
            override fun a(writer: g) {
                // `systemID` is written through the `ID` custom scalar type instead of as a plain
                // string, matching the `ID!` variable type in the document.
                writer.d("systemID", CustomScalarType.ID, systemID)
                writer.f("valueCode", valueCode)
                // The enum goes over the wire as its `rawValue` string. The map in `c()` keeps the
                // enum object itself, so the two views of the variables are not identical in type.
                writer.b("signupConsent", signupConsent.rawValue)
            }
        }
        // The keys are the variable names from the document (`systemID`, not `systemId`).
        override fun c() = mapOf(
            "systemID" to systemID,
            "valueCode" to valueCode,
            "signupConsent" to signupConsent
        )
    }

    override fun a(): o = OPERATION
    override fun c(): String = OPERATION_ID
    override fun e(): String = QUERY_DOCUMENT
    override fun g(): n.c = variables
    override fun d(): e.a.a.h.v.m<Data> = object : e.a.a.h.v.m<Data> {
        override fun a(responseReader: e.a.a.h.v.o): Data = Data.unmarshal(responseReader)
    }
    /**
     * No wrapping is applied, so callers receive the parsed `Data` unchanged.
     */
    override fun f(data: Data): Data = data

    // Builds the request body for this operation
    override fun b(withQueryDocument: Boolean, withCompression: Boolean, scalarTypeAdapters: t): i {
        // `withQueryDocument` and `withCompression` are passed straight through, so this class
        // itself does not decide whether the document text is included.
        return h.a(this, withQueryDocument, withCompression, scalarTypeAdapters)
    }

    /**
     * The whole mutation result is held under a single non-null field. Any null along the path
     * `redeemValueCodeExisitingUser` → `user` → fragment aborts parsing with an exception.
     */
    data class Data(val redeemValueCodeExisitingUser: RedeemValueCodeExisitingUser) : n.b {

        override fun a(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: p) {
                    writer.c(fields[0], this@Data.redeemValueCodeExisitingUser.marshaller())
                }
            }
        }

        companion object {
            private val fields: Array<e.a.a.h.r> = arrayOf(
                e.a.a.h.r.a.h(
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

            fun unmarshal(reader: e.a.a.h.v.o): Data {
                // The field is declared non-optional (`false` in `fields`), and the `!!` turns a
                // null result into a `NullPointerException` instead of an empty `Data`.
                val redeemValueCodeExisitingUser: RedeemValueCodeExisitingUser = reader.d(fields[0], object :
                    kotlin.jvm.functions.Function1<e.a.a.h.v.o, RedeemValueCodeExisitingUser> {
                    override fun invoke(reader: e.a.a.h.v.o): RedeemValueCodeExisitingUser =
                        RedeemValueCodeExisitingUser.unmarshal(reader)
                })!!
                return Data(
                    redeemValueCodeExisitingUser = redeemValueCodeExisitingUser
                )
            }
        }
    }

    /**
     * `__typename` is kept so marshalling can write back exactly what was read, keeping a round
     * trip symmetric with `unmarshal`.
     */
    data class RedeemValueCodeExisitingUser(val __typename: String, val user: User) {

        fun marshaller(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: p) {
                    writer.f(fields[0], this@RedeemValueCodeExisitingUser.__typename)
                    writer.c(fields[1], this@RedeemValueCodeExisitingUser.user.marshaller())
                }
            }
        }

        companion object {
            private val fields: Array<e.a.a.h.r> = arrayOf(
                e.a.a.h.r.a.i("__typename", "__typename", null, false, null),
                e.a.a.h.r.a.h("user", "user", null, false, null)
            )

            fun unmarshal(reader: e.a.a.h.v.o): RedeemValueCodeExisitingUser {
                // A missing `__typename` throws here. Every object in the query document selects
                // `__typename`, so the response is expected to carry it.
                val __typename: String = reader.f(fields[0])!!
                // A null `user` throws, matching the non-optional `user` declaration in `fields`.
                val user: User = reader.d(fields[1], object :
                    kotlin.jvm.functions.Function1<e.a.a.h.v.o, User> {
                    override fun invoke(reader: e.a.a.h.v.o): User =
                        User.unmarshal(reader)
                })!!
                return RedeemValueCodeExisitingUser(
                    __typename = __typename,
                    user = user
                )
            }
        }
    }

    data class User(val __typename: String, val fragments: Fragments) {

        fun marshaller(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: p) {
                    writer.f(fields[0], this@User.__typename)
                    // The fragment's marshaller writes into the same writer, so its fields sit
                    // beside `__typename` in `user` rather than under a nested key. This mirrors
                    // how `unmarshal` reads them.
                    this@User.fragments.marshaller().a(writer)
                }
            }
        }

        companion object {
            /**
             * Only `fields[0]` is read in `unmarshal`. The second `__typename` entry is never
             * indexed here, so removing or reordering entries only matters for index 0.
             */
            private val fields: Array<e.a.a.h.r> = arrayOf(
                e.a.a.h.r.a.i("__typename", "__typename", null, false, null),
                e.a.a.h.r.a.i("__typename", "__typename", null, false, null)
            )

            fun unmarshal(reader: e.a.a.h.v.o): User {
                val __typename: String = reader.f(fields[0])!!
                // The fragment is read from this same reader rather than from a nested object,
                // because `...userFields` spreads its fields directly into `user` in the response.
                val fragments: Fragments = Fragments.unmarshal(reader)
                return User(
                    __typename = __typename,
                    fragments = fragments
                )
            }
        }

        data class Fragments(val userFields: UserFields) {

            // Writes the fragment's fields directly into the enclosing object
            fun marshaller(): e.a.a.h.v.n {
                return object : e.a.a.h.v.n {
                    override fun a(writer: p) {
                        // `writer.g` merges the fragment's output into the enclosing object
                        // instead of adding a named field.
                        writer.g(this@Fragments.userFields.marshaller())
                    }
                }
            }

            companion object {
                private val fields: Array<e.a.a.h.r> = arrayOf(
                    e.a.a.h.r.a.e("__typename", "__typename", null)
                )

                fun unmarshal(reader: e.a.a.h.v.o): Fragments {
                    // The fragment is read as a conditional on `__typename`. The `!!` throws a
                    // `NullPointerException` whenever that read yields null, so a `user` without
                    // the fragment fails the whole parse instead of producing a partial
                    // `Fragments`.
                    val userFields: UserFields = reader.b(fields[0], object :
                        kotlin.jvm.functions.Function1<e.a.a.h.v.o, UserFields> {
                        override fun invoke(reader: e.a.a.h.v.o): UserFields =
                            UserFields.unmarshal(reader)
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
         * This id is paired with `QUERY_DOCUMENT`. Editing the document without updating the id
         * leaves the two describing different operations.
         */
        private const val OPERATION_ID: String =
        "cc8238cf703be620cf1f18b4515bbec5bd44c2f51dcd2cca908fa004af814b29"

        /**
         * Every fragment spread in the operation (`userFields`, `productRenewalFields`,
         * `subscriptionFields`, `productFieldsPM`, `partnerFields`, `productFields`) must be
         * defined in this same string. Otherwise the server rejects the document. `partnerFields`
         * is defined once and shared by both product fragments.
         */
        private val QUERY_DOCUMENT: String = k.a(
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

        private val OPERATION: o = object : o {
            // The operation name must equal the name after `mutation` in `QUERY_DOCUMENT`.
            override fun a(): String = "RedeemValueCodeExisitingUser"
        }
    }
}
