package no.talrebex.bysykkel.ui.profile.invoices;

import androidx.lifecycle.ViewModelProvider;

/**
 * Static helper that assigns the view model factory of an OrdersFragment.
 */
public final class OrdersInjector {

  /**
   * Writes the field directly, so OrdersFragment must keep viewModelFactory non-private.
   */
  public static void injectViewModelFactory(final OrdersFragment instance, final ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
