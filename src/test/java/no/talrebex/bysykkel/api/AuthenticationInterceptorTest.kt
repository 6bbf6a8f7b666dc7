/*
 * Checks, against the backend stub, which headers reach the server. With a login, requests carry
 * the stored API token as a Bearer Authorization header along with the system and client-name
 * headers. After logout, the system header still goes but Authorization is absent.
 */
package no.talrebex.bysykkel.api

import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.logIn
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.settleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthenticationInterceptorTest {
    companion object {
        /**
         * Touching Backend.server starts the stub and sets the host property, which App reads when
         * it is created.
         */
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /**
     * Headers of the last request the stub received; single() fails if the header came more than
     * once.
     */
    private fun header(name: String) = Backend.server.lastRequestHeaders()[name]?.single()

    @Test
    fun storedTokenAndClientHeadersReachTheServer() {
        // Lets App's start finish loading stored state in the background, so it cannot overwrite
        // the login below.
        settle(1000)
        val user = logIn("+4790000101")
        assertEquals(Backend.server.userId("+4790000101"), user.id)
        assertEquals("Bearer ${DataModelStore.getInstance().apiToken}", header("Authorization"))
        assertEquals("skrova-bike", header("Systemid"))
        assertEquals("bikesharing-multicity-android", header("Apollographql-client-name"))
    }

    @Test
    fun withoutTokenOnlyTheClientHeadersGo() {
        settle(1000)
        DataModelStore.getInstance().logout()
        var done = false
        (RuntimeEnvironment.getApplication() as App).bysykkelService.getSystemMetadata().subscribe({ done = true }, { done = true })
        assertTrue(settleUntil { done })
        assertNull(header("Authorization"))
        assertEquals("skrova-bike", header("Systemid"))
    }
}
