/*
 * Groups the widgets of a preferences screen into public final fields that the constructor sets
 * once: four section layouts, a three-button mode radio group, three switches, a toolbar and three
 * texts. Each field keeps the exact widget type it is given, so callers can use it without
 * casting.
 */
package app.todo.layout;

import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class PreferencesBinding {
  public final LinearLayout accountLayout;

  public final LinearLayout generalLayout;

  public final LinearLayout modeLayout;

  public final LinearLayout scheduleLayout;

  public final RadioButton modeAutoButton;

  public final RadioButton modeOffButton;

  public final RadioButton modeOnButton;

  /**
   * The group and its auto, off and on buttons are stored separately, so the checked state can be
   * read from the group or from each button.
   */
  public final RadioGroup modeGroup;

  public final SwitchCompat notifySwitch;

  public final SwitchCompat vibrateSwitch;

  public final SwitchCompat soundSwitch;

  public final Toolbar toolbar;

  public final TextView titleText;

  public final TextView footerText;

  public final TextView summaryText;

  /**
   * The CoordinatorLayout root comes first, and the remaining parameters follow the same order as
   * the field declarations.
   */
  public PreferencesBinding(CoordinatorLayout rootView,
      LinearLayout accountLayout, LinearLayout generalLayout,
      LinearLayout modeLayout, LinearLayout scheduleLayout,
      RadioButton modeAutoButton, RadioButton modeOffButton,
      RadioButton modeOnButton, RadioGroup modeGroup,
      SwitchCompat notifySwitch, SwitchCompat vibrateSwitch, SwitchCompat soundSwitch,
      Toolbar toolbar, TextView titleText, TextView footerText, TextView summaryText) {
    this.accountLayout = accountLayout;
    this.generalLayout = generalLayout;
    this.modeLayout = modeLayout;
    this.scheduleLayout = scheduleLayout;
    this.modeAutoButton = modeAutoButton;
    this.modeOffButton = modeOffButton;
    this.modeOnButton = modeOnButton;
    this.modeGroup = modeGroup;
    this.notifySwitch = notifySwitch;
    this.vibrateSwitch = vibrateSwitch;
    this.soundSwitch = soundSwitch;
    this.toolbar = toolbar;
    this.titleText = titleText;
    this.footerText = footerText;
    this.summaryText = summaryText;
  }
}
