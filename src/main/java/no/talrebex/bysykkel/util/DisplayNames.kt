package no.talrebex.bysykkel.util

import android.content.Context
import android.telephony.PhoneNumberUtils
import android.view.inputmethod.InputMethodManager
import java.util.Locale

object DisplayNames {
    /**
     * Null instead of a crash when the service is missing or of another type;
     * KeyboardUtils.hideSoftInput accepts null.
     */
    fun getInputMethodManager(context: Context): InputMethodManager? =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    /** A name to show for a user known only by [mobile]: the number, formatted for reading. */
    fun displayName(context: Context, mobile: String): String =
            PhoneNumberUtils.formatNumber(mobile, Locale.getDefault().country) ?: mobile
}

/** The number the SMS went to, e.g. "+47 912 34 567". */
fun formatPhoneNumber(context: Context, countryCode: String, number: String): String =
        PhoneNumberUtils.formatNumber(countryCode + number, Locale.getDefault().country) ?: "$countryCode $number"
