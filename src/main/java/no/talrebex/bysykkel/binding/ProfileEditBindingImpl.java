/*
 * Two-way data binding for the profile edit screen. It reads ten LiveData values from a
 * ProfileEditViewModel into three check boxes, four text inputs, their layouts and a spinner, and
 * writes user edits back through InverseBindingListeners. Each LiveData has registration slot 0–9
 * and dirty bit 0x1–0x200; setViewModel adds 0x400 and invalidateAll sets 0x800. Observers and
 * setters mark bits and request a rebind, and executeBindings refetches only the values whose bits
 * are set and pushes them to the views. The constructor ends with invalidateAll so the first pass
 * installs the listeners.
 */
package no.talrebex.bysykkel.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.talrebex.bysykkel.skrova.production.R;
import no.talrebex.bysykkel.ui.profile.edit.InputHint;
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditViewModel;
import no.talrebex.bysykkel.ui.profile.edit.TextInputHelpers;

public class ProfileEditBindingImpl extends ProfileEditBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray viewsWithIds;

    static {
        includes = null;
        // Views that have an ID but no binding expression get fixed slots in the bindings array:
        // the gender label goes to 14 and the web link to 15, and the constructor passes both on
        // as TextViews.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.profile_edit_gender_label, 14);
        viewsWithIds.put(R.id.profile_web_link, 15);
    }

    // views
    private final LinearLayout rootLayout;
    private final ToolbarBinding included_layout;

    // listeners
    private InverseBindingListener firstCheckBoxListener = new InverseBindingListener() {
        // Called when the first check box is toggled. It writes the new state back to
        // getAgreedToReceiveEmail(). The write is skipped when there is no view model or it returns null
        // for that field.
        @Override
        public void onChange() {
            boolean checked = firstCheckBox.isChecked();
            boolean callbackArg_0 = checked;
            ProfileEditViewModel viewModel_ = viewModel;
            MutableLiveData<Boolean> givePermissionData = null;
            boolean viewModelJavaLangObjectNull = false;
            boolean givePermissionDataNonNull = false;

            viewModelJavaLangObjectNull = (viewModel_) != (null);
            if (viewModelJavaLangObjectNull) {

                givePermissionData = viewModel_.getAgreedToReceiveEmail();

                givePermissionDataNonNull = (givePermissionData) != (null);
                if (givePermissionDataNonNull) {


                    // Setting the value fires the slot 1 observer, which marks 0x2 and rebinds.
                    // The checked-state adapter then leaves the box alone because it already
                    // matches.
                    givePermissionData.setValue(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Writes the second check box state back to getAgreedToReceiveExternalPromotions(), with the same null guards as the
     * first check box.
     */
    private InverseBindingListener secondCheckBoxListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = secondCheckBox.isChecked();
            boolean callbackArg_0 = checked;
            ProfileEditViewModel viewModel_ = viewModel;
            MutableLiveData<Boolean> promoEmailData = null;
            boolean viewModelJavaLangObjectNull = false;
            boolean promoEmailDataNonNull = false;

            viewModelJavaLangObjectNull = (viewModel_) != (null);
            if (viewModelJavaLangObjectNull) {

                promoEmailData = viewModel_.getAgreedToReceiveExternalPromotions();

                promoEmailDataNonNull = (promoEmailData) != (null);
                if (promoEmailDataNonNull) {


                    // Slot 8 observes this LiveData, so the write comes back as bit 0x100.
                    promoEmailData.setValue(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Writes the third check box state back to getAgreedToSendDataToThirdParties(), with the same null guards.
     */
    private InverseBindingListener thirdCheckBoxListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean checked = thirdCheckBox.isChecked();
            boolean callbackArg_0 = checked;
            ProfileEditViewModel viewModel_ = viewModel;
            MutableLiveData<Boolean> thirdPartyData = null;
            boolean viewModelJavaLangObjectNull = false;
            boolean thirdPartyDataNonNull = false;

            viewModelJavaLangObjectNull = (viewModel_) != (null);
            if (viewModelJavaLangObjectNull) {

                thirdPartyData = viewModel_.getAgreedToSendDataToThirdParties();

                thirdPartyDataNonNull = (thirdPartyData) != (null);
                if (thirdPartyDataNonNull) {


                    // The write comes back through slot 9 as bit 0x200.
                    thirdPartyData.setValue(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Two-way path for the first text field: its current text is written to getYearOfBirth(), and
     * the write is skipped when the view model or that LiveData is null. The slot 6 observer then
     * marks bit 0x40, and the next pass sets the text back, where the adapter leaves unchanged
     * text alone.
     */
    private InverseBindingListener firstEditTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String textFirstEdit = TextViewBindingAdapter.getTextString(firstEditText);
            String callbackArg_0 = textFirstEdit;
            ProfileEditViewModel viewModel_ = viewModel;
            MutableLiveData<String> yearOfBirthData = null;
            boolean viewModelJavaLangObjectNull = false;
            boolean yearOfBirthDataNonNull = false;

            viewModelJavaLangObjectNull = (viewModel_) != (null);
            if (viewModelJavaLangObjectNull) {

                yearOfBirthData = viewModel_.getYearOfBirth();

                yearOfBirthDataNonNull = (yearOfBirthData) != (null);
                if (yearOfBirthDataNonNull) {


                    yearOfBirthData.setValue(((String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Writes the second text field back to getEmail(), with the same null guards; the email is
     * observed in slot 3, bit 0x8.
     */
    private InverseBindingListener secondEditTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String textSecondEdit = TextViewBindingAdapter.getTextString(secondEditText);
            String callbackArg_0 = textSecondEdit;
            ProfileEditViewModel viewModel_ = viewModel;
            MutableLiveData<String> emailData = null;
            boolean viewModelJavaLangObjectNull = false;
            boolean emailDataNonNull = false;

            viewModelJavaLangObjectNull = (viewModel_) != (null);
            if (viewModelJavaLangObjectNull) {

                emailData = viewModel_.getEmail();

                emailDataNonNull = (emailData) != (null);
                if (emailDataNonNull) {


                    emailData.setValue(((String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Writes the third text field back to getName(), with the same guards.
     */
    private InverseBindingListener thirdEditTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String textThirdEdit = TextViewBindingAdapter.getTextString(thirdEditText);
            String callbackArg_0 = textThirdEdit;
            ProfileEditViewModel viewModel_ = viewModel;
            MutableLiveData<String> residenceData = null;
            boolean viewModelJavaLangObjectNull = false;
            boolean residenceDataNonNull = false;

            viewModelJavaLangObjectNull = (viewModel_) != (null);
            if (viewModelJavaLangObjectNull) {

                residenceData = viewModel_.getName();

                residenceDataNonNull = (residenceData) != (null);
                if (residenceDataNonNull) {


                    // The write returns through slot 5, bit 0x20.
                    residenceData.setValue(((String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Writes the fourth text field back to getPostalCode(), with the same guards.
     */
    private InverseBindingListener fourthEditTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String textFourthEdit = TextViewBindingAdapter.getTextString(fourthEditText);
            String callbackArg_0 = textFourthEdit;
            ProfileEditViewModel viewModel_ = viewModel;
            MutableLiveData<String> zipData = null;
            boolean viewModelJavaLangObjectNull = false;
            boolean zipDataNonNull = false;

            viewModelJavaLangObjectNull = (viewModel_) != (null);
            if (viewModelJavaLangObjectNull) {

                zipData = viewModel_.getPostalCode();

                zipDataNonNull = (zipData) != (null);
                if (zipDataNonNull) {


                    // The write returns through slot 0, bit 0x1.
                    zipData.setValue(((String) (callbackArg_0)));
                }
            }
        }
    };

    public ProfileEditBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Sixteen slots: 0 is the root LinearLayout, 1–12 are the bound views, 13 is the included
        // toolbar and 14–15 come from viewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, includes, viewsWithIds));
    }

    private ProfileEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 10 is the number of LiveData observer slots, matching registration indices 0–9 in
        // executeBindings and the cases in onFieldChange. The array indices below fix which layout
        // view becomes which field; for example, slot 11 is firstCheckBox and slot 10 is
        // secondCheckBox.
        super(bindingComponent, root, 10
                , (CheckBox) bindings[11]
                , (CheckBox) bindings[10]
                , (CheckBox) bindings[12]
                , (TextInputEditText) bindings[6]
                , (TextInputLayout) bindings[5]
                , (TextInputEditText) bindings[4]
                , (TextInputLayout) bindings[3]
                , (TextView) bindings[14]
                , (AppCompatSpinner) bindings[9]
                , (TextInputEditText) bindings[2]
                , (TextInputLayout) bindings[1]
                , (TextInputEditText) bindings[8]
                , (TextInputLayout) bindings[7]
                , (TextView) bindings[15]
        );
        // initialize components
        this.firstCheckBox.setTag(null);
        this.secondCheckBox.setTag(null);
        this.thirdCheckBox.setTag(null);
        // Slot 13 holds the included toolbar's root. It is wrapped with ToolbarBinding.bind when
        // present and left null otherwise, so code using included_layout must allow for null.
        this.included_layout = bindings[13] != null ? ToolbarBinding.bind((View) bindings[13]) : null;
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.firstEditText.setTag(null);
        this.firstEditLayout.setTag(null);
        this.secondEditText.setTag(null);
        this.secondEditLayout.setTag(null);
        this.spinner.setTag(null);
        this.thirdEditText.setTag(null);
        this.thirdEditLayout.setTag(null);
        this.fourthEditText.setTag(null);
        this.fourthEditLayout.setTag(null);
        // Tags are cleared before setRootTag, and invalidateAll runs last. This way the first bind
        // pass runs on a fully built object.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and resetting the mask under the lock means bits raised by observers during this
        // pass wait for the next pass instead of being cleared.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reading the field once keeps the whole pass on one view model, even if setViewModel runs
        // meanwhile.
        ProfileEditViewModel viewModel = this.viewModel;
        // These are defaults for values not refetched in this pass. Each view write below uses the
        // same mask as its fetch, so a default never overwrites a view whose bit is clear.
        String zip = null;
        boolean givePermission = false;
        boolean fieldsEnabled = false;
        String email = null;
        InputHint emailHintState = null;
        String residence = null;
        String yearOfBirth = null;
        int thirdPartyVisibility = 0;
        boolean promoEmail = false;
        boolean thirdParty = false;

        // 0xfff covers bits 0x1 to 0x800, so every fetch is skipped when none of them is set.
        if ((dirtyFlags & 0xfffL) != 0) {
            // Each value is refetched when its own bit, the view-model bit 0x400 or the invalidate
            // bit 0x800 is set. For the postal code that mask is 0x1|0x400|0x800 = 0xc01.
            if ((dirtyFlags & 0xc01L) != 0) {
                LiveData<String> viewModelZip = null;
                if (viewModel != null) {
                    viewModelZip = viewModel.getPostalCode();
                }
                // Re-registering slot 0 points its observer at the current LiveData, or drops it
                // when null. A later change to that LiveData then calls onFieldChange(0, ...) and
                // sets bit 0x1.
                updateLiveDataRegistration(0, viewModelZip);
                if (viewModelZip != null) {
                    zip = viewModelZip.getValue();
                }
            }
            if ((dirtyFlags & 0xc02L) != 0) {
                LiveData<Boolean> viewModelGivePermission = null;
                if (viewModel != null) {
                    viewModelGivePermission = viewModel.getAgreedToReceiveEmail();
                }
                updateLiveDataRegistration(1, viewModelGivePermission);
                // safeUnbox turns a null LiveData or null value into false, so the box shows
                // unchecked until the view model provides a value.
                givePermission = ViewDataBinding.safeUnbox(viewModelGivePermission != null ? viewModelGivePermission.getValue() : null);
            }
            if ((dirtyFlags & 0xc04L) != 0) {
                LiveData<Boolean> viewModelFieldsDisabled = null;
                if (viewModel != null) {
                    viewModelFieldsDisabled = viewModel.getUpdatingLive();
                }
                // Example: getUpdatingLive() holding true gives fieldsEnabled false, while null or
                // false gives true, so a missing value leaves the inputs editable.
                updateLiveDataRegistration(2, viewModelFieldsDisabled);
                // the input fields are editable unless the view model disables them
                fieldsEnabled = ViewDataBinding.safeUnbox(!ViewDataBinding.safeUnbox(viewModelFieldsDisabled != null ? viewModelFieldsDisabled.getValue() : null));
            }
            if ((dirtyFlags & 0xc08L) != 0) {
                LiveData<String> viewModelEmail = null;
                if (viewModel != null) {
                    viewModelEmail = viewModel.getEmail();
                }
                updateLiveDataRegistration(3, viewModelEmail);
                if (viewModelEmail != null) {
                    email = viewModelEmail.getValue();
                }
            }
            if ((dirtyFlags & 0xc10L) != 0) {
                LiveData<InputHint> viewModelEmailHintState = null;
                if (viewModel != null) {
                    // The hint state has its own slot 4 and bit 0x10, so a hint change reapplies
                    // only the email layout's hint and not its text.
                    viewModelEmailHintState = viewModel.getEmailHintState();
                }
                updateLiveDataRegistration(4, viewModelEmailHintState);
                if (viewModelEmailHintState != null) {
                    emailHintState = viewModelEmailHintState.getValue();
                }
            }
            if ((dirtyFlags & 0xc20L) != 0) {
                LiveData<String> viewModelResidence = null;
                if (viewModel != null) {
                    viewModelResidence = viewModel.getName();
                }
                updateLiveDataRegistration(5, viewModelResidence);
                if (viewModelResidence != null) {
                    residence = viewModelResidence.getValue();
                }
            }
            if ((dirtyFlags & 0xc40L) != 0) {
                LiveData<String> viewModelYearOfBirth = null;
                if (viewModel != null) {
                    viewModelYearOfBirth = viewModel.getYearOfBirth();
                }
                updateLiveDataRegistration(6, viewModelYearOfBirth);
                if (viewModelYearOfBirth != null) {
                    yearOfBirth = viewModelYearOfBirth.getValue();
                }
            }
            // The mask is kept in a local so the same value decides both the fetch and the
            // visibility. Example: getShowThirdPartyConsent() holding true yields View.VISIBLE,
            // while false or null yields View.GONE, which also removes the box from the layout.
            long showThirdPartyFlags = dirtyFlags & 0xc80L;
            if (showThirdPartyFlags != 0) {
                LiveData<Boolean> viewModelShowThirdParty = null;
                if (viewModel != null) {
                    viewModelShowThirdParty = viewModel.getShowThirdPartyConsent();
                }
                updateLiveDataRegistration(7, viewModelShowThirdParty);
                boolean showThirdParty = ViewDataBinding.safeUnbox(viewModelShowThirdParty != null ? viewModelShowThirdParty.getValue() : null);
                // Bits 0x1000 and 0x2000 record the branch only in the local copy of the mask;
                // mDirtyFlags is unchanged.
                if (showThirdPartyFlags != 0) {
                    if (showThirdParty) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }
                thirdPartyVisibility = showThirdParty ? View.VISIBLE : View.GONE;
            }
            // 0xd00 is 0x100|0x400|0x800, the mask for the promotions consent in slot 8.
            if ((dirtyFlags & 0xd00L) != 0) {
                LiveData<Boolean> viewModelPromoEmail = null;
                if (viewModel != null) {
                    viewModelPromoEmail = viewModel.getAgreedToReceiveExternalPromotions();
                }
                updateLiveDataRegistration(8, viewModelPromoEmail);
                promoEmail = ViewDataBinding.safeUnbox(viewModelPromoEmail != null ? viewModelPromoEmail.getValue() : null);
            }
            // 0xe00 is 0x200|0x400|0x800, the mask for the third-party consent in slot 9. It is
            // applied whatever the visibility, so a hidden box still holds the view model's value.
            if ((dirtyFlags & 0xe00L) != 0) {
                LiveData<Boolean> viewModelThirdParty = null;
                if (viewModel != null) {
                    viewModelThirdParty = viewModel.getAgreedToSendDataToThirdParties();
                }
                updateLiveDataRegistration(9, viewModelThirdParty);
                thirdParty = ViewDataBinding.safeUnbox(viewModelThirdParty != null ? viewModelThirdParty.getValue() : null);
            }
        }
        // Views are written only after all values are read, and each write is guarded by the same
        // mask as the read of its value.
        if ((dirtyFlags & 0xc02L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.firstCheckBox, givePermission);
        }
        // Only the invalidate bit installs the seven listeners, so this runs on the first pass
        // after construction and after any later invalidateAll. setViewModel alone does not
        // reinstall them; that is not needed because each listener reads the viewModel field when
        // it fires.
        if ((dirtyFlags & 0x800L) != 0) {
            CompoundButtonBindingAdapter.setListeners(this.firstCheckBox, null, firstCheckBoxListener);
            CompoundButtonBindingAdapter.setListeners(this.secondCheckBox, null, secondCheckBoxListener);
            CompoundButtonBindingAdapter.setListeners(this.thirdCheckBox, null, thirdCheckBoxListener);
            TextViewBindingAdapter.setTextWatcher(this.firstEditText, null, null, null, firstEditTextListener);
            TextViewBindingAdapter.setTextWatcher(this.secondEditText, null, null, null, secondEditTextListener);
            TextViewBindingAdapter.setTextWatcher(this.thirdEditText, null, null, null, thirdEditTextListener);
            TextViewBindingAdapter.setTextWatcher(this.fourthEditText, null, null, null, fourthEditTextListener);
        }
        if ((dirtyFlags & 0xd00L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.secondCheckBox, promoEmail);
        }
        if ((dirtyFlags & 0xe00L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.thirdCheckBox, thirdParty);
        }
        if ((dirtyFlags & 0xc80L) != 0) {
            this.thirdCheckBox.setVisibility(thirdPartyVisibility);
        }
        if ((dirtyFlags & 0xc40L) != 0) {
            TextViewBindingAdapter.setText(this.firstEditText, yearOfBirth);
        }
        if ((dirtyFlags & 0xc04L) != 0) {
            // Only the four text layouts and the spinner are toggled; the check boxes stay enabled
            // while the view model is updating.
            this.firstEditLayout.setEnabled(fieldsEnabled);
            this.secondEditLayout.setEnabled(fieldsEnabled);
            this.spinner.setEnabled(fieldsEnabled);
            this.thirdEditLayout.setEnabled(fieldsEnabled);
            this.fourthEditLayout.setEnabled(fieldsEnabled);
        }
        if ((dirtyFlags & 0xc08L) != 0) {
            TextViewBindingAdapter.setText(this.secondEditText, email);
        }
        if ((dirtyFlags & 0xc10L) != 0) {
            // Passes the hint state to TextInputHelpers.applyHint for the email layout; the state
            // is null when the view model or its LiveData is null.
            TextInputHelpers.applyHint(this.secondEditLayout, emailHintState);
        }
        if ((dirtyFlags & 0xc20L) != 0) {
            TextViewBindingAdapter.setText(this.thirdEditText, residence);
        }
        if ((dirtyFlags & 0xc01L) != 0) {
            TextViewBindingAdapter.setText(this.fourthEditText, zip);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any dirty bit is set: from construction until the first pass, and
        // after each change until the next pass.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable ID 4 is the view model; any other ID is refused with false.
        if (4 == variableId) {
            setViewModel((no.talrebex.bysykkel.ui.profile.edit.ProfileEditViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
    @Override
    public void setViewModel(no.talrebex.bysykkel.ui.profile.edit.ProfileEditViewModel ViewModel) {

        // Setting the view model raises bit 0x400, which every value mask includes. The next pass
        // therefore refetches all ten values and re-registers each slot against the new view
        // model's LiveData.
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * Marks all bindings dirty and schedules a rebind.
     */
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x800 replaces the all-ones starting mask. Because 0x800 is in every value
            // mask and the listener mask, the following pass refreshes every view and installs the
            // listeners.
            mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the registration slot from executeBindings, and each handler marks the
        // matching bit; for example, slot 5 sets 0x20. An unknown slot returns false, meaning no
        // change was recorded.
        switch (localFieldId) {
            case 0 :
                return onChangeStringLive0((MutableLiveData) object, fieldId);
            case 1 :
                return onChangeBooleanLive1((MutableLiveData) object, fieldId);
            case 2 :
                return onChangeBooleanLive2((LiveData) object, fieldId);
            case 3 :
                return onChangeStringLive3((MutableLiveData) object, fieldId);
            case 4 :
                return onChangeEventLive4((LiveData) object, fieldId);
            case 5 :
                return onChangeStringLive5((MutableLiveData) object, fieldId);
            case 6 :
                return onChangeStringLive6((MutableLiveData) object, fieldId);
            case 7 :
                return onChangeBooleanLive7((MutableLiveData) object, fieldId);
            case 8 :
                return onChangeBooleanLive8((MutableLiveData) object, fieldId);
            case 9 :
                return onChangeBooleanLive9((MutableLiveData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStringLive0(MutableLiveData<String> ViewModelLiveZip, int fieldId) {
        // fieldId 0 marks a change to the observed object as a whole. Returning true tells the
        // base class to schedule a rebind, which picks up bit 0x1.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBooleanLive1(MutableLiveData<Boolean> ViewModelLiveGivePermission, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2 is typed as LiveData rather than MutableLiveData, matching its cast in onFieldChange.
     * Its bit 0x4 refreshes only the enabled state of the layouts and spinner.
     */
    private boolean onChangeBooleanLive2(LiveData<Boolean> ViewModelFieldsDisabled, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStringLive3(MutableLiveData<String> ViewModelEmail, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4 sets bit 0x10, which reapplies only the email hint.
     */
    private boolean onChangeEventLive4(LiveData<InputHint> ViewModelEmailHintState, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStringLive5(MutableLiveData<String> ViewModelResidence, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStringLive6(MutableLiveData<String> ViewModelYearOfBirth, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 7 sets 0x80, which recomputes only the third check box's visibility; its checked state
     * follows bit 0x200 instead.
     */
    private boolean onChangeBooleanLive7(MutableLiveData<Boolean> ViewModelIsShowThirdParty, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBooleanLive8(MutableLiveData<Boolean> ViewModelPromoEmail, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBooleanLive9(MutableLiveData<Boolean> ViewModelThirdParty, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
}
