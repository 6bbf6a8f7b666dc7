package no.talrebex.bysykkel

import e.a.a.h.v.o
import no.talrebex.bysykkel.UpdateProductRenewalMutation.UpdateProductRenewal

/**
 * Lets UpdateProductRenewal.parse be passed to reader.d as a function value.
 */
object UpdateProductRenewalReader : (o) -> UpdateProductRenewal {
    override fun invoke(reader: o): UpdateProductRenewal {
        return UpdateProductRenewal.parse(
            reader = reader,
        )
    }
}
