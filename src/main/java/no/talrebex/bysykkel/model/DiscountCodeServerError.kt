/*
 * Wraps a discount-code mutation error as an exception and maps its error code to a string
 * resource for showing to the user.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.ApplyDiscountCodeMutation
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.type.DiscountError

class DiscountCodeServerError(
    message: String,
    val errorCode: DiscountError
) : RuntimeException(message) {

    companion object {
        fun from(error: ApplyDiscountCodeMutation.AsDiscountCodeError): DiscountCodeServerError {
            return DiscountCodeServerError(error.message, error.errorCode)
        }
    }

    /**
     * Returns an Android string resource ID. The four specific codes each get their own message,
     * and every other code, ERR_DISCOUNT included, gets the generic try-later text.
     */
    fun getLocalizedDiscountMessage(): Int {
        return when(errorCode) {
            DiscountError.ERR_DISCOUNT_USED -> R.string.discount_error_already_used
            DiscountError.ERR_DISCOUNT_LIMIT_REACHED -> R.string.discount_error_usage_limit
            DiscountError.ERR_DISCOUNT_NOT_FOUND -> R.string.discount_error_not_found
            DiscountError.ERR_DISCOUNT_INACTIVE -> R.string.discount_error_not_active
            else -> R.string.something_went_wrong_try_later
        }
    }

    /**
     * True only for ERR_DISCOUNT, which getLocalizedDiscountMessage sends to the generic fallback
     * text.
     */
    fun isGenericDiscountError(): Boolean {
        return errorCode == DiscountError.ERR_DISCOUNT
    }
}
