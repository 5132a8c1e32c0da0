/*
 * Plays a splash animation and, when it ends, checks that coarse location and external storage
 * write are both granted. If they are, it starts MainActivity and finishes. If not, it requests
 * both with code 123 and waits. The permission result starts MainActivity only when every
 * requested permission was granted. Otherwise a toast is shown and the splash stays open.
 */
package com.pelledor.carbluetooth.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelledor.carbluetooth.R;

public class SplashActivity extends BaseActivity {

    private Animator splashAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImageView splashView = findViewById(R.id.splash);
        splashAnimator = AnimatorInflater.loadAnimator(this, R.animator.splash);
        splashAnimator.setTarget(splashView);
        splashAnimator.start();
        // Only onAnimationEnd moves on. Adding the listener right after start() still catches the
        // end, because the end comes on a later frame.
        splashAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                checkPermissionsAndEnter();
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData runs on every resume. Here it is empty, so nothing is repeated.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void checkPermissionsAndEnter() {
        // 应用运行所必须的权限
        String[] requiredPermission = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // If either permission is missing, both are requested together in one dialog flow under
        // code 123.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            android.support.v4.app.ActivityCompat.requestPermissions(SplashActivity.this, requiredPermission, 123);
            // The early return keeps MainActivity from starting before the user answers. The
            // answer arrives in onRequestPermissionsResult.
            return;
        }
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base class first offers the result to any PermissionHelper callback stored under
        // this code, or logs it if none exists.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123) {
            // every requested permission has to be granted
            boolean allGranted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (allGranted) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            } else {
                // No new request is made, so the splash screen remains until the user leaves the
                // app.
                Toast.makeText(this, "缺少APP运行所必须权限，请退出后重新进入允许权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
