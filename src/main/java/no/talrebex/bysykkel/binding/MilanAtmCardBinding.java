/*
 * Collects the views of the fragment_milan_atm_details layout into one object with a typed field
 * per view, including a nested MilanAtmInputBinding for the input section. inflate creates the
 * layout and hands its root to bind. bind looks up each required view by id in a fixed order, then
 * either builds the binding or throws with the name of the first id it could not find. The root
 * must be a ConstraintLayout, which getRoot returns.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import no.talrebex.bysykkel.skrova.production.R;

public final class MilanAtmCardBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout cardInfoContainer;

  @NonNull
  public final ProgressBar cardOperationProgress;

  @NonNull
  public final TextView cardDetails;

  @NonNull
  public final Button cardActionButton;

  @NonNull
  public final TextView cardValidity;

  @NonNull
  public final TextView milanAtmCardHeader;

  /**
   * Holds the binding built from the view with id milan_atm_card_input, not that view itself.
   */
  @NonNull
  public final MilanAtmInputBinding cardInput;

  @NonNull
  public final ImageView atmImage;

  @NonNull
  public final Toolbar toolbar;

  private MilanAtmCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout cardInfoContainer, @NonNull ProgressBar cardOperationProgress,
      @NonNull TextView cardDetails, @NonNull Button cardActionButton,
      @NonNull TextView cardValidity, @NonNull TextView milanAtmCardHeader,
      @NonNull MilanAtmInputBinding cardInput, @NonNull ImageView atmImage,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.cardInfoContainer = cardInfoContainer;
    this.cardOperationProgress = cardOperationProgress;
    this.cardDetails = cardDetails;
    this.cardActionButton = cardActionButton;
    this.cardValidity = cardValidity;
    this.milanAtmCardHeader = milanAtmCardHeader;
    this.cardInput = cardInput;
    this.atmImage = atmImage;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MilanAtmCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets parent supply layout parameters. The root is
    // then added to parent by hand, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_milan_atm_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MilanAtmCardBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so when a view is absent the break leaves id pointing at
    // exactly that view for the message below.
    int id;
    // Control leaves this labelled block only through break missingId. A complete set of views
    // returns from inside it.
    missingId: {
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

      id = R.id.milan_atm_card_details;
      TextView cardDetails = rootView.findViewById(id);
      if (cardDetails == null) {
        break missingId;
      }

      id = R.id.milan_atm_card_details_action_button;
      Button cardActionButton = rootView.findViewById(id);
      if (cardActionButton == null) {
        break missingId;
      }

      id = R.id.milan_atm_card_details_validity;
      TextView cardValidity = rootView.findViewById(id);
      if (cardValidity == null) {
        break missingId;
      }

      id = R.id.milan_atm_card_header;
      TextView milanAtmCardHeader = rootView.findViewById(id);
      if (milanAtmCardHeader == null) {
        break missingId;
      }

      id = R.id.milan_atm_card_input;
      View cardInput = rootView.findViewById(id);
      if (cardInput == null) {
        break missingId;
      }
      // The nested binding is built as soon as its root is found, before the remaining lookups. If
      // a later lookup fails, it is discarded with everything else.
      MilanAtmInputBinding binding_cardInput = MilanAtmInputBinding.bind(cardInput);

      id = R.id.milan_atm_image;
      ImageView atmImage = rootView.findViewById(id);
      if (atmImage == null) {
        break missingId;
      }

      id = no.talrebex.bysykkel.skrova.production.R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a ConstraintLayout.
      return new MilanAtmCardBinding((ConstraintLayout) rootView, cardInfoContainer,
          cardOperationProgress, cardDetails, cardActionButton, cardValidity, milanAtmCardHeader,
          binding_cardInput, atmImage, toolbar);
    }
    // getResourceName turns the integer id into its package:type/name form, so the exception names
    // the view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
