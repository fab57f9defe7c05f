/*
 * Shows the weekly lock settings screen and forwards everything to AppsLockSettingsPresenter. It
 * looks up the recycler view and the paste button, then builds the presenter so that
 * presenter.onCreate can find both through the public fields. Lifecycle calls, the up button, back
 * presses, search text and the adapter's copy, paste and day-bar callbacks are each passed
 * straight on. The presenter owns all state: filter, mode, copied schedule and selected targets.
 */
package com.galverel.kidlauncher.view.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.galverel.kidlauncher.model.WeekSchedule;
import com.galverel.kidlauncher.model.viewadapter.AppsLockSettingRecyclerViewAdapter;
import com.galverel.kidlauncher.presenter.AppsLockSettingsPresenter;
import com.galverel.klauncher.R;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * Weekly allowed hours of every app, with copy and paste of a schedule between apps. Events go to
 * AppsLockSettingsPresenter.
 */
public class AppsLockSettingsActivityView extends AppCompatActivity implements AppsLockSettingRecyclerViewAdapter.ConfigCopyListener, AppsLockSettingRecyclerViewAdapter.DayRangeListener
{
    private final String logTag = getClass().getSimpleName();
    /**
     * Public so the presenter and the tests can reach the list and the paste button directly.
     */
    public RecyclerView recyclerView;
    public FloatingActionButton floatingActionButton;
    private AppsLockSettingsPresenter presenter;

    /**
     * Not read in this class. The tests show that copy-paste mode shows the paste button, hides
     * the other cards' copy icons and disables their day bars.
     */
    public enum ViewMode
    {
        NORMAL, COPY_PASTE_CONFIG
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(logTag, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_lock_settings);
        // The up arrow's click arrives in onOptionsItemSelected and is decided by the presenter.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.activity_apps_lock_settings_recyclerview);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.activity_apps_lock_settings_paste_float_button);
        // The listener reads the presenter field at click time, so assigning the presenter only a
        // few lines later is harmless.
        floatingActionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presenter.onClick(v);
            }
        });

        // Must follow the findViewById calls above, because the presenter is handed this activity
        // and reads its public view fields.
        presenter = new AppsLockSettingsPresenter(this);
        presenter.onCreate(savedInstanceState);

        // The watcher is attached after the presenter exists. Text that the EditText restores
        // after recreation also passes through it, which is how a filter survives rotation.
        EditText searchEditText = (EditText) findViewById(R.id.activity_apps_lock_settings_search_edittext);
        searchEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The whole current text is sent on every edit, not the changed span, so an empty
                // string means no filter.
                presenter.onFilterChange(s.toString());
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The presenter's return value tells the framework whether the item was consumed,
        // including the up arrow.
        return presenter.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so the screen closes only if the presenter finishes
        // it. The tests show the first back in paste mode only leaves that mode.
        presenter.onBackPressed();
    }

    @Override
    public void onCopyConfig(WeekSchedule weekSchedule, View view, int pos)
    {
        presenter.onAppCopyClick(weekSchedule, view, pos);
    }

    @Override
    public void onPasteConfig(WeekSchedule weekSchedule, View view, int pos)
    {
        presenter.onAppPasteToggleClick(weekSchedule, view, pos);
    }

    @Override
    public void onDayRangeChanged(WeekSchedule weekSchedule, View view, int pos, RangeSeekBar bar, Number minValue, Number maxValue)
    {
        // minValue and maxValue are the allowed range in minutes since midnight that the bar kept.
        // The presenter turns that range into lock rows for the day.
        presenter.onAppRangeSeekBarValuesChanged(weekSchedule, view, pos, bar, minValue, maxValue);
    }
}
