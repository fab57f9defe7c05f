/*
 * Lock screen shown over a blocked app. AppDetectionService starts it with a packageName extra and
 * FLAG_ACTIVITY_NEW_TASK. onCreate binds the password field, the validate and cancel buttons, the
 * input layout and the app label, makes this activity the click listener for both buttons, and
 * then builds the presenter. Every lifecycle callback, new intent, back press and click is passed
 * to the presenter. showLockAppLabel is the hook the presenter uses to display the label.
 */
package com.galverel.kidlauncher.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galverel.kidlauncher.presenter.AppLockActivityPresenter;
import com.galverel.klauncher.R;

public class AppLockActivityView extends AppCompatActivity implements View.OnClickListener
{
    private final String logTag = getClass().getSimpleName();
    public final String screenName = "lockScreen";
    private AppLockActivityPresenter presenter;
    /**
     * The fields are public so that the generated binding class and the presenter can use them.
     */
    @BindView(R.id.activity_app_lock_password_edittext)
    public EditText passwordEditText;

    @BindView(R.id.activity_app_lock_validate_button)
    public Button validateButton;

    @BindView(R.id.activity_app_lock_cancel_button)
    public Button cancelButton;

    @BindView(R.id.activity_app_lock_password_textinputlayout)
    public TextInputLayout passwordTextInputLayout;
    @BindView(R.id.activity_app_lock_applabel_textview)
    public TextView appLabelTextView;

    public AppLockActivityView() {
        super();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(logTag, "onCreate: ");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_lock);

        // bind view
        ButterKnife.bind(this);

        // register click listener on buttons
        validateButton.setOnClickListener(this);
        // Validate and cancel share this listener, and the presenter tells them apart by the view
        // it receives.
        cancelButton.setOnClickListener(this);

        //Create presenter
        presenter = new AppLockActivityPresenter(this);
        // The presenter is built after binding. All later forwards dereference it, so it must be
        // set before onStart.
        presenter.onCreate(savedInstanceState);
    }

    /**
     * A null or empty label hides the text view. The text is set to the given value in every case.
     */
    public void showLockAppLabel(String appLabelString) {
        Log.d(logTag, "showLockAppLabel: ");
        if (appLabelString == null || appLabelString.isEmpty()) {
            appLabelTextView.setVisibility(View.GONE);
        }
        appLabelTextView.setText(appLabelString);
    }

    @Override
    protected void onStart() {
        Log.d(logTag, "onStart: ");

        super.onStart();

        presenter.onStart();
    }

    @Override
    protected void onResume() {
        Log.d(logTag, "onResume: ");
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(logTag, "onNewIntent: ");
        super.onNewIntent(intent);
        presenter.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        Log.d(logTag, "onPause: ");
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(logTag, "onStop: ");
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(logTag, "onDestroy: ");
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity is not finished by default. What back
        // does depends entirely on the presenter.
        presenter.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        presenter.onClick(view);
    }

}
