/*
 * Stand-in for support-v13's FragmentCompat (com.android.support:support-v13 is not served by any
 * registry): runtime-permission calls for platform (android.app) fragments. From API 23 on they
 * go to the fragment's own methods, and the result reaches the fragment's
 * onRequestPermissionsResult. Below API 23 permissions are granted at install, so no rationale is
 * shown and the result, read from the package manager, is posted to the fragment when it
 * implements OnRequestPermissionsResultCallback.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class FragmentCompat {

    private FragmentCompat() {
    }

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return fragment.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    public static void requestPermissions(final Fragment fragment, final String[] permissions,
                                          final int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            fragment.requestPermissions(permissions, requestCode);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!(fragment instanceof OnRequestPermissionsResultCallback) || fragment.getActivity() == null) {
                    return;
                }
                int[] grantResults = new int[permissions.length];
                for (int i = 0; i < permissions.length; i++) {
                    grantResults[i] = fragment.getActivity().checkPermission(permissions[i],
                            android.os.Process.myPid(), android.os.Process.myUid());
                }
                ((OnRequestPermissionsResultCallback) fragment)
                        .onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });
    }
}
