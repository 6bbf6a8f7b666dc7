/*
 * Looks up the views of the fragment_onboarding_redeem_gift_card layout once and keeps them in
 * final fields, so callers reach them without repeated findViewById calls. inflate builds the
 * layout and passes its root to bind. bind resolves ten IDs in a fixed order and either returns a
 * complete binding or throws a NullPointerException naming the first ID it could not find. The
 * root has to be a ConstraintLayout, and getRoot hands it back.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.talrebex.bysykkel.skrova.production.R;
import no.talrebex.bysykkel.ui.views.LoadingImageButton;

public final class RedeemGiftCardBinding {
  /**
   * The layout root as passed to bind; it stays private and is reachable only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText codeInput;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final Guideline topGuideline;

  @NonNull
  public final LinearLayout errorLayout;

  @NonNull
  public final LoadingImageButton actionButton;

  @NonNull
  public final TextInputLayout codeInputLayout;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final ImageView logoImage;

  private RedeemGiftCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText codeInput, @NonNull Guideline leftGuideline,
      @NonNull Guideline rightGuideline, @NonNull Guideline topGuideline,
      @NonNull LinearLayout errorLayout, @NonNull LoadingImageButton actionButton,
      @NonNull TextInputLayout codeInputLayout, @NonNull TextView errorMessage,
      @NonNull TextView descriptionText, @NonNull ImageView logoImage) {
    this.rootView = rootView;
    this.codeInput = codeInput;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
    this.topGuideline = topGuideline;
    this.errorLayout = errorLayout;
    this.actionButton = actionButton;
    this.codeInputLayout = codeInputLayout;
    this.errorMessage = errorMessage;
    this.descriptionText = descriptionText;
    this.logoImage = logoImage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated with attachToRoot false so that inflate returns the layout's own root
   * rather than parent, which is the view bind must receive. A non-null parent still supplies
   * layout params. With attachToParent true, parent must be non-null, because addView is called on
   * it.
   */
  @NonNull
  public static RedeemGiftCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_onboarding_redeem_gift_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RedeemGiftCardBinding bind(@NonNull View rootView) {
    // id always holds the ID currently being looked up, so the code after the labelled block can
    // report exactly the one that failed.
    int id;
    // Each failed lookup breaks out of this block, and only a run in which all ten views are found
    // reaches the return inside it. Because lookups go in this order, if both et_value_code and
    // guideline_top are absent, the error names et_value_code.
    missingId: {
      id = R.id.et_value_code;
      TextInputEditText codeInput = rootView.findViewById(id);
      if (codeInput == null) {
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

      id = R.id.layout_error;
      LinearLayout errorLayout = rootView.findViewById(id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.loading_action_button;
      LoadingImageButton actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.til_value_code;
      TextInputLayout codeInputLayout = rootView.findViewById(id);
      if (codeInputLayout == null) {
        break missingId;
      }

      id = R.id.tv_error_message;
      TextView errorMessage = rootView.findViewById(id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.tv_value_code_description;
      TextView descriptionText = rootView.findViewById(id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.value_code_logo;
      ImageView logoImage = rootView.findViewById(id);
      if (logoImage == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a ConstraintLayout, even when every
      // view was found.
      return new RedeemGiftCardBinding((ConstraintLayout) rootView, codeInput, leftGuideline,
          rightGuideline, topGuideline, errorLayout, actionButton, codeInputLayout, errorMessage,
          descriptionText, logoImage);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name so the exception
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
