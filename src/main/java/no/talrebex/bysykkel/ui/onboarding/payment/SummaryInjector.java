/*
 * Static helpers that write an Analytics and a SummaryPresenter into a PaymentFragment's fields,
 * one field per call, in any order.
 */
package no.talrebex.bysykkel.ui.onboarding.payment;

import no.talrebex.bysykkel.analytics.Analytics;

public final class SummaryInjector {

  public static void injectAnalytics(final PaymentFragment instance, final Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectPresenter(final PaymentFragment instance, final SummaryPresenter presenter) {
    instance.presenter = presenter;
  }
}
