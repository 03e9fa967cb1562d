package link.enjoy.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Checks permissions, and asks for missing ones through PermissionActivity, which reports to
 * {@link #listener}.
 */
public class PermissionUtil {
    static PermissionListener listener;

    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Granted permissions are reported at once on the caller's thread; otherwise PermissionActivity
     * asks for them (the context may be the application's, so it starts in a new task).
     */
    public static void requestPermission(Context context, PermissionListener permissionListener, String... permissions) {
        listener = permissionListener;
        if (hasPermission(context, permissions)) {
            permissionListener.onPermissionGranted(permissions);
            return;
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("permissions", permissions);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
