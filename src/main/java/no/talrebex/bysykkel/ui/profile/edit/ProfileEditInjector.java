package no.talrebex.bysykkel.ui.profile.edit;

import androidx.lifecycle.ViewModelProvider;

/**
 * Static helper that assigns the view model factory of a ProfileEditFragment.
 */
public final class ProfileEditInjector {

  /**
   * Writes the field directly, so ProfileEditFragment must keep viewModelFactory non-private.
   */
  public static void injectViewModelFactory(final ProfileEditFragment instance, final ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
