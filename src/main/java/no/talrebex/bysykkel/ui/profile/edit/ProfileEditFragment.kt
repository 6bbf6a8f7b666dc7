/*
 * Shows the member's profile for editing and links it to ProfileEditViewModel in both directions.
 * The layout is bound to the view model through data binding, while the gender spinner, the save
 * action and result messages are wired by hand. View-model LiveData pushes gender, changed and
 * enabled state into the spinner and toolbar menu, and spinner selections and save taps go back as
 * setGenderByIndex and saveUser calls. Injection in onAttach must come before any use of
 * viewModel, and setupToolbar must run before the observers that touch the toolbar menu.
 */
package no.talrebex.bysykkel.ui.profile.edit

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SpinnerAdapter
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.textfield.TextInputEditText

import javax.inject.Inject

import no.talrebex.bysykkel.binding.ProfileEditBinding
import no.talrebex.bysykkel.model.MemberGender
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.browser.LegalLinks
import no.talrebex.bysykkel.support.SnackbarHelper
import no.talrebex.bysykkel.ui.profile.ProfileActivity

import timber.log.Timber

class ProfileEditFragment : BaseFragment(), AdapterView.OnItemSelectedListener {

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var toolbar: Toolbar

    private lateinit var nameInput: TextInputEditText

    private lateinit var emailInput: TextInputEditText

    private lateinit var birthYearInput: TextInputEditText

    private lateinit var postalCodeInput: TextInputEditText

    private lateinit var genderPicker: AppCompatSpinner

    private lateinit var genderPickerAdapter: SpinnerAdapter

    private lateinit var btnProfileWebLink: TextView

    /**
     * Created on first access with the injected factory, so viewModelFactory must already be set;
     * onAttach injects it before onCreateView first reads this property.
     */
    private val viewModel by viewModels<ProfileEditViewModel> {
        viewModelFactory
    }

    private var saveEnabled: Boolean = false

    override fun onAttach(context: Context) {
        // The host must be a ProfileActivity; any other activity makes this cast throw before
        // injection happens.
        super.onAttach(context)
        (requireActivity() as ProfileActivity).profileComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = ProfileEditBinding.inflate(inflater, container, false).apply {
            // Ties the layout's LiveData bindings to the view's lifetime, so they stop updating
            // once the view is destroyed even if the fragment itself lives on.
            lifecycleOwner = viewLifecycleOwner
            setViewModel(this@ProfileEditFragment.viewModel)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view)
        bindViews(view)

        // Spinner positions are used directly as MemberGender ordinals in both directions, so the
        // entries of gender_choices must follow the enum order.
        genderPickerAdapter = ArrayAdapter.createFromResource(
            /* context = */ requireContext(),
            /* textArrayResId = */ R.array.gender_choices,
            /* textViewResId = */ android.R.layout.simple_spinner_item
        ).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        genderPicker.adapter = genderPickerAdapter
        genderPicker.prompt = getString(R.string.profile_edit_item_gender)
        // Every selection, including ones made by applyGenderSelection, is forwarded to the view
        // model through onItemSelected.
        genderPicker.onItemSelectedListener = this

        // Observers added below still receive whatever loadUser has already posted, since LiveData
        // hands its latest value to a newly active observer.
        viewModel.loadUser()

        viewModel.genderLive.observe(viewLifecycleOwner) { applyGenderSelection(it) }

        // Visibility and enabled state of the save item come from separate streams, so the item
        // can be shown yet disabled.
        viewModel.userChangedLive.observe(viewLifecycleOwner) { changed ->
            setSaveVisible(changed)
        }
        viewModel.saveEnabled.observe(viewLifecycleOwner) { isEnabled ->
            setSaveEnabled(isEnabled)
        }
        viewModel.getUpdateResult().observe(viewLifecycleOwner) { messageType ->
            showMessage(messageType)
        }

        btnProfileWebLink.apply {
            underlineText(this)
            setOnClickListener { openPersonalInfo() }
        }
    }

    private fun setupToolbar(view: View) {
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.apply {
            setTitle(R.string.profile_edit_screen_title)
            // Tint the back icon white
            val navIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_back)?.mutate()
            // The icon was mutated first, so this tint stays on this copy and does not reach other
            // places that load ic_arrow_back.
            navIcon?.setTint(ContextCompat.getColor(requireContext(), android.R.color.white))
            setNavigationIcon(navIcon)
            setNavigationOnClickListener { onNavigateUp(it) }
            // The toolbar holds its own copy of the menu; setSaveEnabled and setSaveVisible change
            // only this copy.
            inflateMenu(R.menu.profile_edit_menu)
            setOnMenuItemClickListener { item -> onSaveMenuItemSelected(item) }
        }
    }

    private fun bindViews(view: View) {
        view.apply {
            nameInput = findViewById(R.id.profile_edit_name_input)
            emailInput = findViewById(R.id.profile_edit_email_input)
            birthYearInput = findViewById(R.id.profile_edit_birth_year_input)
            postalCodeInput = findViewById(R.id.profile_edit_postal_code_input)
            genderPicker = findViewById(R.id.profile_edit_gender_picker)
            btnProfileWebLink = findViewById(R.id.profile_web_link)
        }
    }

    private fun openPersonalInfo() {
        Intent(Intent.ACTION_VIEW).apply {
            data = LegalLinks.buildUri("/profile/personal-info")
            startActivity(this)
        }
    }

    private fun applyGenderSelection(gender: MemberGender) {
        // The ordinal doubles as the spinner position; for example, ordinal 2 with a two-entry
        // adapter fails the range check and is only logged, leaving the current selection.
        val index = gender.ordinal
        if (index < 0 || index >= genderPicker.adapter.count) {
            Timber.w("User gender index is outside of adapter's range: $index")
        } else if (genderPicker.selectedItemPosition != index) {
            // Re-selecting the shown item is skipped: a host that reports every setSelection as a
            // new selection would otherwise feed the same gender back here without end.
            genderPicker.setSelection(index)
        }
    }

    private fun onNavigateUp(view: View) {
        activity?.onBackPressed()
    }

    /**
     * Returns true only for the save item, so other toolbar items are not handled here.
     */
    private fun onSaveMenuItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.profile_edit_save_action) {
            viewModel.saveUser()
            return true
        }
        return false
    }

    private fun showMessage(messageType: UpdateResult) {
        // The when has no else branch, so every UpdateResult value must have a case here.
        val (message, icon) = when (messageType) {
            // Success passes an icon of 0 and failure the warning drawable; a null context, as
            // when the fragment is detached, gives a null message that the check below skips.
            UpdateResult.SUCCESSFULLY_UPDATED -> context?.getString(R.string.profile_edit_success) to 0
            UpdateResult.SOMETHING_WENT_WRONG_RETRY -> context?.getString(R.string.something_went_wrong_try_later) to R.drawable.ic_warning
        }
        if (!message.isNullOrBlank()) {
            activity?.let { SnackbarHelper.show(it, message, icon, 0) }
        }
    }

    private fun underlineText(view: TextView) {
        // ORs the flag in, so any paint flags already set on the view are kept.
        view.paintFlags = view.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    private fun setSaveEnabled(isEnabled: Boolean) {
        // Requires setupToolbar to have inflated the menu; the item is looked up on every call
        // rather than cached.
        toolbar.menu.findItem(R.id.profile_edit_save_action).isEnabled = isEnabled
    }

    private fun setSaveVisible(isVisible: Boolean) {
        toolbar.menu.findItem(R.id.profile_edit_save_action).isVisible = isVisible
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The raw spinner position is passed as the gender index, matching the ordinal mapping in
        // applyGenderSelection.
        viewModel.setGenderByIndex(position)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // -1 lies outside every valid position and is passed when the spinner loses its selection.
        viewModel.setGenderByIndex(-1)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Because onCreate calls setHasOptionsMenu(true), the same menu resource is also inflated
        // into the host's options menu, and onOptionsItemSelected routes its save item to saveUser
        // just like the toolbar listener.
        inflater.inflate(R.menu.profile_edit_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.profile_edit_save_action -> {
                viewModel.saveUser()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The host menu item takes its enabled state from the saveEnabled field, not from the
        // view-model streams that update the toolbar copy.
        menu.findItem(R.id.profile_edit_save_action).isEnabled = saveEnabled
    }

    companion object {
        fun newInstance() = ProfileEditFragment()
    }
}
