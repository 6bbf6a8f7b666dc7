/*
 * Gives typed access to the views of the fragment_invoices layout and to the
 * UnpaidInvoicesViewModel bound to them, on top of the AndroidX data binding library. The static
 * inflate methods pass the layout to ViewDataBinding.inflateInternal, which returns the
 * InvoicesFragmentBindingImpl below. That subclass receives the located views through the
 * protected constructor and supplies setViewModel. Callers keep the binding, hand it a view model,
 * and can read the model back with getViewModel.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import no.talrebex.bysykkel.skrova.production.R;
import no.talrebex.bysykkel.ui.profile.invoices.UnpaidInvoicesViewModel;

public abstract class InvoicesFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView banner;

  @NonNull
  public final RecyclerView invoicesList;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final View divider;

  @NonNull
  public final Barrier buttonsBarrier;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final ProgressBar secondaryProgress;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView summaryText;

  /**
   * Holds the model last passed to setViewModel in the subclass. It is null until one is set, and
   * getViewModel returns it unchanged.
   */
  protected UnpaidInvoicesViewModel mViewModel;

  /**
   * Only subclasses call this, with views already found in the inflated layout. _localFieldCount
   * is the number of observable slots the subclass will register.
   */
  protected InvoicesFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView banner, RecyclerView invoicesList, ProgressBar loadingIndicator, View divider,
      Barrier buttonsBarrier, Button primaryButton, ProgressBar secondaryProgress,
      Button secondaryButton, TextView errorText, TextView summaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.banner = banner;
    this.invoicesList = invoicesList;
    this.loadingIndicator = loadingIndicator;
    this.divider = divider;
    this.buttonsBarrier = buttonsBarrier;
    this.primaryButton = primaryButton;
    this.secondaryProgress = secondaryProgress;
    this.secondaryButton = secondaryButton;
    this.errorText = errorText;
    this.summaryText = summaryText;
  }

  public abstract void setViewModel(@Nullable UnpaidInvoicesViewModel viewModel);

  @Nullable
  public UnpaidInvoicesViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static InvoicesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Delegates to the four-argument form, using the library's default binding component.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static InvoicesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal returns the binding built for R.layout.fragment_invoices, which is why the
    // cast holds. When attachToParent is true, the new root is added to parent.
    return (InvoicesFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_invoices, parent, attachToParent, component);
  }
}
