/*
 * Converts remote partner account data into a closed set of local account types. A remote object
 * whose __typename is MilanATMCard becomes MilanAtmCard; any other typename yields
 * UnknownPartnerAccount, so unmapped server types do not fail. The two MilanAtmCard mappers copy
 * the same fields, one from a query fragment and one from a mutation result.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.AttachPartnerAccountMutation
import no.talrebex.bysykkel.fragments.UserFields

sealed class PartnerAccount {

    companion object {

        /**
         * @return a PartnerAccount for the passed remote counterpart. The type of PartnerAccount [UnknownPartnerAccount]
         * will be returned for unmapped remote PartnerAccount types.
         */
        fun from(remotePartnerAccount: UserFields.PartnerAccount): PartnerAccount {
            return if (remotePartnerAccount.__typename == "MilanATMCard") {
                // The typename check is expected to guarantee the asMilanATMCard variant; !!
                // throws if it is null anyway.
                from(remotePartnerAccount.asMilanATMCard!!)
            } else {
                UnknownPartnerAccount()
            }
        }


        /**
         * Maps the query fragment variant.
         */
        private fun from(milanAtmCard: UserFields.AsMilanATMCard): MilanAtmCard {
            return MilanAtmCard(
                partnerId = PartnerId.from(milanAtmCard.partnerId),
                isValid = milanAtmCard.isValid,
                saleDeviceId = milanAtmCard.identificationNumber,
                serialNumber = milanAtmCard.serialNumber,
                UUID = milanAtmCard.uUID
            )
        }

        fun from(remoteMilanAtmCard: AttachPartnerAccountMutation.MilanAtmCard2): MilanAtmCard {
            return MilanAtmCard(
                partnerId = PartnerId.from(remoteMilanAtmCard.partnerId),
                isValid = remoteMilanAtmCard.isValid,
                saleDeviceId = remoteMilanAtmCard.identificationNumber,
                serialNumber = remoteMilanAtmCard.serialNumber,
                UUID = remoteMilanAtmCard.uUID
            )
        }
    }
}
