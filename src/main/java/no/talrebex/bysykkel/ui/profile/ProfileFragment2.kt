/*
 * Renders the account profile screen and turns each tap into one call on an injected presenter.
 * ProfileActivity's component injects the fields in onAttach. onViewCreated attaches the fragment
 * to the presenter, binds the views once and wires the click listeners. The presenter then drives
 * the screen through the SubscriptionView overrides: most change the visibility or text of one
 * group of bound views, and others open a dialog, a snackbar, the Intercom messenger or a
 * ProfileActivity screen. onStart, onResume, onStop and onDestroyView each call a presenter
 * method, and the unread-count listener is registered only between onResume and onPause.
 */
package no.talrebex.bysykkel.ui.profile

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.util.Linkify
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UnreadConversationCountListener
import javax.inject.Inject
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.ObosGiveAway
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.support.SnackbarHelper
import no.talrebex.bysykkel.support.ViewUtils
import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.util.DisplayNames
import no.talrebex.bysykkel.util.tintCompoundDrawables

/**
 * Acts both as the view the presenter updates and as the Intercom unread-count listener. It must
 * be hosted by ProfileActivity, because injection and several overrides cast activity to that
 * type.
 */
class ProfileFragment2 : BaseFragment(), SubscriptionView, UnreadConversationCountListener {

    /**
     * Each view reference stays null until bindViews runs, and stays null if the layout lacks the
     * id; the safe-call updates below then skip that view.
     */
    private var penaltiesHeader: TextView? = null
    private var penaltiesDescription: TextView? = null
    private var paymentCardSeparator: View? = null
    private var paymentCardInfo: ViewGroup? = null
    private var paymentCardDescription: TextView? = null
    private var paymentNotificationDot: ImageView? = null
    private var obosDescription: TextView? = null
    private var obosActionButton: Button? = null
    private var obosProgressSpinner: LinearLayout? = null
    private var obosProgressText: TextView? = null
    private var obosErrorDescription: TextView? = null
    private var obosDisconnectLink: TextView? = null
    private var logOutButton: TextView? = null
    private var mobileText: TextView? = null
    private var intercomUnreadCounter: TextView? = null
    private var contactUsButton: View? = null
    private var orCallView: View? = null
    private var supportPhoneNumber: TextView? = null
    private var tripHistoryText: TextView? = null
    private var paymentsText: TextView? = null
    private var paymentsNotificationDot: ImageView? = null
    private var editProfileRow: ViewGroup? = null
    private var milanAtmRow: ViewGroup? = null
    private var milanAtmTitle: TextView? = null
    private var milanAtmSubtitle1: TextView? = null
    private var milanAtmSubtitle2: TextView? = null

    private var accountInfoView: View? = null
    private var subscriptionHeader: TextView? = null
    private var subscriptionActionButton: Button? = null
    private var subscriptionDetailLine1: TextView? = null
    private var subscriptionDetailLine2: TextView? = null
    private var renewalNote: TextView? = null
    private var renewalCta: TextView? = null
    private var renewalCtaProgress: ProgressBar? = null
    private var obosMembershipDivider: View? = null
    private var obosMembershipLayout: View? = null
    private var notificationsContainer: ViewGroup? = null

    /**
     * Set by injection in onAttach, so any read before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: GiveAwayView

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var preferences: SharedPreferences

    /**
     * Injecting right after super.onAttach sets every lateinit field before onCreateView and
     * onViewCreated use them. A host other than ProfileActivity makes the cast throw
     * ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as ProfileActivity).profileComponent.inject(this)
    }

    override fun onResume() {
        super.onResume()
        // Paired with the removal in onPause, so onCountUpdate arrives only while the fragment is
        // resumed.
        Intercom.client().addUnreadConversationCountListener(this)
        presenter.dismissDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is attached before bindViews, so a view update it makes during attach
        // finds null fields, and the safe calls skip it. showContent runs only after binding.
        presenter.attachProfileView(this)
        bindViews(view)
        // These non-null assertions require the layout to contain the views; a missing one throws
        // NullPointerException here.
        tintInactive(tripHistoryText!!)
        tintInactive(paymentsText!!)
        // Only the first slot of the tint array gets a color; the null slots are passed through
        // unchanged.
        obosErrorDescription?.let { it.tintCompoundDrawables(arrayOf(R.color.darkprimary, null, null, null)) }
        presenter.showContent()
        underline(renewalCta!!)
        underline(logOutButton!!)
        // Each listener forwards one tap to a single presenter method. Logout first goes through a
        // confirmation dialog.
        logOutButton?.setOnClickListener { showLogoutDialog2() }
        accountInfoView?.setOnClickListener { presenter.showOfferList() }
        contactUsButton?.setOnClickListener { presenter.showProgress() }
        tripHistoryText?.setOnClickListener { presenter.showMessage() }
        paymentsText?.setOnClickListener { presenter.hideRetry() }
        obosDisconnectLink?.setOnClickListener { presenter.hideEmpty() }
        obosActionButton?.setOnClickListener { presenter.hideInfo() }
        renewalCta?.setOnClickListener { presenter.showEmpty() }
        milanAtmRow?.setOnClickListener { presenter.showInfo() }
        editProfileRow?.setOnClickListener { presenter.hideContent() }
        notificationsContainer?.setOnClickListener { presenter.hideProgress() }
    }

    override fun onStart() {
        super.onStart()
        presenter.onDismiss()
    }

    /**
     * Nothing changes when mobile is null or empty. With mobile set and name null or "  ",
     * DisplayNames builds the shown name from the mobile number; a name "A" is used as is.
     */
    private fun showLoggedInAs(user: User) {
        val mobile = user.mobile ?: return
        if (mobile.isNotEmpty()) {
            val name = if (user.name.isNullOrBlank()) {
                DisplayNames.displayName(requireContext(), mobile)
            } else {
                user.name
            }
            mobileText?.text = getString(R.string.profile_user_logged_in_as, name)
        }
    }

    /**
     * Looks up every view once from the inflated layout. It must run before any listener or view
     * method relies on the fields.
     */
    private fun bindViews(view: View) {
        accountInfoView = view.findViewById(R.id.btn_account_info)
        subscriptionHeader = view.findViewById(R.id.subscription_card_header)
        subscriptionActionButton = view.findViewById(R.id.subscription_card_action_button)
        subscriptionDetailLine1 = view.findViewById(R.id.subscription_card_detail_line1)
        subscriptionDetailLine2 = view.findViewById(R.id.subscription_card_detail_line2)
        renewalNote = view.findViewById(R.id.renewal_note)
        renewalCta = view.findViewById(R.id.renewal_cta)
        renewalCtaProgress = view.findViewById(R.id.renewal_cta_progress)
        // The separator and the warning layout are kept in one list so that showPenalties can show
        // or hide both together.
        this.warningViews = listOf(
            view.findViewById(R.id.view_profile_subscription_warning_separator),
            view.findViewById(R.id.layout_profile_warning)
        )
        this.penaltiesHeader = view.findViewById(R.id.penalties_header)
        this.penaltiesDescription = view.findViewById(R.id.penalties_description)
        this.notificationsContainer = view.findViewById(R.id.account_notifications)

        paymentCardSeparator = view.findViewById(R.id.view_profile_payment_card_info_separator)
        paymentCardInfo = view.findViewById(R.id.view_profile_payment_card_info)
        paymentCardDescription = view.findViewById(R.id.profile_payment_card_description)
        paymentNotificationDot = view.findViewById(R.id.payment_method_notification_dot)

        obosMembershipDivider = view.findViewById(R.id.profile_obos_membership_divider)
        obosMembershipLayout = view.findViewById(R.id.layout_profile_obos_membership)
        this.obosDescription = view.findViewById(R.id.obos_description)
        this.obosActionButton = view.findViewById(R.id.obos_action_btn)
        this.obosProgressSpinner = view.findViewById(R.id.obos_action_progress_spinner)
        this.obosProgressText = view.findViewById(R.id.obos_action_progress_text)
        this.obosErrorDescription = view.findViewById(R.id.obos_error_description)
        this.obosDisconnectLink = view.findViewById(R.id.obos_disconnect_link)
        this.logOutButton = view.findViewById(R.id.btn_log_out)
        this.mobileText = view.findViewById(R.id.tv_mobile)
        this.contactUsButton = view.findViewById(R.id.btn_contact_us)
        this.orCallView = view.findViewById(R.id.or_call)
        this.supportPhoneNumber = view.findViewById(R.id.support_phone_number)
        this.intercomUnreadCounter = view.findViewById(R.id.tv_intercom_unread_counter)
        this.tripHistoryText = view.findViewById(R.id.account_trip_history)
        this.paymentsText = view.findViewById(R.id.account_payments)
        this.paymentsNotificationDot = view.findViewById(R.id.payments_notification_dot)
        this.editProfileRow = view.findViewById(R.id.account_edit_profile)
        this.milanAtmRow = view.findViewById(R.id.milan_atm_row)
        this.milanAtmTitle = view.findViewById(R.id.milan_atm_title)
        this.milanAtmSubtitle1 = view.findViewById(R.id.milan_atm_subtitle1)
        this.milanAtmSubtitle2 = view.findViewById(R.id.milan_atm_subtitle2)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onPause() {
        // The listener is removed before super.onPause, mirroring the registration in onResume.
        Intercom.client().removeUnreadConversationCountListener(this)
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        presenter.onAction()
    }

    /**
     * The analytics event is tracked when the dialog opens, so it is recorded even if the user
     * cancels. Only the positive button reaches presenter.showLoading; the negative button just
     * dismisses.
     */
    private fun showLogoutDialog2() {
        analytics.trackEvent("Profile", "Log out")
        AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.profile_user_dialog_log_out_text))
                .setPositiveButton(getString(R.string.log_out)) { _, _ -> presenter.showLoading() }
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }.show()
    }

    /**
     * Holds the two warning views from bindViews and is null before binding.
     */
    private var warningViews: List<View>? = null

    /**
     * A warning takes precedence over a block, so a user with both flags gets the warning title
     * and description. With neither flag, both warning views are hidden and the texts are left as
     * they were.
     */
    private fun showPenalties(user: User) {
        val isBeingWarned = user.isBeingWarned()
        val isBlocked = user.isBlocked()
        if (!isBeingWarned && !isBlocked) {
            ViewUtils.hide(warningViews)
        } else {
            ViewUtils.show(warningViews)

            // Both variables hold resolved display text, not resource ids.
            val titleId: String
            var descriptionId: String

            if (isBeingWarned) {
                titleId = getString(R.string.profile_penalties_warning_title)
                // A null translation becomes an empty description instead of null text.
                descriptionId = Gestalt.current().form(context, Gestalt.TranslationId.PROFILE_PENALTIES_WARNING_DESCRIPTION) ?: ""
            } else if (isBlocked) {
                titleId = getString(R.string.profile_penalties_blocked_title)
                descriptionId = getString(R.string.profile_penalties_blocked_description)
            } else {
                titleId = ""
                descriptionId = ""
            }

            penaltiesHeader?.text = titleId
            penaltiesDescription?.text = descriptionId
        }
    }

    /**
     * A null view does nothing. TextUtils.isEmpty treats null and "" alike, so both give GONE and
     * free the space; " " counts as text and is shown.
     */
    private fun setTextOrHide(text: String?, view: TextView?) {
        if (view == null) return
        if (!TextUtils.isEmpty(text)) {
            view.visibility = View.VISIBLE
            view.text = text
        } else {
            view.visibility = View.GONE
        }
    }

    private fun tintInactive(view: TextView) {
        view.tintCompoundDrawables(arrayOf(R.color.icon_inactive_on_neutral, null, null, null))
    }

    /**
     * ORing in the flag keeps the existing paint flags, and repeat calls add nothing more.
     */
    private fun underline(view: TextView) {
        view.paintFlags = view.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    /**
     * A count of zero or less hides the badge; a count of 3 shows "3".
     */
    private fun showUnreadCount(count: Int) {
        if (count > 0) {
            intercomUnreadCounter?.text = count.toString()
            intercomUnreadCounter?.visibility = View.VISIBLE
        } else {
            intercomUnreadCounter?.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        // The presenter is told before super.onDestroyView, while the view hierarchy still exists.
        presenter.showRetry()
        super.onDestroyView()
    }

    /**
     * Intercom calls this with the latest unread count while the listener is registered.
     */
    override fun onCountUpdate(count: Int) {
        showUnreadCount(count)
    }

    override fun showDeleteAccount() {
        // paymentNotificationDot is shown here and hidden again by hideGiveAwayList.
        paymentNotificationDot?.visibility = View.VISIBLE
    }

    /**
     * Like the other navigation overrides, this casts activity, so it throws when called while the
     * fragment is detached and activity is null.
     */
    override fun hideDeleteAccount() {
        (activity as ProfileActivity).openMilanAtm()
    }

    override fun showDeleteConfirmation() {
        // Hides the obos spinner that showPoints reveals.
        obosProgressSpinner?.visibility = View.GONE
    }

    override fun hideDeleteConfirmation() {
        // Hides the obos membership divider and layout together; hideAccountSettings shows both
        // again.
        obosMembershipDivider?.visibility = View.GONE
        obosMembershipLayout?.visibility = View.GONE
    }

    /**
     * Makes the first subtitle visible and sets it to the serial-number label, a colon, a space
     * and serialNumber, so "123" ends in ": 123".
     */
    override fun showGreeting(serialNumber: String) {
        milanAtmSubtitle1?.visibility = View.VISIBLE
        val line = getString(R.string.milan_atm_card_serial_number)
        milanAtmSubtitle1?.text = line + ": " + serialNumber
    }

    override fun showRenewalDisabled() {
        // paymentsNotificationDot is shown here and hidden by hideSubscriptionPrice.
        paymentsNotificationDot?.visibility = View.VISIBLE
    }

    override fun hideSubscriptionInfo() {
        // The event is tracked before the messenger opens.
        analytics.trackEvent("Profile", "Start Intercom conversation")
        Intercom.client().displayMessenger()
    }

    /**
     * Reveals the card row and maps the status level to a text color. The when is an exhaustive
     * expression over ProfileStatusLevel, so a new level will not compile until it gets a color;
     * WARNING resolves warning_color through ContextCompat. Tapping the card opens the payment
     * method screen.
     */
    override fun showPaymentDialog(cardText: String, color: ProfileStatusLevel) {
        paymentCardSeparator?.visibility = View.VISIBLE
        paymentCardInfo?.visibility = View.VISIBLE
        paymentCardDescription?.text = cardText

        val colorId = when(color) {
            ProfileStatusLevel.NORMAL -> R.color.default_textcolor
            ProfileStatusLevel.WARNING -> R.color.warning_color
        }
        paymentCardDescription?.setTextColor(
                ContextCompat.getColor(requireContext(), colorId)
        )
        paymentCardInfo?.setOnClickListener {
            (activity as ProfileActivity).openPaymentMethod()
        }
    }

    override fun showNoSubscription() {
        (activity as ProfileActivity).openNotificationOptions()
    }

    override fun hideRenewalButton() {
        (activity as ProfileActivity).openOnboardingForPurchase()
    }

    override fun showRenewalEnabled() {
        (activity as ProfileActivity).openAbout()
    }

    override fun hideLoadingIndicator() {
        // Shows the second subtitle with the not-valid message; showSubscriptionOptions hides it
        // again.
        milanAtmSubtitle2?.visibility = View.VISIBLE
        milanAtmSubtitle2?.setText(R.string.milan_atm_card_not_valid)
    }

    /**
     * The number is set before Linkify because addLinks scans the current text. Patterns.PHONE
     * finds the number, the library's phone filters screen and normalise the match, and the "tel:"
     * scheme makes a tap open a dialer. hidePaymentMethods hides both views again.
     */
    override fun openExternalUrl(contactNumber: String) {
        orCallView?.visibility = View.VISIBLE
        supportPhoneNumber?.visibility = View.VISIBLE
        supportPhoneNumber?.text = contactNumber
        supportPhoneNumber?.let { Linkify.addLinks(it, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter) }
    }

    /**
     * Disables the row, title and first subtitle together; hideSubscriptionCard re-enables the
     * same three views.
     */
    override fun showSubscriptionLoading() {
        milanAtmRow?.isEnabled = false
        milanAtmTitle?.isEnabled = false
        milanAtmSubtitle1?.isEnabled = false

    }

    /**
     * No dialog appears when the fragment has no context. Only "yes" calls presenter.hideLoading,
     * and "no" just dismisses.
     */
    override fun showNameDialog(title: String, message: String) {
        context?.let {
            val dialog = AlertDialog.Builder(it).setTitle(title).setMessage(message)
                    .setPositiveButton(R.string.yes) { _, _ ->
                        presenter.hideLoading()
                    }
                    .setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
                    .create()
            dialog.show()
        }
    }

    override fun hideSubscriptionCard() {
        milanAtmRow?.isEnabled = true
        milanAtmTitle?.isEnabled = true
        milanAtmSubtitle1?.isEnabled = true
    }

    /**
     * The note hides itself when empty. ABSENT hides the call to action; the other two values show
     * it with the cancel or the renew label.
     */
    override fun showRenewalState(note: String, cta: RenewalCta) {
        setTextOrHide(note, renewalNote)
        when(cta) {
            RenewalCta.ABSENT -> {
                renewalCta?.visibility = View.GONE
            }
            RenewalCta.DISABLE_RENEWAL -> {
                renewalCta?.visibility = View.VISIBLE
                renewalCta?.text = getString(R.string.renewal_cancel)
            }
            RenewalCta.ENABLE_RENEWAL -> {
                renewalCta?.visibility = View.VISIBLE
                renewalCta?.text = getString(R.string.renew_automatically)
            }
        }
    }

    override fun showRetryButton() {
        // Shows the disconnect link that showSubscriptionPrice hides.
        obosDisconnectLink?.visibility = View.VISIBLE
    }

    override fun hideRetryButton() {
        // Shows the row that showLogoutDialog hides.
        milanAtmRow?.visibility = View.VISIBLE
    }

    override fun showUser(user: User) {
        // Updates that arrive after the fragment has left its activity are dropped. showLoggedInAs
        // calls requireContext and getString, which need an attached fragment.
        if (activity == null || isRemoving || isDetached) {
            return
        }
        showPenalties(user)
        showLoggedInAs(user)
    }

    override fun showSubscriptionDays(subscriptionDays: Int) {
        // setText(Int) looks up the argument as a string resource id, so subscriptionDays must
        // name a string resource; any other number throws Resources.NotFoundException.
        obosDescription?.setText(subscriptionDays)
    }

    override fun showGiftCount(giftCount: Int) {
        // Reveals the error text, which hideLanguageSettings hides. giftCount goes through the
        // same resource-id lookup as in showSubscriptionDays.
        obosErrorDescription?.visibility = View.VISIBLE
        obosErrorDescription?.setText(giftCount)
    }

    override fun showGiveAwayList() {
        (activity as ProfileActivity).openTripHistory()
    }

    override fun hideGiveAwayList() {
        paymentNotificationDot?.visibility = View.GONE
    }

    override fun showEmptyGiveAways() {
        // Each call replaces any earlier click listener on the button; showNoAccount hides the
        // button but leaves the listener.
        subscriptionActionButton?.visibility = View.VISIBLE
        subscriptionActionButton?.setOnClickListener { presenter.showOffer() }
    }

    override fun hideEmptyGiveAways() {
        // Shows the renewal call to action, which showPaymentMethods hides.
        renewalCta?.visibility = View.VISIBLE
    }

    override fun showSubscriptionOptions() {
        // Hides both subtitles. showGreeting, hideTitle and showBikeHistory reveal the first one,
        // and hideLoadingIndicator reveals the second.
        milanAtmSubtitle1?.visibility = View.GONE
        milanAtmSubtitle2?.visibility = View.GONE
    }

    override fun showPoints(points: Int) {
        obosProgressSpinner?.visibility = View.VISIBLE
        // points also goes through the string resource-id lookup of setText(Int).
        obosProgressText?.setText(points)
    }

    override fun clearInputs() {
        // Hides the progress bar that showLanguageSettings shows.
        renewalCtaProgress?.visibility = View.GONE
    }

    /**
     * Each of the three lines is hidden on its own when its text is null or empty.
     */
    override fun showAddress(headerText: String, detailLine1: String, detailLine2: String) {
        setTextOrHide(headerText, subscriptionHeader)
        setTextOrHide(detailLine1, subscriptionDetailLine1)
        setTextOrHide(detailLine2, subscriptionDetailLine2)
    }

    override fun showLogoutDialog() {
        milanAtmRow?.visibility = View.GONE
    }

    override fun navigateToLogin() {
        (activity as ProfileActivity).openPayments("Payments")
    }
    override fun showTitle(text: String) {
        // Shows the obos action button with the given label; showSignOutDone hides it.
        obosActionButton?.visibility = View.VISIBLE
        obosActionButton?.text = text
    }

    override fun hideTitle() {
        milanAtmSubtitle1?.visibility = View.VISIBLE
        milanAtmSubtitle1?.setText(R.string.milan_atm_annual_subscription_required)
    }

    /**
     * Shows errorMsg in a snackbar with the error icon. Nothing happens when the fragment has no
     * activity.
     */
    override fun showSubtitle(errorMsg: String) {
        activity?.let {
            SnackbarHelper.show(
                it,
                errorMsg,
                R.drawable.error_icon,
                0
            )
        }
    }

    /**
     * Builds and shows a share dialog for one giveaway, with an email field, a share button, a
     * spinner and an error line. Only one of the button and the spinner is visible at a time. A
     * tap sends the typed email to the presenter with a success callback and a failure callback.
     */
    override fun showGiveAwayItem(index: Int, giveAway: ObosGiveAway, shareButtonText: String) {
        if (activity == null) {
            return
        }
        val builder = AlertDialog.Builder(requireActivity())
        val inflater = requireActivity().layoutInflater
        // Inflates with a null root because the dialog, not a parent view, will host this content.
        val dialogContent = inflater.inflate(R.layout.dialog_obos_daypass_share, null)
        builder.setView(dialogContent)
        builder.setNegativeButton(R.string.close) { dialog, _ -> dialog.dismiss() }
        val emailField: EditText = dialogContent.findViewById(R.id.obos_share_dialog_email_field)
        val shareButton: Button = dialogContent.findViewById(R.id.obos_share_dialog_share_button)
        val errorView: TextView = dialogContent.findViewById(R.id.obos_share_error_description)
        errorView.tintCompoundDrawables(arrayOf(R.color.darkprimary, null, null, null))
        val progressSpinner: ProgressBar = dialogContent.findViewById(R.id.obos_share_action_progress_spinner)

        shareButton.text = shareButtonText
        // These lines set the idle state: button visible, spinner and error hidden.
        progressSpinner.visibility = View.GONE
        shareButton.visibility = View.VISIBLE
        errorView.visibility = View.GONE

        val dialog = builder.create()
        dialog.show()
        shareButton.isEnabled = Patterns.EMAIL_ADDRESS.matcher(emailField.text.toString()).matches()
        emailField.addTextChangedListener(EmailTextWatcher(shareButton, emailField))
        // The button is hidden during a request, so it cannot be tapped again until the failure
        // callback brings it back.
        shareButton.setOnClickListener {
            shareButton.visibility = View.GONE
            progressSpinner.visibility = View.VISIBLE
            errorView.visibility = View.GONE

            // The email is read at tap time. The first lambda handles success and the second
            // restores the idle state with the error shown.
            presenter.showGiveAwayDialog(giveAway, emailField.text.toString(),
                {
                    dialog.dismiss()
                    // The success snackbar is skipped if the fragment has lost its activity before
                    // the callback runs.
                    activity?.let { SnackbarHelper.show(it, getString(R.string.obos_giveaway_success)) }
                },
                {
                    progressSpinner.visibility = View.GONE
                    shareButton.visibility = View.VISIBLE
                    errorView.visibility = View.VISIBLE
                })
        }
    }

    /**
     * A nested, non-inner class, so it holds only the button and the field, not the fragment.
     */
    private class EmailTextWatcher(private val button: Button, private val text: EditText) : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        /**
         * Reads the field rather than the editable; both hold the same content after a change.
         */
        override fun afterTextChanged(editable: Editable) {
            button.isEnabled = Patterns.EMAIL_ADDRESS.matcher(text.text.toString()).matches()
        }

    }

    override fun showSubscriptionPrice() {
        obosDisconnectLink?.visibility = View.GONE
    }

    override fun hideSubscriptionPrice() {
        paymentsNotificationDot?.visibility = View.GONE
    }

    override fun showPaymentMethods() {
        renewalCta?.visibility = View.GONE
    }

    override fun hidePaymentMethods() {
        // Hides the "or call" text and the phone number that openExternalUrl revealed.
        orCallView?.visibility = View.GONE
        supportPhoneNumber?.visibility = View.GONE
    }

    override fun showBikeHistory() {
        milanAtmSubtitle1?.visibility = View.VISIBLE
        milanAtmSubtitle1?.setText(R.string.milan_atm_no_card_attached)
    }

    override fun hideBikeHistory() {
        (activity as ProfileActivity).restartOnboarding()
    }

    override fun showAccountSettings() {
        (activity as ProfileActivity).openProfileEdit()
    }

    override fun hideAccountSettings() {
        // Shows the obos membership views that hideDeleteConfirmation hides.
        obosMembershipDivider?.visibility = View.VISIBLE
        obosMembershipLayout?.visibility = View.VISIBLE
    }

    override fun showSignOutDone() {
        obosActionButton?.visibility = View.GONE
    }

    override fun showLanguageSettings() {
        renewalCtaProgress?.visibility = View.VISIBLE
    }

    override fun hideLanguageSettings() {
        obosErrorDescription?.visibility = View.GONE
    }

    override fun showNoAccount() {
        subscriptionActionButton?.visibility = View.GONE
    }

    companion object {

        /**
         * Creates the fragment with no arguments bundle; its state comes from injection and the
         * presenter.
         */
        fun newInstance(): ProfileFragment2 = ProfileFragment2()
    }
}
