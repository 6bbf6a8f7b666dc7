/*
 * Binds the banner views, an alert icon, a call-to-action button and a message, inside a container
 * the caller supplies. Unlike the other bindings, inflate adds the banner's views straight into
 * parent and then binds parent itself. So rootView is the caller's container and not a view
 * created here. bind throws for the first of its three ids not found under that root.
 */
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

public final class TopBannerBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView topBannerAlertIcon;

  @NonNull
  public final Button topBannerCtaBtn;

  @NonNull
  public final TextView topBannerMessage;

  private TopBannerBinding(@NonNull View rootView, @NonNull ImageView topBannerAlertIcon,
      @NonNull Button topBannerCtaBtn, @NonNull TextView topBannerMessage) {
    this.rootView = rootView;
    this.topBannerAlertIcon = topBannerAlertIcon;
    this.topBannerCtaBtn = topBannerCtaBtn;
    this.topBannerMessage = topBannerMessage;
  }

  /**
   * parent is required here: it receives the inflated views and also becomes the root that bind
   * searches.
   */
  @NonNull
  public static TopBannerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the result to parent, so no separate addView is needed and
    // the banner's views end up under parent.
    inflater.inflate(R.layout.top_banner, parent);
    // Binds on parent, not on the inflated result, so the three ids are searched across the whole
    // container and would match views with those ids that parent already held.
    return bind(parent);
  }

  @NonNull
  public static TopBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.top_banner_alert_icon;
      ImageView topBannerAlertIcon = rootView.findViewById(id);
      if (topBannerAlertIcon == null) {
        break missingId;
      }

      id = R.id.top_banner_cta_btn;
      Button topBannerCtaBtn = rootView.findViewById(id);
      if (topBannerCtaBtn == null) {
        break missingId;
      }

      id = R.id.top_banner_message;
      TextView topBannerMessage = rootView.findViewById(id);
      if (topBannerMessage == null) {
        break missingId;
      }

      // No cast is made: rootView is kept as a plain View, so any view type can serve as the
      // banner's root.
      return new TopBannerBinding(rootView, topBannerAlertIcon, topBannerCtaBtn, topBannerMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
