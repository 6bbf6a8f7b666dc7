package no.talrebex.bysykkel.state

import g.a.j_2
import g.a.z.a
import g.a.z.b_2

import no.talrebex.bysykkel.GlobalState
import no.talrebex.bysykkel.model.User

/**
 * The flag subjects start from the user known at first access, or false with no user, so they hold
 * a value before userSubject emits.
 */
object UserState {
    val userSubject: b_2<User> = b_2.s0()

    val hasSubscriptionSubject: a<Boolean> = a.t0(GlobalState.getInstance().getCurrentUser()?.hasSubscription() ?: false)
    val hasToAddPaymentMethodSubject: a<Boolean>  = a.t0(GlobalState.getInstance().getCurrentUser()?.hasToAddPaymentMethod() ?: false)
    val hasToUpdateExpiredPaymentMethodSubject: a<Boolean> = a.t0(GlobalState.getInstance().getCurrentUser()?.hasToUpdateExpiredPaymentMethod() ?: false)
    val hasUnpaidOrdersSubject: a<Boolean> = a.t0(GlobalState.getInstance().getCurrentUser()?.hasUnpaidOrders ?: false)
    val hasUnpaidInvoicesSubject: a<Boolean> = a.t0(GlobalState.getInstance().getCurrentUser()?.hasUnpaidInvoices ?: false)
    val hasSuperpowersSubject: a<Boolean> = a.t0(GlobalState.getInstance().getCurrentUser()?.hasSuperpowers() ?: false)
    val isBlockedSubject: a<Boolean> = a.t0(GlobalState.getInstance().getCurrentUser()?.isBlocked() ?: false)

    /**
     * Each flag has its own fallback, so a stream error is replaced by the current user rather
     * than ending that flag's chain.
     */
    init {
        userSubject
            .U(::subscriptionErrorFallback)
            .Q { it.hasSubscription() }
            .c(hasSubscriptionSubject)

        userSubject
            .U(::addPaymentMethodErrorFallback)
            .Q { it.hasToAddPaymentMethod() }
            .c(hasToAddPaymentMethodSubject)

        userSubject
            .U(::updateExpiredPaymentMethodErrorFallback)
            .Q { it.hasToUpdateExpiredPaymentMethod() }
            .c(hasToUpdateExpiredPaymentMethodSubject)

        userSubject
            .U(::unpaidOrdersErrorFallback)
            .Q { it.hasUnpaidOrders }
            .c(hasUnpaidOrdersSubject)

        userSubject
            .U(::unpaidInvoicesErrorFallback)
            .Q { it.hasUnpaidInvoices }
            .c(hasUnpaidInvoicesSubject)

        // Only the superpowers and blocked flags drop repeated equal values; the other flags
        // re-emit on every user update.
        userSubject
            .U(::superpowersErrorFallback)
            .Q { it.hasSuperpowers() }
            .n()
            .c(hasSuperpowersSubject)

        userSubject
            .U(::isBlockedErrorFallback)
            .Q { it.isBlocked() }
            .n()
            .c(isBlockedSubject)
    }

    /**
     * All seven fallbacks share one object and behave the same.
     */
    private fun subscriptionErrorFallback(e: Throwable) = UserErrorFallback(e)

    private fun addPaymentMethodErrorFallback(e: Throwable) = UserErrorFallback(e)

    private fun updateExpiredPaymentMethodErrorFallback(e: Throwable) = UserErrorFallback(e)

    private fun unpaidOrdersErrorFallback(e: Throwable) = UserErrorFallback(e)

    private fun unpaidInvoicesErrorFallback(e: Throwable) = UserErrorFallback(e)

    private fun superpowersErrorFallback(e: Throwable) = UserErrorFallback(e)

    private fun isBlockedErrorFallback(e: Throwable) = UserErrorFallback(e)

    // On a stream error, continue with the current user if one is known, else pass the error on
    private object UserErrorFallback : (Throwable) -> j_2<User> {
        override fun invoke(e: Throwable): j_2<User> {
            return GlobalState.getInstance().getCurrentUser()?.let {
                j_2.P(it)
            } ?: j_2.v(e)
        }
    }
}
