package no.talrebex.bysykkel

import android.os.Looper
import no.talrebex.bysykkel.stub.BackendStub
import org.robolectric.Shadows.shadowOf

/** The backend stand-in for the tests, started once, and the app pointed at it before App starts. */
object Backend {
    val server: BackendStub by lazy {
        BackendStub().also {
            it.start()
            System.setProperty("bysykkel.api.host", it.baseUrl())
        }
    }
}

/** Runs the main looper for [millis], so background results (Rx, the store's loading) reach the UI. */
fun settle(millis: Long = 300) {
    val end = System.currentTimeMillis() + millis
    do {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    } while (System.currentTimeMillis() < end)
}
