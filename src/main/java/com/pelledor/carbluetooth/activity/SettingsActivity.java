/*
 * Settings screen for which SIM (卡1 or 卡2) is chosen and for uploading contacts and the app list.
 * Each option lives both in an AppConfig static field and in SettingsStore, under FIRST_SIM,
 * SHOULD_UPLOAD_CONTACT or SHOULD_UPLOAD_APP. initView reads the fields into the views and
 * attaches listeners that write both places at once. Turning an upload on starts it right away,
 * and contact upload needs the READ_CONTACTS permission. initData is empty.
 */
package com.pelledor.carbluetooth.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.botbackend.AppListUploader;
import com.pelledor.carbluetooth.botbackend.ContactUploader;
import com.pelledor.carbluetooth.data.SettingsStore;
import com.pelledor.carbluetooth.util.PermissionHelper;
import com.pelledor.carbluetooth.util.PhoneAccounts;
import com.pelledor.carbluetooth.view.customView.MyTitleBar;

public class SettingsActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initData();
        initView();
    }

    @Override
    protected void initView() {
        MyTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });

        final TextView simText = findViewById(R.id.switch_sim);
        // The label mirrors AppConfig.firstSim: true shows 卡1 and false shows 卡2; the radio
        // listener updates it in place.
        if (AppConfig.firstSim) {
            simText.setText("卡1");
        } else {
            simText.setText("卡2");
        }
        RelativeLayout rl_switch_sim = findViewById(R.id.rl_switch_sim);
        // The SIM row shows only when there is more than one phone account; its click listener is
        // attached either way.
        if (PhoneAccounts.hasMultipleAccounts()) {
            rl_switch_sim.setVisibility(View.VISIBLE);
        } else {
            rl_switch_sim.setVisibility(View.GONE);
        }
        rl_switch_sim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click. The radio group is checked before its
                // listener is set, so the preselection writes nothing.
                View contentView = getLayoutInflater().inflate(R.layout.dialog_switch_sim, null);
                RadioGroup rg = contentView.findViewById(R.id.sim_chooser);
                rg.check(AppConfig.firstSim ? R.id.sim_1 : R.id.sim_2);
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int id) {
                        switch (id) {
                            case R.id.sim_1:
                                AppConfig.firstSim = true;
                                simText.setText("卡1");
                                SettingsStore.setBoolean("FIRST_SIM", true);
                                break;
                            case R.id.sim_2:
                                AppConfig.firstSim = false;
                                simText.setText("卡2");
                                SettingsStore.setBoolean("FIRST_SIM", false);
                                break;
                            default:
                                break;
                        }
                    }
                });
                // The dialog has no buttons: a choice is saved as soon as it is picked, and the
                // dialog stays open until dismissed.
                new android.support.v7.app.AlertDialog
                        .Builder(SettingsActivity.this)
                        .setView(contentView)
                        .create().show();
            }
        });

        final SwitchCompat upload_contact = findViewById(R.id.switch_upload_contact);
        final SwitchCompat upload_app = findViewById(R.id.switch_upload_app);
        // The switch shows on only if the flag is set and the permission is granted, so a stored
        // true without permission appears off. The listener is attached afterwards, so this does
        // not upload.
        upload_contact.setChecked(AppConfig.shouldUploadContact &&
                PermissionHelper.hasPermission(Manifest.permission.READ_CONTACTS));
        upload_contact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is saved before the permission check. Without permission, the dialog
                // and the request follow, and setChecked(false) calls this listener again with
                // false, which saves false and shows the closed toast.
                AppConfig.shouldUploadContact = isChecked;
                SettingsStore.setBoolean("SHOULD_UPLOAD_CONTACT", isChecked);
                if (isChecked) {
                    if (PermissionHelper.hasPermission(Manifest.permission.READ_CONTACTS)) {
                        ContactUploader.uploadContacts(true);
                        Toast.makeText(SettingsActivity.this, "已上传联系人", Toast.LENGTH_SHORT).show();
                    } else {
                        showDialog("缺少读取联系人权限！", "请先在设置或权限管理应用中允许蓝牙智能耳机读取联系人的权限");
                        PermissionHelper.requestPermissionQuietly(Manifest.permission.READ_CONTACTS);
                        upload_contact.setChecked(false);
                    }
                } else {
                    Toast.makeText(SettingsActivity.this, "已关闭上传联系人功能", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The app switch mirrors the flag alone. As with the contact switch, its listener comes
        // after setChecked, so opening the screen starts no upload.
        upload_app.setChecked(AppConfig.shouldUploadApp);
        upload_app.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.shouldUploadApp = isChecked;
                SettingsStore.setBoolean("SHOULD_UPLOAD_APP", isChecked);
                if (isChecked) {
                    AppListUploader.uploadApps(true);
                    Toast.makeText(SettingsActivity.this, "已上传应用列表", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingsActivity.this, "已关闭上传应用列表功能", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Shows a title, a message and one 确定 button; its null listener just closes the dialog.
     */
    public void showDialog(String title, String content) {
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("确定", null)
                .create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {

    }
}
