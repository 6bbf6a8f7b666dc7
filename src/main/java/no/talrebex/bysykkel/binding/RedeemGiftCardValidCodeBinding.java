/*
 * Holds the views of the fragment_onboarding_redeem_gift_card_valid_code layout in final fields,
 * resolved once by bind. inflate builds the layout and hands its root to bind. bind checks six IDs
 * in turn and either returns a full binding or throws a NullPointerException naming the first
 * missing ID. The root itself fills two fields: rootView behind getRoot and the public container,
 * so both refer to the same ConstraintLayout.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import no.talrebex.bysykkel.skrova.production.R;
import no.talrebex.bysykkel.ui.views.LoadingImageButton;

public final class RedeemGiftCardValidCodeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView confirmationIcon;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final Guideline topGuideline;

  /**
   * The same object as rootView; bind takes it from the root instead of looking it up by ID.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LoadingImageButton actionButton;

  @NonNull
  public final TextView titleText;

  private RedeemGiftCardValidCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView confirmationIcon, @NonNull Guideline leftGuideline,
      @NonNull Guideline rightGuideline, @NonNull Guideline topGuideline,
      @NonNull ConstraintLayout container, @NonNull LoadingImageButton actionButton,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.confirmationIcon = confirmationIcon;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
    this.topGuideline = topGuideline;
    this.container = container;
    this.actionButton = actionButton;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching so the returned view is the layout root that bind expects. Passing
   * attachToParent as true requires a non-null parent, because addView is called on it.
   */
  @NonNull
  public static RedeemGiftCardValidCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_onboarding_redeem_gift_card_valid_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RedeemGiftCardValidCodeBinding bind(@NonNull View rootView) {
    int id;
    // The first ID that cannot be found breaks out here. For example, with loading_action_button
    // absent, the four lookups before it succeed and the error names loading_action_button.
    missingId: {
      id = R.id.confirmation_icon;
      ImageView confirmationIcon = rootView.findViewById(id);
      if (confirmationIcon == null) {
        break missingId;
      }

      id = R.id.guideline_left;
      Guideline leftGuideline = rootView.findViewById(id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline rightGuideline = rootView.findViewById(id);
      if (rightGuideline == null) {
        break missingId;
      }

      id = R.id.guideline_top;
      Guideline topGuideline = rootView.findViewById(id);
      if (topGuideline == null) {
        break missingId;
      }

      // No lookup happens here, so id still holds guideline_top. If the root is not a
      // ConstraintLayout, this cast throws ClassCastException instead of the missing-ID error.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.loading_action_button;
      LoadingImageButton actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.tv_valid_code_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      return new RedeemGiftCardValidCodeBinding((ConstraintLayout) rootView, confirmationIcon,
          leftGuideline, rightGuideline, topGuideline, container, actionButton, titleText);
    }
    // getResourceName turns the last ID tried into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
