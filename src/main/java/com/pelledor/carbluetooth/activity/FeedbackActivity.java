/*
 * Collects a feedback text, an optional phone number and up to four picked images, and posts them
 * to the feedback endpoint. onCreate binds the views, then initView wires a live character counter
 * and a back icon that closes the screen. Each of the four add slots asks for storage-read
 * permission and opens ImagePickerActivity with request code slot+1; onActivityResult shows the
 * first returned path in that slot and stores it in imagePaths, while the matching delete button
 * restores the placeholder and the index sentinel. Sending checks the text and phone, gathers the
 * non-sentinel paths and hands everything to HttpUtil.uploadImages, closing the screen only when
 * the reply contains "success".
 */
package com.pelledor.carbluetooth.activity;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.util.HttpUtil;
import com.pelledor.carbluetooth.util.AppLogger;
import com.pelledor.carbluetooth.util.PermissionHelper;
import com.pelledor.carbluetooth.util.StringUtils;
import com.pelledor.carbluetooth.view.customView.MyTitleBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FeedbackActivity extends BaseActivity {
    /**
     * Filled in by ButterKnife.bind in onCreate; every bound field is null before that call, so
     * nothing may touch these views earlier.
     */
    @BindView(R.id.edit_text)
    EditText mEditText;
    @BindView(R.id.text_num)
    TextView mTextNum;
    @BindView(R.id.title_bar)
    MyTitleBar mTitleBar;
    @BindView(R.id.image_add_1)
    ImageView mImageAdd1;
    @BindView(R.id.image_add_2)
    ImageView mImageAdd2;
    @BindView(R.id.image_add_3)
    ImageView mImageAdd3;
    @BindView(R.id.image_add_4)
    ImageView mImageAdd4;
    @BindView(R.id.bt_send)
    Button btSend;
    /**
     * Delete overlays: made visible when slot N receives a picked image and hidden again on
     * delete, so each one's visibility tracks whether imagePaths[N-1] holds a real path.
     */
    @BindView(R.id.image_del_1)
    ImageView imageDel1;
    @BindView(R.id.image_del_2)
    ImageView imageDel2;
    @BindView(R.id.image_del_3)
    ImageView imageDel3;
    @BindView(R.id.image_del_4)
    ImageView imageDel4;
    /**
     * Optional; when non-empty it must pass StringUtils.isPhoneNumber before anything is sent.
     */
    @BindView(R.id.et_phone)
    EditText mPhone;

    // Selected image paths; an entry equal to its own index marks an empty slot
    private String[] imagePaths = {"0","1","2","3"};

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void initView() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Recomputes the counter from the whole field rather than from the change
                // arguments, e.g. 42 characters gives "42/300"; this listener only displays the
                // 300, it applies no cap.
                mTextNum.setText(mEditText.getText().length() + "/300");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mTitleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon just finishes, so picked images and typed text are discarded.
                finish();
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Binding must come before initData and initView: initView registers listeners on
        // mEditText and mTitleBar, which would still be null without it.
        ButterKnife.bind(this);
        initData();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 to 4 map to slots 1 to 4 (array index code - 1); a cancelled picker
        // fails the RESULT_OK check and leaves the slot as it was. Only the first entry of
        // select_result is used, so each slot holds one image.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving thumbnail memory;
            // load(File) reads the picked path directly.
            Picasso.with(this).load(new File(images.get(0))).config(Bitmap.Config.RGB_565).into(mImageAdd1);
            // Replacing the index sentinel is what makes this slot count as filled when sending.
            imagePaths[0] = images.get(0);
            imageDel1.setVisibility(View.VISIBLE);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            Picasso.with(this).load(new File(images.get(0))).config(Bitmap.Config.RGB_565).into(mImageAdd2);
            imagePaths[1] = images.get(0);
            imageDel2.setVisibility(View.VISIBLE);
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            Picasso.with(this).load(new File(images.get(0))).config(Bitmap.Config.RGB_565).into(mImageAdd3);
            imagePaths[2] = images.get(0);
            imageDel3.setVisibility(View.VISIBLE);
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            Picasso.with(this).load(new File(images.get(0))).config(Bitmap.Config.RGB_565).into(mImageAdd4);
            imagePaths[3] = images.get(0);
            imageDel4.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @OnClick({R.id.image_add_1, R.id.image_add_2, R.id.image_add_3, R.id.image_add_4, R.id.bt_send, R.id.image_del_1, R.id.image_del_2, R.id.image_del_3, R.id.image_del_4})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_add_1:
                // Each add slot first asks for storage-read permission; only onGranted opens the
                // picker, and the request code given there (1 here) is how onActivityResult picks
                // the slot.
                PermissionHelper.requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startActivityForResult(new Intent(FeedbackActivity.this,ImagePickerActivity.class),1);
                    }

                    @Override
                    public void onDenied(int code) {
                        // On denial a toast asks the user to allow the media-read permission and
                        // no picker is opened.
                        Toast.makeText(FeedbackActivity.this, "缺少读取多媒体信息权限，请允许该权限", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.image_add_2:
                // Same flow as slot 1, with request code 2 routing the result to index 1.
                PermissionHelper.requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startActivityForResult(new Intent(FeedbackActivity.this,ImagePickerActivity.class),2);
                    }

                    @Override
                    public void onDenied(int code) {
                        Toast.makeText(FeedbackActivity.this, "缺少读取多媒体信息权限，请允许该权限", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.image_add_3:
                PermissionHelper.requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startActivityForResult(new Intent(FeedbackActivity.this,ImagePickerActivity.class),3);
                    }

                    @Override
                    public void onDenied(int code) {
                        Toast.makeText(FeedbackActivity.this, "缺少读取多媒体信息权限，请允许该权限", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.image_add_4:
                PermissionHelper.requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startActivityForResult(new Intent(FeedbackActivity.this,ImagePickerActivity.class),4);
                    }

                    @Override
                    public void onDenied(int code) {
                        Toast.makeText(FeedbackActivity.this, "缺少读取多媒体信息权限，请允许该权限", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.image_del_1:
                // Deleting restores the add placeholder and writes back the index sentinel ("0"
                // for slot 1), so the send loop skips this slot.
                mImageAdd1.setImageResource(R.drawable.feedback_add_pic);
                imagePaths[0] = "0";
                imageDel1.setVisibility(View.GONE);
                break;
            case R.id.image_del_2:
                mImageAdd2.setImageResource(R.drawable.feedback_add_pic);
                imagePaths[1] = "1";
                imageDel2.setVisibility(View.GONE);
                break;
            case R.id.image_del_3:
                mImageAdd3.setImageResource(R.drawable.feedback_add_pic);
                imagePaths[2] = "2";
                imageDel3.setVisibility(View.GONE);
                break;
            case R.id.image_del_4:
                mImageAdd4.setImageResource(R.drawable.feedback_add_pic);
                imagePaths[3] = "3";
                imageDel4.setVisibility(View.GONE);
                break;
            case R.id.bt_send:
                // The text is trimmed first, so whitespace-only feedback is rejected with a toast
                // and nothing is sent.
                if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                    Toast.makeText(this, "我们需要您的宝贵意见，请填写", Toast.LENGTH_SHORT).show();
                } else {

                    // An empty phone sends a one-element params array with count 1; a non-empty
                    // phone must validate and then sends text plus phone with count 2.
                    if (TextUtils.isEmpty(mPhone.getText().toString().trim())) {
                        String[] params = new String[]{mEditText.getText().toString().trim()};
                        ArrayList<String> imagePathList = new ArrayList<>();
                        // Keeps only slots whose value differs from their own index, e.g. {"0",
                        // "/a.jpg", "2", "/b.jpg"} yields ["/a.jpg", "/b.jpg"] and a count of 2;
                        // with no picks the list is empty and the count 0.
                        for (int i = 0; i < imagePaths.length; i++) {
                            if (!imagePaths[i].equals(String.valueOf(i))) {
                                imagePathList.add(imagePaths[i]);
                            }
                        }
                        // The URL is AppConfig.serviceUrl plus the feedback path; the path list
                        // and its size are passed separately.
                        HttpUtil.uploadImages(AppConfig.serviceUrl + "operation/feedback/", params, 1, imagePathList, imagePathList.size(), new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Success is judged by the body text containing "success", not by
                                // the HTTP status; an OkHttp body can be read only once, so it is
                                // consumed here.
                                if (response.body().string().contains("success")) {
                                    response.code();
                                    // The toast and finish act on the UI, so they are posted to
                                    // the main thread with runOnUiThread instead of running in the
                                    // callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(FeedbackActivity.this, "我们已经收到您的宝贵意见，谢谢", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });
                                } else {
                                    // Otherwise only the status code is logged and the screen
                                    // stays open with no message to the user.
                                    AppLogger.logError("反馈问题失败", response.code());
                                }
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Transport errors such as a lost connection or a timeout are
                                // logged and answered with a try-again-later toast; the form keeps
                                // its contents.
                                AppLogger.logError("反馈问题失败", e.toString());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FeedbackActivity.this, "网络出错，请稍后再试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    } else {
                        // A non-empty phone that fails StringUtils.isPhoneNumber blocks sending
                        // and shows a toast asking for a valid number.
                        if (StringUtils.isPhoneNumber(mPhone.getText().toString().trim())) {
                            String[] params = new String[]{mEditText.getText().toString().trim(), mPhone.getText().toString().trim()};
                            ArrayList<String> imagePathList = new ArrayList<>();
                            for (int i = 0; i < imagePaths.length; i++) {
                                if (!imagePaths[i].equals(String.valueOf(i))) {
                                    imagePathList.add(imagePaths[i]);
                                }
                            }
                            // Same upload as the no-phone branch, except params carry the phone
                            // and the count is 2.
                            HttpUtil.uploadImages(AppConfig.serviceUrl + "operation/feedback/", params, 2, imagePathList, imagePathList.size(), new Callback() {
                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    if (response.body().string().contains("success")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(FeedbackActivity.this, "我们已经收到您的宝贵意见，谢谢", Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                        });
                                    } else {
                                        AppLogger.logError("反馈问题失败", response.code());
                                    }
                                }

                                @Override
                                public void onFailure(Call call, IOException e) {
                                    AppLogger.logError("反馈问题失败", e.toString());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(FeedbackActivity.this, "网络出错，请稍后再试", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                        } else {
                            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }
}
