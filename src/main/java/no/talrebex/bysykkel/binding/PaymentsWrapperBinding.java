/*
 * Gives typed access to the tab strip, toolbar and ViewPager2 of the fragment_payments_wrapper
 * layout. The layout's root must be a LinearLayout. inflate creates the views and passes them to
 * bind. bind checks the three ids in order and throws a NullPointerException naming the first one
 * that is absent.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import no.talrebex.bysykkel.skrova.production.R;

public final class PaymentsWrapperBinding {
  private final LinearLayout rootView;

  public final TabLayout paymentsTabs;

  public final Toolbar toolbar;

  public final ViewPager2 paymentsPager;

  private PaymentsWrapperBinding(LinearLayout rootView, TabLayout paymentsTabs,
      Toolbar toolbar, ViewPager2 paymentsPager) {
    this.rootView = rootView;
    this.paymentsTabs = paymentsTabs;
    this.toolbar = toolbar;
    this.paymentsPager = paymentsPager;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PaymentsWrapperBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater does not attach by itself; the view is added to parent only
    // when attachToParent is set.
    View root = inflater.inflate(R.layout.fragment_payments_wrapper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PaymentsWrapperBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.payments_tabs;
      TabLayout paymentsTabs = rootView.findViewById(id);
      if (paymentsTabs == null) {
        break missingId;
      }

      // Uses the fully qualified R here; it is the same class as the imported R.
      id = no.talrebex.bysykkel.skrova.production.R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewpager_payments_tab;
      ViewPager2 paymentsPager = rootView.findViewById(id);
      if (paymentsPager == null) {
        break missingId;
      }

      // Reached only when all three lookups found a view; the cast assumes the layout root is a
      // LinearLayout.
      return new PaymentsWrapperBinding((LinearLayout) rootView, paymentsTabs, toolbar,
          paymentsPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
