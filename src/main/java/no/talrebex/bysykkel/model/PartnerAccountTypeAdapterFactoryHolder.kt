package no.talrebex.bysykkel.model

import com.google.gson.TypeAdapterFactory
import no.talrebex.bysykkel.polymorphic.RuntimeTypeAdapters

/**
 * Provides a TypeAdapterFactory used by Gson for the class [PartnerAccount] and its subtypes.
 */
object PartnerAccountTypeAdapterFactoryHolder {

    /**
     * A new factory is built on each access. The labels "MilanAtmCard" and "UnknownPartnerAccount"
     * must stay stable, or stored JSON will no longer deserialize to its subtype.
     */
    val instance: TypeAdapterFactory
        get() =  RuntimeTypeAdapters.of(PartnerAccount::class.java)
            .registerSubtype(MilanAtmCard::class.java, "MilanAtmCard")
            .registerSubtype(UnknownPartnerAccount::class.java, "UnknownPartnerAccount")

}
