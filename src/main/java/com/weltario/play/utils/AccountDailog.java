package com.weltario.play.utils;

import android.app.Activity;

/**
 * Shows the stored account to choose again: the account list page of the account screen.
 */
public class AccountDailog {
    public AccountDailog(Activity activity) {
        NutsGameUtils.showBind(activity, "ACCOUNT_LIST");
    }
}
