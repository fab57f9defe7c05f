/*
 * Dialog button handler that only dismisses its dialog, leaving schedules, screen mode and adapter
 * untouched.
 */
package com.galverel.kidlauncher.presenter;

import android.content.DialogInterface;

class DismissDialogAltListener implements DialogInterface.OnClickListener {
	final AppsLockSettingsPresenter presenter;
	
	DismissDialogAltListener(AppsLockSettingsPresenter presenter) {
		this.presenter = presenter;
	}
	

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
