package no.talrebex.bysykkel.di

import e.a.a.h.c_2
import e.a.a.h.d_2
import no.talrebex.bysykkel.model.ApolloJsonScalar

internal class JsonTypeAdapter : c_2<ApolloJsonScalar> {
  override fun b(value: d_2<*>) =
    ApolloJsonScalar(
      (value.b as? Map<String, Any?>)
        ?: run {
          l.a.a.h("Could not cast incoming map to Map<String, Any>: ${value.b}")
          mapOf<String, Any>()
        }
    )

  override fun a(value: ApolloJsonScalar) = d_2.d_3(value.map)
}
