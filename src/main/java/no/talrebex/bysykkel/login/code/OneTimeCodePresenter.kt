/*
 * Contract the one-time code screen uses to attach itself, submit a code, and stop or release.
 */
package no.talrebex.bysykkel.login.code

interface OneTimeCodePresenter {
    fun attachView(view: OneTimeCodeView)
    fun release()
    fun stop()
    fun enterCode(code: String)
}
