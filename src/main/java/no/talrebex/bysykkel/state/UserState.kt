/*
 * Derives boolean account flags from the User objects pushed into userSubject. Each flag subject
 * starts from the user held in DataModelStore, or false when there is none. After that, each flag
 * follows userSubject through its own chain built in init. Subscribers get the latest flag value
 * as soon as they subscribe.
 */
package no.talrebex.bysykkel.state

import io.reactivex.Observable as j_2
import io.reactivex.subjects.BehaviorSubject as a
import io.reactivex.subjects.PublishSubject as b_2

import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.model.User

object UserState {
    /**
     * Each User emitted here is mapped into all seven flag subjects below.
     */
    val userSubject: b_2<User> = b_2.create()

    /**
     * Seeded once, when UserState is first accessed; a null stored user gives false until the
     * first User arrives on userSubject.
     */
    val hasSubscriptionSubject: a<Boolean> = a.createDefault(DataModelStore.getInstance().user?.hasSubscription() ?: false)
    val hasToAddPaymentMethodSubject: a<Boolean>  = a.createDefault(DataModelStore.getInstance().user?.hasToAddPaymentMethod() ?: false)
    val hasToUpdateExpiredPaymentMethodSubject: a<Boolean> = a.createDefault(DataModelStore.getInstance().user?.hasToUpdateExpiredPaymentMethod() ?: false)
    val hasUnpaidOrdersSubject: a<Boolean> = a.createDefault(DataModelStore.getInstance().user?.hasUnpaidOrders ?: false)
    val hasUnpaidInvoicesSubject: a<Boolean> = a.createDefault(DataModelStore.getInstance().user?.hasUnpaidInvoices ?: false)
    val hasSuperpowersSubject: a<Boolean> = a.createDefault(DataModelStore.getInstance().user?.hasSuperpowers() ?: false)
    val isBlockedSubject: a<Boolean> = a.createDefault(DataModelStore.getInstance().user?.isBlocked() ?: false)

    /**
     * In each chain the fallback comes before map, so a replacement User is still turned into a
     * boolean. Subscribing a subject as the observer forwards values and also completion or errors
     * into it.
     */
    init {
        userSubject
            .onErrorResumeNext(::subscriptionErrorFallback)
            .map { it.hasSubscription() }
            .subscribe(hasSubscriptionSubject)

        userSubject
            .onErrorResumeNext(::addPaymentMethodErrorFallback)
            .map { it.hasToAddPaymentMethod() }
            .subscribe(hasToAddPaymentMethodSubject)

        userSubject
            .onErrorResumeNext(::updateExpiredPaymentMethodErrorFallback)
            .map { it.hasToUpdateExpiredPaymentMethod() }
            .subscribe(hasToUpdateExpiredPaymentMethodSubject)

        userSubject
            .onErrorResumeNext(::unpaidOrdersErrorFallback)
            .map { it.hasUnpaidOrders }
            .subscribe(hasUnpaidOrdersSubject)

        userSubject
            .onErrorResumeNext(::unpaidInvoicesErrorFallback)
            .map { it.hasUnpaidInvoices }
            .subscribe(hasUnpaidInvoicesSubject)

        // Only the last two chains drop repeats; the other five re-emit, e.g. two subscribed users
        // in a row give true twice.
        userSubject
            .onErrorResumeNext(::superpowersErrorFallback)
            .map { it.hasSuperpowers() }
            .distinctUntilChanged()
            .subscribe(hasSuperpowersSubject)

        userSubject
            .onErrorResumeNext(::isBlockedErrorFallback)
            .map { it.isBlocked() }
            .distinctUntilChanged()
            .subscribe(isBlockedSubject)
    }

    /**
     * Seven wrappers over one shared fallback object, one per chain.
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
        // The stored user is read when the failure happens, not when the chain was built. The just
        // call emits that one user and then completes.
        override fun invoke(e: Throwable): j_2<User> {
            return DataModelStore.getInstance().user?.let {
                j_2.just(it)
            } ?: j_2.error(e)
        }
    }
}
