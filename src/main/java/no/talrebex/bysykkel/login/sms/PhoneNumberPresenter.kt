/*
 * Declares the calls the phone number screen makes: attach, choose or restore a country, submit,
 * then stop and detach.
 */
package no.talrebex.bysykkel.login.sms

interface PhoneNumberPresenter {
    fun attachView(view: SmsCodeView)
    fun selectCountry(countryCode: String?)
    fun getDefaultCountryCode(): String
    /** Current country code from presenter */
    fun getCountryCode(): String?
    fun submitPhoneNumber(countryCode: String, number: String, isNewUser: Boolean)
    fun stop()
    fun detach()
}
