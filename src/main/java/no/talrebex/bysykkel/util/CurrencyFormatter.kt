package no.talrebex.bysykkel.util

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Formats money amounts in the system's currency (NOK), e.g. 49.0 gives "NOK 49.00" or
 * "kr 49,00" depending on the device locale.
 */
object CurrencyFormatter {

    /**
     * ISO 4217 code; the device locale decides whether it shows as "NOK" or "kr".
     */
    private const val SYSTEM_CURRENCY = "NOK"

    fun format(amount: Double): String {
        // A new instance on each call, because NumberFormat is not thread-safe and a shared one
        // would need locking.
        val format = NumberFormat.getCurrencyInstance(Locale.getDefault())
        format.currency = Currency.getInstance(SYSTEM_CURRENCY)
        return format.format(amount)
    }

    /**
     * Same as [format].
     */
    fun formatPerSystemCurrency(amount: Double): String = format(amount)

    /** A price; whole amounts are shown without decimals, e.g. "kr 299". */
    fun formatPrice(amount: Double): String {
        val format = NumberFormat.getCurrencyInstance(Locale.getDefault())
        format.currency = Currency.getInstance(SYSTEM_CURRENCY)
        // Only exact whole amounts drop their decimals; 299.5 still shows two decimal digits.
        if (amount % 1.0 == 0.0) {
            format.maximumFractionDigits = 0
            format.minimumFractionDigits = 0
        }
        return format.format(amount)
    }

    /** A percentage number without the sign, e.g. 12.5 gives "12.5" and 20.0 gives "20". */
    fun formatPercent(value: Double): String {
        val format = NumberFormat.getNumberInstance(Locale.getDefault())
        // Longer fractions are rounded, e.g. 33.3333 gives "33.33"; grouping follows the locale,
        // e.g. "1,234.5".
        format.maximumFractionDigits = 2
        return format.format(value)
    }
}
