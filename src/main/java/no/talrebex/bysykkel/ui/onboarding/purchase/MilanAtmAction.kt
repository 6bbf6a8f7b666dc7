package no.talrebex.bysykkel.ui.onboarding.purchase

/**
 * Milan ATM action.
 *
 * @see BeforeYouProceedView.showMilanAtmAction
 */
enum class MilanAtmAction {
    /**
     * Apply the Milan ATM option.
     */
    APPLY,

    /**
     * Revoke the Milan ATM option.
     */
    REVOKE,

    /**
     * Neither apply nor revoke.
     */
    UNDEFINED
}
