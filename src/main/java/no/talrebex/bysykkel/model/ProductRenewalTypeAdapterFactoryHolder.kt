/*
 * Builds a Gson TypeAdapterFactory for ProductRenewal that registers three subtypes, each under
 * its class's simple name. The custom getter creates a new factory each time instance is read.
 */
package no.talrebex.bysykkel.model

import com.google.gson.TypeAdapterFactory

import no.talrebex.bysykkel.polymorphic.RuntimeTypeAdapters

object ProductRenewalTypeAdapterFactoryHolder {
    val instance: TypeAdapterFactory
        get() = RuntimeTypeAdapters
        .of(ProductRenewal::class.java)
        .registerSubtype(ProductRenewalPending::class.java, "ProductRenewalPending")
        .registerSubtype(ProductRenewalScheduled::class.java, "ProductRenewalScheduled")
        .registerSubtype(ProductRenewalFailed::class.java, "ProductRenewalFailed")
}
