/*
 * Wraps the payment-confirmation layout, which holds one button and one text view. inflate builds
 * that layout and calls bind on its root. bind finds both children by id, throws for the first one
 * missing, and casts the root to ConstraintLayout. The constructor is private, so each instance
 * holds views that bind has already found.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import no.talrebex.bysykkel.skrova.production.R;

public final class OnboardingPaymentConfirmationBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button confirmationButton;

  @NonNull
  public final TextView paymentConfirmationText;

  private OnboardingPaymentConfirmationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button confirmationButton, @NonNull TextView paymentConfirmationText) {
    this.rootView = rootView;
    this.confirmationButton = confirmationButton;
    this.paymentConfirmationText = paymentConfirmationText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingPaymentConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout params; when attachToParent is true, the view is added
    // after inflation and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_onboarding_payment_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingPaymentConfirmationBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes its id before searching, so a break leaves id set to the view that was
    // not found.
    missingId: {
      id = R.id.confirmation_button;
      Button confirmationButton = rootView.findViewById(id);
      if (confirmationButton == null) {
        break missingId;
      }

      id = R.id.onboarding_payment_confirmation_text;
      TextView paymentConfirmationText = rootView.findViewById(id);
      if (paymentConfirmationText == null) {
        break missingId;
      }

      // The root cast happens after both lookups, so a wrong root type raises ClassCastException
      // instead of the missing-view error.
      return new OnboardingPaymentConfirmationBinding((ConstraintLayout) rootView,
          confirmationButton, paymentConfirmationText);
    }
    // Resolves the failing id to its resource name to make the exception readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
