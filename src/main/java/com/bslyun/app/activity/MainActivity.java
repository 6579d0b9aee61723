/*
 * Starts a HongbaoFetcher on itself as soon as it is created, and closes PermissionHelper's hint
 * dialog whenever a permission request comes back, whatever the result.
 */
package com.bslyun.app.activity;

import android.app.Activity;
import android.os.Bundle;

import app.core.HongbaoFetcher;
import app.core.PermissionHelper;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HongbaoFetcher(this, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.dismissDialog();
    }
}
