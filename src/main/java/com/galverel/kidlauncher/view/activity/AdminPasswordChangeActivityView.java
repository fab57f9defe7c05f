/*
 * Screen for changing the admin password, with the old password, the new password and its
 * confirmation, and a validate button. onCreate inflates the layout, binds the five views through
 * the generated binding class, wires the validate button and toolbar, and then builds the
 * presenter. After that, every lifecycle callback, menu selection and click is passed to the
 * presenter, each one after the superclass call. Back presses are not passed on.
 */
package com.galverel.kidlauncher.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galverel.kidlauncher.presenter.AdminPasswordChangeActivityPresenter;
import com.galverel.klauncher.R;

public class AdminPasswordChangeActivityView extends AppCompatActivity implements View.OnClickListener
{
    private final String logTag = getClass().getSimpleName();
    public final String screenName = "adminPasswordChangeScreen";
    /**
     * The bound fields are public so that the binding class can assign them and the presenter can
     * reach them. ButterKnife cannot inject private fields.
     */
    @BindView(R.id.activity_admin_password_change_new_password_confirmation_edittext)
    public EditText newPasswordConfirmationEdittext;
    @BindView(R.id.activity_admin_password_change_new_password_edittext)
    public EditText newPasswordEdittext;
    @BindView(R.id.activity_admin_password_change_old_password_edittext)
    public EditText oldPasswordEdittext;
    @BindView(R.id.activity_admin_password_change_validate_button)
    public Button validateButton;
    @BindView(R.id.activity_admin_password_change_toolbar)
    public Toolbar mToolbar;
    private AdminPasswordChangeActivityPresenter presenter;

    public AdminPasswordChangeActivityView()
    {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        Log.d(logTag,"onCreate: ");
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind, because binding looks up each view by id
        // in this content. A missing view makes binding throw.
        setContentView(R.layout.activity_admin_password_change);

        // bind view
        ButterKnife.bind(this);

        // register click listener on buttons
        validateButton.setOnClickListener(this);

        //set Toolbar
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Create presenter
        presenter=new AdminPasswordChangeActivityPresenter(this);
        // The presenter is created after the views are bound. Every later lifecycle forward
        // dereferences this field, so it must be set here.
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        Log.d(logTag,"onStart: ");

        super.onStart();

        presenter.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d(logTag,"onOptionsItemSelected: ");
        // The result comes only from the presenter. super is not called, so handling of the up
        // arrow is left to the presenter.
        return presenter.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        Log.d(logTag,"onResume: ");
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onStop()
    {
        Log.d(logTag,"onStop: ");
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onPause()
    {
        Log.d(logTag,"onPause: ");
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroy()
    {
        Log.d(logTag,"onDestroy: ");
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        Log.d(logTag,"onBackPressed: ");
        // Unlike the lock screen, this activity keeps the default back behaviour and does not tell
        // the presenter.
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        // Only the validate button is registered, and the presenter receives the raw view to tell
        // the clicks apart.
        presenter.onClick(view);
    }
}
