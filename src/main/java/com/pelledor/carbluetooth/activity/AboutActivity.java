/*
 * Shows the about screen. onCreate sets the layout first, so that initView can find its views. The
 * navigation icon then closes the screen, and the version text is filled in. start(Context) opens
 * the screen with an explicit intent; onClick and initData do nothing.
 */
package com.pelledor.carbluetooth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.view.customView.MyTitleBar;

public class AboutActivity extends BaseActivity {

    public static void start(Context context) {
        Intent it = new Intent(context, AboutActivity.class);
        context.startActivity(it);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        MyTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textView = findViewById(R.id.version_text);
        // The name and version are joined by one space, so an app name "X" with version "1.2"
        // reads "X 1.2".
        String fullName = getString(R.string.app_name) + " " + AppConfig.appVersion;
        textView.setText(fullName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initData();
        initView();
    }
}
