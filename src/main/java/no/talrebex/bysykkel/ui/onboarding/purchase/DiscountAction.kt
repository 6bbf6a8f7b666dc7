package no.talrebex.bysykkel.ui.onboarding.purchase

/**
 * Discount action.
 *
 * @see BeforeYouProceedView.showDiscountAction
 */
enum class DiscountAction {
    /**
     * Apply discount.
     */
    APPLY,

    /**
     * Revoke discount.
     */
    REVOKE,

    /**
     * Neither apply nor revoke.
     */
    UNDEFINED
}
