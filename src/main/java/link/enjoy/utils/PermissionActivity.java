/*
 * Activity that requests runtime permissions on behalf of PermissionUtil and reports the outcome
 * to PermissionUtil.listener. It reads the permission names from the "permissions" intent extra
 * and checks or requests them in onResume. It finishes after calling the listener's granted or
 * denied method.
 */
package link.enjoy.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

public class PermissionActivity extends Activity {
    /**
     * Matches the code checked in onRequestPermissionsResult; results with any other code count as
     * denied.
     */
    private static final int PERMISSION_REQUEST_CODE = 8;
    // whether the permissions are checked on the next onResume
    boolean isRequireCheck;
    String[] permissions;

    private boolean isGranted(int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as denied.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void permissionGranted() {
        PermissionUtil.listener.onPermissionGranted(permissions);
        finish();
    }

    private void permissionsDenied() {
        PermissionUtil.listener.onPermissionDenied(permissions);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            isRequireCheck = true;
            permissions = intent.getStringArrayExtra("permissions");

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both the reported results and a fresh hasPermission check must pass before success is
        // reported.
        if (requestCode == PERMISSION_REQUEST_CODE && isGranted(grantResults) && PermissionUtil.hasPermission(this, permissions)) {
            permissionGranted();
        } else {
            permissionsDenied();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (isRequireCheck) {
            // Permissions already held skip the system dialog and report success at once.
            if (PermissionUtil.hasPermission(this, permissions)) {
                permissionGranted();
            } else {
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
                // Clearing the flag makes the resume that follows the system dialog only re-arm it
                // instead of requesting again; the result arrives through
                // onRequestPermissionsResult.
                isRequireCheck = false;
            }
        } else {
            isRequireCheck = true;
        }
    }
}
