package com.galverel.kidlauncher.util;

import android.content.Context;
import android.widget.EditText;

/**
 * Password checks shared by the lock screen, the settings dialog and the password change screen.
 */
public class PasswordChecker {

    public static boolean isPasswordCorrect(Context context, String password) {
        return Preferences.getAdminPassword(context).equals(password);
    }

    public static boolean isFilled(EditText editText) {
        return editText.getText().length() > 0;
    }
}
