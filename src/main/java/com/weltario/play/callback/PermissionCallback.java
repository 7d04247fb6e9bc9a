package com.weltario.play.callback;

/**
 * A single signal that permissions were agreed; PermissionsActivity calls it only when all were
 * granted.
 */
public interface PermissionCallback {
    void onAgree();
}
