/*
 * Dialog button handler that locks a whole day for one app. It picks the day's in-memory range
 * from the seek bar id, sets its start and end both to hoursToStoredValue(24), stores an all-day
 * lock range through AppLockManager and rebinds the row. It reads the presenter's package-private
 * view and adapter, so the presenter's onCreate must have run first.
 */
package com.galverel.kidlauncher.presenter;

import android.content.DialogInterface;

import com.galverel.kidlauncher.model.WeekSchedule;
import com.galverel.kidlauncher.model.applock.AppLockManager;
import com.galverel.kidlauncher.util.TimeUtils;
import com.galverel.klauncher.R;

import org.florescu.android.rangeseekbar.RangeSeekBar;

class DayRangeClearListener implements DialogInterface.OnClickListener {

    /**
     * Given separately from the bar: the bar id picks which in-memory day changes, and dayIndex
     * picks which stored day is written, so both must name the same day.
     */
    final int dayIndex;
    final int position;
    final AppsLockSettingsPresenter presenter;
    final RangeSeekBar bar;
    final WeekSchedule item;

    DayRangeClearListener(AppsLockSettingsPresenter presenter, RangeSeekBar bar, WeekSchedule item,
                          int dayIndex, int position) {
        this.presenter = presenter;
        this.bar = bar;
        this.item = item;
        this.dayIndex = dayIndex;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An unknown bar id returns before the store write, so nothing is locked.
        switch (bar.getId()) {
            case R.id.item_activity_apps_lock_settings_sunday_seekbar:
                // Start equal to end is the same shape that onAppRangeSeekBarValuesChanged treats
                // as a fully locked day.
                item.getSunday().start = TimeUtils.hoursToStoredValue(24);
                item.getSunday().end = TimeUtils.hoursToStoredValue(24);
                break;
            case R.id.item_activity_apps_lock_settings_monday_seekbar:
                item.getMonday().start = TimeUtils.hoursToStoredValue(24);
                item.getMonday().end = TimeUtils.hoursToStoredValue(24);
                break;
            case R.id.item_activity_apps_lock_settings_tuesday_seekbar:
                item.getTuesday().start = TimeUtils.hoursToStoredValue(24);
                item.getTuesday().end = TimeUtils.hoursToStoredValue(24);
                break;
            case R.id.item_activity_apps_lock_settings_wednesday_seekbar:
                item.getWednesday().start = TimeUtils.hoursToStoredValue(24);
                item.getWednesday().end = TimeUtils.hoursToStoredValue(24);
                break;
            case R.id.item_activity_apps_lock_settings_thursday_seekbar:
                item.getThursday().start = TimeUtils.hoursToStoredValue(24);
                item.getThursday().end = TimeUtils.hoursToStoredValue(24);
                break;
            case R.id.item_activity_apps_lock_settings_friday_seekbar:
                item.getFriday().start = TimeUtils.hoursToStoredValue(24);
                item.getFriday().end = TimeUtils.hoursToStoredValue(24);
                break;
            case R.id.item_activity_apps_lock_settings_saturday_seekbar:
                item.getSaturday().start = TimeUtils.hoursToStoredValue(24);
                item.getSaturday().end = TimeUtils.hoursToStoredValue(24);
                break;
            default:
                return;
        }


        // Written after the in-memory change, so the rebound row and the stored lock both show the
        // day as locked.
        AppLockManager.addAllDayLockRange(presenter.view, item.getPackageName(), dayIndex);
        presenter.adapter.notifyItemChanged(position);
    }
}
