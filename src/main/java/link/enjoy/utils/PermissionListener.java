/*
 * Reports which of the requested permissions were granted and which were denied.
 */
package link.enjoy.utils;

public interface PermissionListener {
    void onPermissionGranted(String[] permissions);

    void onPermissionDenied(String[] permissions);
}
