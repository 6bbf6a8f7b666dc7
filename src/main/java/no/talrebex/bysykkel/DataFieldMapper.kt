/*
 * Adapts the Data.map companion function into the ResponseFieldMapper that Apollo calls to parse a
 * payOrderCheckout response.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class DataFieldMapper : ResponseFieldMapper<PayOrderCheckoutMutation.Data> {
    override fun map(responseReader: ResponseReader): PayOrderCheckoutMutation.Data {
        return PayOrderCheckoutMutation.Data.map(responseReader)
    }
}
