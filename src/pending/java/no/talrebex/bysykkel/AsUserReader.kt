package no.talrebex.bysykkel

import e.a.a.h.v.o
import no.talrebex.bysykkel.UpdateProductRenewalMutation.AsUser

/**
 * Function wrapper around AsUser.parse, used for the User type condition.
 */
object AsUserReader : (o) -> AsUser {
    override fun invoke(reader: o): AsUser {
        return AsUser.parse(
            reader = reader,
        )
    }
}
