/*
 * Registers the current app user with Intercom at most once per session. setUserHash must supply a
 * non-empty hash before identify can succeed, and logout clears both the hash and the identified
 * flag so that the next identify registers again.
 */
package no.talrebex.bysykkel

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration

object IntercomIdentity {
    private var identified: Boolean = false
    private var userHash: String? = null

    // Setup Intercom identified user
    fun identify() {

        if (identified) {
            return
        }

        val user = DataModelStore.getInstance().user
        val userId = user?.id

        // All three conditions must hold; otherwise identify returns without setting identified,
        // so a later call can retry.
        if (userId != null && userHash != null && userHash!!.isNotEmpty()) {

            Intercom.client().setUserHash(userHash)

            // Tag the user with the app's bike system id
            val userAttributes = UserAttributes.Builder()
                    .withCustomAttribute("app-system-id", "skrova-bike")
                    .build()

            Intercom.client().registerIdentifiedUser(Registration().withUserId(user!!.id!!).withUserAttributes(userAttributes))
            identified = true
        }
    }

    fun logout() {
        // Log out of the Intercom session
        Intercom.client().logout()
        identified = false
        userHash = null
    }

    fun initialise(app: App) {
        Intercom.registerForLaterInitialisation(app)
    }

    fun setUserHash(userHash: String) {
        this.userHash = userHash
    }
}
