/*
 * Models the signed-in member: profile fields, penalty state, subscription, payment card,
 * consents, trips and OBOS membership. The companion's from() builds a User from the remote
 * UserFields fragment and an optional current trip, turning most nullable remote booleans into
 * false. mock() builds a fixed sample user instead. The is/has/can predicates read only these
 * fields, except the OBOS checks, which also read the shared DataModelStore.instance partner list,
 * so their results depend on what that store holds when they are called.
 */
package no.talrebex.bysykkel.model

import android.text.TextUtils
import no.talrebex.bysykkel.CurrentUserQuery
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.fragments.UserFields
import no.talrebex.bysykkel.type.BlockStatus
import no.talrebex.bysykkel.util.DateFormatter

open class User {
    open var id: String? = null
    open var name: String? = null
    open var mobile: String? = null
    open var email: String? = null
    open var yearOfBirth: String? = null
    open var postalCode: String? = null
    /**
     * Defaults to UNKNOWN, which hasGender treats the same as null, so a new User never counts as
     * having a gender.
     */
    open var gender: MemberGender? = MemberGender.UNKNOWN
    var penaltyStatus: PenaltyStatus = PenaltyStatus.NO_PENALTIES
    open var subscription: Subscription? = null
    var paymentMethod: PaymentMethod? = null
    /**
     * This flag gates both payment prompts: when false, hasToAddPaymentMethod and
     * hasToUpdateExpiredPaymentMethod both return false, even if no card is set.
     */
    var requiresAddingPaymentMethod :Boolean = false
    open var allowCharges: Boolean = false
    var agreedToTerms = false
    var agreedToReceiveEmail = false
    var agreedToReceiveExternalPromotions = false
    var agreedToSendDataToThirdParties = false
    var productRenewals: List<ProductRenewal> = emptyList()
    var partnerAccounts: List<PartnerAccount> = emptyList()
    open var currentTrip: Trip? = null
    open var trips: ArrayList<Trip>? = null
    var hasUnpaidOrders = false
    var hasUnpaidInvoices = false
    open var superpowers: Boolean = false
    open var obosMember = false

    /**
     * Left nullable on purpose: from() copies the remote value without a default, so null means
     * the server gave no value.
     */
    var enabledPushNotifications: Boolean? = null

    open var remainingObosGiveAways:List<ObosGiveAway>? = null

    // True when one of the system's partners is OBOS
    private fun systemSupportsObos(): Boolean {
        // The lookup runs against the shared store on every call. With an empty partner list it
        // returns false, so the OBOS step then counts as done.
        return DataModelStore.instance.partners.firstOrNull { it.partnerId == PartnerId.OBOS } != null
    }

    fun isBeingWarned(): Boolean {
        return penaltyStatus == PenaltyStatus.WARNING
    }

    fun isBlocked(): Boolean {
        return penaltyStatus == PenaltyStatus.BLOCKED
    }

    fun hasCompletedOrSkippedObosConnectStep(): Boolean {
        // For example, with no OBOS partner this is true whatever obosMember holds. With an OBOS
        // partner present, it is true only when obosMember is true.
        return !systemSupportsObos() || isObosMember()
    }

    fun hasSuperpowers(): Boolean {
        return superpowers
    }

    fun canAccessObosFunctionality(): Boolean {
        val supportsObos = systemSupportsObos()
        // Needs both an OBOS partner in the store and any non-null subscription. OBOS membership
        // itself is not checked here.
        return supportsObos && hasSubscription()
    }

    /**
     * Each field check only tests for a non-empty value. For example, a yearOfBirth of "1" passes,
     * since no range is checked here.
     */
    fun hasCompleteProfile(): Boolean {
        return hasName() &&
                hasEmail() &&
                hasYearOfBirth() &&
                hasZipCode() &&
                hasGender() &&
                hasCompletedOrSkippedObosConnectStep()
    }

    fun isObosMember(): Boolean {
        return obosMember
    }

    fun hasName(): Boolean {
        return !name.isNullOrEmpty()
    }

    fun hasEmail(): Boolean {
        return !email.isNullOrEmpty()
    }

    fun hasYearOfBirth(): Boolean {
        return !yearOfBirth.isNullOrEmpty()
    }

    fun hasZipCode(): Boolean {
        return !postalCode.isNullOrEmpty()
    }

    fun hasGender():Boolean {
        return gender != null && gender != MemberGender.UNKNOWN
    }

    fun paymentMethodExpired(): Boolean {
        // A null method, or a method that is not a CardPaymentMethod, gives false rather than
        // counting as expired.
        return (paymentMethod as? CardPaymentMethod)?.let { it.isExpired } ?: false
    }

    fun hasPaymentMethod(): Boolean {
        // A method counts only if it is a card with a non-empty brand and last4Digits exactly 4
        // characters long. For example, a last4Digits of "42", or any non-card method, gives
        // false.
        return paymentMethod?.let {
            with(it as? CardPaymentMethod) {
                !this?.displayBrand.isNullOrEmpty() && this?.last4Digits?.length == 4
            }
        } ?: false
    }

    fun hasSubscription(): Boolean {
        return subscription != null
    }

    fun hasToAddPaymentMethod(): Boolean {
        return !hasPaymentMethod() && requiresAddingPaymentMethod
    }

    fun hasToUpdateExpiredPaymentMethod(): Boolean {
        // An expired card still passes hasPaymentMethod. That makes this check and
        // hasToAddPaymentMethod mutually exclusive: a missing card asks to add, an expired one
        // asks to update.
        return hasPaymentMethod() && paymentMethodExpired() && requiresAddingPaymentMethod
    }

    companion object {

        const val MIN_POSSIBLE_YEAR_OF_BIRTH = 1900

        private fun paymentMethodFrom(userFields: UserFields): CardPaymentMethod? {
            // Only the card variant of the remote payment method is mapped, so any other kind
            // leaves paymentMethod null.
            return userFields.paymentMethod?.asCard?.let { cardPaymentMethod ->
                CardPaymentMethod(
                    displayBrand = cardPaymentMethod.displayBrand,
                    expiryText = cardPaymentMethod.expiresAt,
                    isExpired = cardPaymentMethod.expired,
                    last4Digits = cardPaymentMethod.last4,
                    isRemovable = cardPaymentMethod.removable
                )
            }
        }

        @JvmOverloads
        fun from(userFields: UserFields, currentTrip: CurrentUserQuery.CurrentTrip? = null): User {
            val user = User()
            user.id = userFields.id
            user.mobile = userFields.phoneNumber
            user.name = userFields.name
            user.email = userFields.email
            user.yearOfBirth = userFields.birthYear
            user.postalCode = userFields.postalCode
            user.obosMember = userFields.isObosMember ?: false
            // A null remote list stays null here rather than becoming empty.
            user.remainingObosGiveAways = userFields.remainingGiveaways?.map { ObosGiveAway(it!!.id) }
            user.gender = MemberGender.fromRemote(userFields.gender)
            // Any other status, including null, falls through to NO_PENALTIES.
            user.penaltyStatus = when (userFields.penaltyStatus) {
                BlockStatus.BLOCKED -> PenaltyStatus.BLOCKED
                BlockStatus.WARNING -> PenaltyStatus.WARNING
                else -> PenaltyStatus.NO_PENALTIES
            }
            // Without a remote subscription the field keeps its null default, so hasSubscription
            // returns false.
            userFields.currentSubscription?.let { subscriptionWrapper ->
                user.subscription = Subscription.from(subscriptionWrapper.fragments.subscriptionFields)
            }

            user.superpowers = userFields.superpowers ?: false

            user.paymentMethod = paymentMethodFrom(userFields)
            user.requiresAddingPaymentMethod = userFields.requiresAddingPaymentCard ?: false
            // allowCharges is taken from the extended-rental-trips setting, not from a field of
            // the same name.
            user.allowCharges = userFields.enabledExtendedRentalTrips ?: false
            user.agreedToTerms = userFields.agreedToTerms
            user.agreedToReceiveEmail = userFields.agreedToReceiveEmail ?: false
            user.agreedToReceiveExternalPromotions = userFields.agreedToReceiveExternalPromotions ?: false
            user.agreedToSendDataToThirdParties = userFields.agreedToSendDataToThirdParties ?: false
            // Entries for which ProductRenewal.from returns null are dropped instead of kept.
            user.productRenewals = userFields.fragments.productRenewalFields.productRenewals.mapNotNull { ProductRenewal.from(it) }
            // A missing partner list becomes an empty list, so this field is never null.
            user.partnerAccounts = userFields.partnerAccounts?.map { PartnerAccount.from(it) } ?: emptyList()
            // A trip is attached only when one is passed and its id is non-empty; otherwise
            // currentTrip stays null.
            if (currentTrip != null && !TextUtils.isEmpty(currentTrip.fragments.tripFields.id)) {
                user.currentTrip = Trip.from(currentTrip.fragments.tripFields)
            }
            user.hasUnpaidOrders = userFields.hasUnpaidOrders ?: false
            user.hasUnpaidInvoices = userFields.hasUnpaidInvoices
            user.enabledPushNotifications = userFields.enabledPushNotifications
            return user
        }

        fun mock(): User {
            val user = User()
            user.id = "mockUserId"
            user.name = "Mick McMock"
            user.mobile = "123 45 678"
            user.superpowers = true
            user.penaltyStatus = PenaltyStatus.NO_PENALTIES
            user.subscription = Subscription.mock()
            // The card expires one month ahead and has isExpired false, so the mock passes
            // hasPaymentMethod and is not seen as expired.
            val expiryDateString = DateFormatter.formatMonthYear(DateFormatter.monthsFromNow(1))
            user.paymentMethod = CardPaymentMethod(displayBrand = "Visa", expiryText = expiryDateString, isExpired = false, last4Digits = "4242")
            return user
        }
    }
}
