/*
 * Ties the fragment_orders_info layout to typed view references and an UnpaidOrdersViewModel
 * through the data-binding library. Callers get an instance from one of the static inflate
 * methods. Both pass the layout ID to ViewDataBinding.inflateInternal, which returns the concrete
 * subclass that implements setViewModel. The ten view fields are final and set once in the
 * constructor, so each keeps pointing at the same view for as long as the binding lives.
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
import no.talrebex.bysykkel.ui.profile.invoices.UnpaidOrdersViewModel;

public abstract class OrdersInfoBinding extends ViewDataBinding {
  @NonNull
  public final TextView messageView;

  @NonNull
  public final RecyclerView ordersList;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final View divider;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ProgressBar actionProgress;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final TextView payoffText;

  @NonNull
  public final TextView warningText;

  /**
   * The view model handed to this binding, kept for the subclass that implements setViewModel; it
   * is null until something assigns it.
   */
  protected UnpaidOrdersViewModel mViewModel;

  protected OrdersInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView messageView, RecyclerView ordersList, ProgressBar progressBar, View divider,
      Barrier barrier, Button actionButton, ProgressBar actionProgress, Button secondaryButton,
      TextView payoffText, TextView warningText) {
    // The binding component, root view and local field count go straight to ViewDataBinding; the
    // remaining arguments are the layout's views, stored as they arrive.
    super(_bindingComponent, _root, _localFieldCount);
    this.messageView = messageView;
    this.ordersList = ordersList;
    this.progressBar = progressBar;
    this.divider = divider;
    this.barrier = barrier;
    this.actionButton = actionButton;
    this.actionProgress = actionProgress;
    this.secondaryButton = secondaryButton;
    this.payoffText = payoffText;
    this.warningText = warningText;
  }

  /**
   * Uses the library's default binding component. The suppression silences the warning caused by
   * calling the deprecated overload below.
   */
  @SuppressWarnings("deprecation")
  public static OrdersInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OrdersInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates fragment_orders_info into root, attaching it only when attachToRoot
    // is true, and returns the binding for the layout's root view as an OrdersInfoBinding.
    return ViewDataBinding.<OrdersInfoBinding>inflateInternal(inflater, R.layout.fragment_orders_info, root, attachToRoot, component);
  }

  public abstract void setViewModel(@Nullable UnpaidOrdersViewModel viewModel);
}
