/*
 * Holds one system's settings, such as city, operator, currency, season and opening-hours state,
 * boundary points, payment provider and partners, and builds them from a GraphQL system query
 * result. The from function copies fields one by one and maps sponsor and payment-provider names
 * onto the local enums. It also turns coordinate entries into Bound values, which systemPolygon
 * later converts into LatLng points. undefinedSystem returns a default instance flagged with
 * isUndefined.
 */
package no.talrebex.bysykkel.model

import com.mapbox.mapboxsdk.geometry.LatLng
import no.talrebex.bysykkel.SystemQuery
import no.talrebex.bysykkel.type.PartnerName

open class SystemMetadata {

    open var inSeason: Boolean? = null
    var suspendDebtorEnabled: Boolean? = null
    open var isUndefined = false
    open var id = 0
    var contactNumber: String? = null
    open var cityName: String? = null
    open var cityOperator: String? = null
    open var currencyCode: String? = null
    open var publicDomain: String? = ""
    var timezone: String? = null
    open var boundaries = ArrayList<Bound>()
    var paymentProvider: PaymentProvider = PaymentProvider.PAYEX
    var partners: List<Partner> = ArrayList()
    var configuration: SystemConfiguration? = null

    open var insideOpeningHours: Boolean? = null
    open var closedReason: String? = null
    var workingHours: WorkingHours? = null

    open var sponsor: Sponsor? = null
    open var gestaltType: Gestalt.GestaltType? = null

    enum class Sponsor {
        OBOS, JUST_EAT
    }

    enum class PaymentProvider {
        PAYEX,
        STRIPE
    }

    /**
     * Recomputed from boundaries on every read and kept in the same order, so points added after
     * construction show up in the polygon.
     */
    val systemPolygon: List<LatLng>
        get() = boundaries.map { it.asLatLng }

    companion object {
        fun from(graphQlResponse: SystemQuery.System): SystemMetadata {
             val metadata = SystemMetadata()
            metadata.cityName = graphQlResponse.cityName
            metadata.cityOperator = graphQlResponse.operator
            // A missing parsed number gives an empty string, so contactNumber stays null only on
            // instances not built here.
            metadata.contactNumber = graphQlResponse.parsedContactNumber?.formattedNumber ?: ""
            metadata.currencyCode = graphQlResponse.currency
            metadata.publicDomain = graphQlResponse.webUrl
            metadata.inSeason = graphQlResponse.inSeason
            metadata.insideOpeningHours = graphQlResponse.insideOpeningHours
            metadata.closedReason = graphQlResponse.closedReason
            // A null sponsor, or any name other than OBOS or JUST_EAT, leaves sponsor null.
            when (graphQlResponse.sponsor) {
                PartnerName.OBOS -> {
                    metadata.sponsor = Sponsor.OBOS
                }
                PartnerName.JUST_EAT -> {
                    metadata.sponsor = Sponsor.JUST_EAT
                }
                else -> {}
            }
            metadata.gestaltType = Gestalt.from(graphQlResponse.type)
            // Null coordinate entries are skipped, while a null lat or lng inside an entry becomes
            // 0.0. For example, an entry with lat 59.9 and no lng is stored as (59.9, 0.0).
            graphQlResponse.coords?.filterNotNull()?.forEach {
                val bound = Bound(it.lat ?: 0.0, it.lng ?: 0.0)
                metadata.boundaries.add(bound)
            }
            // The provider is chosen by the response's GraphQL __typename. An absent provider or
            // any other typename falls back to PAYEX, which is also the field's default.
            metadata.paymentProvider = if (graphQlResponse.paymentProvider?.__typename.equals("PaymentProviderStripe")) {
                PaymentProvider.STRIPE
            } else if (graphQlResponse.paymentProvider?.__typename.equals("PaymentProviderPayex")) {
                PaymentProvider.PAYEX
            } else {
                PaymentProvider.PAYEX
            }

            metadata.workingHours = graphQlResponse.workingHours?.let { WorkingHours(it.startDate, it.endDate) }

            // A missing timezone is stored as an empty string, not null.
            metadata.timezone = graphQlResponse.timezone ?: ""

            metadata.partners = graphQlResponse.partners.map { Partner.from(it.fragments.partnerFields) }

            metadata.suspendDebtorEnabled = graphQlResponse.suspendDebtorEnabled

            metadata.configuration = SystemConfiguration.fromRemote(graphQlResponse.configuration)

            return metadata
        }

        /**
         * Every field except isUndefined keeps its default, so cityName and inSeason stay null and
         * boundaries stays empty.
         */
        fun undefinedSystem(): SystemMetadata {
            with(SystemMetadata()) {
                isUndefined = true
                return this
            }
        }
    }
}
