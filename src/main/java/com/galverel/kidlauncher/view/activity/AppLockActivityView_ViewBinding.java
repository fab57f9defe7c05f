package com.galverel.kidlauncher.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galverel.klauncher.R;

/**
 * Copies views into AppLockActivityView. The constructor looks up the five views by id in the
 * source view and writes them into the target's public fields. unbind nulls the fields, and a
 * second call fails.
 */
public class AppLockActivityView_ViewBinding implements Unbinder {
  private AppLockActivityView target;

  @UiThread
  public AppLockActivityView_ViewBinding(AppLockActivityView target, View source) {
    this.target = target;

    // Binding fails with an exception if any id is missing from the layout or the view has another
    // type. The string gives the field name for that message.
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.activity_app_lock_password_edittext, "field 'passwordEditText'", EditText.class);
    target.validateButton = Utils.findRequiredViewAsType(source, R.id.activity_app_lock_validate_button, "field 'validateButton'", Button.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.activity_app_lock_cancel_button, "field 'cancelButton'", Button.class);
    target.passwordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.activity_app_lock_password_textinputlayout, "field 'passwordTextInputLayout'", TextInputLayout.class);
    target.appLabelTextView = Utils.findRequiredViewAsType(source, R.id.activity_app_lock_applabel_textview, "field 'appLabelTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppLockActivityView target = this.target;
    // The check stops unbind from running twice on the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared first, so a repeat call is caught by the check above.
    this.target = null;

    // After this the activity's view fields are null, so any use of them after unbind fails.
    target.passwordEditText = null;
    target.validateButton = null;
    target.cancelButton = null;
    target.passwordTextInputLayout = null;
    target.appLabelTextView = null;
  }
}
