/*
 * Wraps the views of the fragment_payment_method layout in typed final fields so callers avoid
 * repeated lookups. inflate builds the view tree and hands it to bind. bind looks up each required
 * child by id in a fixed order and wraps the included toolbar in a ToolbarBinding. If any child is
 * absent, it stops with a NullPointerException naming the first missing id. Instances are only
 * created through bind.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import no.talrebex.bysykkel.skrova.production.R;

public final class PaymentMethodBinding {
  /**
   * Root of the inflated layout. bind casts it, so the layout's root must be a ConstraintLayout or
   * a ClassCastException follows.
   */
  private final ConstraintLayout rootView;

  public final Button cardActionButton;

  public final TextView cardDescription;

  public final LinearLayout cardInfoContainer;

  public final ProgressBar cardOperationProgress;

  public final Button cardSecondaryActionButton;

  public final ToolbarBinding paymentCardDetailsToolbar;

  private PaymentMethodBinding(ConstraintLayout rootView, Button cardActionButton,
      TextView cardDescription, LinearLayout cardInfoContainer,
      ProgressBar cardOperationProgress, Button cardSecondaryActionButton,
      ToolbarBinding paymentCardDetailsToolbar) {
    this.rootView = rootView;
    this.cardActionButton = cardActionButton;
    this.cardDescription = cardDescription;
    this.cardInfoContainer = cardInfoContainer;
    this.cardOperationProgress = cardOperationProgress;
    this.cardSecondaryActionButton = cardSecondaryActionButton;
    this.paymentCardDetailsToolbar = paymentCardDetailsToolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PaymentMethodBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and adds the view afterwards, so the inflater still takes layout
    // parameters from parent while the attach step stays explicit. A true flag with a null parent
    // fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_payment_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PaymentMethodBinding bind(View rootView) {
    // Holds the id currently being looked up, so after a break it still names the view that was
    // missing.
    int id;
    // Each failed lookup breaks out of this labeled block, which skips the return and falls
    // through to the error below.
    missingId: {
      id = R.id.card_action_btn;
      Button cardActionButton = rootView.findViewById(id);
      if (cardActionButton == null) {
        break missingId;
      }

      id = R.id.card_description;
      TextView cardDescription = rootView.findViewById(id);
      if (cardDescription == null) {
        break missingId;
      }

      id = R.id.card_info_container;
      LinearLayout cardInfoContainer = rootView.findViewById(id);
      if (cardInfoContainer == null) {
        break missingId;
      }

      id = R.id.card_operation_progress;
      ProgressBar cardOperationProgress = rootView.findViewById(id);
      if (cardOperationProgress == null) {
        break missingId;
      }

      id = R.id.card_secondary_action_btn;
      Button cardSecondaryActionButton = rootView.findViewById(id);
      if (cardSecondaryActionButton == null) {
        break missingId;
      }

      id = R.id.payment_card_details_toolbar;
      View paymentCardDetailsToolbar = rootView.findViewById(id);
      if (paymentCardDetailsToolbar == null) {
        break missingId;
      }
      // The toolbar is an included layout, so it is wrapped in its own binding rather than stored
      // as a raw View.
      ToolbarBinding binding_paymentCardDetailsToolbar = ToolbarBinding.bind(paymentCardDetailsToolbar);

      return new PaymentMethodBinding((ConstraintLayout) rootView, cardActionButton,
          cardDescription, cardInfoContainer, cardOperationProgress, cardSecondaryActionButton,
          binding_paymentCardDetailsToolbar);
    }
    // getResourceName turns the numeric id into its full resource name for the message, in the
    // form package:id/entry, for example ending in id/card_description.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
