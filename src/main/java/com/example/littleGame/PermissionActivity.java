/*
 * Shows the user agreement dialog on creation. When checkAndRequestPermissions is called, it
 * records a rejected agreement, requests any missing runtime permissions if asking again is
 * allowed, and finishes with RESULT_OK on every path, whether or not the permissions were granted.
 */
package com.example.littleGame;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.ui.AgreeMentDialog;

import java.util.ArrayList;
import java.util.List;

//用户协议和权限申请页（竖屏）
public class PermissionActivity extends Activity {
    private static final int REQUEST_PERMISSIONS_CODE = 101;

    // 应用运行时需要的权限
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.POST_NOTIFICATIONS
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AgreeMentDialog(this).show();
    }

    public void checkAndRequestPermissions() {
        PersistenceData data = PersistenceData.getInstance();
        if (!data.isConfirmUserAgreement()) {
            // 不同意协议，记录时间，期间不再弹出协议
            data.saveRejectUserAgreementTime();
        }

        // Collects only the permissions not yet granted: if phone state is granted but
        // notifications are not, only the notification permission is requested.
        List<String> needRequest = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(permission);
            }
        }
        // Finishes without a prompt when nothing is missing or when isAllowAgainRequestPermissions
        // says no.
        if (needRequest.isEmpty() || !data.isAllowAgainRequestPermissions()) {
            finishWithResult();
            return;
        }
        ActivityCompat.requestPermissions(this, needRequest.toArray(new String[0]), REQUEST_PERMISSIONS_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            // Saves the request time whatever grantResults hold; denied permissions do not change
            // the RESULT_OK outcome.
            PersistenceData.getInstance().saveRequestPermissionsTime();
            finishWithResult();
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }
}
