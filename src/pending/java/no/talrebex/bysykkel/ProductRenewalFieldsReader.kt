package no.talrebex.bysykkel

import e.a.a.h.v.o
import no.talrebex.bysykkel.fragments.ProductRenewalFields

/**
 * Adapts ProductRenewalFields.parse to a function type so it can be passed to reader.b.
 */
object ProductRenewalFieldsReader : (o) -> ProductRenewalFields {
    override fun invoke(reader: o): ProductRenewalFields {
        return ProductRenewalFields.parse(
            reader = reader,
        )
    }
}
