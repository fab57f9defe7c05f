/*
 * Connects the view holder of one app lock settings card to the views inside its inflated layout,
 * and later cuts those links. The constructor looks up each view by id in the card and stores it
 * in the holder's matching field, and unbind clears the same fields. The holder's fields are
 * usable only between these two calls. Unbind works once per binding.
 */
package com.galverel.kidlauncher.model.viewadapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galverel.klauncher.R;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class AppsLockSettingRecyclerViewAdapter$AppsLockSettingAdapterViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. It becomes null after unbind, which is how a second unbind is
   * detected.
   */
  private AppsLockSettingRecyclerViewAdapter.AppsLockSettingAdapterViewHolder target;

  @UiThread
  public AppsLockSettingRecyclerViewAdapter$AppsLockSettingAdapterViewHolder_ViewBinding(
      AppsLockSettingRecyclerViewAdapter.AppsLockSettingAdapterViewHolder target, View source) {
    this.target = target;

    // Each lookup requires a view with the given id, and the quoted field name appears only in the
    // error raised when none exists. The seek bar layout is kept as a plain View because only its
    // visibility is used.
    target.seekbarslayout = Utils.findRequiredView(source, R.id.item_activity_apps_lock_seekbar_layout, "field 'seekbarslayout'");
    // The typed lookups also cast the found view, so a layout element of another class fails here
    // rather than at first use.
    target.mondaySeekBar = Utils.findRequiredViewAsType(source, R.id.item_activity_apps_lock_settings_monday_seekbar, "field 'mondaySeekBar'", RangeSeekBar.class);
    target.tuesdaySeekBar = Utils.findRequiredViewAsType(source, R.id.item_activity_apps_lock_settings_tuesday_seekbar, "field 'tuesdaySeekBar'", RangeSeekBar.class);
    target.wednesdaySeekBar = Utils.findRequiredViewAsType(source, R.id.item_activity_apps_lock_settings_wednesday_seekbar, "field 'wednesdaySeekBar'", RangeSeekBar.class);
    target.thursdaySeekBar = Utils.findRequiredViewAsType(source, R.id.item_activity_apps_lock_settings_thursday_seekbar, "field 'thursdaySeekBar'", RangeSeekBar.class);
    target.fridaySeekBar = Utils.findRequiredViewAsType(source, R.id.item_activity_apps_lock_settings_friday_seekbar, "field 'fridaySeekBar'", RangeSeekBar.class);
    target.saturdaySeekBar = Utils.findRequiredViewAsType(source, R.id.item_activity_apps_lock_settings_saturday_seekbar, "field 'saturdaySeekBar'", RangeSeekBar.class);
    target.sundaySeekBar = Utils.findRequiredViewAsType(source, R.id.item_activity_apps_lock_settings_sunday_seekbar, "field 'sundaySeekBar'", RangeSeekBar.class);
    target.appNameTextView = Utils.findRequiredViewAsType(source, R.id.item_activity_apps_lock_settings_name_textview, "field 'appNameTextView'", TextView.class);
    target.appIconImageView = Utils.findRequiredViewAsType(source, R.id.item_activity_apps_lock_settings_icon_imageview, "field 'appIconImageView'", ImageView.class);
    target.extendImageView = Utils.findRequiredViewAsType(source, R.id.item_activity_apps_lock_extend_imageview, "field 'extendImageView'", ImageView.class);
    target.copyImageView = Utils.findRequiredViewAsType(source, R.id.item_activity_apps_lock_settings_app_copy_imageview, "field 'copyImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppsLockSettingRecyclerViewAdapter.AppsLockSettingAdapterViewHolder target = this.target;
    // A second unbind on the same binding is rejected rather than silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding stops holding the holder even though the fields
    // are emptied afterwards.
    this.target = null;

    // Nulling the fields drops the holder's references to the card's views. Any use of them after
    // this point sees null.
    target.seekbarslayout = null;
    target.mondaySeekBar = null;
    target.tuesdaySeekBar = null;
    target.wednesdaySeekBar = null;
    target.thursdaySeekBar = null;
    target.fridaySeekBar = null;
    target.saturdaySeekBar = null;
    target.sundaySeekBar = null;
    target.appNameTextView = null;
    target.appIconImageView = null;
    target.extendImageView = null;
    target.copyImageView = null;
  }
}
