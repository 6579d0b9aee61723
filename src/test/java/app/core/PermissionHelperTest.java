/*
 * Drives PermissionHelper's camera, storage and location requests on MainActivity under
 * Robolectric, where granted permissions, the rationale flag and app-op modes can be set directly.
 * Each test reads what was asked for from the activity's last permission request and the hint from
 * the latest Dialog. It reads the settings dialog from the latest AlertDialog and the settings
 * page it opens from the started-for-result intents. In these tests a request returns true only
 * when everything it covers is already granted.
 */
package app.core;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_AUDIO;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bslyun.app.activity.MainActivity;
import com.kspfbq.kzfghye.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import config.AppSettings;

/**
 * The permission requests and the hint's dismissal through PermissionHelper on MainActivity, with the permission state as Robolectric
 * holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private MainActivity activity;
    private AppSettings settings;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings = AppSettings.getInstance(activity);
        // AppSettings is one shared instance, so each test sets these two fields here instead of
        // relying on the resource values or on an earlier test.
        settings.permissionMode = 1;
        settings.requestAllFilesAccess = false;
    }

    private String[] requested(int requestCode) {
        // Robolectric keeps only the latest request, so each check must come right after the call
        // it belongs to.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        return request.requestedPermissions;
    }

    private void assertHint(String title) {
        // The hint is told apart from other dialogs by its permission_title view.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertEquals(title, ((TextView) hint.findViewById(R.id.permission_title)).getText().toString());
    }

    private ShadowActivity.IntentForResult lastStarted() {
        // Runs queued main-looper work first, so that an activity started from posted work is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Checks the settings dialog's title, presses "yes" and checks the page that it starts. */
    private void assertSettingsDialogOpensDetails(int title, int settingsCode) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(title), shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult started = lastStarted();
        assertEquals(settingsCode, started.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        // The page opened is this app's details page in the system settings.
        assertEquals("package:" + activity.getPackageName(), started.intent.getDataString());
    }

    @Test
    public void cameraAndStorageAsksOnlyForMissingThenSendsToSettings() {
        // Audio is already granted, so the request below leaves it out.
        shadowOf(activity.getApplication()).grantPermissions(READ_MEDIA_AUDIO);

        assertFalse(PermissionHelper.requestCameraAndStoragePermission(activity, 11, 12));
        // Both hints show at once, their titles joined by a newline, with camera first.
        assertHint(activity.getString(R.string.permission_hint_camera_title) + "\n" + activity.getString(R.string.permission_hint_storage_write_read_title));
        assertArrayEquals(new String[]{CAMERA, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO}, requested(11));
        // Each group is marked as asked in SpUtils; cameraAndStorageRepeatIsFinalByMode seeds this
        // key to act out an earlier request.
        assertEquals("1", SpUtils.get(activity, "permission_storage_key", ""));
        assertEquals("1", SpUtils.get(activity, "permission_camera_key", ""));

        // A repeat with no rationale is final: the settings dialog, titled by what is missing.
        assertFalse(PermissionHelper.requestCameraAndStoragePermission(activity, 11, 12));
        // Camera and both media permissions are still missing, so the dialog has the combined
        // title.
        assertSettingsDialogOpensDetails(R.string.permission_STORAGE_and_CAMERA, 12);
        shadowOf(activity.getApplication()).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO);
        assertFalse(PermissionHelper.requestCameraAndStoragePermission(activity, 11, 12));
        // Now only camera is missing, so the title names camera alone.
        assertSettingsDialogOpensDetails(R.string.permission_CAMERA, 12);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        shadowOf(activity.getApplication()).denyPermissions(READ_MEDIA_VIDEO);
        assertFalse(PermissionHelper.requestCameraAndStoragePermission(activity, 11, 12));
        // With camera granted and video revoked, only storage is missing; its title is the
        // write-storage one even though the permission is a media one.
        assertSettingsDialogOpensDetails(R.string.permission_WRITE_EXTERNAL_STORAGE, 12);

        // A denial that the system still explains is asked again in either mode, camera granted.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_MEDIA_VIDEO, true);
        // Only READ_MEDIA_VIDEO is missing, so only it is asked for, and the new request code 13
        // shows that a fresh request went out.
        assertFalse(PermissionHelper.requestCameraAndStoragePermission(activity, 13, 12));
        assertArrayEquals(new String[]{READ_MEDIA_VIDEO}, requested(13));
        settings.permissionMode = 0;
        assertFalse(PermissionHelper.requestCameraAndStoragePermission(activity, 14, 12));
        assertArrayEquals(new String[]{READ_MEDIA_VIDEO}, requested(14));

        shadowOf(activity.getApplication()).grantPermissions(READ_MEDIA_VIDEO);
        // Once every permission is granted, the call returns true.
        assertTrue(PermissionHelper.requestCameraAndStoragePermission(activity, 11, 12));
    }

    @Test
    public void cameraAndStorageRepeatIsFinalByMode() {
        // Camera asked before, storage not; the system gives a rationale for camera only.
        SpUtils.put(activity, "permission_camera_key", "1");
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);

        // In mode 1 this state counts as final, though storage was never asked and camera still
        // has a rationale, so the settings dialog opens.
        assertFalse(PermissionHelper.requestCameraAndStoragePermission(activity, 11, 12));
        assertSettingsDialogOpensDetails(R.string.permission_STORAGE_and_CAMERA, 12);

        settings.permissionMode = 0;
        assertFalse(PermissionHelper.requestCameraAndStoragePermission(activity, 11, 12));
        // In mode 0 the same state asks for all four permissions, camera and the three media ones,
        // and marks storage as asked.
        assertEquals(4, requested(11).length);
        assertEquals("1", SpUtils.get(activity, "permission_storage_key", ""));
    }

    @Test
    public void locationFromActivity() {
        // The first request prompts; a repeat with no rationale is final.
        assertFalse(PermissionHelper.requestLocationPermission(activity, 21, 22));
        assertHint(activity.getString(R.string.permission_hint_location_title));
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, requested(21));
        assertFalse(PermissionHelper.requestLocationPermission(activity, 21, 22));
        // The dialog's settings code, 22, is the second code passed to the call.
        assertSettingsDialogOpensDetails(R.string.permission_ACCESS_FINE_LOCATION, 22);

        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        assertTrue(PermissionHelper.requestLocationPermission(activity, 21, 22));
    }

    /**
     * Records the request code of each result that reaches it, so the test can see which results
     * are routed to the fragment.
     */
    public static class LocationFragment extends Fragment {
        int requestCode;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    @Test
    public void locationFromFragmentGoesThroughFragment() {
        LocationFragment fragment = new LocationFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "location").commitNow();

        assertFalse(PermissionHelper.requestLocationPermission(fragment, 21, 22));
        // From a fragment, the permission request shows up as an activity started for result, so
        // the permission names are read from its intent extra.
        ShadowActivity.IntentForResult request = lastStarted();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // Feeding the result back lets the fragment's onRequestPermissionsResult see code 21.
        shadowOf(activity).receiveResult(request.intent, 0, new Intent());
        assertEquals(21, fragment.requestCode);

        assertFalse(PermissionHelper.requestLocationPermission(fragment, 21, 22));
        // A repeat with no rationale is final, so the settings dialog opens, and pressing yes
        // starts the details page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult details = lastStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.getAction());
        shadowOf(activity).receiveResult(details.intent, 0, null);
        // The details page's result reaches the fragment's onActivityResult with code 22.
        assertEquals(22, fragment.requestCode);
    }

    @Test
    public void storageAsksForWriteOrReadByFlag() {
        assertFalse(PermissionHelper.requestStoragePermission(activity, true, 31, 32));
        // true asks for WRITE_EXTERNAL_STORAGE alone; the call at 752 passes false and is answered
        // by READ_EXTERNAL_STORAGE.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, requested(31));
        assertHint(activity.getString(R.string.permission_hint_storage_write_read_title));
        assertEquals("1", SpUtils.get(activity, "permission_storage_key", ""));

        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        // Read is granted, so the read request returns true at once, while write, never granted
        // and already asked, goes straight to the settings dialog.
        assertTrue(PermissionHelper.requestStoragePermission(activity, false, 31, 32));
        assertFalse(PermissionHelper.requestStoragePermission(activity, true, 31, 32));
        assertSettingsDialogOpensDetails(R.string.permission_WRITE_EXTERNAL_STORAGE, 32);
    }

    @Test
    public void storageWithAllFilesAccess() {
        settings.requestAllFilesAccess = true;
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowAppOpsManager appOps = shadowOf(activity.getSystemService(AppOpsManager.class));
        // MODE_ERRORED leaves all-files access off, so instead of a permission request the helper
        // opens the system's all-files access page for this package with code 32.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);

        assertFalse(PermissionHelper.requestStoragePermission(activity, true, 31, 32));
        ShadowActivity.IntentForResult started = lastStarted();
        assertEquals(32, started.requestCode);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), started.intent.getDataString());

        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once the app op is allowed, the same call returns true.
        assertTrue(PermissionHelper.requestStoragePermission(activity, true, 31, 32));
    }

    @Test
    public void permissionResultDismissesHint() {
        // In mode 0 the hint still shows alongside the request.
        settings.permissionMode = 0;
        PermissionHelper.requestStoragePermission(activity, true, 31, 32);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());

        // -1 is PERMISSION_DENIED; MainActivity's override closes the hint whatever was granted.
        activity.onRequestPermissionsResult(31, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertFalse(hint.isShowing());
    }
}
