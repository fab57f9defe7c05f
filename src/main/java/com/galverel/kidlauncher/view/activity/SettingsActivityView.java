/*
 * Shows SettingsFragment as the whole content of the activity, with no layout of its own, and
 * hands lifecycle calls, the up arrow and activity results to SettingsActivityPresenter. Activity
 * results include those of the purchase flow. The fragment is added only on first creation; after
 * recreation the FragmentManager restores the existing one.
 */
package com.galverel.kidlauncher.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.galverel.kidlauncher.presenter.SettingsActivityPresenter;
import com.galverel.kidlauncher.view.settings.SettingsFragment;

/**
 * Hosts SettingsFragment. Lifecycle, the up button and activity results (the purchase flow) go to
 * SettingsActivityPresenter.
 */
public class SettingsActivityView extends AppCompatActivity
{
    private final String logTag = getClass().getSimpleName();
    private SettingsActivityPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(logTag, "onCreate: ");
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the FragmentManager restores the fragment it had, so adding another
        // here would stack two settings screens.
        if (savedInstanceState == null)
        {
            // Replacing into android.R.id.content puts the fragment in place of any content view.
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }

        // commit is asynchronous, so the fragment may not be attached yet when the presenter
        // starts.
        presenter = new SettingsActivityPresenter(this);
        presenter.onCreate(savedInstanceState);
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return presenter.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, which may first hand results on to fragments. The presenter sees
        // every request code that reaches the activity.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
