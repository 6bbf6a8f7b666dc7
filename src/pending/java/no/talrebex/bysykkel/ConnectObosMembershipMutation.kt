package no.talrebex.bysykkel

import e.a.a.h.m
import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.p
import j.i_2
import java.io.IOException
import no.talrebex.bysykkel.fragments.UserFields
import no.talrebex.bysykkel.type.CustomScalarType

/**
 * This is a single-argument mutation. The systemID is sent as a non-null ID, and the result, if
 * present, is the user in the userFields shape.
 */
data class ConnectObosMembershipMutation(
    val systemID: String
) : m<ConnectObosMembershipMutation.Data, ConnectObosMembershipMutation.Data, n.c_2> {
    override fun a(): o = OPERATION

    /**
     * This builds the request body from this operation; the two flags control whether the query
     * hash and the full document text are included.
     */
    override fun b(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: t
    ): i_2 = h_2.a(
        this,
        autoPersistQueries,
        withQueryDocument,
        scalarTypeAdapters
    )

    // Hash identifying this operation's document
    override fun c(): String = "d52f7db41d49da901d055a9ce0b566b6f994ad1407b3f9347a963cbc1f47778d"

    override fun d(): e.a.a.h.v.m<Data> {
        return object : e.a.a.h.v.m<Data> {
            override fun a(responseReader: e.a.a.h.v.o): Data = Data.read(responseReader)
        }
    }

    override fun e(): String = QUERY_DOCUMENT

    /**
     * The response data is returned unchanged because the data type and the wrapped type are the
     * same here.
     */
    override fun f(data: Data): Data = data

    override fun g(): n.c_2 = variables

    companion object {
        /**
         * The fragments that userFields refers to are appended after the mutation so that the
         * document is complete and can be sent to the server as one unit. Their field lists must
         * match what UserFields reads.
         */
        private val QUERY_DOCUMENT: String = k_2.a("mutation connectObosMembership(\$systemID: ID!) {\n" +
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
         * The operation name must equal the name given after "mutation" in QUERY_DOCUMENT.
         */
        private val OPERATION: o = object : o {
            override fun a(): String {
                return "connectObosMembership"
            }
        }
    }

    /**
     * The variables object is rebuilt from systemID and not serialized, so only systemID has to
     * survive serialization.
     */
    @Transient
    private val variables: n.c_2 = object : n.c_2 {
        override fun b(): f_2 {
            return object : f_2 {
                @Throws(IOException::class)
                override fun a(writer: g_2) {
                    // The value is written as an ID scalar to match the $systemID: ID! declaration
                    // in the query document, so the ID adapter must be registered in the scalar
                    // adapters.
                    writer.d("systemID", CustomScalarType.ID, systemID)
                }
            }
        }

        override fun c(): Map<String, Any> {
            // A LinkedHashMap keeps the insertion order, so the variables come out in the order
            // they are declared.
            val result: MutableMap<String, Any> = LinkedHashMap()
            result["systemID"] = systemID
            return result
        }
    }

    data class Data(val connectObosMembership: ConnectObosMembership?) : n.b_2 {
        override fun a(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: p) {
                    // On write the nullable field is passed through as null rather than skipped,
                    // which keeps the field order the same as the read side.
                    writer.c(FIELDS[0], connectObosMembership?.marshaller())
                }
            }
        }

        companion object {
            /**
             * The argument map ties the response field to the systemID variable by name, so
             * renaming the variable in the query document also requires changing it here.
             */
            private val FIELDS: Array<r> = arrayOf(r.a.h("connectObosMembership", "connectObosMembership", mapOf<String, Any>("systemId" to mapOf<String, Any>("kind" to "Variable", "variableName" to "systemID")), true, null))

            fun read(reader: e.a.a.h.v.o): Data {
                // A null connectObosMembership in the response is kept as null in Data, because
                // the field is declared nullable (the true flag) and read without a non-null
                // assertion.
                return Data(reader.d(FIELDS[0], { reader -> ConnectObosMembership.read(reader) }))
            }
        }
    }

    data class ConnectObosMembership(val __typename: String, val fragments: Fragments) {
        fun marshaller(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: p) {
                    writer.f(FIELDS[0], __typename)
                    fragments.marshaller().a(writer)
                }
            }
        }

        companion object {
            /**
             * Only the first entry is read; both entries describe the same __typename field.
             */
            private val FIELDS: Array<r> = arrayOf(r.a.i("__typename", "__typename", null, false, null), r.a.i("__typename", "__typename", null, false, null))

            fun read(reader: e.a.a.h.v.o): ConnectObosMembership {
                // The typename is read before the fragment, and the fragment reads from the same
                // reader, so both take their values from the same response object; a null typename
                // throws here.
                return ConnectObosMembership(reader.f(FIELDS[0])!!, Fragments.read(reader))
            }
        }

        data class Fragments(val userFields: UserFields) {
            fun marshaller(): e.a.a.h.v.n {
                return object : e.a.a.h.v.n {
                    override fun a(writer: p) {
                        writer.g(userFields.marshaller())
                    }
                }
            }

            companion object {
                private val FIELDS: Array<r> = arrayOf(r.a.e("__typename", "__typename", null))

                fun read(reader: e.a.a.h.v.o): Fragments {
                    // The fragment is always present in the query, so a null result is treated as
                    // an error and throws rather than yielding a Data with no user.
                    return Fragments(reader.b(FIELDS[0], { reader -> UserFields.Companion.read(reader) })!!)
                }
            }
        }
    }

}
