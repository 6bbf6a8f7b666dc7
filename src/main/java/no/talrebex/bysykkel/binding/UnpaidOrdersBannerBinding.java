/*
 * Binds an unpaid-orders banner layout to an UnpaidOrdersViewModel. It observes thirteen LiveData
 * values from the view model and pushes their values into the banner's text views, buttons, list
 * and progress bars. Changes are tracked as bits in dirtyFlags: onFieldChange and setViewModel set
 * bits, and executeBindings takes and clears the mask under a lock, then updates only the views
 * whose bits were set. Bit 0x2000 (new view model) and bit 0x4000 (full invalidate) force every
 * value to be re-read. Clicks on the two buttons come back through onClick to the view model's
 * primary and secondary handlers.
 */
package no.talrebex.bysykkel.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import no.talrebex.bysykkel.ui.profile.invoices.UnpaidOrdersViewModel;

public class UnpaidOrdersBannerBinding extends OrdersInfoBinding implements ClickListener.ClickHandler {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps the barrier and divider ids to slots 9 and 10 of the array filled by mapBindings; the
     * constructor reads those slots as the Barrier and the divider View.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.unpaid_orders_buttons_barrier, 9);
        sViewsWithIds.put(R.id.unpaid_orders_banner_divider, 10);
    }
    /**
     * Starts with all bits set, but the constructor's invalidateAll replaces it with 0x4000 before
     * any binding runs. Bits 0x1 to 0x1000 stand for the thirteen observed LiveData fields, where
     * local id n sets bit 1<<n (id 9 gives 0x200). Bit 0x2000 marks a new view model and 0x4000 a
     * full invalidate.
     */
    private long dirtyFlags = -1L;
    private final ConstraintLayout rootLayout;
    /**
     * Both listeners are created once and attached only in the 0x4000 part of executeBindings. The
     * id given to each ClickListener comes back as sourceId in onClick.
     */
    private final View.OnClickListener secondaryActionListener;
    private final View.OnClickListener primaryActionListener;

    public UnpaidOrdersBannerBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the view tree and returns 11 entries, with index 0 holding the root;
        // the chained constructor casts each index to its view type.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includes, sViewsWithIds));
    }

    private UnpaidOrdersBannerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 13 is the number of local fields, matching cases 0 to 12 of onFieldChange and the
        // registration slots used in executeBindings.
        super(bindingComponent, root, 13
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
        // Clears the layout tags on each bound view now that mapBindings has resolved them.
        this.messageView.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.ordersList.setTag(null);
        this.progressBar.setTag(null);
        this.actionButton.setTag(null);
        this.actionProgress.setTag(null);
        this.secondaryButton.setTag(null);
        this.payoffText.setTag(null);
        this.warningText.setTag(null);
        // Stores this binding on the root view so it can be looked up again from that view.
        setRootTag(root);
        // listeners
        this.secondaryActionListener = new ClickListener(this, 2);
        this.primaryActionListener = new ClickListener(this, 1);
        // Called last so the first executeBindings sees 0x4000 and sets every view, including
        // attaching the listeners created just above.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
                // Assigns rather than ORs. 0x4000 alone is enough because every check in
                // executeBindings includes that bit.
                this.dirtyFlags = 0x4000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means an update is still pending; executeBindings brings the mask back
            // to zero.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 4 is accepted, the same id passed to notifyPropertyChanged in
        // setViewModel. Any other id returns false, so the caller learns that this binding has no
        // such variable.
        if (4 == variableId) {
            setViewModel((UnpaidOrdersViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(UnpaidOrdersViewModel viewModel) {
        // Bit 0x2000 makes the next pass re-read and re-register all thirteen LiveData values from
        // this model. A null model unregisters them and hides every boolean-driven view.
        this.mViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration, so each case matches the
        // LiveData registered under that number in executeBindings. Unknown ids return false and
        // request no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeBannerVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeSecondaryVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeDetailsVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeSecondaryBadge((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 4 :
                return onChangeActionState((androidx.lifecycle.MutableLiveData<UnpaidOrdersViewModel.ButtonVisibility>) object, fieldId);
            case 5 :
                return onChangeDetailsState((androidx.lifecycle.MutableLiveData<UnpaidOrdersViewModel.UnpaidOrdersSummary>) object, fieldId);
            case 6 :
                return onChangeSummary((androidx.lifecycle.MutableLiveData<TextWithFormat>) object, fieldId);
            case 7 :
                return onChangeSummaryVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 8 :
                return onChangeSecondaryButtonVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 9 :
                return onChangeBannerVisibleFlag((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 10 :
                return onChangeDividerVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 11 :
                return onChangeButtonsVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 12 :
                return onChangeButtonTextResId((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    /**
     * Slot 0 holds getShowEmptyListExplanation; bit 0x1 drives messageView visibility.
     */
    private boolean onChangeBannerVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> BannerVisible, int fieldId) {
        // Only a fieldId of 0 marks the field dirty. Returning true makes ViewDataBinding schedule
        // a rebind, while false leaves the binding alone. Every handler below follows the same
        // rule with its own bit.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1 holds getShowPayoffProgress; bit 0x2 drives actionProgress visibility.
     */
    private boolean onChangeSecondaryVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> SecondaryVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2 holds getShowPayoffSection; bit 0x4 drives warningText visibility.
     */
    private boolean onChangeDetailsVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> DetailsVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 3 holds getSecondaryButtonTextResId; bit 0x8 refreshes the secondaryButton text.
     */
    private boolean onChangeSecondaryBadge(androidx.lifecycle.MutableLiveData<java.lang.Integer> SecondaryBadge, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4 holds getButtonVisibility; bit 0x10 reapplies setButtonState on actionButton.
     */
    private boolean onChangeActionState(androidx.lifecycle.MutableLiveData<UnpaidOrdersViewModel.ButtonVisibility> ActionState, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 5 holds getUnpaidOrdersSummary; bit 0x20 reapplies setSummary on warningText.
     */
    private boolean onChangeDetailsState(androidx.lifecycle.MutableLiveData<UnpaidOrdersViewModel.UnpaidOrdersSummary> DetailsState, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSummary(androidx.lifecycle.MutableLiveData<TextWithFormat> Summary, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSummaryVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> SummaryVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSecondaryButtonVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> SecondaryButtonVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 9 holds getMessageResId; bit 0x200 refreshes the messageView text.
     */
    private boolean onChangeBannerVisibleFlag(androidx.lifecycle.MutableLiveData<java.lang.Integer> BannerVisibleFlag, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 10 holds isLoading; bit 0x400 drives progressBar visibility.
     */
    private boolean onChangeDividerVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> DividerVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 11 holds getShowOrdersInfo; bit 0x800 drives ordersList visibility.
     */
    private boolean onChangeButtonsVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ButtonsVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 12 holds getButtonTextResId; its bit 0x1000 is tested with the mask 0x7000.
     */
    private boolean onChangeButtonTextResId(androidx.lifecycle.MutableLiveData<java.lang.Integer> ButtonTextResId, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes a snapshot and clears the mask under the lock, so a change that arrives while
        // views are being updated sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once, so every value in this pass comes from the same view model reference.
        UnpaidOrdersViewModel viewModel = this.mViewModel;
        // Locals keep their defaults (null or 0) when their block is skipped. Each view is written
        // only under the same mask that read its value, so those defaults are never applied by
        // mistake.
        Integer primaryTextRes = null;
        int listLoaderVisibility = 0;
        UnpaidOrdersViewModel.ButtonVisibility actionState = null;
        TextWithFormat summary = null;
        int bannerVisibility = 0;
        Integer titleTextRes = null;
        int detailsVisibility = 0;
        int payButtonVisibility = 0;
        int loadVisibility = 0;
        Integer secondaryBadge = null;
        int infoVisibility = 0;
        UnpaidOrdersViewModel.UnpaidOrdersSummary detailsState = null;
        int summaryVisibility = 0;

        // 0x7fff covers every bit from 0x1 to 0x4000, so all reads are skipped when nothing is
        // dirty.
        if ((dirtyFlags & 0x7fffL) != 0) {
            // Each block tests its own field bit together with 0x6000. For example, 0x6001 is
            // 0x4000 | 0x2000 | 0x1, so a new view model or a full invalidate re-reads this value
            // too.
            if ((dirtyFlags & 0x6001L) != 0) {
                // read viewModel.getShowEmptyListExplanation()
                LiveData data = viewModel != null ? viewModel.getShowEmptyListExplanation() : null;
                // Registering on every read moves the observation to the current model's LiveData,
                // or drops it when data is null.
                updateLiveDataRegistration(0, data);
                // safeUnbox turns a null Boolean into false, so a missing model or an unset value
                // yields View.GONE.
                boolean visible = ViewDataBinding.safeUnbox(data != null ? (Boolean) data.getValue() : null);
                dirtyFlags |= visible ? 0x400000L : 0x200000L;
                infoVisibility = visible ? View.VISIBLE : View.GONE;
            }
            // getShowPayoffProgress controls actionProgress visibility, which is applied later
            // under the same 0x6002 mask.
            if ((dirtyFlags & 0x6002L) != 0) {
                // read viewModel.getShowPayoffProgress()
                LiveData data = viewModel != null ? viewModel.getShowPayoffProgress() : null;
                updateLiveDataRegistration(1, data);
                boolean visible = ViewDataBinding.safeUnbox(data != null ? (Boolean) data.getValue() : null);
                dirtyFlags |= visible ? 0x10000L : 0x8000L;
                listLoaderVisibility = visible ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x6004L) != 0) {
                // read viewModel.getShowPayoffSection()
                LiveData data = viewModel != null ? viewModel.getShowPayoffSection() : null;
                updateLiveDataRegistration(2, data);
                boolean visible = ViewDataBinding.safeUnbox(data != null ? (Boolean) data.getValue() : null);
                dirtyFlags |= visible ? 0x4000000L : 0x2000000L;
                summaryVisibility = visible ? View.VISIBLE : View.GONE;
            }
            // The Integer is passed on raw. It stays null when the model or its value is absent,
            // and setTextRes then receives that null.
            if ((dirtyFlags & 0x6008L) != 0) {
                // read viewModel.getSecondaryButtonTextResId()
                LiveData data = viewModel != null ? viewModel.getSecondaryButtonTextResId() : null;
                updateLiveDataRegistration(3, data);
                if (data != null) {
                    secondaryBadge = (Integer) data.getValue();
                }
            }
            // actionState may be null; setButtonState is still called with it whenever 0x6010 is
            // set.
            if ((dirtyFlags & 0x6010L) != 0) {
                // read viewModel.getButtonVisibility()
                LiveData data = viewModel != null ? viewModel.getButtonVisibility() : null;
                updateLiveDataRegistration(4, data);
                if (data != null) {
                    actionState = (UnpaidOrdersViewModel.ButtonVisibility) data.getValue();
                }
            }
            if ((dirtyFlags & 0x6020L) != 0) {
                // read viewModel.getUnpaidOrdersSummary()
                LiveData data = viewModel != null ? viewModel.getUnpaidOrdersSummary() : null;
                updateLiveDataRegistration(5, data);
                if (data != null) {
                    detailsState = (UnpaidOrdersViewModel.UnpaidOrdersSummary) data.getValue();
                }
            }
            if ((dirtyFlags & 0x6040L) != 0) {
                // read viewModel.getWarningMessage()
                LiveData data = viewModel != null ? viewModel.getWarningMessage() : null;
                updateLiveDataRegistration(6, data);
                if (data != null) {
                    summary = (TextWithFormat) data.getValue();
                }
            }
            // getShowPaymentWarning sets payoffText visibility, while its text comes from
            // getWarningMessage in slot 6.
            if ((dirtyFlags & 0x6080L) != 0) {
                // read viewModel.getShowPaymentWarning()
                LiveData data = viewModel != null ? viewModel.getShowPaymentWarning() : null;
                updateLiveDataRegistration(7, data);
                boolean visible = ViewDataBinding.safeUnbox(data != null ? (Boolean) data.getValue() : null);
                dirtyFlags |= visible ? 0x10000000L : 0x8000000L;
                bannerVisibility = visible ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x6100L) != 0) {
                // read viewModel.getShowPayButton()
                LiveData data = viewModel != null ? viewModel.getShowPayButton() : null;
                updateLiveDataRegistration(8, data);
                boolean visible = ViewDataBinding.safeUnbox(data != null ? (Boolean) data.getValue() : null);
                dirtyFlags |= visible ? 0x1000000L : 0x800000L;
                payButtonVisibility = visible ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x6200L) != 0) {
                // read viewModel.getMessageResId()
                LiveData data = viewModel != null ? viewModel.getMessageResId() : null;
                updateLiveDataRegistration(9, data);
                if (data != null) {
                    titleTextRes = (Integer) data.getValue();
                }
            }
            if ((dirtyFlags & 0x6400L) != 0) {
                // read viewModel.isLoading()
                LiveData data = viewModel != null ? viewModel.isLoading() : null;
                updateLiveDataRegistration(10, data);
                boolean visible = ViewDataBinding.safeUnbox(data != null ? (Boolean) data.getValue() : null);
                dirtyFlags |= visible ? 0x100000L : 0x80000L;
                loadVisibility = visible ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x6800L) != 0) {
                // read viewModel.getShowOrdersInfo()
                LiveData data = viewModel != null ? viewModel.getShowOrdersInfo() : null;
                updateLiveDataRegistration(11, data);
                boolean visible = ViewDataBinding.safeUnbox(data != null ? (Boolean) data.getValue() : null);
                dirtyFlags |= visible ? 0x40000L : 0x20000L;
                detailsVisibility = visible ? View.VISIBLE : View.GONE;
            }
            // Slot 12's bit 0x1000 plus 0x6000 gives 0x7000, the mask used here and again when
            // setting the primary button text.
            if ((dirtyFlags & 0x7000L) != 0) {
                // read viewModel.getButtonTextResId()
                LiveData data = viewModel != null ? viewModel.getButtonTextResId() : null;
                updateLiveDataRegistration(12, data);
                if (data != null) {
                    primaryTextRes = (Integer) data.getValue();
                }
            }
        }
        if ((dirtyFlags & 0x6200L) != 0) {
            BindingAdapters.setTextRes(this.messageView, titleTextRes);
        }
        if ((dirtyFlags & 0x6001L) != 0) {
            this.messageView.setVisibility(infoVisibility);
        }
        // Runs only after invalidateAll, never on a view model or LiveData change alone. It sets
        // the fixed drawable, attaches the two click listeners and fills warningText with the
        // plural string for a quantity of 2.
        if ((dirtyFlags & 0x4000L) != 0) {
            BindingAdapters.setDrawable(this.messageView, AppCompatResources.getDrawable(this.messageView.getContext(), R.drawable.logo_on_white_bg));
            this.actionButton.setOnClickListener(this.primaryActionListener);
            this.secondaryButton.setOnClickListener(this.secondaryActionListener);
            // On a full pass this text is written before setSummary is applied to the same view
            // further down.
            this.warningText.setText(this.warningText.getResources().getQuantityString(R.plurals.unpaid_orders_summary, 2));
        }
        if ((dirtyFlags & 0x6800L) != 0) {
            this.ordersList.setVisibility(detailsVisibility);
        }
        if ((dirtyFlags & 0x6400L) != 0) {
            this.progressBar.setVisibility(loadVisibility);
        }
        if ((dirtyFlags & 0x7000L) != 0) {
            BindingAdapters.setTextRes(this.actionButton, primaryTextRes);
        }
        if ((dirtyFlags & 0x6010L) != 0) {
            BindingAdapters.setButtonState(this.actionButton, actionState);
        }
        if ((dirtyFlags & 0x6002L) != 0) {
            this.actionProgress.setVisibility(listLoaderVisibility);
        }
        if ((dirtyFlags & 0x6008L) != 0) {
            BindingAdapters.setTextRes(this.secondaryButton, secondaryBadge);
        }
        if ((dirtyFlags & 0x6100L) != 0) {
            this.secondaryButton.setVisibility(payButtonVisibility);
        }
        if ((dirtyFlags & 0x6080L) != 0) {
            this.payoffText.setVisibility(bannerVisibility);
        }
        if ((dirtyFlags & 0x6040L) != 0) {
            BindingAdapters.setFormattedText(this.payoffText, summary);
        }
        if ((dirtyFlags & 0x6004L) != 0) {
            this.warningText.setVisibility(summaryVisibility);
        }
        // Comes after the fixed plural text above, so on a full pass setSummary is the last call
        // made on warningText.
        if ((dirtyFlags & 0x6020L) != 0) {
            BindingAdapters.setSummary(this.warningText, detailsState);
        }
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        boolean viewModelIsNotNull = false;
        UnpaidOrdersViewModel viewModel = this.mViewModel;
        // sourceId is the id given to ClickListener in the constructor: 1 comes from actionButton
        // and 2 from secondaryButton.
        if (sourceId == 1) {
            // A click that arrives before any view model is set is ignored.
            viewModelIsNotNull = (viewModel) != (null);
            if (viewModelIsNotNull) {
                viewModel.onPrimaryClicked();
            }
        }
        else if (sourceId == 2) {
            viewModelIsNotNull = (viewModel) != (null);
            if (viewModelIsNotNull) {
                viewModel.onSecondaryClicked();
            }
        }
    }
}
