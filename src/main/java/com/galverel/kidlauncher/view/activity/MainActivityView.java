/*
 * Runs the home screen. It builds the app list's recycler view with a vertical
 * LinearLayoutManager, creates MainActivityPresenter, and routes search text, menu choices,
 * lifecycle calls, newly delivered intents, and item clicks and long clicks from the adapter to
 * the presenter. The view holds no list or filter state itself. The presenter fills
 * appRecyclerView through the public field once it is created.
 */
package com.galverel.kidlauncher.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.galverel.kidlauncher.model.BaseItem;
import com.galverel.kidlauncher.model.viewadapter.MainActivityAppRecyclerViewAdapter;
import com.galverel.kidlauncher.presenter.MainActivityPresenter;
import com.galverel.klauncher.R;

/**
 * Home screen: the list of the apps the child may open, with a search field. Lifecycle, menu and
 * item events go to MainActivityPresenter.
 */
public class MainActivityView extends AppCompatActivity implements MainActivityAppRecyclerViewAdapter.ItemActionListener
{
    private final String logTag = getClass().getSimpleName();
    /**
     * Public so that the presenter can attach its adapter.
     */
    public RecyclerView appRecyclerView;
    private MainActivityPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(logTag, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appRecyclerView = (RecyclerView) findViewById(R.id.activity_main_app_recyclerview);
        // Set before the presenter is built, so an adapter attached during presenter.onCreate
        // already has a layout manager.
        appRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        presenter = new MainActivityPresenter(this);
        // Called after the views and layout manager exist, with the saved state or null on first
        // launch.
        presenter.onCreate(savedInstanceState);

        EditText searchEditText = (EditText) findViewById(R.id.activity_main_search_edittext);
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
                // Sends the full text after every edit, so clearing the field sends an empty
                // string.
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
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The intent is passed on but not stored with setIntent, so getIntent keeps returning the
        // one that started the activity.
        presenter.onNewIntent(intent);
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
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Only the inflation happens here. Choices from this menu are handled in
        // onOptionsItemSelected by the presenter.
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return presenter.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View view, int position, BaseItem item)
    {
        // position is the adapter position of the clicked item, and item is its model, so the
        // presenter need not look it up again.
        presenter.onAppClick(view, position, item);
    }

    @Override
    public void onItemLongClick(View view, int position, BaseItem item)
    {
        // Long clicks go to a separate presenter method, so a tap and a long press can act
        // differently on the same app.
        presenter.onAppLongClick(view, position, item);
    }
}
