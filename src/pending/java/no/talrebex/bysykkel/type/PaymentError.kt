package no.talrebex.bysykkel.type

/**
 * Each constant's raw value is identical to its name, so the string received is the string sent
 * back.
 */
enum class PaymentError private constructor(private val rawValue: String) : e.a.a.h.f_2{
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
	override fun getRawValue(): String = rawValue

	companion object {
					/**
					 * Any raw value not matched exactly, including case differences or an empty
					 * string, maps to UNKNOWN__ instead of throwing.
					 */
					fun fromRawValue(rawValue: String): PaymentError {
						return values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
					}
		}
}
