/*
 * Adapts PayoffUnpaidOrdersQuery.Data.map to the ResponseFieldMapper interface, so the mutation
 * can return it as the parser for its response.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class DataMapper : ResponseFieldMapper<PayoffUnpaidOrdersQuery.Data> {
    override fun map(responseReader: ResponseReader): PayoffUnpaidOrdersQuery.Data {
        return PayoffUnpaidOrdersQuery.Data.map(responseReader)
    }
}
