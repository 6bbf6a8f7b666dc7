/*
 * Keeps the invoices screen in step with an UnpaidInvoicesViewModel. Fourteen LiveData values from
 * the model drive text, visibility, enabled state and custom adapters on the fragment_invoices
 * views, and two buttons send clicks back to the model. A change never touches views directly: it
 * sets a bit in mDirtyFlags under a lock and asks for a rebind. executeBindings later takes and
 * clears those bits, re-reads and re-registers only the LiveData whose own bit or bit 14 or 15 is
 * set, and then updates only the matching views. Setting a model marks every slot dirty, while
 * invalidateAll also triggers the constant bindings and listeners.
 */
package no.talrebex.bysykkel.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import no.talrebex.bysykkel.generated.callback.ClickListener;
import no.talrebex.bysykkel.skrova.production.R;
import no.talrebex.bysykkel.support.TextWithFormat;
import no.talrebex.bysykkel.ui.profile.invoices.BindingAdapters;
import no.talrebex.bysykkel.ui.profile.invoices.UnpaidInvoicesViewModel;

/**
 * Implements ClickListener.ClickHandler so the two ClickListener instances can route their source
 * id back into onClick.
 */
public class InvoicesFragmentBindingImpl extends InvoicesFragmentBinding implements ClickListener.ClickHandler {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Lists the views found by resource id rather than through binding expressions, each with
        // its index in the bindings array. The barrier takes 9 and the divider takes 10, which is
        // why the constructor casts bindings[9] and bindings[10] to those types.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.unpaid_invoices_buttons_barrier, 9);
        sViewsWithIds.put(R.id.unpaid_invoices_banner_divider, 10);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;
    // click listeners
    @Nullable
    private final View.OnClickListener mCallback2;
    /**
     * mCallback1 forwards primaryButton clicks with source id 1, and mCallback2 does the same for
     * secondaryButton with id 2. Both are attached only during a full rebind.
     */
    @Nullable
    private final View.OnClickListener mCallback1;

    public InvoicesFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills an array of 11 slots, indices 0 to 10, which the
        // private constructor then unpacks by position.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private InvoicesFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 0 is the root ConstraintLayout and indices 1 to 8 are the views bound to
        // expressions. The count 14 reserves one observable slot per LiveData read in
        // executeBindings, matching local field ids 0 to 13.
        super(bindingComponent, root, 14
            , (TextView) bindings[8]
            , (RecyclerView) bindings[6]
            , (ProgressBar) bindings[7]
            , (View) bindings[10]
            , (Barrier) bindings[9]
            , (Button) bindings[3]
            , (ProgressBar) bindings[5]
            , (Button) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.banner.setTag(null);
        this.invoicesList.setTag(null);
        this.loadingIndicator.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.primaryButton.setTag(null);
        this.secondaryProgress.setTag(null);
        this.secondaryButton.setTag(null);
        this.errorText.setTag(null);
        this.summaryText.setTag(null);
        // Each bound view's tag has been cleared once mapped. setRootTag ties root back to this
        // binding so the binding can be found from the view.
        setRootTag(root);
        // listeners
        mCallback2 = new ClickListener(this, 2);
        mCallback1 = new ClickListener(this, 1);
        // Replaces the all-ones starting flags with bit 15 alone. Because every section mask
        // includes bit 15, the first executeBindings reads each LiveData once and also applies the
        // constants and listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing drops any pending field bits. Nothing is lost,
                // because bit 15 alone makes every section in executeBindings recompute.
                mDirtyFlags = 0x8000L;
        }
        // Only schedules executeBindings, so views change later rather than during this call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any field, view-model or full-rebind bit is waiting. executeBindings
            // resets the flags to zero under this same lock.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 4 maps to the view model. Any other id leaves the binding untouched and
        // returns false, telling the caller this layout has no such variable. A null value is
        // accepted and clears the model.
        if (4 == variableId) {
            setViewModel((UnpaidInvoicesViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable UnpaidInvoicesViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 14 (0x4000) is part of every section mask in executeBindings, so the next pass
            // re-reads all fourteen LiveData from the new model and moves each observer to it.
            // With a null model each slot gets null, visibilities fall back to GONE and the
            // primary button becomes disabled.
            mDirtyFlags |= 0x4000L;
        }
        // Tells observers of this binding that variable 4 changed, before the rebind is requested.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration in executeBindings, so each
        // case must set the bit that slot's section tests. For example, slot 11 holds getLoading
        // and sets 0x800, which the 0xc800 section reads. An unknown slot returns false and
        // triggers nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeVmBannerVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeVmDividerVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeVmSecondaryCount((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeVmSummaryVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeVmState((androidx.lifecycle.MutableLiveData<UnpaidInvoicesViewModel.ContentVisibility>) object, fieldId);
            case 5 :
                return onActionButtonEnabledChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeVmSummaryText((androidx.lifecycle.MutableLiveData<UnpaidInvoicesViewModel.UnpaidInvoicesWarningSummary>) object, fieldId);
            case 7 :
                return onChangeVmSecondaryVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 8 :
                return onChangeVmButtonEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 9 :
                return onChangeVmButtonLabel((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 10 :
                return onChangeVmBannerCount((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 11 :
                return onChangeVmCountVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 12 :
                return onChangeVmInvoiceSummary((androidx.lifecycle.MutableLiveData<TextWithFormat>) object, fieldId);
            case 13 :
                return onChangeVmErrorVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Slot 0 holds getEmptyStateVisible, whose value sets the banner's visibility.
     */
    private boolean onChangeVmBannerVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmBannerVisible, int fieldId) {
        // Only fieldId 0 counts as a change. Returning true lets the base class request a rebind,
        // while false leaves the flags alone. Every handler below follows this pattern, each
        // owning one bit from 0x1 up to 0x2000.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmDividerVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmDividerVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmSecondaryCount(androidx.lifecycle.MutableLiveData<java.lang.Integer> VmSecondaryCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmSummaryVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmSummaryVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4 holds getBottomBarVisibility, whose value is handed to BindingAdapters.setState on
     * primaryButton.
     */
    private boolean onChangeVmState(androidx.lifecycle.MutableLiveData<UnpaidInvoicesViewModel.ContentVisibility> VmState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 5 holds getActionButtonEnabled, which sets whether primaryButton is enabled.
     */
    private boolean onActionButtonEnabledChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmActionButtonEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmSummaryText(androidx.lifecycle.MutableLiveData<UnpaidInvoicesViewModel.UnpaidInvoicesWarningSummary> VmSummaryText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmSecondaryVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmSecondaryVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmButtonEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmButtonEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmButtonLabel(androidx.lifecycle.MutableLiveData<java.lang.Integer> VmButtonLabel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmBannerCount(androidx.lifecycle.MutableLiveData<java.lang.Integer> VmBannerCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmCountVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmCountVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmInvoiceSummary(androidx.lifecycle.MutableLiveData<TextWithFormat> VmInvoiceSummary, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 13 holds getPayBarVisible. Its bit 0x2000, together with bits 14 and 15, forms the
     * 0xe000 mask that drives errorText's visibility.
     */
    private boolean onChangeVmErrorVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmErrorVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a LiveData change that arrives while views are
        // updating sets a fresh bit for the next pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so the whole pass works against a single model even if setViewModel runs
        // meanwhile.
        UnpaidInvoicesViewModel vmViewModel = mViewModel;
        // These locals keep their defaults when a section is skipped. The apply phase tests the
        // same mask before using each one, so a skipped default never reaches a view. The numeric
        // visibilities use Android's constants: 0 is View.VISIBLE and 8 is View.GONE.
        int vmBannerVisibleViewGONEViewVISIBLE = 0;
        int vmSecondaryProgressVisibleViewGONEViewVISIBLE = 0;
        java.lang.Integer vmSecondaryButtonLabelGet = null;
        int vmSummaryVisibleViewGONEViewVISIBLE = 0;
        UnpaidInvoicesViewModel.ContentVisibility vmStateGet = null;
        boolean vmActionButtonEnabledUnbox = false;
        UnpaidInvoicesViewModel.UnpaidInvoicesWarningSummary vmSummaryTextGet = null;
        int vmInvoicesVisibleViewGONEViewVISIBLE = 0;
        int vmSecondaryButtonVisibleViewGONEViewVISIBLE = 0;
        java.lang.Integer vmButtonLabelGet = null;
        java.lang.Integer vmBannerCountGet = null;
        int vmCountVisibleViewGONEViewVISIBLE = 0;
        TextWithFormat vmMessageGet = null;
        boolean vmErrorVisibleViewGONEViewVISIBLE = false;

        // 0xffff covers bits 0 to 15. With none of them set there is nothing to read, and every
        // apply test below fails too.
        if ((dirtyFlags & 0xffffL) != 0) {


            // Each mask joins one slot bit with bit 14 (new view model) and bit 15 (full rebind).
            // Here that is 0x1 | 0x4000 | 0x8000 = 0xc001.
            if ((dirtyFlags & 0xc001L) != 0) {

                LiveData<java.lang.Boolean> vmEmptyStateVisible = null;
                if (vmViewModel != null) {
                    vmEmptyStateVisible = vmViewModel.getEmptyStateVisible();
                }
                // Registers slot 0 on whatever LiveData the current model returns, so its later
                // changes reach onFieldChange. With no model the slot gets null and stops
                // observing the previous LiveData.
                updateLiveDataRegistration(0, vmEmptyStateVisible);

                // safeUnbox turns a null LiveData or a null value into false. true gives 0
                // (visible) and false gives 8 (gone), so with no model the banner is hidden.
                boolean vmEmptyStateVisibleUnbox = safeUnbox(vmEmptyStateVisible != null ? vmEmptyStateVisible.getValue() : null);
                if (vmEmptyStateVisibleUnbox) {
                        dirtyFlags |= 0x8000000L;
                    vmBannerVisibleViewGONEViewVISIBLE = 0;
                }
                else {
                        dirtyFlags |= 0x4000000L;
                    vmBannerVisibleViewGONEViewVISIBLE = 8;
                }
            }


            // Slot 1, getPaymentInProgress, shows or hides secondaryProgress in the same way.
            if ((dirtyFlags & 0xc002L) != 0) {

                LiveData<java.lang.Boolean> vmPaymentInProgress = null;
                if (vmViewModel != null) {
                    vmPaymentInProgress = vmViewModel.getPaymentInProgress();
                }
                updateLiveDataRegistration(1, vmPaymentInProgress);

                boolean vmPaymentInProgressUnbox = safeUnbox(vmPaymentInProgress != null ? vmPaymentInProgress.getValue() : null);
                if (vmPaymentInProgressUnbox) {
                        dirtyFlags |= 0x20000000L;
                    vmSecondaryProgressVisibleViewGONEViewVISIBLE = 0;
                }
                else {
                        dirtyFlags |= 0x10000000L;
                    vmSecondaryProgressVisibleViewGONEViewVISIBLE = 8;
                }
            }


            // Label resources stay boxed Integers and remain null when the model or its value is
            // absent. BindingAdapters.setTextRes receives that null as it is.
            if ((dirtyFlags & 0xc004L) != 0) {

                LiveData<java.lang.Integer> vmSecondaryButtonLabel = null;
                if (vmViewModel != null) {
                    vmSecondaryButtonLabel = vmViewModel.getSecondaryButtonLabelRes();
                }
                updateLiveDataRegistration(2, vmSecondaryButtonLabel);

                if (vmSecondaryButtonLabel != null) {
                    vmSecondaryButtonLabelGet = vmSecondaryButtonLabel.getValue();
                }
            }


            // Slot 3, getCardBarVisible, controls only summaryText's visibility. Its text comes
            // from slot 6 and the constant plural string.
            if ((dirtyFlags & 0xc008L) != 0) {

                LiveData<java.lang.Boolean> vmCardBarVisible = null;
                if (vmViewModel != null) {
                    vmCardBarVisible = vmViewModel.getCardBarVisible();
                }
                updateLiveDataRegistration(3, vmCardBarVisible);

                boolean vmCardBarVisibleUnbox = safeUnbox(vmCardBarVisible != null ? vmCardBarVisible.getValue() : null);
                if (vmCardBarVisibleUnbox) {
                        dirtyFlags |= 0x80000L;
                    vmSummaryVisibleViewGONEViewVISIBLE = 0;
                }
                else {
                        dirtyFlags |= 0x40000L;
                    vmSummaryVisibleViewGONEViewVISIBLE = 8;
                }
            }


            // Slot 4's value, including null, goes unchanged to setState on primaryButton.
            if ((dirtyFlags & 0xc010L) != 0) {

                LiveData<UnpaidInvoicesViewModel.ContentVisibility> vmState = null;
                if (vmViewModel != null) {
                    vmState = vmViewModel.getBottomBarVisibility();
                }
                updateLiveDataRegistration(4, vmState);

                if (vmState != null) {
                    vmStateGet = vmState.getValue();
                }
            }


            // Unboxed with safeUnbox, so an absent value leaves primaryButton disabled.
            if ((dirtyFlags & 0xc020L) != 0) {

                LiveData<java.lang.Boolean> vmActionButtonEnabled = null;
                if (vmViewModel != null) {
                    vmActionButtonEnabled = vmViewModel.getActionButtonEnabled();
                }
                updateLiveDataRegistration(5, vmActionButtonEnabled);

                vmActionButtonEnabledUnbox = safeUnbox(vmActionButtonEnabled != null ? vmActionButtonEnabled.getValue() : null);
            }


            // Slot 6's summary object is passed whole to BindingAdapters.setWarningSummary for
            // summaryText.
            if ((dirtyFlags & 0xc040L) != 0) {

                LiveData<UnpaidInvoicesViewModel.UnpaidInvoicesWarningSummary> vmUnpaidSummary = null;
                if (vmViewModel != null) {
                    vmUnpaidSummary = vmViewModel.getUnpaidSummary();
                }
                updateLiveDataRegistration(6, vmUnpaidSummary);

                if (vmUnpaidSummary != null) {
                    vmSummaryTextGet = vmUnpaidSummary.getValue();
                }
            }


            // Slot 7, getContentVisible, shows or hides invoicesList.
            if ((dirtyFlags & 0xc080L) != 0) {

                LiveData<java.lang.Boolean> vmInvoicesVisible = null;
                if (vmViewModel != null) {
                    vmInvoicesVisible = vmViewModel.getContentVisible();
                }
                updateLiveDataRegistration(7, vmInvoicesVisible);

                boolean vmInvoicesVisibleUnbox = safeUnbox(vmInvoicesVisible != null ? vmInvoicesVisible.getValue() : null);
                if (vmInvoicesVisibleUnbox) {
                        dirtyFlags |= 0x800000L;
                    vmInvoicesVisibleViewGONEViewVISIBLE = 0;
                }
                else {
                        dirtyFlags |= 0x400000L;
                    vmInvoicesVisibleViewGONEViewVISIBLE = 8;
                }
            }


            // Slot 8 controls secondaryButton's visibility, independently of its label in slot 2.
            if ((dirtyFlags & 0xc100L) != 0) {

                LiveData<java.lang.Boolean> vmSecondaryButtonVisible = null;
                if (vmViewModel != null) {
                    vmSecondaryButtonVisible = vmViewModel.getSecondaryButtonVisible();
                }
                updateLiveDataRegistration(8, vmSecondaryButtonVisible);

                boolean vmSecondaryButtonVisibleUnbox = safeUnbox(vmSecondaryButtonVisible != null ? vmSecondaryButtonVisible.getValue() : null);
                if (vmSecondaryButtonVisibleUnbox) {
                        dirtyFlags |= 0x200000L;
                    vmSecondaryButtonVisibleViewGONEViewVISIBLE = 0;
                }
                else {
                        dirtyFlags |= 0x100000L;
                    vmSecondaryButtonVisibleViewGONEViewVISIBLE = 8;
                }
            }


            // Slot 9 supplies primaryButton's label resource.
            if ((dirtyFlags & 0xc200L) != 0) {

                LiveData<java.lang.Integer> vmButtonLabel = null;
                if (vmViewModel != null) {
                    vmButtonLabel = vmViewModel.getPrimaryButtonLabelRes();
                }
                updateLiveDataRegistration(9, vmButtonLabel);

                if (vmButtonLabel != null) {
                    vmButtonLabelGet = vmButtonLabel.getValue();
                }
            }


            // Slot 10, getErrorMessageRes, supplies the banner's text resource, not errorText's.
            if ((dirtyFlags & 0xc400L) != 0) {

                LiveData<java.lang.Integer> vmBannerCount = null;
                if (vmViewModel != null) {
                    vmBannerCount = vmViewModel.getErrorMessageRes();
                }
                updateLiveDataRegistration(10, vmBannerCount);

                if (vmBannerCount != null) {
                    vmBannerCountGet = vmBannerCount.getValue();
                }
            }


            // Slot 11, getLoading, shows or hides loadingIndicator.
            if ((dirtyFlags & 0xc800L) != 0) {

                LiveData<java.lang.Boolean> vmLoading = null;
                if (vmViewModel != null) {
                    vmLoading = vmViewModel.getLoading();
                }
                updateLiveDataRegistration(11, vmLoading);

                boolean vmLoadingUnbox = safeUnbox(vmLoading != null ? vmLoading.getValue() : null);
                if (vmLoadingUnbox) {
                        dirtyFlags |= 0x2000000L;
                    vmCountVisibleViewGONEViewVISIBLE = 0;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                    vmCountVisibleViewGONEViewVISIBLE = 8;
                }
            }


            // 0xd000 is 0x1000 | 0x4000 | 0x8000. Slot 12, getMessageText, supplies errorText's
            // formatted text.
            if ((dirtyFlags & 0xd000L) != 0) {

                LiveData<TextWithFormat> vmInvoiceSummary = null;
                if (vmViewModel != null) {
                    vmInvoiceSummary = vmViewModel.getMessageText();
                }
                updateLiveDataRegistration(12, vmInvoiceSummary);

                if (vmInvoiceSummary != null) {
                    vmMessageGet = vmInvoiceSummary.getValue();
                }
            }


            // 0xe000 is 0x2000 | 0x4000 | 0x8000. Unlike the other visibilities, this result is
            // kept as a boolean and turned into VISIBLE or GONE only when applied.
            if ((dirtyFlags & 0xe000L) != 0) {

                LiveData<java.lang.Boolean> vmErrorVisible = null;
                if (vmViewModel != null) {
                    vmErrorVisible = vmViewModel.getPayBarVisible();
                }
                updateLiveDataRegistration(13, vmErrorVisible);

                boolean vmErrorVisibleUnbox = safeUnbox(vmErrorVisible != null ? vmErrorVisible.getValue() : null);
                if (vmErrorVisibleUnbox) {
                        dirtyFlags |= 0x20000L;
                    vmErrorVisibleViewGONEViewVISIBLE = true;
                }
                else {
                        dirtyFlags |= 0x10000L;
                    vmErrorVisibleViewGONEViewVISIBLE = false;
                }
            }
        }

        // The apply phase repeats each section's mask before touching its view. If only getLoading
        // changed, the flags are 0x800, so only the 0xc800 test passes and only loadingIndicator
        // is updated.
        if ((dirtyFlags & 0xc400L) != 0) {
            BindingAdapters.setTextRes(this.banner, vmBannerCountGet);
        }
        if ((dirtyFlags & 0xc001L) != 0) {
            this.banner.setVisibility(vmBannerVisibleViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x8000L) != 0) {
            // constant values, bound only on a full rebind
            BindingAdapters.setDrawable(this.banner, AppCompatResources.getDrawable(this.banner.getContext(), R.drawable.logo_on_white_bg));
            // The listeners read mViewModel at click time, so a later setViewModel needs no
            // re-wiring.
            this.primaryButton.setOnClickListener(mCallback1);
            this.secondaryButton.setOnClickListener(mCallback2);
            // Quantity 2 selects the plural form for two in the current locale. On a full rebind
            // this text is set first, and BindingAdapters.setWarningSummary is applied to the same
            // summaryText by the last block.
            this.summaryText.setText(this.summaryText.getResources().getQuantityString(R.plurals.unpaid_invoices_summary, 2));
        }
        if ((dirtyFlags & 0xc080L) != 0) {
            this.invoicesList.setVisibility(vmInvoicesVisibleViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xc800L) != 0) {
            this.loadingIndicator.setVisibility(vmCountVisibleViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xc020L) != 0) {
            // Only enabled state changes here. The label and setState are applied separately below
            // under their own masks.
            this.primaryButton.setEnabled(vmActionButtonEnabledUnbox);
        }
        if ((dirtyFlags & 0xc200L) != 0) {
            BindingAdapters.setTextRes(this.primaryButton, vmButtonLabelGet);
        }
        if ((dirtyFlags & 0xc010L) != 0) {
            BindingAdapters.setState(this.primaryButton, vmStateGet);
        }
        if ((dirtyFlags & 0xc002L) != 0) {
            this.secondaryProgress.setVisibility(vmSecondaryProgressVisibleViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xc004L) != 0) {
            BindingAdapters.setTextRes(this.secondaryButton, vmSecondaryButtonLabelGet);
        }
        if ((dirtyFlags & 0xc100L) != 0) {
            this.secondaryButton.setVisibility(vmSecondaryButtonVisibleViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xe000L) != 0) {
            // The stored boolean becomes View.VISIBLE when true and View.GONE when false.
            this.errorText.setVisibility(vmErrorVisibleViewGONEViewVISIBLE ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        if ((dirtyFlags & 0xd000L) != 0) {
            BindingAdapters.setFormattedText(this.errorText, vmMessageGet);
        }
        if ((dirtyFlags & 0xc008L) != 0) {
            this.summaryText.setVisibility(vmSummaryVisibleViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xc040L) != 0) {
            BindingAdapters.setWarningSummary(this.summaryText, vmSummaryTextGet);
        }
    }

    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // sourceId is the number each ClickListener was built with: 1 comes from primaryButton and
        // 2 from secondaryButton. Any other id does nothing.
        switch(sourceId) {
            case 1: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                UnpaidInvoicesViewModel viewModel = mViewModel;

                // A click that arrives while no view model is set is dropped.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onPaymentActionClicked();
                }
                break;
            }
            case 2: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                UnpaidInvoicesViewModel viewModel = mViewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // The secondary button reaches its own handler on the model, separate from the
                    // payment action.
                    viewModel.onSecondaryActionClicked();
                }
                break;
            }
        }
    }
    // dirty flags: bits 0-13 track the live data fields, bit 14 the view model, bit 15 a full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
