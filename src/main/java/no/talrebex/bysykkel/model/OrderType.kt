/*
 * Local purchase type enum that maps from the remote PurchaseType and builds a display label,
 * taken from a string resource for some values and from the formatted constant name for the rest.
 */
package no.talrebex.bysykkel.model

import android.content.Context
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.type.PurchaseType
import no.talrebex.bysykkel.util.EnumTextFormatter

enum class OrderType {
    VALUE_CODE,
    SUBSCRIPTION,
    EXTENDED_RENTAL,
    PAY2GO,
    TRIP,
    VERIFICATION,
    BUSINESS_REGISTRATION_FEE,
    BUSINESS_REGULAR_CHARGE,
    UNKNOWN;

    /**
     * Five values have a localized string; PAY2GO, the two BUSINESS values and UNKNOWN fall to the
     * else branch, which yields 0 to mean that there is no resource.
     */
    fun toReadableText(context: Context): String {
        val localizedStringRes = when (this) {
            VALUE_CODE -> R.string.value_code
            SUBSCRIPTION -> R.string.profile_payments_order_type_subscription
            EXTENDED_RENTAL -> R.string.profile_payments_order_type_extended_rental
            TRIP -> R.string.profile_payments_order_type_trip
            VERIFICATION -> R.string.profile_payments_order_type_verification
            else -> 0
        }

        // Because 0 marks "no resource", PAY2GO, for example, is shown as
        // EnumTextFormatter.format("PAY2GO") and not as a localized string.
        return if (localizedStringRes != 0) {
            context.getString(localizedStringRes)
        } else {
            EnumTextFormatter.format(this.name)
        }
    }

    companion object {
        /**
         * Each listed PurchaseType maps to the constant with the same name; any other value
         * becomes UNKNOWN, which toReadableText then formats by its name.
         */
        fun from(remoteOrderType: PurchaseType): OrderType {
            return when (remoteOrderType) {
                PurchaseType.VALUE_CODE -> VALUE_CODE
                PurchaseType.SUBSCRIPTION -> SUBSCRIPTION
                PurchaseType.EXTENDED_RENTAL -> EXTENDED_RENTAL
                PurchaseType.PAY2GO -> PAY2GO
                PurchaseType.TRIP -> TRIP
                PurchaseType.VERIFICATION -> VERIFICATION
                PurchaseType.BUSINESS_REGISTRATION_FEE -> BUSINESS_REGISTRATION_FEE
                PurchaseType.BUSINESS_REGULAR_CHARGE -> BUSINESS_REGULAR_CHARGE
                else -> UNKNOWN
            }
        }
    }
}
