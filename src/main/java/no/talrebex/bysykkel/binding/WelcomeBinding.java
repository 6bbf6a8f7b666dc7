/*
 * Binds the fragment_onboarding_welcome layout: login and sign-up buttons, a map preview entry,
 * the logo and a sponsor logo. bind resolves five IDs and treats the root itself as container. It
 * throws a NullPointerException naming the first ID it does not find. getRoot and container return
 * the same ConstraintLayout.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import no.talrebex.bysykkel.skrova.production.R;

public final class WelcomeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button loginButton;

  /**
   * Typed as TextView although its ID is btn_show_map_preview. Click listeners can still be set on
   * it, as on any View.
   */
  @NonNull
  public final TextView showMapPreviewText;

  @NonNull
  public final Button signUpButton;

  @NonNull
  public final ImageView logoImage;

  /**
   * The same object as rootView; bind takes it from the root instead of looking it up by ID.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView sponsorLogo;

  private WelcomeBinding(@NonNull ConstraintLayout rootView, @NonNull Button loginButton,
      @NonNull TextView showMapPreviewText, @NonNull Button signUpButton,
      @NonNull ImageView logoImage, @NonNull ConstraintLayout container,
      @NonNull ImageView sponsorLogo) {
    this.rootView = rootView;
    this.loginButton = loginButton;
    this.showMapPreviewText = showMapPreviewText;
    this.signUpButton = signUpButton;
    this.logoImage = logoImage;
    this.container = container;
    this.sponsorLogo = sponsorLogo;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching so that bind receives the layout root rather than parent.
   * attachToParent true requires a non-null parent, because addView is called on it.
   */
  @NonNull
  public static WelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_onboarding_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeBinding bind(@NonNull View rootView) {
    int id;
    // Each missing ID breaks out of this block. Because the lookups run in this order, a layout
    // without btn_login reports btn_login even if other IDs are also absent.
    missingId: {
      id = R.id.btn_login;
      Button loginButton = rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.btn_show_map_preview;
      TextView showMapPreviewText = rootView.findViewById(id);
      if (showMapPreviewText == null) {
        break missingId;
      }

      id = R.id.btn_sign_up;
      Button signUpButton = rootView.findViewById(id);
      if (signUpButton == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView logoImage = rootView.findViewById(id);
      if (logoImage == null) {
        break missingId;
      }

      // This cast runs before sponsor_logo is looked up, so a root of another type fails here with
      // ClassCastException even if sponsor_logo is also missing.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.sponsor_logo;
      ImageView sponsorLogo = rootView.findViewById(id);
      if (sponsorLogo == null) {
        break missingId;
      }

      return new WelcomeBinding((ConstraintLayout) rootView, loginButton, showMapPreviewText,
          signUpButton, logoImage, container, sponsorLogo);
    }
    // getResourceName turns the numeric ID into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
