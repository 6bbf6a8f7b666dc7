/*
 * Static helper that stores a ProfileDataView in a ProfileDataFragment's presenter field.
 */
package no.talrebex.bysykkel.ui.onboarding.profile;

public final class ConsentInjector {

  public static void injectPresenter(final ProfileDataFragment instance, final ProfileDataView presenter) {
    instance.presenter = presenter;
  }
}
