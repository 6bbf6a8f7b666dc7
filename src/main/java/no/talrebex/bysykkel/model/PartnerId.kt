/*
 * Local partner identifiers with two-way mapping to the remote PartnerProvider enum.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.PartnerProvider

enum class PartnerId {
    MILAN_ATM,
    OBOS,
    UNKNOWN;

    companion object {
        fun from(remotePartnerId: PartnerProvider): PartnerId {
            return when (remotePartnerId) {
                PartnerProvider.MILAN_ATM -> MILAN_ATM
                PartnerProvider.OBOS -> OBOS
                else -> UNKNOWN
            }
        }
    }

    /**
     * Converts local enum value to remote enum value. Corresponds to
     * [PartnerProvider] type.
     */
    fun toRemote(): PartnerProvider {
        return when (this) {
            MILAN_ATM -> PartnerProvider.MILAN_ATM;
            OBOS -> PartnerProvider.OBOS;
            // UNKNOWN goes back as UNKNOWN__, so an unmapped provider does not round-trip to its
            // original value.
            UNKNOWN -> PartnerProvider.UNKNOWN__;
        }
    }
}
