package no.talrebex.bysykkel

import e.a.a.h.v.o
import no.talrebex.bysykkel.UpdateProductRenewalMutation.AsUpdateProductRenewalError

/**
 * Function wrapper around the error-branch parser, used by UpdateProductRenewal.parse for the
 * error type condition.
 */
object AsUpdateProductRenewalErrorReader : (o) -> AsUpdateProductRenewalError {
    override fun invoke(reader: o): AsUpdateProductRenewalError {
        return AsUpdateProductRenewalError.parse(
            reader = reader,
        )
    }
}
