/*
 * Checks runtime permissions for camera with media or storage, for fine location, and for storage,
 * returning true only when what is needed is already available. When a runtime permission is
 * missing, a method may show a dialog that opens the app's settings page. It does so when a "1"
 * flag in SpUtils says the permission was asked before and the system offers no rationale.
 * Otherwise it sets that flag, shows a PermissionDialog explanation and starts the system request.
 * Both paths return false, so the caller learns the outcome later through requestCode or
 * REQUEST_SET_PERMISS_CODE. The latest PermissionDialog is kept in a static field for
 * dismissDialog.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.b_2;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bslyun.app.activity.MainActivity;
import com.kspfbq.kzfghye.R;

import java.util.ArrayList;
import java.util.List;

import config.AppSettings;
import ui.PermissionDialog;

/**
 * Class: 权限帮助类
 */

public class PermissionHelper {

    /**
     * Holds only the most recent PermissionDialog; each request method replaces it, so
     * dismissDialog can close just that one.
     */
    private static PermissionDialog dialog;

    /**
     * 拍照/相册权限
     */
    public static boolean requestCameraAndStoragePermission(Activity activtyOrFragment, int requestCode, int REQUEST_SET_PERMISS_CODE) {
        // On API 33 (TIRAMISU) and later the storage part is the three READ_MEDIA permissions;
        // earlier versions use WRITE_EXTERNAL_STORAGE. CAMERA is in both sets.
        String[] permissions = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[] {
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO,
            };
        } else {
            permissions = new String[] {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
        }
        // Only permissions not yet granted are kept, and only these are passed to the system
        // request at the end.
        List<String> mPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activtyOrFragment, permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }

        if (mPermissionList.size() == 0) {//当权限都有同意的时候
            return true;
        } else {//当权限没有有同意的时候

            String title = "";
            // One missing permission picks the camera or the storage title. Two or more pick the
            // combined title even when none is CAMERA: on API 33 with camera granted and images
            // plus video missing, the title is the storage-and-camera string.
            if (mPermissionList.size() < 2) {
                if (mPermissionList.get(0).equals(Manifest.permission.CAMERA)) {
                    title = activtyOrFragment.getString(R.string.permission_CAMERA);
                } else {
                    title = activtyOrFragment.getString(R.string.permission_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                title = activtyOrFragment.getString(R.string.permission_STORAGE_and_CAMERA);
            }

            // shouldShowRequestPermissionRationale is also false for a permission never requested,
            // so these "1" flags are what tell "never asked" apart from a lasting denial. The
            // storage key is shared with requestStoragePermission, so a request there counts as
            // asked here too.
            String permissionStorageKey = SpUtils.get(activtyOrFragment, "permission_storage_key", "");
            String permissionCameraKey = SpUtils.get(activtyOrFragment, "permission_camera_key", "");
            // Only a still-missing permission counts as denied for good when it has no rationale: a
            // granted one, or one this version never requests, has none either.
            boolean storageDenied = false;
            for (String permission : mPermissionList) {
                // The casts to MainActivity mean the activity passed in must be a MainActivity, or
                // a ClassCastException is thrown.
                if (!permission.equals(Manifest.permission.CAMERA) && !ActivityCompat.shouldShowRequestPermissionRationale((MainActivity) activtyOrFragment, permission)) {
                    storageDenied = true;
                }
            }
            boolean cameraDenied = mPermissionList.contains(Manifest.permission.CAMERA) && !ActivityCompat.shouldShowRequestPermissionRationale((MainActivity) activtyOrFragment, Manifest.permission.CAMERA);
            // Mode 1: once either key is set, a missing storage or camera permission with no
            // rationale sends the user to the settings dialog instead of a new prompt.
            if (AppSettings.getInstance(activtyOrFragment).permissionMode == 1) {
                // Example of the mode difference: storage key set, camera key empty, and only
                // CAMERA missing with no rationale. Mode 1 shows the settings dialog because
                // either key is enough; other modes fall through to a new system request because
                // the camera key is empty.
                if (!TextUtils.isEmpty(permissionStorageKey) || !TextUtils.isEmpty(permissionCameraKey)) {//当曾经有申请过权限时
                    if (storageDenied || cameraDenied) {//当「不再询问」选中时
                        //提示跳转到应用管理页面授权
                        new b_2.a_2(activtyOrFragment)
                                .f(title)
                                .g(activtyOrFragment.getString(R.string.permission_no), null)
                                .j(activtyOrFragment.getString(R.string.permission_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens this app's details page in system settings; the
                                        // outcome comes back to MainActivity under
                                        // REQUEST_SET_PERMISS_CODE, not requestCode. The negative
                                        // button has no listener and only closes the dialog.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", activtyOrFragment.getPackageName(), null);
                                        intent.setData(uri);
                                        ((MainActivity) activtyOrFragment).startActivityForResult(intent, REQUEST_SET_PERMISS_CODE);
                                    }
                                }).a().show();
                        // No system request is made on this path.
                        return false;
                    }
                }
            } else {
                // Other modes: && binds tighter than ||, so this reads as (storage asked before
                // and denied for good) or (camera asked before and denied for good). Either pair
                // shows the settings dialog.
                if (!TextUtils.isEmpty(permissionStorageKey) && storageDenied || !TextUtils.isEmpty(permissionCameraKey) && cameraDenied) {//当曾经有申请过权限时
                    //提示跳转到应用管理页面授权
                    new b_2.a_2(activtyOrFragment)
                            .f(title)
                            .g(activtyOrFragment.getString(R.string.permission_no), null)
                            .j(activtyOrFragment.getString(R.string.permission_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", activtyOrFragment.getPackageName(), null);
                                    intent.setData(uri);
                                    ((MainActivity) activtyOrFragment).startActivityForResult(intent, REQUEST_SET_PERMISS_CODE);
                                }
                            }).a().show();
                    return false;
                }
            }

            // Both flags are set on the first request even if only one kind is missing: with just
            // CAMERA missing, the storage flag becomes "1" as well.
            if (TextUtils.isEmpty(permissionStorageKey)) {
                SpUtils.put(activtyOrFragment, "permission_storage_key", "1");
            }
            if (TextUtils.isEmpty(permissionCameraKey)) {
                SpUtils.put(activtyOrFragment, "permission_camera_key", "1");
            }
            // The explanation always shows both the camera and the storage texts, whichever
            // permissions are missing, and it appears before the system request starts.
            dialog = new PermissionDialog(activtyOrFragment, activtyOrFragment.getString(R.string.permission_hint_camera_title) + "\n" + activtyOrFragment.getString(R.string.permission_hint_storage_write_read_title), activtyOrFragment.getString(R.string.permission_hint_camera_detailed) + "\n" + activtyOrFragment.getString(R.string.permission_hint_storage_write_read_detailed));
            dialog.show();
            ActivityCompat.requestPermissions((MainActivity) activtyOrFragment, mPermissionList.toArray(new String[0]), requestCode);

            // The grant or denial arrives later in MainActivity's permission callback under
            // requestCode.
            return false;
        }
    }


    /**
     * 判断定位权限
     *
     * @param activtyOrFragment 要申请权限的对象
     */
    public static boolean requestLocationPermission(Object activtyOrFragment, int requestCode, int REQUEST_SET_PERMISS_CODE) {

        // Accepts an Activity or a support Fragment; the context taken from it drives every check,
        // while the original object decides where the request and settings results are delivered.
        boolean isActivty = activtyOrFragment instanceof Activity;
        Context context;
        if (isActivty) {
            context = (Activity) activtyOrFragment;
        } else if (activtyOrFragment instanceof Fragment) {
            context = ((Fragment) activtyOrFragment).getContext();
        } else {
            context = null;
        }

        if (context == null) {
            new Throwable("activtyOrFragment must is ------");
        }

        // Only ACCESS_FINE_LOCATION is checked and requested, so coarse location alone does not
        // count as granted.
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;

        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            String permission_location_ley = SpUtils.get(context, "permission_location_ley", "");
            // Both branches apply the same test and show the same dialog, so permissionMode makes
            // no difference for location.
            if (AppSettings.getInstance(context).permissionMode == 1) {
                // Mode 1: an earlier recorded request with no rationale to show leads to the
                // settings dialog.
                if (!TextUtils.isEmpty(permission_location_ley) && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {//当曾经有申请过权限时
                    //提示跳转到应用管理页面授权
                    new b_2.a_2(context)
                            .f(context.getString(R.string.permission_ACCESS_FINE_LOCATION))
                            .g(context.getString(R.string.permission_no), null)
                            .j(context.getString(R.string.permission_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                    intent.setData(uri);

                                    // Started through the Fragment when one was given, so that
                                    // Fragment's onActivityResult receives
                                    // REQUEST_SET_PERMISS_CODE; an Activity is cast to
                                    // MainActivity.
                                    if (activtyOrFragment instanceof Activity) {
                                        ((MainActivity) context).startActivityForResult(intent, REQUEST_SET_PERMISS_CODE);
                                    } else if (activtyOrFragment instanceof Fragment) {
                                        ((Fragment) activtyOrFragment).startActivityForResult(intent, REQUEST_SET_PERMISS_CODE);
                                    }
                                }
                            }).a().show();
                    return false;
                }
            } else {
                if (!TextUtils.isEmpty(permission_location_ley) && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {//当曾经有申请过权限时
                    //提示跳转到应用管理页面授权
                    new b_2.a_2(context)
                            .f(context.getString(R.string.permission_ACCESS_FINE_LOCATION))
                            .g(context.getString(R.string.permission_no), null)
                            .j(context.getString(R.string.permission_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                    intent.setData(uri);

                                    if (activtyOrFragment instanceof Activity) {
                                        ((MainActivity) context).startActivityForResult(intent, REQUEST_SET_PERMISS_CODE);
                                    } else if (activtyOrFragment instanceof Fragment) {
                                        ((Fragment) activtyOrFragment).startActivityForResult(intent, REQUEST_SET_PERMISS_CODE);
                                    }
                                }
                            }).a().show();

                    return false;
                }
            }
            // Recorded before asking, so the next call after a lasting denial takes the
            // settings-dialog branch.
            if (TextUtils.isEmpty(permission_location_ley)) {
                SpUtils.put(context, "permission_location_ley", "1");
            }
            dialog = new PermissionDialog(context, context.getString(R.string.permission_hint_location_title), context.getString(R.string.permission_hint_location_detailed));
            dialog.show();
            // A Fragment asks through its own requestPermissions, so the result goes to that
            // Fragment's callback rather than the Activity's.
            if (isActivty) {
                ActivityCompat.requestPermissions((MainActivity) context, new String[]{permission}, requestCode);
            } else if (activtyOrFragment instanceof Fragment) {
                ((Fragment) activtyOrFragment).requestPermissions(new String[]{permission}, requestCode);
            }

            return false;
        }
        // Already granted: no dialog and no preference change.
        return true;
    }


    /**
     * isWriteStorage picks WRITE_EXTERNAL_STORAGE over READ_EXTERNAL_STORAGE; the method returns
     * true only when access is already available.
     */
    public static boolean requestStoragePermission(Activity activity, boolean isWriteStorage, int requestCode, int REQUEST_SET_PERMISS_CODE) {
        String permission = isWriteStorage ?
                Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_EXTERNAL_STORAGE;
        // With requestAllFilesAccess on and API 30 (R) or later, all-files access replaces the
        // runtime permission entirely. The method returns true if that access is held; otherwise
        // it opens the all-files access screen for this package under REQUEST_SET_PERMISS_CODE and
        // returns false, without touching the storage flag or any dialog.
        if (AppSettings.getInstance(activity).requestAllFilesAccess && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                return true;
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, REQUEST_SET_PERMISS_CODE);
                return false;
            }
        }
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // This is the same key that requestCameraAndStoragePermission sets, so a request made
            // there counts as an earlier storage request here and can lead straight to the
            // settings dialog.
            String permissionStorageKey = SpUtils.get(activity, "permission_storage_key", "");
            // As with location, both branches test the same condition and show the same dialog.
            if (AppSettings.getInstance(activity).permissionMode == 1) {
                if (!TextUtils.isEmpty(permissionStorageKey) && !ActivityCompat.shouldShowRequestPermissionRationale((MainActivity) activity, permission)) {//当曾经有申请过权限时
                    //提示跳转到应用管理页面授权
                    new b_2.a_2(activity)
                            .f(activity.getString(R.string.permission_WRITE_EXTERNAL_STORAGE))
                            .g(activity.getString(R.string.permission_no), null)
                            .j(activity.getString(R.string.permission_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                    intent.setData(uri);
                                    ((MainActivity) activity).startActivityForResult(intent, REQUEST_SET_PERMISS_CODE);
                                }
                            }).a().show();
                    return false;
                }
            } else {
                if (!TextUtils.isEmpty(permissionStorageKey) && !ActivityCompat.shouldShowRequestPermissionRationale((MainActivity) activity, permission)) {//当曾经有申请过权限时
                    //提示跳转到应用管理页面授权
                    new b_2.a_2(activity)
                            .f(activity.getString(R.string.permission_WRITE_EXTERNAL_STORAGE))
                            .g(activity.getString(R.string.permission_no), null)
                            .j(activity.getString(R.string.permission_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                    intent.setData(uri);
                                    ((MainActivity) activity).startActivityForResult(intent, REQUEST_SET_PERMISS_CODE);
                                }
                            }).a().show();
                    return false;
                }
            }
            if (TextUtils.isEmpty(permissionStorageKey)) {
                SpUtils.put(activity, "permission_storage_key", "1");
            }
            // Here the system request starts before the explanation dialog is shown, the reverse
            // of the other two methods; the dialog still replaces the static one.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            dialog = new PermissionDialog(activity, activity.getString(R.string.permission_hint_storage_write_read_title), activity.getString(R.string.permission_hint_storage_write_read_detailed));
            dialog.show();
            return false;
        }
        return true;
    }


    /**
     * Closes the stored dialog only if it is still showing, and does nothing when none is stored
     * or it is already closed. The field is not cleared, so a repeat call also does nothing.
     */
    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
