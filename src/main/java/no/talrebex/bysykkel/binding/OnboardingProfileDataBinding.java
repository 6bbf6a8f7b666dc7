/*
 * Wraps the multi-step profile-data onboarding screen: navigation buttons, step illustrations, a
 * progress bar and seven form sections. The sections (address, birth year, toolbar, email, gender,
 * name, connect action) are each found as a plain view and handed to their own binding class's
 * bind method. Only the nested binding object is kept. inflate builds the layout and calls bind.
 * bind walks the lookups in a fixed order and, on the first view that is absent, jumps out and
 * throws with that view's resource name. Callers use the nested objects, for example nameSection,
 * to reach the inner views of each section.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import no.talrebex.bysykkel.skrova.production.R;

public final class OnboardingProfileDataBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout activityProfileDataLayout;

  @NonNull
  public final ImageButton btnNext;

  @NonNull
  public final Button btnSkip;

  /**
   * The same object as rootView, typed as CoordinatorLayout, so callers can use it directly as a
   * field as well as through getRoot.
   */
  @NonNull
  public final CoordinatorLayout rootLayout;

  @NonNull
  public final ImageView ivStepIllustrationDefault;

  /**
   * Two extra copies of the step illustration sit next to the default one under slide-in and
   * slide-out ids; all three must be present for bind to succeed.
   */
  @NonNull
  public final ImageView ivStepIllustrationSlideInRight;

  @NonNull
  public final ImageView ivStepIllustrationSlideOutLeft;

  /**
   * A nested binding rather than a view: it is built from the section's root view inside bind, so
   * its own child views can be reached as addressSection fields.
   */
  @NonNull
  public final ZipCodeInputBinding addressSection;

  @NonNull
  public final BirthYearBinding birthYearSection;

  @NonNull
  public final CustomToolbarBinding customToolbar;

  @NonNull
  public final EmailInputBinding emailSection;

  @NonNull
  public final GenderBinding genderSection;

  @NonNull
  public final NameFormBinding nameSection;

  @NonNull
  public final ObosActionBinding obosConnectSection;

  @NonNull
  public final FrameLayout onboardingStepIndicator;

  @NonNull
  public final ProgressBar progressProfileData;

  /**
   * Private; bind is the only caller and passes every argument after its null check, so all fields
   * are non-null.
   */
  private OnboardingProfileDataBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout activityProfileDataLayout, @NonNull ImageButton btnNext,
      @NonNull Button btnSkip, @NonNull CoordinatorLayout rootLayout,
      @NonNull ImageView ivStepIllustrationDefault,
      @NonNull ImageView ivStepIllustrationSlideInRight,
      @NonNull ImageView ivStepIllustrationSlideOutLeft, @NonNull ZipCodeInputBinding addressSection,
      @NonNull BirthYearBinding birthYearSection, @NonNull CustomToolbarBinding customToolbar,
      @NonNull EmailInputBinding emailSection, @NonNull GenderBinding genderSection,
      @NonNull NameFormBinding nameSection, @NonNull ObosActionBinding obosConnectSection,
      @NonNull FrameLayout onboardingStepIndicator, @NonNull ProgressBar progressProfileData) {
    this.rootView = rootView;
    this.activityProfileDataLayout = activityProfileDataLayout;
    this.btnNext = btnNext;
    this.btnSkip = btnSkip;
    this.rootLayout = rootLayout;
    this.ivStepIllustrationDefault = ivStepIllustrationDefault;
    this.ivStepIllustrationSlideInRight = ivStepIllustrationSlideInRight;
    this.ivStepIllustrationSlideOutLeft = ivStepIllustrationSlideOutLeft;
    this.addressSection = addressSection;
    this.birthYearSection = birthYearSection;
    this.customToolbar = customToolbar;
    this.emailSection = emailSection;
    this.genderSection = genderSection;
    this.nameSection = nameSection;
    this.obosConnectSection = obosConnectSection;
    this.onboardingStepIndicator = onboardingStepIndicator;
    this.progressProfileData = progressProfileData;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingProfileDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.fragment_onboarding_profile_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingProfileDataBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that the error path can report exactly which view
    // stopped the binding.
    missingId: {
      id = R.id.activity_onboarding_profile_data;
      LinearLayout activityProfileDataLayout = rootView.findViewById(id);
      if (activityProfileDataLayout == null) {
        break missingId;
      }

      id = R.id.btn_next;
      ImageButton btnNext = rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_skip;
      Button btnSkip = rootView.findViewById(id);
      if (btnSkip == null) {
        break missingId;
      }

      // Not a lookup: the root itself is cast here, so a root that is not a CoordinatorLayout
      // throws ClassCastException at this point, before the remaining views are searched.
      CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;

      id = R.id.iv_step_illustration_default;
      ImageView ivStepIllustrationDefault = rootView.findViewById(id);
      if (ivStepIllustrationDefault == null) {
        break missingId;
      }

      id = R.id.iv_step_illustration_slide_in_right;
      ImageView ivStepIllustrationSlideInRight = rootView.findViewById(id);
      if (ivStepIllustrationSlideInRight == null) {
        break missingId;
      }

      id = R.id.iv_step_illustration_slide_out_left;
      ImageView ivStepIllustrationSlideOutLeft = rootView.findViewById(id);
      if (ivStepIllustrationSlideOutLeft == null) {
        break missingId;
      }

      // Each section follows the same two steps: first a null check on the section's root view,
      // which reports this layout's id, then that view is passed to the section's own bind.
      id = R.id.onboarding_profile_data_address;
      View addressSection = rootView.findViewById(id);
      if (addressSection == null) {
        break missingId;
      }
      // The result replaces the raw view; only the ZipCodeInputBinding reaches the constructor as
      // addressSection.
      ZipCodeInputBinding binding_addressSection = ZipCodeInputBinding.bind(addressSection);

      id = R.id.onboarding_profile_data_birth_year;
      View birthYearSection = rootView.findViewById(id);
      if (birthYearSection == null) {
        break missingId;
      }
      BirthYearBinding binding_birthYearSection = BirthYearBinding.bind(birthYearSection);

      id = R.id.onboarding_profile_data_custom_toolbar;
      View customToolbar = rootView.findViewById(id);
      if (customToolbar == null) {
        break missingId;
      }
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      id = R.id.onboarding_profile_data_email;
      View emailSection = rootView.findViewById(id);
      if (emailSection == null) {
        break missingId;
      }
      EmailInputBinding binding_emailSection = EmailInputBinding.bind(emailSection);

      id = R.id.onboarding_profile_data_gender;
      View genderSection = rootView.findViewById(id);
      if (genderSection == null) {
        break missingId;
      }
      GenderBinding binding_genderSection = GenderBinding.bind(genderSection);

      id = R.id.onboarding_profile_data_name;
      View nameSection = rootView.findViewById(id);
      if (nameSection == null) {
        break missingId;
      }
      NameFormBinding binding_nameSection = NameFormBinding.bind(nameSection);

      id = R.id.onboarding_profile_data_obos_connect;
      View obosConnectSection = rootView.findViewById(id);
      if (obosConnectSection == null) {
        break missingId;
      }
      ObosActionBinding binding_obosConnectSection = ObosActionBinding.bind(obosConnectSection);

      id = R.id.onboarding_step_indicator;
      FrameLayout onboardingStepIndicator = rootView.findViewById(id);
      if (onboardingStepIndicator == null) {
        break missingId;
      }

      id = R.id.progress_profile_data;
      ProgressBar progressProfileData = rootView.findViewById(id);
      if (progressProfileData == null) {
        break missingId;
      }

      // rootView is cast a second time here; it is the same object as rootLayout, and both are
      // passed into the constructor.
      return new OnboardingProfileDataBinding((CoordinatorLayout) rootView,
          activityProfileDataLayout, btnNext, btnSkip, rootLayout, ivStepIllustrationDefault,
          ivStepIllustrationSlideInRight, ivStepIllustrationSlideOutLeft, binding_addressSection,
          binding_birthYearSection, binding_customToolbar, binding_emailSection,
          binding_genderSection, binding_nameSection, binding_obosConnectSection,
          onboardingStepIndicator, progressProfileData);
    }
    // The name is read from the resources of rootView, so it is resolved through the same
    // resources that the layout was inflated with.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
