package no.talrebex.bysykkel.ui.profile.invoices;

import androidx.lifecycle.ViewModelProvider;

/**
 * Static helper that assigns the view model factory of an UnpaidInvoicesFragment.
 */
public final class UnpaidInvoicesInjector {

  /**
   * Writes the field directly, which is why viewModelFactory in UnpaidInvoicesFragment is not
   * private.
   */
  public static void injectViewModelFactory(final UnpaidInvoicesFragment instance, final ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
