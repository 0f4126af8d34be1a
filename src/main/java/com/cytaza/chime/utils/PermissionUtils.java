package com.cytaza.chime.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.cytaza.chime.R;

import java.util.Arrays;
import java.util.Collection;

/**
 * A helper class for managing permissions granted by the user.
 * <p>
 * It's similar to the support library's ActivityCompat and FragmentCompat tools,
 * but displays a rationale alert before the request when one should be shown,
 * and remembers which permissions have already been prompted.
 * </p>
 */
public class PermissionUtils {
  /**
   * deniedPermissions holds only Denied permissions. Permanently denied ones are left out, so they
   * are never requested again.
   */
  protected static class PermissionCheckResult {
    String[] deniedPermissions;
    boolean shouldShowRationale;
  }

  /**
   * Granted when the system grants the permission. Otherwise DeniedPermanently if it was prompted
   * before and no rationale is due, else Denied.
   */
  protected enum PermissionState {
    Granted,
    Denied,
    DeniedPermanently
  }

  /**
   * Requests the specified permissions that are denied. If a rationale should be shown for any of them,
   * an alert with the given message is displayed first and the request is made once the user accepts it.
   *
   * @param activity Activity object.
   * @param permissions A list of permissions to be asked for.
   * @param messageResId Resource ID of the message displayed to the user.
   * @param requestCode Request code to be passed along to your onRequestPermissionsResult.
   * @return Whether a permission request or an alert was started.
   */
  public static boolean requestPermissions(final Activity activity, final String[] permissions, int messageResId, final int requestCode) {
    // Checked first because the result of the system request is delivered through this callback.
    if(!(activity instanceof android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback)) {
      throw new IllegalArgumentException("The activity must implement ActivityCompat.OnRequestPermissionsResultCallback");
    }

    boolean popupDisplayed = false;
    final PermissionCheckResult checkResult = checkPermissions(activity, permissions);

    // Returns false both when everything is granted and when all ungranted permissions are
    // permanently denied; the caller cannot tell these apart.
    if(checkResult.deniedPermissions.length > 0) {
      popupDisplayed = true;
      if (checkResult.shouldShowRationale) {
        // Display a dialog with rationale and, if the ok button is clicked, the system dialog
        showRationaleDialog(activity, messageResId, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            android.support.v4.app.ActivityCompat.requestPermissions(activity, checkResult.deniedPermissions, requestCode);
          }
        });
      } else {
        android.support.v4.app.ActivityCompat.requestPermissions(activity, checkResult.deniedPermissions, requestCode);
        // These flags are what later turn "denied, no rationale" into DeniedPermanently. First
        // call: not prompted, so Denied, then requested and marked. After "never ask again":
        // prompted and no rationale, so DeniedPermanently.
        markPromptedAll(activity, checkResult.deniedPermissions);
      }
    }
    return popupDisplayed;
  }

  /**
   * Fragment variant for a single permission. It returns nothing, and a permanently denied
   * permission is skipped without notice.
   */
  public static void requestPermissionsFromFragment(final Context context, final String permission, Fragment fragment, int messageResId, final int requestCode) {
    if(!(fragment instanceof android.support.v13.app.FragmentCompat.OnRequestPermissionsResultCallback)) {
      throw new IllegalArgumentException("The fragment must implement FragmentCompat.OnRequestPermissionsResultCallback");
    }

    final Fragment fragmentRef = fragment;

    boolean displayRationale = android.support.v13.app.FragmentCompat.shouldShowRequestPermissionRationale(fragment, permission);
    PermissionState permissionState = getPermissionState(context, permission, displayRationale);
    if(permissionState == PermissionState.Denied) {
      if(displayRationale) {
        showRationaleDialog(context, messageResId, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            android.support.v13.app.FragmentCompat.requestPermissions(fragmentRef, new String[]{permission}, requestCode);
          }
        });
      } else {
        android.support.v13.app.FragmentCompat.requestPermissions(fragmentRef, new String[]{permission}, requestCode);
        markPrompted(context, permission);
      }
    }
  }

  /**
   * Prompt flags are kept in the private "ChimePreferences" file; apply writes them
   * asynchronously.
   */
  protected static void markPrompted(Context ctx, String permission) {
    SharedPreferences preferences = ctx.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
    String promptedKey = getPromptedKey(permission);
    preferences.edit().putBoolean(promptedKey, true).apply();
  }

  /**
   * Marks all permissions in permissions[] as prompted.
   * @param permissions A list of permissions as defined in the Manifest:Manifest.permission.XXXXX
   */
  protected static void markPromptedAll(Context ctx, String[] permissions) {
    SharedPreferences preferences = ctx.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
    SharedPreferences.Editor editPrefs = preferences.edit();

    for(String permission : permissions) {
      editPrefs.putBoolean(getPromptedKey(permission), true);
    }

    // One apply stores every key together.
    editPrefs.apply();
  }

  /**
   * Checks the state of all permissions passed in permissions[] and returns the result.
   * Note that shouldShowRationale may be true as long as any of the permissions should have rationale.
   * @param permissions A list of all permissions expected to be granted, as defined in the Manifest:Manifest.permission.XXXXX
   * @return PermissionCheckResult object containing the list of permissions that the app has been denied and a flag to indicate
   * whether the app should show the rationale to the user for any of the denied permissions.
   */
  protected static PermissionCheckResult checkPermissions(final Activity activity, String[] permissions) {
    final PermissionCheckResult result = new PermissionCheckResult();
    // As a side effect, the predicate ORs each permission's rationale flag into result, so a
    // single permission that needs a rationale puts the whole request behind the dialog.
    Collection<String> deniedCollection = com.google.common.collect.Collections2.filter(Arrays.asList(permissions), new com.google.common.base.Predicate<String>() {
      @Override
      public boolean apply(String permission) {
        boolean displayRationale = android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        result.shouldShowRationale |= displayRationale;
        return getPermissionState(activity, permission, displayRationale) == PermissionState.Denied;
      }
    });
    result.deniedPermissions = deniedCollection.toArray(new String[deniedCollection.size()]);
    return result;
  }

  /**
   * We assume that if the permission state is Denied and shouldShowRequestPermissionRationale() returns 'false'
   * then the permission must be denied permanently. Note that this method relies upon the fact that the application has already
   * requested for the permission before, as it uses the permission prompted flag (see markPrompted()).
   */
  public static boolean isDeniedPermanently(Fragment fragment, String permission) {
    boolean displayRationale = android.support.v13.app.FragmentCompat.shouldShowRequestPermissionRationale(fragment, permission);
    return isDeniedPermanently(fragment.getActivity(), permission, displayRationale);
  }

  protected static boolean isDeniedPermanently(Context ctx, String permission, boolean shouldDisplayRationale) {
    return getPermissionState(ctx, permission, shouldDisplayRationale) == PermissionState.DeniedPermanently;
  }

  protected static String getPromptedKey(String permission) {
    // e.g. "android.permission.CAMERA" becomes "android.permission.CAMERA.prompted".
    return permission + ".prompted";
  }

  /**
   * Checks whether the specified permission is granted for the app.
   * @param permission The name of the permission to be checked.
   * @return The permission state.
   */
  protected static PermissionState getPermissionState(Context ctx, String permission, boolean shouldDisplayRationale) {
    PermissionState result = PermissionState.Granted;
    if(android.support.v4.content.ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_DENIED) {
      SharedPreferences prefs = ctx.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
      boolean prompted = prefs.getBoolean(getPromptedKey(permission), false);

      // Before any prompt, having no rationale is the normal first-request case and stays Denied.
      // Only after a prompt does it mean a permanent denial.
      if(prompted && !shouldDisplayRationale) {
        result = PermissionState.DeniedPermanently;
      } else {
        result = PermissionState.Denied;
      }
    }

    return result;
  }

  protected static void showRationaleDialog(Context ctx, int messageResId, DialogInterface.OnClickListener onOk) {
    // onOk is the only listener attached, so the permission request happens only through it.
    new android.support.v7.app.AlertDialog.Builder(ctx, R.style.ChimeAlertDialog)
        .setTitle(R.string.chime_permission_request)
        .setMessage(messageResId)
        .setCancelable(false)
        .setNegativeButton(R.string.permission_utils_ok_button, onOk)
        .show();
  }
}
