/*
 * Links a main screen app row's holder to its icon, name and state views by id, and clears those
 * links on unbind. The constructor fills the three fields. Unbind empties them and refuses a
 * second call.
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

public class MainActivityAppRecyclerViewAdapter$AppViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is what makes a repeated unbind fail.
   */
  private MainActivityAppRecyclerViewAdapter.AppViewHolder target;

  @UiThread
  public MainActivityAppRecyclerViewAdapter$AppViewHolder_ViewBinding(
      MainActivityAppRecyclerViewAdapter.AppViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at once if the layout lacks the id or the view is not of the given class.
    target.appIconImageView = Utils.findRequiredViewAsType(source, R.id.item_activity_main_recyclerview_app_icon_imageview, "field 'appIconImageView'", ImageView.class);
    target.appNameTextView = Utils.findRequiredViewAsType(source, R.id.item_activity_main_recyclerview_app_name_textview, "field 'appNameTextView'", TextView.class);
    target.appStateImageView = Utils.findRequiredViewAsType(source, R.id.item_activity_main_recyclerview_app_state_imageview, "field 'appStateImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivityAppRecyclerViewAdapter.AppViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appIconImageView = null;
    target.appNameTextView = null;
    target.appStateImageView = null;
  }
}
