/*
 * Callbacks a phone-number presenter uses to drive its screen: opening code entry, loading state
 * and specific or generic errors.
 */
package no.talrebex.bysykkel.login.sms

import androidx.annotation.StringRes

interface SmsCodeView {
    /**
     * The code is null except for mock users in DefaultSmsCodePresenter.
     */
    fun openCodeEntry(countryCode: String, phoneNumber: String, code: String?)
    fun openNewUserCode(countryCode: String, phoneNumber: String)
    fun showErrorMessage(@StringRes messageId: Int)
    fun showCountryCode(code: String)
    fun showInvalidPhoneNumber()
    fun showUnknownPhoneNumber()
    fun showPhoneInUse()
    fun showRateLimited(blockedMinutes: Int)
    fun showUnexpectedError(throwable: Throwable)
    fun showLoading()
    fun hideLoading()
}
