/*
 * Renewal opt method mirrored from the remote DockAction enum.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.DockAction

enum class ProductRenewalOptMethod {
    IN,
    OUT,
    FORCED,
    DISABLED,
    UNKNOWN;

    companion object {
        /**
         * The four matching DockAction values map one to one, and any other value maps to UNKNOWN.
         */
        fun from(remoteOptMethod: DockAction): ProductRenewalOptMethod {
            return when(remoteOptMethod) {
                DockAction.IN -> IN
                DockAction.OUT -> OUT
                DockAction.FORCED -> FORCED
                DockAction.DISABLED -> DISABLED
                else -> UNKNOWN
            }
        }
    }
}
