/*
 * Runs the onboarding screen that collects profile details step by step: names, email, birth year,
 * gender, zip code, two email consent checkboxes and an OBOS membership connect action. onAttach
 * injects the presenter from the host OnboardingActivity's component. onCreateView inflates the
 * binding, and onViewCreated hands this fragment to presenter.showProfile. The overridden
 * OnboardingView methods only change widgets, while click, checkbox and text listeners pass each
 * user event back to a presenter method. Step changes swap illustrations and text sections with
 * paired slide animations. The OBOS section reports the outcome of a connect attempt through three
 * presenter callbacks.
 */
package no.talrebex.bysykkel.ui.onboarding.profile

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import javax.inject.Inject
import no.talrebex.bysykkel.binding.ObosActionBinding
import no.talrebex.bysykkel.binding.OnboardingProfileDataBinding
import no.talrebex.bysykkel.model.MemberGender
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.support.SimpleTextWatcher
import no.talrebex.bysykkel.support.SnackbarHelper
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingRouter as OnboardingInteractionListener
import no.talrebex.bysykkel.util.slideInFromLeft
import no.talrebex.bysykkel.util.slideInFromRight
import no.talrebex.bysykkel.util.slideOutToLeft
import no.talrebex.bysykkel.util.slideOutToRight

/**
 * Every view method reads binding, so none of them may run before onCreateView has assigned it.
 */
class ProfileDataFragment : BaseFragment(), OnboardingView {

    /**
     * Assigned in onAttach, so the presenter is usable from then on, including in onDestroyView
     * and onStop.
     */
    @Inject
    lateinit var presenter: ProfileDataView

    private lateinit var binding: OnboardingProfileDataBinding
    /**
     * Stays null until initViews runs, and the safe calls in setProgress make earlier progress
     * updates do nothing.
     */
    private var progressTimer: ProgressCountdownTimer? = null

    /**
     * The hard cast throws ClassCastException if this fragment is hosted by any activity other
     * than OnboardingActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as OnboardingActivity).onboardingComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = OnboardingProfileDataBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // presenter.showLoading runs before super. Android calls onStop (which calls hideLoading)
        // before onDestroyView, so the two presenter calls arrive in that order on teardown.
        presenter.showLoading()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so the privacy notices are applied again each
        // time the screen comes back to the foreground.
        showPrivacyNotices()
    }

    override fun onStop() {
        super.onStop()
        presenter.hideLoading()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment is registered with the presenter before the name field is enabled or
        // disabled below.
        presenter.showProfile(this)
        // A missing extra defaults to false, so the name input is enabled only when the activity
        // was started with this flag set to true.
        val isNewUser: Boolean = requireActivity().intent.getBooleanExtra("key_is_new_user", false)
        presenter.setNameEnabled(isNewUser)
        // The callback is created enabled, so the system back button never pops or finishes
        // anything by itself. It only asks the presenter for showNextStep.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                presenter.showNextStep()
            }
        }
        // Tying the callback to viewLifecycleOwner removes it when the view is destroyed, so a
        // recreated view does not stack a second handler.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    /**
     * Uses requireView, so it must run only after onCreateView has returned the root view.
     */
    override fun initViews() {
        val toolbar = binding.customToolbar
        toolbar.title.text = getString(R.string.welcome)
        toolbar.toolbarLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primary))
        toolbar.title.visibility = View.VISIBLE

        // The timer drives the progress view at a 500 ms interval and starts animated.
        progressTimer = ProgressCountdownTimer(progressView = binding.progressProfileData, intervalMillis = 500L)
        progressTimer?.start(animate = true)
        val otherGenderView = getOtherGenderView()
        // The bitwise or adds underlining while keeping every flag the view already had.
        otherGenderView.paintFlags = otherGenderView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // All step layouts start hidden; the presenter reveals the current one
        ProfileField.values().forEach { requireView().findViewById<View>(it.getTextResId()).visibility = View.GONE }
        bindClickListeners()
        addTextWatchers()
    }

    override fun setProgress(progress: Int) {
        progressTimer?.setProgress(progress)
    }

    override fun setBirthYear(birthYear: String) {
        binding.birthYearSection.etBirthYear.setText(birthYear)
    }

    /**
     * Selection is shown only by text colour. Each of the three select methods sets all three
     * gender views, so no earlier highlight is left behind.
     */
    override fun selectFemale() {
        getFemaleGenderView().setTextColor(ContextCompat.getColor(requireContext(), R.color.text_on_primary))
        getMaleGenderView().setTextColor(ContextCompat.getColor(requireContext(), R.color.text_inactive_on_primary))
        getOtherGenderView().setTextColor(ContextCompat.getColor(requireContext(), R.color.text_inactive_on_primary))
    }

    override fun selectMale() {
        getMaleGenderView().setTextColor(ContextCompat.getColor(requireContext(), R.color.text_on_primary))
        getFemaleGenderView().setTextColor(ContextCompat.getColor(requireContext(), R.color.text_inactive_on_primary))
        getOtherGenderView().setTextColor(ContextCompat.getColor(requireContext(), R.color.text_inactive_on_primary))
    }

    override fun selectOther() {
        getOtherGenderView().setTextColor(ContextCompat.getColor(requireContext(), R.color.text_on_primary))
        getFemaleGenderView().setTextColor(ContextCompat.getColor(requireContext(), R.color.text_inactive_on_primary))
        getMaleGenderView().setTextColor(ContextCompat.getColor(requireContext(), R.color.text_inactive_on_primary))
    }

    override fun showIllustration(res: Int) {
        setIllustration(binding.ivStepIllustrationDefault, res)
    }

    /**
     * Two dedicated ImageViews carry the transition: the current step's illustration slides out on
     * one while the next step's slides in on the other. The matching text sections then slide left
     * and in from the right.
     */
    override fun animateToNext(currentItem: ProfileField, nextItem: ProfileField) {
        setIllustration(binding.ivStepIllustrationSlideOutLeft, currentItem.getIllustrationResId())
        binding.ivStepIllustrationSlideOutLeft.startAnimation(AnimationUtils.loadAnimation(context, R.anim.onboarding_slide_out_left_medium))

        setIllustration(binding.ivStepIllustrationSlideInRight, nextItem.getIllustrationResId())
        binding.ivStepIllustrationSlideInRight.startAnimation(AnimationUtils.loadAnimation(context, R.anim.onboarding_slide_in_right_medium))

        requireView().findViewById<View>(currentItem.getTextResId()).slideOutToLeft()
        requireView().findViewById<View>(nextItem.getTextResId()).slideInFromRight()
    }

    /**
     * Reuses the same two ImageViews as animateToNext but with the opposite animations. The
     * current illustration slides out to the right, the previous one slides in from the left, and
     * the text sections move the same way.
     */
    override fun animateToPrevious(currentItem: ProfileField, previousItem: ProfileField) {
        setIllustration(binding.ivStepIllustrationSlideOutLeft, currentItem.getIllustrationResId())
        binding.ivStepIllustrationSlideOutLeft.startAnimation(AnimationUtils.loadAnimation(context, R.anim.onboarding_slide_out_right_medium))

        setIllustration(binding.ivStepIllustrationSlideInRight, previousItem.getIllustrationResId())
        binding.ivStepIllustrationSlideInRight.startAnimation(AnimationUtils.loadAnimation(context, R.anim.onboarding_slide_in_left_medium))

        requireView().findViewById<View>(currentItem.getTextResId()).slideOutToRight()
        requireView().findViewById<View>(previousItem.getTextResId()).slideInFromLeft()
    }

    /**
     * Toggles only whether btnSkip is enabled; its visibility is not changed here.
     */
    override fun setRequiredLabelVisible(enabled: Boolean) {
        binding.btnSkip.isEnabled = enabled
    }

    override fun setFirstName(firstName: String) {
        binding.nameSection.firstNameInput.setText(firstName)
    }

    override fun setLastName(lastName: String) {
        binding.nameSection.lastNameInput.setText(lastName)
    }

    override fun setEmail(email: String) {
        binding.emailSection.etEmail.setText(email)
    }

    override fun showEmailInvalid() {
        // Setting the EditText error shows the platform error indicator with this message, and
        // hideEmailInvalid clears it by setting null.
        binding.emailSection.etEmail.error = getString(R.string.onboarding_profile_data_email_invalid)
    }

    override fun hideEmailInvalid() {
        binding.emailSection.etEmail.error = null
    }

    override fun setZipCode(zipCode: String) {
        binding.addressSection.etZipCode.setText(zipCode)
    }

    override fun setEmailConsent(checked: Boolean) {
        // Changing the checked state fires onInfoCheckChanged, so this also reaches
        // presenter.setGenderEnabled.
        getInfoCheckBox().isChecked = checked
    }

    override fun setPromotionsConsent(checked: Boolean) {
        getPresenterExternalInfoCheckBox().isChecked = checked
    }

    override fun showOptionalEmailInfo() {
        getInfoCheckBox().isEnabled = true
        getPresenterExternalInfoCheckBox().isEnabled = true
    }

    /**
     * Unchecking comes before disabling, and each uncheck fires its change listener. If both boxes
     * were checked, the presenter receives setGenderEnabled(false) and setAddressEnabled(false);
     * if a box was already unchecked, no event fires for it.
     */
    override fun hideOptionalEmailInfo() {
        getInfoCheckBox().isChecked = false
        getPresenterExternalInfoCheckBox().isChecked = false
        getInfoCheckBox().isEnabled = false
        getPresenterExternalInfoCheckBox().isEnabled = false
    }

    /**
     * hideObosActions makes btnNext visible, and showObosActions hides it again.
     */
    override fun hideObosActions() {
        binding.btnNext.visibility = View.VISIBLE
    }

    override fun showObosActions() {
        binding.btnNext.visibility = View.GONE
    }

    override fun setNextButtonEnabled(enabled: Boolean) {
        binding.btnNext.isEnabled = enabled
    }

    /**
     * The safe cast makes this a no-op when the host does not implement the listener.
     * proceedToMap instead uses a hard cast, which throws in that case.
     */
    override fun clearInputFocus() {
        (activity as? OnboardingInteractionListener)?.hideKeyboard()
    }

    override fun showObosInfo() {
        binding.onboardingStepIndicator.visibility = View.VISIBLE
    }

    override fun hideObosInfo() {
        binding.onboardingStepIndicator.visibility = View.GONE
    }

    /**
     * Finishes the host activity directly without showing a dialog. The safe call makes it do
     * nothing when the fragment is detached.
     */
    override fun showExitPrompt() {
        activity?.finish()
    }

    override fun proceedToMap() {
        (activity as OnboardingInteractionListener).openMap()
    }

    override fun showText(visibleId: Int) {
        requireView().findViewById<View>(visibleId).visibility = View.VISIBLE
    }

    override fun animateOutCurrent() {
        binding.ivStepIllustrationDefault.visibility = View.GONE
    }

    override fun showSaveError() {
        activity?.let { SnackbarHelper.show(it, getString(R.string.error_generic), R.drawable.error_icon) }
    }

    /**
     * Puts the OBOS section into its idle state. Calling it again replaces both click listeners
     * rather than adding more. Inside run, this is the ObosActionBinding, which is passed on to
     * onObosLayoutClick.
     */
    override fun clearObosSelection() {
        binding.obosConnectSection.run {
            progressSpinner.isGone = true
            errorDescription.isGone = true
            skipButton.isEnabled = true
            skipButton.setOnClickListener { continueOnboarding() }

            obosActionButton.isVisible = true
            obosActionButton.setOnClickListener { onObosLayoutClick(this, it) }
        }
    }

    /**
     * Switches the section to a busy state first: the action button is hidden, the section's skip
     * is disabled, the spinner is shown and old errors are hidden. The screen-level btnSkip is
     * hidden too. The presenter then decides which of the three callbacks to invoke.
     */
    private fun onObosLayoutClick(obosLayout: ObosActionBinding, view: View) {
        obosLayout.run {
            obosActionButton.isGone = true
            skipButton.isEnabled = false
            progressSpinner.isVisible = true
            errorDescription.isGone = true
        }
        binding.btnSkip.isGone = true

        presenter.showActions(
            {
                with(obosLayout) {
                    progressSpinner.isGone = true
                    skipButton.isGone = true
                }
                binding.btnSkip.isGone = true

                activity?.let { SnackbarHelper.show(it, getString(R.string.connected_obos_membership), 0, 0) }
                // Let the confirmation show briefly before moving on
                Handler().postDelayed({ continueOnboarding() }, 2000L)
            },
            {
                // Not-a-member path: the action button returns relabelled try_again, the skip
                // options are restored and the error text is shown. Another click reruns
                // onObosLayoutClick.
                with(obosLayout) {
                    obosActionButton.isVisible = true
                    skipButton.isEnabled = true
                    progressSpinner.isGone = true
                    errorDescription.isVisible = true
                    errorDescription.setText(R.string.phone_number_not_obos_member)
                    obosActionButton.setText(R.string.try_again)
                }
                binding.btnSkip.isVisible = true
            },
            {
                // Same retry layout as the path above, but with the generic OBOS error text.
                with(obosLayout) {
                    obosActionButton.isVisible = true
                    skipButton.isEnabled = true
                    progressSpinner.isGone = true
                    errorDescription.isVisible = true
                    errorDescription.setText(R.string.obos_something_went_wrong)
                    obosActionButton.setText(R.string.try_again)
                }
                binding.btnSkip.isVisible = true
            }
        )
    }

    /**
     * btnNext, the OBOS section's skip button and the OBOS success path all lead to
     * presenter.onNextCommand.
     */
    private fun continueOnboarding() {
        presenter.onNextCommand()
    }

    private fun showPrivacyNotices() {
        binding.run {
            nameSection.privacyBlurb.showNotice(R.string.privacy_notice_we_use_your_name_because, requireActivity())
            emailSection.emailPrivacyBlurb.showNotice(R.string.onboarding_email_input_description, requireActivity())
            birthYearSection.birthyearPrivacyBlurb.showNotice(R.string.privacy_notice_we_use_your_birthyear_because, requireActivity())
            genderSection.genderPrivacyBlurb.showNotice(R.string.privacy_notice_we_use_your_gender_because, requireActivity())
            addressSection.zipcodePrivacyBlurb.showNotice(R.string.privacy_notice_we_use_your_zipcode_because, requireActivity())
        }
    }

    private fun getFemaleGenderView() = binding.genderSection.tvGenderFemale

    private fun getMaleGenderView() = binding.genderSection.tvGenderMale

    private fun getOtherGenderView() = binding.genderSection.tvGenderOther
    private fun getInfoCheckBox() = binding.emailSection.cbReceiveInfo
    private fun getPresenterExternalInfoCheckBox() = binding.emailSection.cbReceiveExternalInfo

    /**
     * mutate gives this ImageView its own drawable state, so tinting it does not change other
     * drawables loaded from the same resource. A null drawable clears the image.
     */
    private fun setIllustration(iv: ImageView, resId: Int) {
        val drawable = ContextCompat.getDrawable(iv.context, resId)?.mutate()
        drawable?.setTint(ContextCompat.getColor(iv.context, R.color.icon_on_primary))
        iv.setImageDrawable(drawable)
    }

    private fun bindClickListeners() {
        // The handlers are bound as method references, so each one keeps the listener's parameter
        // list even where the parameter is unused.
        binding.btnNext.setOnClickListener(::onContinueClick)
        binding.btnSkip.setOnClickListener(::onSkipClick)
        getFemaleGenderView().setOnClickListener(::onFemaleClick)
        getMaleGenderView().setOnClickListener(::onMaleClick)
        getOtherGenderView().setOnClickListener(::onOtherClick)
        getInfoCheckBox().setOnCheckedChangeListener(::onInfoCheckChanged)
        getPresenterExternalInfoCheckBox().setOnCheckedChangeListener(::onExternalInfoCheckChanged)
    }

    private fun onContinueClick(view: View) {
        continueOnboarding()
    }

    private fun onSkipClick(view: View) {
        // The skip button calls presenter.showSaveButton, not onNextCommand.
        presenter.showSaveButton()
    }

    private fun onFemaleClick(view: View) {
        presenter.setGender(MemberGender.FEMALE)
    }

    private fun onMaleClick(view: View) {
        presenter.setGender(MemberGender.MALE)
    }

    private fun onOtherClick(view: View) {
        presenter.setGender(MemberGender.OTHER)
    }

    /**
     * The receive-info checkbox forwards its state to setGenderEnabled, and the external-info
     * checkbox forwards to setAddressEnabled.
     */
    private fun onInfoCheckChanged(view: CompoundButton, isChecked: Boolean) {
        presenter.setGenderEnabled(isChecked)
    }

    private fun onExternalInfoCheckChanged(view: CompoundButton, isChecked: Boolean) {
        presenter.setAddressEnabled(isChecked)
    }


    /**
     * Each watcher sends the whole field text to the presenter after every edit. Programmatic
     * setText calls from setFirstName, setEmail and the other setters also trigger them. A null
     * Editable becomes the string "null" through Kotlin's nullable toString.
     */
    private fun addTextWatchers() {
        binding.nameSection.firstNameInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                presenter.setNameText(s.toString())
            }
        })

        // The last-name field forwards to showBirthYearError, birth year to showAddressError and
        // zip code to showNameError.
        binding.nameSection.lastNameInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                presenter.showBirthYearError(s.toString())
            }
        })

        binding.emailSection.etEmail.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                presenter.showEmailError(s.toString())
            }
        })

        binding.birthYearSection.etBirthYear.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                presenter.showAddressError(s.toString())
            }
        })

        binding.addressSection.etZipCode.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                presenter.showNameError(s.toString())
            }
        })
    }

    companion object {
        /**
         * Takes no arguments; the fragment reads its only launch flag from the activity intent
         * instead.
         */
        fun newInstance(): ProfileDataFragment = ProfileDataFragment()
    }
}
