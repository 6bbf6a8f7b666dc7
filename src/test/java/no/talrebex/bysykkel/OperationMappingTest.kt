/*
 * Runs generated GraphQL operations end to end. Each request body is composed with the scalar
 * adapters of NetworkModule's Apollo client, posted over OkHttp to the shared BackendStub server,
 * and parsed by the operation itself. The result is then handed to the app's model mappers. Tests
 * that log in use distinct phone numbers, so the users they create on the shared server do not
 * meet.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Response
import com.google.gson.Gson
import java.util.Date
import no.talrebex.bysykkel.di.NetworkModule
import no.talrebex.bysykkel.model.Invoice
import no.talrebex.bysykkel.model.MilanAtmCard
import no.talrebex.bysykkel.model.PartnerId
import no.talrebex.bysykkel.model.PenaltyInvoice
import no.talrebex.bysykkel.model.ProductRenewal
import no.talrebex.bysykkel.model.ProductRenewalScheduled
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationType
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.model.UpdateProductRenewalServerError
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.stub.BackendStub
import no.talrebex.bysykkel.type.PartnerMilanAtmInput
import no.talrebex.bysykkel.type.PartnerProvider
import no.talrebex.bysykkel.type.SubscriptionError
import no.talrebex.bysykkel.type.UserInput
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/** The operations' request bodies and response mappers, with the scalar adapters NetworkModule registers, against the stand-in. */
class OperationMappingTest {
    companion object {
        private lateinit var server: BackendStub
        private val http = OkHttpClient()
        /**
         * Lazy, so the Apollo client is built on first use. The same adapters write variables and
         * read answers, so custom scalars go both ways as they do in the app.
         */
        private val adapters by lazy { NetworkModule().provideApolloClient(http).scalarTypeAdapters }

        @BeforeClass @JvmStatic fun startServer() { server = Backend.server }

        /** Sends the operation's own body to the stand-in and parses the answer the way the operation does. */
        private fun <D : Operation.Data, T, V : Operation.Variables> ask(op: Operation<D, T, V>, token: String? = null): Response<T> {
            // The path is appended directly, so baseUrl() is expected to end in a slash.
            val request = Request.Builder().url(server.baseUrl() + "public/api/v1/graphql")
                .post(op.composeRequestBody(adapters).toByteArray().toRequestBody("application/json".toMediaType()))
                .apply { if (token != null) header("Authorization", "Bearer $token") }.build()
            // use closes the response after parsing. GraphQL errors come back in Response.errors
            // rather than as exceptions, which serverErrorsMapToTheAppErrorModel relies on.
            http.newCall(request).execute().use { return op.parse(it.body!!.source(), adapters) }
        }
    }

    @Test fun dockGroupsMapIntoStations() {
        val stations = Station.from(ask(DockGroupsQuery(BackendStub.SYSTEM_ID, false)).data!!)
        assertEquals(listOf("1", "2", "3", "4"), stations.map { it.remoteId })
        // Station ids and types keep the order of the dock groups the server returns.
        assertEquals(listOf(StationType.PHYSICAL, StationType.PHYSICAL, StationType.VIRTUAL, StationType.HYBRID), stations.map { it.type })
        val havna = stations[0]
        assertEquals("Havna", havna.title)
        assertEquals(68.1677, havna.center.latitude, 1e-9)
        // Compared with the server's own count rather than with a literal.
        assertEquals(server.availableVehicles("1"), havna.availableVehicles)
        assertEquals(8, havna.totalNumberOfDocks)
    }

    @Test fun productRenewalIsReadByTypename() {
        val phone = "+4791000301"
        val token = server.loginToken(phone)
        // Without an active subscription the mutation answers with an error type instead; see the
        // last test.
        server.activateSubscription(phone, "month")
        val answer = ask(UpdateProductRenewalMutation("month", true), token).data!!.updateProductRenewal!!
        assertEquals("User", answer.__typename)
        // mapNotNull drops renewals that ProductRenewal.from does not map, and single() needs
        // exactly one to be left.
        val renewal = answer.asUser!!.fragments.productRenewalFields.productRenewals.mapNotNull { ProductRenewal.from(it) }.single()
        assertEquals("month", (renewal as ProductRenewalScheduled).product.id)
        assertTrue(renewal.scheduledAt.after(Date()))
        val card = PartnerMilanAtmInput(1234, "SN-77", "RSSMRA80A01F205X")
        // Input.fromNullable(card) makes the card variable present in the body.
        val attached = ask(AttachPartnerAccountMutation(PartnerProvider.MILAN_ATM, Input.fromNullable(card)), token).data!!.attachPartnerAccount!!
        assertEquals("MilanATMCard", attached.__typename)
        // Read back through CurrentUserQuery, so the check covers the user fields mapping, not the
        // mutation's answer.
        val account = User.from(ask(CurrentUserQuery(), token).data!!.currentUser!!.fragments.userFields).partnerAccounts.single() as MilanAtmCard
        assertEquals(listOf(PartnerId.MILAN_ATM, 1234, "SN-77"), listOf(account.partnerId, account.saleDeviceId, account.serialNumber))
    }

    @Test fun customScalarsDecodeThroughTheAppAdapters() {
        val phone = "+4791000302"
        val token = server.loginToken(phone)
        server.addFine(phone, 250.5, "Sykkel parkert utenfor stasjon")
        val rows = ask(PaginatedInvoicesQuery(), token).data!!.currentUser!!.paginatedInvoices.rows
        // Invoice kinds that isSupportedType rejects are skipped; exactly one supported row, the
        // fine, must remain.
        val fine = Invoice.fromRemote(rows.single { Invoice.isSupportedType(it.__typename) }) as PenaltyInvoice
        assertEquals(250.5, fine.totalCost, 0.0) // Money
        // Allows a minute between the fine's start and the test clock.
        assertTrue(Math.abs(fine.periodStart.time - System.currentTimeMillis()) < 60_000) // IsoDateTime
        val settings = ask(IntercomSettingsQuery(BackendStub.SYSTEM_ID, Input.absent()), token).data!!.intercomSettings!!
        // Only the length of the decoded value is checked.
        assertEquals(64, settings.map["user_hash"].toString().length) // JSON
    }

    @Test fun userInputWritesOnlyDefinedFields() {
        fun variables(m: UpdateCurrentUserMutation) =
            Gson().fromJson(m.composeRequestBody(adapters).utf8(), Map::class.java)["variables"] as Map<*, *>
        // With no input given, the key is left out entirely rather than sent as null.
        assertFalse("input" in variables(UpdateCurrentUserMutation()))
        val mutation = UpdateCurrentUserMutation(Input.fromNullable(UserInput(
            name = Input.fromNullable("Kari Nordmann"), email = Input.fromNullable(null), renewalOptInTemp = Input.fromNullable(Date(0)))))
        // An explicit null is written for email, and fields never set are left out. Date(0)
        // becomes a UTC timestamp with milliseconds.
        assertEquals(mapOf("name" to "Kari Nordmann", "email" to null, "renewalOptInTemp" to "1970-01-01T00:00:00.000Z"),
            variables(mutation)["input"])
        val user = User.from(ask(mutation, server.loginToken("+4791000303")).data!!.updateCurrentUser!!.fragments.userFields)
        assertEquals("Kari Nordmann", user.name)
    }

    @Test fun serverErrorsMapToTheAppErrorModel() {
        // With no token, the server's error is wrapped by UipPlatformError and read as an auth
        // error.
        val error = UipPlatformError(ask(CurrentUserQuery()).errors!!.single())
        assertEquals(UipPlatformError.ServerErrorCode.ERR_MISSING_AUTH_TOKEN, error.serverErrorCode)
        assertTrue(error.isAuthError && error.uuid.isNotEmpty())
        // A fresh user with no subscription gets the error branch of the same mutation that
        // succeeded in productRenewalIsReadByTypename.
        val refused = ask(UpdateProductRenewalMutation("month", true), server.loginToken("+4791000304")).data!!.updateProductRenewal!!
        assertEquals(SubscriptionError.ERR_USER_NO_SUBSCRIPTION, UpdateProductRenewalServerError.from(refused.asUpdateProductRenewalError!!).errorCode)
    }
}
