/*
 * Checks and requests runtime read and write access to external storage through a static Context
 * set by the constructor. checkPermission returns true only when both permissions are granted.
 * requestPermission asks for both in a single request tagged with PERMISSION_REQ, so the
 * constructor must run before either call.
 */
package com.ixnorex.lovehoroscope;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

@SuppressLint("Registered")
public class PermissionActivity extends AppCompatActivity {
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    /**
     * Request code returned to the activity's permission result callback so it can tell which
     * request finished.
     */
    public final int PERMISSION_REQ = 111;

    PermissionActivity(Context ctx) {
        context = ctx;
    }


    public static boolean checkPermission() {
        int resultRead = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int resultWrite = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isGranted = resultRead == PackageManager.PERMISSION_GRANTED
                && resultWrite == PackageManager.PERMISSION_GRANTED;
        System.out.println("RODEBUG CHECK READ WRITE PERMISSSIONS RESULTS " + isGranted);
        return isGranted;
    }

    public void requestPermission() {

        // The stored context is cast to Activity here, so it must be an Activity or the cast
        // throws ClassCastException.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_REQ);
    }


}
