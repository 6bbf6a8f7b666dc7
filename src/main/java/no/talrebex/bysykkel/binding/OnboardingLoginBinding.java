/*
 * Wraps the views of the phone-number login screen so callers reach them as typed fields instead
 * of looking them up by id. The inflate method builds the login layout and passes its root to
 * bind. bind looks up all thirteen child views one by one and either builds the object or stops at
 * the first missing view and throws. The constructor is private, so an instance exists only after
 * bind has found every view, and each field then holds a non-null view for the life of the object.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import no.talrebex.bysykkel.skrova.production.R;
import no.talrebex.bysykkel.ui.views.LoadingImageButton;
import no.talrebex.bysykkel.ui.views.PrivacyBlurb;

public final class OnboardingLoginBinding {
  /**
   * The layout root, cast to ScrollView in bind; callers reach it only through getRoot, for
   * example to hand it to a fragment or activity as its content view.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnDemoSystemSwitch;

  @NonNull
  public final TextView environmentIndicator;

  @NonNull
  public final EditText phoneNumberInput;

  /**
   * The three guidelines are kept as fields, but they are also required: bind throws if the layout
   * drops any of their ids, even though they only position other views.
   */
  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final ConstraintLayout loginLayout;

  @NonNull
  public final LoadingImageButton loadingActionButton;

  @NonNull
  public final LinearLayout phoneInputContainer;

  @NonNull
  public final PrivacyBlurb phonePrivacyBlurb;

  @NonNull
  public final TextView countryCodeText;

  @NonNull
  public final TextView productToPurchaseText;

  /**
   * Private, so the only way in is bind, which passes views it has already checked for null.
   */
  private OnboardingLoginBinding(@NonNull ScrollView rootView,
      @NonNull Button btnDemoSystemSwitch, @NonNull TextView environmentIndicator,
      @NonNull EditText phoneNumberInput, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull Guideline guidelineTop,
      @NonNull ImageView logoImage, @NonNull ConstraintLayout loginLayout,
      @NonNull LoadingImageButton loadingActionButton, @NonNull LinearLayout phoneInputContainer,
      @NonNull PrivacyBlurb phonePrivacyBlurb, @NonNull TextView countryCodeText,
      @NonNull TextView productToPurchaseText) {
    this.rootView = rootView;
    this.btnDemoSystemSwitch = btnDemoSystemSwitch;
    this.environmentIndicator = environmentIndicator;
    this.phoneNumberInput = phoneNumberInput;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.guidelineTop = guidelineTop;
    this.logoImage = logoImage;
    this.loginLayout = loginLayout;
    this.loadingActionButton = loadingActionButton;
    this.phoneInputContainer = phoneInputContainer;
    this.phonePrivacyBlurb = phonePrivacyBlurb;
    this.countryCodeText = countryCodeText;
    this.productToPurchaseText = productToPurchaseText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Builds the login layout and binds it in one call; when attachToParent is true, parent must not
   * be null, because addView is called on it.
   */
  @NonNull
  public static OnboardingLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets parent supply layout params without adding the view;
    // the add then happens explicitly below, after inflation, and binding always works on the new
    // root, not on parent.
    View root = inflater.inflate(R.layout.fragment_onboarding_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child under rootView and throws NullPointerException naming the first
   * id that is not found.
   */
  @NonNull
  public static OnboardingLoginBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that after any break it still holds the id of the
    // view that was missing, which the error message below reports.
    int id;
    missingId: {
      // The lookups run in a fixed order and stop at the first miss, so with two views missing,
      // only the earlier one in this order shows up in the exception.
      id = R.id.btn_demo_system_switch;
      Button btnDemoSystemSwitch = rootView.findViewById(id);
      if (btnDemoSystemSwitch == null) {
        break missingId;
      }

      id = R.id.environment_indicator;
      TextView environmentIndicator = rootView.findViewById(id);
      if (environmentIndicator == null) {
        break missingId;
      }

      id = R.id.et_phone_number;
      EditText phoneNumberInput = rootView.findViewById(id);
      if (phoneNumberInput == null) {
        break missingId;
      }

      id = R.id.guideline_left;
      Guideline guidelineLeft = rootView.findViewById(id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = rootView.findViewById(id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.guideline_top;
      Guideline guidelineTop = rootView.findViewById(id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView logoImage = rootView.findViewById(id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.layout_login;
      ConstraintLayout loginLayout = rootView.findViewById(id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.loading_action_button;
      LoadingImageButton loadingActionButton = rootView.findViewById(id);
      if (loadingActionButton == null) {
        break missingId;
      }

      id = R.id.phone_input_container;
      LinearLayout phoneInputContainer = rootView.findViewById(id);
      if (phoneInputContainer == null) {
        break missingId;
      }

      id = R.id.phone_privacy_blurb;
      PrivacyBlurb phonePrivacyBlurb = rootView.findViewById(id);
      if (phonePrivacyBlurb == null) {
        break missingId;
      }

      id = R.id.tv_country_code;
      TextView countryCodeText = rootView.findViewById(id);
      if (countryCodeText == null) {
        break missingId;
      }

      id = R.id.tv_product_to_purchase;
      TextView productToPurchaseText = rootView.findViewById(id);
      if (productToPurchaseText == null) {
        break missingId;
      }

      // The cast runs only after every lookup has succeeded; a root that is not a ScrollView fails
      // here with ClassCastException rather than with the missing-id message.
      return new OnboardingLoginBinding((ScrollView) rootView, btnDemoSystemSwitch,
          environmentIndicator, phoneNumberInput, guidelineLeft, guidelineRight, guidelineTop,
          logoImage, loginLayout, loadingActionButton, phoneInputContainer, phonePrivacyBlurb,
          countryCodeText, productToPurchaseText);
    }
    // Turns the numeric id into its full resource name, in the form package:id/name, so the
    // exception names the layout id instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
