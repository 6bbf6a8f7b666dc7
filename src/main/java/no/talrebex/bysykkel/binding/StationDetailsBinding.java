/*
 * Wraps the station details panel: title and subtitle, an action button with its progress bar,
 * pricing section views, a list container and two plain divider or handle views. inflate builds
 * the station_details layout and passes its root to bind. bind checks thirteen ids in a fixed
 * order and throws for the first one missing. If none is missing, it casts the root to
 * ConstraintLayout and returns the object. Callers then fill or toggle these views directly
 * through the public fields.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import no.talrebex.bysykkel.skrova.production.R;

public final class StationDetailsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionButton;

  /**
   * A separate view from actionButton, so showing progress and hiding or disabling the button are
   * two independent calls on two fields.
   */
  @NonNull
  public final ProgressBar actionButtonProgress;

  @NonNull
  public final TextView additionalInfo;

  @NonNull
  public final TextView bottomText;

  @NonNull
  public final ImageButton bottomTextActionBtn;

  /**
   * Typed only as View, so bind accepts any kind of view under drag_handle; the same holds for
   * unlockSectionDivider.
   */
  @NonNull
  public final View dragHandle;

  /**
   * Both listOfItems and priceMatrixContainer are LinearLayouts, so callers can add child rows to
   * them at run time.
   */
  @NonNull
  public final LinearLayout listOfItems;

  @NonNull
  public final LinearLayout priceMatrixContainer;

  @NonNull
  public final TextView pricingDetailsLabel;

  @NonNull
  public final ImageView pricingExpandCollapseIcon;

  @NonNull
  public final TextView tvStationSubtitle;

  @NonNull
  public final TextView tvStationTitle;

  @NonNull
  public final View unlockSectionDivider;

  /**
   * Private; each argument comes from bind after its null check.
   */
  private StationDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
      @NonNull ProgressBar actionButtonProgress, @NonNull TextView additionalInfo,
      @NonNull TextView bottomText, @NonNull ImageButton bottomTextActionBtn,
      @NonNull View dragHandle, @NonNull LinearLayout listOfItems,
      @NonNull LinearLayout priceMatrixContainer, @NonNull TextView pricingDetailsLabel,
      @NonNull ImageView pricingExpandCollapseIcon, @NonNull TextView tvStationSubtitle,
      @NonNull TextView tvStationTitle, @NonNull View unlockSectionDivider) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.actionButtonProgress = actionButtonProgress;
    this.additionalInfo = additionalInfo;
    this.bottomText = bottomText;
    this.bottomTextActionBtn = bottomTextActionBtn;
    this.dragHandle = dragHandle;
    this.listOfItems = listOfItems;
    this.priceMatrixContainer = priceMatrixContainer;
    this.pricingDetailsLabel = pricingDetailsLabel;
    this.pricingExpandCollapseIcon = pricingExpandCollapseIcon;
    this.tvStationSubtitle = tvStationSubtitle;
    this.tvStationTitle = tvStationTitle;
    this.unlockSectionDivider = unlockSectionDivider;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StationDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only; if attachToParent is true, parent must be non-null
    // because the view is added to it explicitly below.
    View root = inflater.inflate(R.layout.station_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StationDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id first, so the value left after a break names the view that was not
    // found.
    missingId: {
      // This id is taken from no.talrebex.bysykkel.skrova.production.R rather than the app's R. The layout must
      // therefore use that same id value for the lookup to succeed.
      id = no.talrebex.bysykkel.skrova.production.R.id.action_button;
      Button actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      // From here on, ids come through the imported R, which is the same class named in full for
      // action_button above.
      id = R.id.action_button_progress;
      ProgressBar actionButtonProgress = rootView.findViewById(id);
      if (actionButtonProgress == null) {
        break missingId;
      }

      id = R.id.additional_info;
      TextView additionalInfo = rootView.findViewById(id);
      if (additionalInfo == null) {
        break missingId;
      }

      id = R.id.bottom_text;
      TextView bottomText = rootView.findViewById(id);
      if (bottomText == null) {
        break missingId;
      }

      id = R.id.bottom_text_action_btn;
      ImageButton bottomTextActionBtn = rootView.findViewById(id);
      if (bottomTextActionBtn == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      View dragHandle = rootView.findViewById(id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.list_of_items;
      LinearLayout listOfItems = rootView.findViewById(id);
      if (listOfItems == null) {
        break missingId;
      }

      id = R.id.price_matrix_container;
      LinearLayout priceMatrixContainer = rootView.findViewById(id);
      if (priceMatrixContainer == null) {
        break missingId;
      }

      id = R.id.pricing_details_label;
      TextView pricingDetailsLabel = rootView.findViewById(id);
      if (pricingDetailsLabel == null) {
        break missingId;
      }

      id = R.id.pricing_expand_collapse_icon;
      ImageView pricingExpandCollapseIcon = rootView.findViewById(id);
      if (pricingExpandCollapseIcon == null) {
        break missingId;
      }

      id = R.id.tv_station_subtitle;
      TextView tvStationSubtitle = rootView.findViewById(id);
      if (tvStationSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_station_title;
      TextView tvStationTitle = rootView.findViewById(id);
      if (tvStationTitle == null) {
        break missingId;
      }

      id = R.id.unlock_section_divider;
      View unlockSectionDivider = rootView.findViewById(id);
      if (unlockSectionDivider == null) {
        break missingId;
      }

      // The cast runs last; if the layout root is not a ConstraintLayout, this throws
      // ClassCastException even though every child was found.
      return new StationDetailsBinding((ConstraintLayout) rootView, actionButton,
          actionButtonProgress, additionalInfo, bottomText, bottomTextActionBtn, dragHandle,
          listOfItems, priceMatrixContainer, pricingDetailsLabel, pricingExpandCollapseIcon,
          tvStationSubtitle, tvStationTitle, unlockSectionDivider);
    }
    // Resolves the failing id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
