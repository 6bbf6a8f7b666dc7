/*
 * Turns a GraphQL response reader into TripQuery.Data by handing the whole read to Data.read.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class ResponseMapper : ResponseFieldMapper<TripQuery.Data> {
  override fun map(responseReader: ResponseReader): TripQuery.Data = TripQuery.Data.read(responseReader)
}
