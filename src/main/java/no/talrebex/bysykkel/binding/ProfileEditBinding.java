/*
 * Declares the typed view fields and the view model slot for the fragment_profile_edit
 * data-binding layout, while a concrete subclass supplies setViewModel and the binding logic. Both
 * inflate methods end in ViewDataBinding.inflateInternal, which inflates the layout and returns
 * the binding created for it, cast to this type. The three-argument form only fills in the default
 * binding component. The view fields are final and assigned once in the constructor.
 */
package no.talrebex.bysykkel.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.talrebex.bysykkel.skrova.production.R;
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditViewModel;

public abstract class ProfileEditBinding extends ViewDataBinding {
  public final CheckBox firstCheckBox;

  public final TextInputEditText firstEditText;

  public final TextInputLayout firstEditLayout;

  public final TextView firstLabel;

  public final CheckBox secondCheckBox;

  public final TextInputEditText secondEditText;

  public final TextInputLayout secondEditLayout;

  public final TextView secondLabel;

  /**
   * Set through the subclass's setViewModel. It is protected and non-final so that subclass can
   * store it and read it while binding.
   */
  protected ProfileEditViewModel viewModel;

  public final AppCompatSpinner spinner;

  public final CheckBox thirdCheckBox;

  public final TextInputEditText thirdEditText;

  public final TextInputLayout thirdEditLayout;

  public final TextInputEditText fourthEditText;

  public final TextInputLayout fourthEditLayout;

  /**
   * _localFieldCount is passed on to ViewDataBinding, which sizes its table of observed fields
   * from it. The view arguments arrive in a different order from the field declarations, so each
   * one must be matched by name, not by position.
   */
  protected ProfileEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox firstCheckBox, CheckBox secondCheckBox, CheckBox thirdCheckBox,
      TextInputEditText firstEditText, TextInputLayout firstEditLayout,
      TextInputEditText secondEditText, TextInputLayout secondEditLayout, TextView firstLabel,
      AppCompatSpinner spinner, TextInputEditText thirdEditText, TextInputLayout thirdEditLayout,
      TextInputEditText fourthEditText, TextInputLayout fourthEditLayout, TextView secondLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstCheckBox = firstCheckBox;
    this.secondCheckBox = secondCheckBox;
    this.thirdCheckBox = thirdCheckBox;
    this.firstEditText = firstEditText;
    this.firstEditLayout = firstEditLayout;
    this.secondEditText = secondEditText;
    this.secondEditLayout = secondEditLayout;
    this.firstLabel = firstLabel;
    this.spinner = spinner;
    this.thirdEditText = thirdEditText;
    this.thirdEditLayout = thirdEditLayout;
    this.fourthEditText = fourthEditText;
    this.fourthEditLayout = fourthEditLayout;
    this.secondLabel = secondLabel;
  }

  public abstract void setViewModel(ProfileEditViewModel viewModel);

  public static ProfileEditBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // DataBindingUtil.getDefaultComponent returns whatever default binding component the app has
    // set, or null if none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  public static ProfileEditBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    // The cast holds only if the binding created for this layout is a subtype of this class;
    // otherwise a ClassCastException is thrown.
    return (ProfileEditBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_profile_edit, root, attachToRoot, bindingComponent);
  }
}
