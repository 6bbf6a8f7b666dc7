/*
 * Maps the payment failure codes of an Apollo GraphQL enum to constants, with UNKNOWN__ catching
 * any code this client does not list.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

enum class PaymentError private constructor(override val rawValue: String) : EnumValue{
	ERR_USER_NO_PAYMENT_METHOD("ERR_USER_NO_PAYMENT_METHOD"),
	ERR_PAYMENT_DECLINED("ERR_PAYMENT_DECLINED"),
	ERR_USER_CARD_EXPIRED("ERR_USER_CARD_EXPIRED"),
	ERR_INSUFFICIENT_FUNDS("ERR_INSUFFICIENT_FUNDS"),
	ERR_FRAUDULENT("ERR_FRAUDULENT"),
	ERR_PAYMENT_PROCESSING_ERROR("ERR_PAYMENT_PROCESSING_ERROR"),
	/**
	 * An enum value representing unknown values.
	 */
	UNKNOWN__("UNKNOWN__");

	companion object {
					/**
					 * Scans values() linearly, so an unrecognised or differently cased string
					 * yields UNKNOWN__ instead of throwing like valueOf.
					 */
					fun safeValueOf(rawValue: String): PaymentError {
						return values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
					}
		}
}
