/*
 * Hosts the capture screen and ends it with a result. On API 23 and up, onCreate first checks the
 * three permissions, and init builds the view either right away or later from
 * onRequestPermissionsResult once all are granted. Every outcome leaves through finishWith, which
 * KCameraView also calls: 0 is success, 1 a failure and -1 the back button.
 */
package com.elrovex.uniplugin_camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.elrovex.uniplugin_camera.cameraview.KCameraView;

public class CameraActivity extends Activity {
    /**
     * Package-private so the test host can grant exactly this set before launch.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : PERMISSIONS) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    // One missing permission re-requests the whole list, and init then waits for
                    // the result callback.
                    requestPermissions(PERMISSIONS, 1);
                    return;
                }
            }
        }
        init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int result : grantResults) {
            // Any single denial ends the screen with code 1.
            if (result != PackageManager.PERMISSION_GRANTED) {
                finishWith(1, "没有相机、录音或存储权限", null, null);
                return;
            }
        }
        init();
    }

    private void init() {
        ParamEntity paramEntity = getIntent().getParcelableExtra(Constant.EXTRA_DATA);
        // Inflated without a parent because the layout's root is the KCameraView itself, whose
        // onFinishInflate has already found its child views here.
        KCameraView cameraView = (KCameraView) getLayoutInflater().inflate(R.layout.activity_camera, null);
        cameraView.setParam(paramEntity);
        cameraView.setTip(paramEntity.getTips());
        setContentView(cameraView);
    }

    @Override
    public void onBackPressed() {
        finishWith(-1, "取消", null, null);
    }

    public void finishWith(int code, String msg, String path, String firstFramePath) {
        Intent data = new Intent();
        data.putExtra(Constant.EXTRA_CODE, code);
        data.putExtra(Constant.EXTRA_MSG, msg);
        data.putExtra(Constant.EXTRA_DATA, path);
        data.putExtra(Constant.EXTRA_FIRST_FRAME, firstFramePath);
        // Only code 0 maps to RESULT_OK; the extras are filled in either way.
        setResult(code == 0 ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
