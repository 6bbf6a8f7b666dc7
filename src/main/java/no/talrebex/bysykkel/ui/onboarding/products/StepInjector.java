/*
 * Static helper that stores a ProductsPresenter in a ProductsFragment's presenter field.
 */
package no.talrebex.bysykkel.ui.onboarding.products;

public final class StepInjector {

  public static void injectPresenter(final ProductsFragment instance, final ProductsPresenter presenter) {
    instance.presenter = presenter;
  }
}
