/*
 * Contract the splash screen uses to attach, detach and request routing.
 */
package no.talrebex.bysykkel.ui.splash

interface SplashPresenter {
    fun attachView(view: SplashView)
    fun detachView()
    fun checkUserState()
}
