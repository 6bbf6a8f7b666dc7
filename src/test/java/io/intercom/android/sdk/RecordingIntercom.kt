package io.intercom.android.sdk

import io.intercom.android.sdk.identity.Registration

/** Intercom's own client for an app without keys (the app's case), recording what the app hands it. */
object RecordingIntercom {
    var hash: String? = null
    var userId: String? = null
    var messengerShown = 0

    /**
     * Only these four calls are recorded; all others fall through to InvalidIntercom.
     */
    private class Recorder : InvalidIntercom() {
        /**
         * The qualified name is needed because the parameter hash shadows the property.
         */
        override fun setUserHash(hash: String?) { RecordingIntercom.hash = hash }
        override fun registerIdentifiedUser(registration: Registration?) { userId = registration?.userId }
        override fun displayMessenger() { messengerShown++ }
        override fun logout() { hash = null; userId = null }
    }

    /** Puts a recorder in place of the client that Intercom.initialize made. */
    fun install(): RecordingIntercom {
        // Swaps the static "instance" field by reflection. Call this after Intercom.initialize, or
        // initialize replaces the recorder.
        Intercom::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, Recorder())
        // Reset after the swap, so each test starts with nothing recorded.
        hash = null; userId = null; messengerShown = 0
        return this
    }
}
