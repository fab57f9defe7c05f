/*
 * Dialog button handler that opens one day for one app. It picks the in-memory range from the seek
 * bar id, sets it to span 0 to hoursToStoredValue(24) and rebinds the row. It writes nothing to
 * AppLockManager; only the WeekSchedule shown by the adapter changes.
 */
package com.galverel.kidlauncher.presenter;

import android.content.DialogInterface;

import com.galverel.kidlauncher.model.WeekSchedule;
import com.galverel.kidlauncher.util.TimeUtils;
import com.galverel.klauncher.R;

import org.florescu.android.rangeseekbar.RangeSeekBar;

class DayRangeStartListener implements DialogInterface.OnClickListener {

    final int position;
    final AppsLockSettingsPresenter presenter;
    final RangeSeekBar bar;
    final WeekSchedule item;
    DayRangeStartListener(AppsLockSettingsPresenter presenter, RangeSeekBar bar, WeekSchedule item, int position) {
        this.presenter = presenter;
        this.bar = bar;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An unknown bar id returns before the row is rebound, so the item is left untouched.
        switch (bar.getId()) {
            case R.id.item_activity_apps_lock_settings_sunday_seekbar:
                // A start of 0 with an end of 24 hours is the full bar, meaning no part of the day
                // is locked.
                item.getSunday().start = 0;
                item.getSunday().end = TimeUtils.hoursToStoredValue(24);
                break;
            case R.id.item_activity_apps_lock_settings_monday_seekbar:
                item.getMonday().start = 0;
                item.getMonday().end = TimeUtils.hoursToStoredValue(24);
                break;
            case R.id.item_activity_apps_lock_settings_tuesday_seekbar:
                item.getTuesday().start = 0;
                item.getTuesday().end = TimeUtils.hoursToStoredValue(24);
                break;
            case R.id.item_activity_apps_lock_settings_wednesday_seekbar:
                item.getWednesday().start = 0;
                item.getWednesday().end = TimeUtils.hoursToStoredValue(24);
                break;
            case R.id.item_activity_apps_lock_settings_thursday_seekbar:
                item.getThursday().start = 0;
                item.getThursday().end = TimeUtils.hoursToStoredValue(24);
                break;
            case R.id.item_activity_apps_lock_settings_friday_seekbar:
                item.getFriday().start = 0;
                item.getFriday().end = TimeUtils.hoursToStoredValue(24);
                break;
            case R.id.item_activity_apps_lock_settings_saturday_seekbar:
                item.getSaturday().start = 0;
                item.getSaturday().end = TimeUtils.hoursToStoredValue(24);
                break;
            default:
                return;
        }

        presenter.adapter.notifyItemChanged(position);
    }
}
