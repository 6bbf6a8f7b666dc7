/*
 * Maps the GraphQL JSON scalar to ApolloJsonScalar, which wraps a string-keyed map.
 */
package no.talrebex.bysykkel.di

import com.apollographql.apollo.api.CustomTypeValue
import no.talrebex.bysykkel.model.ApolloJsonScalar
import com.apollographql.apollo.api.CustomTypeAdapter

internal class JsonTypeAdapter : CustomTypeAdapter<ApolloJsonScalar> {
  override fun decode(value: CustomTypeValue<*>) =
    ApolloJsonScalar(
      (value.value as? Map<String, Any>)
        ?: run {
          timber.log.Timber.w("Could not cast incoming map to Map<String, Any>: ${value.value}")
          // A non-map value, null included, becomes an empty map after a warning.
          mapOf<String, Any>()
        }
    )

  override fun encode(value: ApolloJsonScalar) = CustomTypeValue.GraphQLJsonObject(value.map)
}
