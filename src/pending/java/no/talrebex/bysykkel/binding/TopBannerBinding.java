package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Objects;

import no.talrebex.bysykkel.skrova.production.R;

/**
 * Binding for a layout inflated straight into a parent. rootView is that parent, so there is no
 * getRoot and the views live directly under the caller's container.
 */
public final class TopBannerBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView alertIcon;

  @NonNull
  public final Button ctaButton;

  @NonNull
  public final TextView messageText;

  private TopBannerBinding(@NonNull View rootView, @NonNull ImageView alertIcon,
      @NonNull Button ctaButton, @NonNull TextView messageText) {
    this.rootView = rootView;
    this.alertIcon = alertIcon;
    this.ctaButton = ctaButton;
    this.messageText = messageText;
  }

  @NonNull
  public static TopBannerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because inflation attaches to it and bind then searches it.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the inflated views to parent, and bind searches parent for
    // them. Calling this twice adds a second banner, and the lookups resolve whichever match comes
    // first.
    inflater.inflate(R.layout.top_banner, parent);
    return bind(parent);
  }

  /**
   * rootView is stored without a cast, so any View is accepted. The first missing id ends the
   * search and is named in the exception.
   */
  @NonNull
  public static TopBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.top_banner_alert_icon;
      ImageView alertIcon = rootView.findViewById(id);
      if (alertIcon == null) {
        break missingId;
      }

      id = R.id.top_banner_cta_btn;
      Button ctaButton = rootView.findViewById(id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.top_banner_message;
      TextView messageText = rootView.findViewById(id);
      if (messageText == null) {
        break missingId;
      }

      return new TopBannerBinding(rootView, alertIcon, ctaButton, messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
