package no.talrebex.bysykkel

import no.talrebex.bysykkel.fragments.ProductRenewalFields
import com.apollographql.apollo.api.internal.ResponseReader as o

/**
 * Adapts ProductRenewalFields.map to a function type so it can be passed to readFragment.
 */
object ProductRenewalFieldsReader : (o) -> ProductRenewalFields {
    override fun invoke(reader: o): ProductRenewalFields {
        return ProductRenewalFields.map(
            reader = reader,
        )
    }
}
