package com.galverel.kidlauncher.view.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galverel.kidlauncher.settings.presenter.SettingsPresenter;
import com.galverel.klauncher.R;

/**
 * Settings screen built from a preference XML resource. onCreate loads the preferences and creates
 * SettingsPresenter. onActivityCreated looks up the preferences by their string-resource keys,
 * registers this fragment as the click listener on six of them, and then notifies the presenter.
 * The lifecycle callbacks, the view-creation arguments, activity results and preference clicks are
 * all passed to the presenter.
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener
{
    static private final String logTag=SettingsFragment.class.getSimpleName();
    /**
     * These two public fields are null until onActivityCreated fills them.
     */
    public Preference purchasePremiumPreference;
    public Preference safeModePreference;
    private SettingsPresenter presenter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(logTag, "onActivityResult: ");
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded after the superclass handles them. The presenter decides which
        // request code they belong to.
        presenter.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onAttach(Context context) {
        Log.d(logTag,"onAttach: ");
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d(logTag,"onCreate: ");

        super.onCreate(savedInstanceState);

        // The preferences must be loaded here, before the findPreference calls in
        // onActivityCreated. Otherwise those lookups return null and registering the listeners
        // throws.
        addPreferencesFromResource(R.xml.setting_fragment_preference);

        // The presenter is created after the hierarchy exists, and every later forward relies on
        // it.
        presenter=new SettingsPresenter(this);
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView: ");
        // The presenter sees the inflation arguments, but the view returned is always the one
        // PreferenceFragment builds.
        presenter.onCreateView(inflater,container,savedInstanceState);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // get preference views
        safeModePreference=this.findPreference(getString(R.string.safemode_preference_key));
        // From here on, the local variable of the same name declared below shadows this field
        // inside this method.
        purchasePremiumPreference =this.findPreference(getString(R.string.purchase_premium_preference_key));
        // Each key comes from a string resource and must match a key in the preference XML. A
        // mismatch yields null, which then throws at the listener registration.
        Preference changeAdminPasswordPreference=this.findPreference(getString(R.string.change_admin_password_preference_key));
        Preference configureAppsLockPreference =this.findPreference(getString(R.string.configure_apps_lock_preference_key));
        Preference purchasePremiumPreference=this.findPreference(getString(R.string.purchase_premium_preference_key));
        Preference feedbackPreference =this.findPreference(getString(R.string.feedback_preference_key));
        Preference stopAppPreference=this.findPreference(getString(R.string.stop_app_preference_key));
        Preference sharePreference=this.findPreference(getString(R.string.share_preference_key));


        // set preference views to callback onPreferenceClick
        changeAdminPasswordPreference.setOnPreferenceClickListener(this);
        // safeModePreference gets no click listener in this method.
        configureAppsLockPreference.setOnPreferenceClickListener(this);
        purchasePremiumPreference.setOnPreferenceClickListener(this);
        feedbackPreference.setOnPreferenceClickListener(this);
        stopAppPreference.setOnPreferenceClickListener(this);
        sharePreference.setOnPreferenceClickListener(this);

        // The presenter is notified last, so both public preference fields are already set when it
        // runs.
        presenter.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.d(logTag, "onResume: ");
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onStart() {
        Log.d(logTag, "onStart: ");
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onPause() {
        Log.d(logTag, "onPause: ");
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onStop() {
        Log.d(logTag, "onStop: ");
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy: ");
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.d(logTag, "onDetach: ");
        super.onDetach();
        presenter.onDetach();
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        Log.d(logTag,"onPreferenceClick: ");
        presenter.onPreferenceClick(preference);
        // Returning false marks the click as not consumed, so the preference's own default click
        // handling still runs after the presenter.
        return false;
    }

}
