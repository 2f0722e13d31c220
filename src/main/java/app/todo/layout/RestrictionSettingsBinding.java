/*
 * Keeps the widgets of a restriction settings screen: option rows with radio icons, rows for the
 * entertainment quota, whitelist and required permissions, and their texts. The static bind method
 * is the checked path. It takes the inflated root, looks up twenty child views by resource ID in a
 * fixed order, casts each to its expected type, then passes them with the root to the first
 * constructor. The other two constructors take widgets that have already been found, of different
 * types, and store them without checks. That is why most fields are declared as View or ViewGroup.
 */
package app.todo.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.landevia.todo.R;

public final class RestrictionSettingsBinding {
  /**
   * LinearLayout in all three constructors, so unlike most fields it keeps that concrete type.
   */
  public final LinearLayout llEntertainmentQuotaManager;

  /**
   * NestedScrollView from bind and the first constructor, ScrollView from the second and
   * ImageButton from the third; View is the closest type common to all three.
   */
  public final View rootView;

  public final View ivEntertainmentQuota;

  public final View ivEntertainmentQuotaArrow;

  public final View ivRadioEntertainment;

  public final View ivRadioNormal;

  public final View ivRadioStudy;

  public final View ivRequiredPermissions;

  public final View ivRequiredPermissionsArrow;

  public final View ivWhitelist;

  public final View ivWhitelistArrow;

  public final View llOptionStudy;

  public final View llRequiredPermissions;

  /**
   * ViewGroup because it receives a LinearLayout from the first constructor and a FrameLayout from
   * the other two.
   */
  public final ViewGroup llOptionNormal;

  public final View llWhitelistBlacklist;

  public final LinearLayout llOptionEntertainment;

  /**
   * TextView from the first two constructors and RadioButton, a TextView subclass, from the third.
   */
  public final TextView tvEntertainmentQuotaMinutes;

  public final TextView tvWhitelistCount;

  /**
   * LinearLayout, TextView or RadioGroup depending on the constructor, hence typed View.
   */
  public final View llWhitelistManager;

  public final TextView tvEntertainmentQuotaMenuSub;

  public final View vDivider;

  public RestrictionSettingsBinding(NestedScrollView rootView,
      ImageView ivEntertainmentQuota, ImageView ivEntertainmentQuotaArrow,
      ImageView ivRadioEntertainment, ImageView ivRadioNormal,
      ImageView ivRadioStudy, ImageView ivRequiredPermissions,
      ImageView ivRequiredPermissionsArrow, ImageView ivWhitelist,
      ImageView ivWhitelistArrow, LinearLayout llEntertainmentQuotaManager,
      LinearLayout llOptionEntertainment, LinearLayout llOptionNormal,
      LinearLayout llOptionStudy, LinearLayout llRequiredPermissions,
      LinearLayout llWhitelistBlacklist, LinearLayout llWhitelistManager,
      TextView tvEntertainmentQuotaMenuSub, TextView tvEntertainmentQuotaMinutes,
      TextView tvWhitelistCount, View vDivider) {
    this.rootView = rootView;
    this.ivEntertainmentQuota = ivEntertainmentQuota;
    this.ivEntertainmentQuotaArrow = ivEntertainmentQuotaArrow;
    this.ivRadioEntertainment = ivRadioEntertainment;
    this.ivRadioNormal = ivRadioNormal;
    this.ivRadioStudy = ivRadioStudy;
    this.ivRequiredPermissions = ivRequiredPermissions;
    this.ivRequiredPermissionsArrow = ivRequiredPermissionsArrow;
    this.ivWhitelist = ivWhitelist;
    this.ivWhitelistArrow = ivWhitelistArrow;
    this.llEntertainmentQuotaManager = llEntertainmentQuotaManager;
    this.llOptionEntertainment = llOptionEntertainment;
    this.llOptionNormal = llOptionNormal;
    this.llOptionStudy = llOptionStudy;
    this.llRequiredPermissions = llRequiredPermissions;
    this.llWhitelistBlacklist = llWhitelistBlacklist;
    this.llWhitelistManager = llWhitelistManager;
    this.tvEntertainmentQuotaMenuSub = tvEntertainmentQuotaMenuSub;
    this.tvEntertainmentQuotaMinutes = tvEntertainmentQuotaMinutes;
    this.tvWhitelistCount = tvWhitelistCount;
    this.vDivider = vDivider;
  }

  /**
   * Precondition: rootView must be a NestedScrollView holding all twenty IDs below with the
   * expected widget classes. The method returns a fully populated binding or throws; it never
   * returns null.
   */
  public static RestrictionSettingsBinding bind(View rootView) {
    // Looks up every required child; leaves the block at the first one that is missing.
    int id;
    missingId: {
      // The lookups run in this fixed order, so when several views are missing only the first one
      // in this order is reported.
      id = R.id.iv_entertainment_quota;
      // Each cast assumes the layout declares the expected class for the ID. A view of another
      // class throws ClassCastException here instead of the missing-view error.
      ImageView ivEntertainmentQuota = (ImageView) com.bumptech.glide.c_2.t(rootView, id);
      if (ivEntertainmentQuota == null) {
        break missingId;
      }

      id = R.id.iv_entertainment_quota_arrow;
      ImageView ivEntertainmentQuotaArrow = (ImageView) com.bumptech.glide.c_2.t(rootView, id);
      if (ivEntertainmentQuotaArrow == null) {
        break missingId;
      }

      id = R.id.iv_radio_entertainment;
      ImageView ivRadioEntertainment = (ImageView) com.bumptech.glide.c_2.t(rootView, id);
      if (ivRadioEntertainment == null) {
        break missingId;
      }

      id = R.id.iv_radio_normal;
      ImageView ivRadioNormal = (ImageView) com.bumptech.glide.c_2.t(rootView, id);
      if (ivRadioNormal == null) {
        break missingId;
      }

      id = R.id.iv_radio_study;
      ImageView ivRadioStudy = (ImageView) com.bumptech.glide.c_2.t(rootView, id);
      if (ivRadioStudy == null) {
        break missingId;
      }

      id = R.id.iv_required_permissions;
      ImageView ivRequiredPermissions = (ImageView) com.bumptech.glide.c_2.t(rootView, id);
      if (ivRequiredPermissions == null) {
        break missingId;
      }

      id = R.id.iv_required_permissions_arrow;
      ImageView ivRequiredPermissionsArrow = (ImageView) com.bumptech.glide.c_2.t(rootView, id);
      if (ivRequiredPermissionsArrow == null) {
        break missingId;
      }

      id = R.id.iv_whitelist;
      ImageView ivWhitelist = (ImageView) com.bumptech.glide.c_2.t(rootView, id);
      if (ivWhitelist == null) {
        break missingId;
      }

      id = R.id.iv_whitelist_arrow;
      ImageView ivWhitelistArrow = (ImageView) com.bumptech.glide.c_2.t(rootView, id);
      if (ivWhitelistArrow == null) {
        break missingId;
      }

      // From here on, the seven rows are expected to be LinearLayout instances.
      id = R.id.ll_entertainment_quota_manager;
      LinearLayout llEntertainmentQuotaManager = (LinearLayout) com.bumptech.glide.c_2.t(rootView, id);
      if (llEntertainmentQuotaManager == null) {
        break missingId;
      }

      id = R.id.ll_option_entertainment;
      LinearLayout llOptionEntertainment = (LinearLayout) com.bumptech.glide.c_2.t(rootView, id);
      if (llOptionEntertainment == null) {
        break missingId;
      }

      id = R.id.ll_option_normal;
      LinearLayout llOptionNormal = (LinearLayout) com.bumptech.glide.c_2.t(rootView, id);
      if (llOptionNormal == null) {
        break missingId;
      }

      id = R.id.ll_option_study;
      LinearLayout llOptionStudy = (LinearLayout) com.bumptech.glide.c_2.t(rootView, id);
      if (llOptionStudy == null) {
        break missingId;
      }

      id = R.id.ll_required_permissions;
      LinearLayout llRequiredPermissions = (LinearLayout) com.bumptech.glide.c_2.t(rootView, id);
      if (llRequiredPermissions == null) {
        break missingId;
      }

      id = R.id.ll_whitelist_blacklist;
      LinearLayout llWhitelistBlacklist = (LinearLayout) com.bumptech.glide.c_2.t(rootView, id);
      if (llWhitelistBlacklist == null) {
        break missingId;
      }

      id = R.id.ll_whitelist_manager;
      LinearLayout llWhitelistManager = (LinearLayout) com.bumptech.glide.c_2.t(rootView, id);
      if (llWhitelistManager == null) {
        break missingId;
      }

      // The three texts are cast to TextView, so any TextView subclass, such as a Button, also
      // passes.
      id = R.id.tv_entertainment_quota_menu_sub;
      TextView tvEntertainmentQuotaMenuSub = (TextView) com.bumptech.glide.c_2.t(rootView, id);
      if (tvEntertainmentQuotaMenuSub == null) {
        break missingId;
      }

      id = R.id.tv_entertainment_quota_minutes;
      TextView tvEntertainmentQuotaMinutes = (TextView) com.bumptech.glide.c_2.t(rootView, id);
      if (tvEntertainmentQuotaMinutes == null) {
        break missingId;
      }

      id = R.id.tv_whitelist_count;
      TextView tvWhitelistCount = (TextView) com.bumptech.glide.c_2.t(rootView, id);
      if (tvWhitelistCount == null) {
        break missingId;
      }

      id = R.id.v_divider;
      // No cast here, so a view of any class with this ID is accepted.
      View vDivider = com.bumptech.glide.c_2.t(rootView, id);
      if (vDivider == null) {
        break missingId;
      }

      // The root is cast to NestedScrollView only after all twenty children are found. A root of
      // another type therefore fails with ClassCastException, not with the missing-view message.
      return new RestrictionSettingsBinding((NestedScrollView) rootView, ivEntertainmentQuota,
          ivEntertainmentQuotaArrow, ivRadioEntertainment, ivRadioNormal, ivRadioStudy,
          ivRequiredPermissions, ivRequiredPermissionsArrow, ivWhitelist, ivWhitelistArrow,
          llEntertainmentQuotaManager, llOptionEntertainment, llOptionNormal, llOptionStudy,
          llRequiredPermissions, llWhitelistBlacklist, llWhitelistManager,
          tvEntertainmentQuotaMenuSub, tvEntertainmentQuotaMinutes, tvWhitelistCount, vDivider);
    }
    // Reached only through a break. getResourceName turns the saved integer into its full name,
    // such as <package>:id/tv_whitelist_count. It throws Resources.NotFoundException if the
    // integer is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the only place that says which view was missing, so callers that catch this
    // NullPointerException should log it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Stores the given widgets with no lookups and no null checks, so a null argument leaves its
   * field null. Most parameter types differ from those used by bind, such as Button and CheckBox
   * for the iv fields and ProgressBar for two of the ll fields.
   */
  public RestrictionSettingsBinding(ScrollView rootView, Button ivEntertainmentQuota,
      Button ivEntertainmentQuotaArrow, Button ivRadioEntertainment, CheckBox ivRadioNormal,
      CheckBox ivRadioStudy, EditText ivRequiredPermissions, EditText ivRequiredPermissionsArrow,
      EditText ivWhitelist, EditText ivWhitelistArrow, FrameLayout llOptionNormal,
      FrameLayout llOptionStudy, LinearLayout llEntertainmentQuotaManager,
      LinearLayout llOptionEntertainment, ProgressBar llRequiredPermissions,
      ProgressBar llWhitelistBlacklist, TextView tvEntertainmentQuotaMenuSub,
      TextView tvEntertainmentQuotaMinutes, TextView tvWhitelistCount,
      TextView llWhitelistManager, TextView vDivider) {
    this.rootView = rootView;
    this.ivEntertainmentQuota = ivEntertainmentQuota;
    this.ivEntertainmentQuotaArrow = ivEntertainmentQuotaArrow;
    this.ivRadioEntertainment = ivRadioEntertainment;
    this.ivRadioNormal = ivRadioNormal;
    this.ivRadioStudy = ivRadioStudy;
    this.ivRequiredPermissions = ivRequiredPermissions;
    this.ivRequiredPermissionsArrow = ivRequiredPermissionsArrow;
    this.ivWhitelist = ivWhitelist;
    this.ivWhitelistArrow = ivWhitelistArrow;
    this.llOptionNormal = llOptionNormal;
    this.llOptionStudy = llOptionStudy;
    this.llEntertainmentQuotaManager = llEntertainmentQuotaManager;
    this.llOptionEntertainment = llOptionEntertainment;
    this.llRequiredPermissions = llRequiredPermissions;
    this.llWhitelistBlacklist = llWhitelistBlacklist;
    this.tvEntertainmentQuotaMenuSub = tvEntertainmentQuotaMenuSub;
    this.tvEntertainmentQuotaMinutes = tvEntertainmentQuotaMinutes;
    this.tvWhitelistCount = tvWhitelistCount;
    this.llWhitelistManager = llWhitelistManager;
    this.vDivider = vDivider;
  }

  /**
   * Takes llEntertainmentQuotaManager first and an ImageButton as the root. Like the second
   * constructor it checks nothing, and it assigns each of the twenty-one final fields once.
   */
  public RestrictionSettingsBinding(LinearLayout llEntertainmentQuotaManager,
      ImageButton rootView, MaterialButton ivEntertainmentQuota,
      MaterialButton ivEntertainmentQuotaArrow, MaterialButton ivRadioEntertainment,
      MaterialButton ivRadioNormal, MaterialButton ivRadioStudy,
      MaterialButton ivRequiredPermissions, MaterialButton ivRequiredPermissionsArrow,
      TextInputEditText ivWhitelist, TextInputEditText ivWhitelistArrow,
      TextInputEditText llOptionStudy, TextInputEditText llRequiredPermissions,
      FrameLayout llOptionNormal, ImageView llWhitelistBlacklist,
      LinearLayout llOptionEntertainment, RadioButton tvEntertainmentQuotaMinutes,
      RadioButton tvWhitelistCount, RadioGroup llWhitelistManager,
      TextView tvEntertainmentQuotaMenuSub, View vDivider) {
    this.llEntertainmentQuotaManager = llEntertainmentQuotaManager;
    this.rootView = rootView;
    this.ivEntertainmentQuota = ivEntertainmentQuota;
    this.ivEntertainmentQuotaArrow = ivEntertainmentQuotaArrow;
    this.ivRadioEntertainment = ivRadioEntertainment;
    this.ivRadioNormal = ivRadioNormal;
    this.ivRadioStudy = ivRadioStudy;
    this.ivRequiredPermissions = ivRequiredPermissions;
    this.ivRequiredPermissionsArrow = ivRequiredPermissionsArrow;
    this.ivWhitelist = ivWhitelist;
    this.ivWhitelistArrow = ivWhitelistArrow;
    this.llOptionStudy = llOptionStudy;
    this.llRequiredPermissions = llRequiredPermissions;
    this.llOptionNormal = llOptionNormal;
    this.llWhitelistBlacklist = llWhitelistBlacklist;
    this.llOptionEntertainment = llOptionEntertainment;
    this.tvEntertainmentQuotaMinutes = tvEntertainmentQuotaMinutes;
    this.tvWhitelistCount = tvWhitelistCount;
    this.llWhitelistManager = llWhitelistManager;
    this.tvEntertainmentQuotaMenuSub = tvEntertainmentQuotaMenuSub;
    this.vDivider = vDivider;
  }
}
