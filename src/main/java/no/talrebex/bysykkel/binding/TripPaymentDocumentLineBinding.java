/*
 * Wraps one line of a trip payment document: a description text and a cost text inside a
 * horizontal or vertical LinearLayout root. inflate builds the line layout and calls bind. bind
 * finds both texts by id, or throws with the name of the first one missing. Each call to inflate
 * gives a new line with its own pair of views, so a list of charges can be built by inflating one
 * binding per line.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import no.talrebex.bysykkel.skrova.production.R;

public final class TripPaymentDocumentLineBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView costText;

  @NonNull
  public final TextView descriptionText;

  private TripPaymentDocumentLineBinding(@NonNull LinearLayout rootView,
      @NonNull TextView costText, @NonNull TextView descriptionText) {
    this.rootView = rootView;
    this.costText = costText;
    this.descriptionText = descriptionText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripPaymentDocumentLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because the new line is added to it
    // after inflation; with false, the caller adds getRoot itself.
    View root = inflater.inflate(R.layout.trip_payment_document_line_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripPaymentDocumentLineBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cost is looked up first, so if both texts are missing the exception names
      // tv_charge_item_cost.
      id = R.id.tv_charge_item_cost;
      TextView costText = rootView.findViewById(id);
      if (costText == null) {
        break missingId;
      }

      id = R.id.tv_charge_item_description;
      TextView descriptionText = rootView.findViewById(id);
      if (descriptionText == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException.
      return new TripPaymentDocumentLineBinding((LinearLayout) rootView, costText,
          descriptionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
