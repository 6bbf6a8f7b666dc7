/*
 * Passes a response reader to AsUser.parse, so readFragment can take it as a function value.
 */
package no.talrebex.bysykkel

import no.talrebex.bysykkel.UpdateProductRenewalMutation.AsUser
import com.apollographql.apollo.api.internal.ResponseReader as o

object AsUserReader : (o) -> AsUser {
    override fun invoke(reader: o): AsUser {
        return AsUser.parse(
            reader = reader,
        )
    }
}
