/*
 * Gates the app on the external storage write permission. checkAndRequestPermissions either finds
 * the permission granted and notifies the listener, or asks the system for it. The activity must
 * forward the answer to onRequestCallBack. On success that re-runs the check; on denial it
 * explains and retries, or sends the user to the app's settings page. The listener must be
 * registered through permissionListener before a check can succeed.
 */
package com.bralatec.pidio.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionHelper {
    // initialize interface listener
    private PermissionListener listener;

    // Init variable
    private final int REQUEST_PERMISSION = 99;
    private Activity mActivity;


    public PermissionHelper(Activity activity) {
        this.mActivity = activity;

    }

    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .create()
                .show();
    }

    /**
     * Below Android 6 runtime grants do not exist, so the check passes at once. Returns false
     * while a request is pending; the result then arrives through onRequestCallBack.
     */
    public boolean checkAndRequestPermissions() {
        boolean isOk = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int storagePermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            List<String> listPermissionsNeeded = new ArrayList<>();

            if (storagePermission != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(mActivity,
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        REQUEST_PERMISSION);
                isOk = false;
            }
        }

        // On success all StrictMode checks on the calling thread are lifted before the listener is
        // told, so the listener's work runs without them.
        if (isOk) {
            // permit STrictMode Policy
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            listener.onPermissionCheckDone();
        }
        return isOk;
    }

    public void permissionListener(PermissionListener listener) {
        this.listener = listener;
    }

    /**
     * Meant to be called from the activity's onRequestPermissionsResult with the same arguments;
     * other request codes are ignored.
     */
    public void onRequestCallBack(int requestCode, String[] permissions, final int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            Map<String, Integer> perms = new HashMap<>();
            // Pre-filled with 0, which is PackageManager.PERMISSION_GRANTED, so a result that
            // lacks this permission counts as granted. An empty grantResults, as when the request
            // was interrupted, does nothing.
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);

            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    // True when the user denied without choosing not to be asked again; the
                    // dialog's OK button asks once more. Otherwise the system will not show the
                    // prompt again, so only the settings screen can grant the permission.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showDialogOK("You need to allow Storage Permission to use this application",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                checkAndRequestPermissions();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        Toast.makeText(mActivity, "Please go to App settings and enable permissions", Toast.LENGTH_LONG).show();

                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                        intent.setData(uri);
                        mActivity.startActivity(intent);
                    }
                } else {
                    // Checking again now passes and notifies the listener.
                    checkAndRequestPermissions();
                }
            }
        }
    }

    public interface PermissionListener {
        void onPermissionCheckDone();
    }
}
