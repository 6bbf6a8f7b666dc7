package no.talrebex.bysykkel.model

import java.util.Locale
import no.talrebex.bysykkel.type.OrderType2

enum class PaymentDocumentType {
    ORDER,
    INVOICE,
    UNKNOWN;


    companion object {

        /**
         * Translate local enum value to remote enum value corresponding to [OrderType2].
         */
        fun toRemote(pdt: PaymentDocumentType): OrderType2 {
            // Relies on the remote raw values being the lower-case constant names, for example
            // ORDER becomes "order". Locale.ROOT keeps the case mapping independent of the device
            // locale.
            return  OrderType2.fromRawValue(pdt.name.lowercase(Locale.ROOT))
        }
    }
}
