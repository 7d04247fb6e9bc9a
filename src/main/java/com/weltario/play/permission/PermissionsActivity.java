/*
 * A bare activity that requests the permission list passed in its intent, returns RESULT_OK or
 * RESULT_CANCELED to its caller, and closes. Callers start it through startActivityForResult with
 * their own request code. Only when every permission is granted does it also call the SDK's
 * permission callback.
 */
package com.weltario.play.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.weltario.play.support.NutsGameSDK;

/**
 * Asks the system for the permissions it was started with. When all are granted the SDK's
 * permission callback gets onAgree; a refusal just closes the screen.
 */
public class PermissionsActivity extends Activity {
    private static final String EXTRA_PERMISSIONS = "NUTS_PERMISSIONS";
    /**
     * Internal code for the system request, separate from the caller's requestCode.
     */
    private static final int REQUEST_CODE = 0;

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips the request when the activity is recreated, for example after rotation, so the
        // system dialog is not asked for twice.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, which the system gives when the request is interrupted, counts as
        // refused; {GRANTED, DENIED} also ends false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
        // finish only schedules closing, so the callback still runs after it.
        if (granted && NutsGameSDK.getNutsPermissionCallback() != null) {
            NutsGameSDK.getNutsPermissionCallback().onAgree();
        }
    }
}
