/*
 * Checks that errors the server returns reach callers as UipPlatformError. An invalid token maps
 * to ERR_INVALID_AUTH_TOKEN and counts as an auth error. An error code the app has no mapping for
 * becomes ERR_GENERIC and keeps the server's message.
 */
package no.talrebex.bysykkel.di.factory

import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.model.UipPlatformError.ServerErrorCode
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.settleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApolloBackendTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /**
     * Subscribes to the call on the app's service and waits up to five seconds for an error. The
     * cast fails the test if the error is not a UipPlatformError, and the wait fails it if the
     * call succeeds.
     */
    private fun failure(call: (no.talrebex.bysykkel.di.viewmodel.TripRepository) -> io.reactivex.Single<*>): UipPlatformError {
        var error: Throwable? = null
        call((RuntimeEnvironment.getApplication() as App).bysykkelService).subscribe({ }, { error = it })
        assertTrue(settleUntil { error != null })
        return error as UipPlatformError
    }

    @Test
    fun serverErrorsReachTheCallerAsPlatformErrors() {
        settle()
        val store = DataModelStore.getInstance()
        // A null user with a token the stub rejects makes the current-user query fail with an auth
        // error.
        store.loginUser(null, "not-a-token")
        val auth = failure { it.getCurrentUser().firstOrError() }
        assertEquals(ServerErrorCode.ERR_INVALID_AUTH_TOKEN, auth.serverErrorCode)
        assertTrue(auth.isAuthError)
        // a code the app doesn't know becomes the generic error, keeping the server's message
        store.setCurrentSystemId("no-such-system")
        try {
            val unknown = failure { it.getSystemMetadata() }
            assertEquals(ServerErrorCode.ERR_GENERIC, unknown.serverErrorCode)
            assertEquals("No system no-such-system", unknown.platformMessage)
        } finally {
            store.setCurrentSystemId("skrova-bike")
        }
    }
}
