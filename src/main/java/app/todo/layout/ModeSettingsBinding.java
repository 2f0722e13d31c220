/*
 * Keeps references to the widgets of a settings screen in public final fields, filled by one of
 * two constructors that pass different widget types for the same roles. Where the two disagree,
 * such as a CoordinatorLayout or an AppCompatButton for firstButton, the field is declared as the
 * shared supertype, View or ViewGroup, so one class serves both. No lookup happens here: the
 * caller finds the views and passes them in, and each constructor assigns every final field
 * exactly once, as Java requires.
 */
package app.todo.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.textfield.TextInputEditText;

public final class ModeSettingsBinding {
  public final LinearLayout rootLayout;

  /**
   * Typed View because the first constructor passes a CoordinatorLayout and the second an
   * AppCompatButton; cast it only when you know which constructor built the object.
   */
  public final View firstButton;

  public final View secondButton;

  public final TextView titleText;

  public final TextView headerText;

  public final TextView subheaderText;

  public final TextView descriptionText;

  public final View thirdButton;

  public final TextView statusText;

  public final TextView infoText;

  public final TextView detailText;

  public final TextView hintText;

  /**
   * Receives an ImageView from the first constructor and a CheckBox from the second, so a cast to
   * CheckBox throws ClassCastException on objects built the first way.
   */
  public final View optionCheckBox;

  public final View inputField;

  /**
   * ViewGroup is the closest common type of the LinearLayout and the GridLayout that the two
   * constructors pass.
   */
  public final ViewGroup optionsGrid;

  public final LinearLayout contentLayout;

  public final LinearLayout sectionLayout;

  public final LinearLayout settingsLayout;

  public final View firstOption;

  public final View secondOption;

  public final TextView thirdOption;

  public final TextView fourthOption;

  /**
   * Either a plain TextView or a RadioGroup, so code that reads a checked option must first test
   * the runtime type.
   */
  public final View optionGroup;

  public final TextView summaryText;

  public final TextView footerText;

  /**
   * Takes the widgets in a different order from the second constructor. Each assignment maps an
   * argument to its field by name, so callers must follow this parameter order and not the field
   * order.
   */
  public ModeSettingsBinding(CoordinatorLayout firstButton, TextView titleText,
      View secondButton, View thirdButton, LinearLayout rootLayout, ImageView optionCheckBox,
      LinearLayout contentLayout, LinearLayout sectionLayout, LinearLayout settingsLayout,
      LinearLayout inputField, LinearLayout optionsGrid, LinearLayout firstOption,
      Toolbar secondOption, TextView headerText, TextView subheaderText,
      TextView descriptionText, TextView statusText, TextView infoText, TextView detailText,
      TextView hintText, TextView summaryText, TextView footerText, TextView thirdOption,
      TextView fourthOption, TextView optionGroup) {
    this.firstButton = firstButton;
    this.titleText = titleText;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.rootLayout = rootLayout;
    this.optionCheckBox = optionCheckBox;
    this.contentLayout = contentLayout;
    this.sectionLayout = sectionLayout;
    this.settingsLayout = settingsLayout;
    this.inputField = inputField;
    this.optionsGrid = optionsGrid;
    this.firstOption = firstOption;
    this.secondOption = secondOption;
    this.headerText = headerText;
    this.subheaderText = subheaderText;
    this.descriptionText = descriptionText;
    this.statusText = statusText;
    this.infoText = infoText;
    this.detailText = detailText;
    this.hintText = hintText;
    this.summaryText = summaryText;
    this.footerText = footerText;
    this.thirdOption = thirdOption;
    this.fourthOption = fourthOption;
    this.optionGroup = optionGroup;
  }

  /**
   * Every argument here is as narrow as or narrower than its field type: AppCompatButton for the
   * three buttons, RadioButton for the four options and GridLayout for optionsGrid. They reach the
   * fields only through widening.
   */
  public ModeSettingsBinding(LinearLayout rootLayout, AppCompatButton firstButton,
      AppCompatButton secondButton, TextView titleText, TextView headerText,
      TextView subheaderText, TextView descriptionText, AppCompatButton thirdButton,
      TextView statusText, TextView infoText, TextView detailText, TextView hintText,
      CheckBox optionCheckBox, TextInputEditText inputField, GridLayout optionsGrid,
      LinearLayout contentLayout, LinearLayout sectionLayout, LinearLayout settingsLayout,
      RadioButton firstOption, RadioButton secondOption, RadioButton thirdOption,
      RadioButton fourthOption, RadioGroup optionGroup, TextView summaryText,
      TextView footerText) {
    this.rootLayout = rootLayout;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.titleText = titleText;
    this.headerText = headerText;
    this.subheaderText = subheaderText;
    this.descriptionText = descriptionText;
    this.thirdButton = thirdButton;
    this.statusText = statusText;
    this.infoText = infoText;
    this.detailText = detailText;
    this.hintText = hintText;
    this.optionCheckBox = optionCheckBox;
    this.inputField = inputField;
    this.optionsGrid = optionsGrid;
    this.contentLayout = contentLayout;
    this.sectionLayout = sectionLayout;
    this.settingsLayout = settingsLayout;
    this.firstOption = firstOption;
    this.secondOption = secondOption;
    this.thirdOption = thirdOption;
    this.fourthOption = fourthOption;
    this.optionGroup = optionGroup;
    this.summaryText = summaryText;
    this.footerText = footerText;
  }
}
