package com.galverel.kidlauncher.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galverel.klauncher.R;

/**
 * Copies views into AdminPasswordChangeActivityView. The constructor looks up each view by id in
 * the source view and assigns it to the matching public field of the target. unbind nulls those
 * same fields, and it can run only once per binding.
 */
public class AdminPasswordChangeActivityView_ViewBinding implements Unbinder {
  private AdminPasswordChangeActivityView target;

  @UiThread
  public AdminPasswordChangeActivityView_ViewBinding(AdminPasswordChangeActivityView target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has a different type. The
    // quoted text names the field in that error.
    target.newPasswordConfirmationEdittext = Utils.findRequiredViewAsType(source, R.id.activity_admin_password_change_new_password_confirmation_edittext, "field 'newPasswordConfirmationEdittext'", EditText.class);
    target.newPasswordEdittext = Utils.findRequiredViewAsType(source, R.id.activity_admin_password_change_new_password_edittext, "field 'newPasswordEdittext'", EditText.class);
    target.oldPasswordEdittext = Utils.findRequiredViewAsType(source, R.id.activity_admin_password_change_old_password_edittext, "field 'oldPasswordEdittext'", EditText.class);
    target.validateButton = Utils.findRequiredViewAsType(source, R.id.activity_admin_password_change_validate_button, "field 'validateButton'", Button.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.activity_admin_password_change_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdminPasswordChangeActivityView target = this.target;
    // A second unbind call throws here, because the target reference was cleared on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the fields are nulled, so a repeat call fails at the check
    // above.
    this.target = null;

    // Nulling the fields lets the views be freed while the activity object is still referenced.
    target.newPasswordConfirmationEdittext = null;
    target.newPasswordEdittext = null;
    target.oldPasswordEdittext = null;
    target.validateButton = null;
    target.mToolbar = null;
  }
}
