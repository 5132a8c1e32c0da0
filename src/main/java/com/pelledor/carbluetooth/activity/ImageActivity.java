/*
 * Shows one image URL full screen in a zoomable PhotoView. start passes the URL as the url extra
 * with a scale-up transition from the tapped thumbnail. onCreate reads it in initData before
 * initView loads it through Picasso. A tap either resets the zoom or closes the screen, and every
 * close goes through onBackPressed with the scale_down exit animation.
 */
package com.pelledor.carbluetooth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.pelledor.carbluetooth.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 可缩放查看大图
 */
public class ImageActivity extends BaseActivity {
    private PhotoView photoView;
    private String url;

    public static void start(Context context, ImageView imageView,String url) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("url",url);
        // The transition is anchored on the thumbnail view and sized to its current width and
        // height.
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeScaleUpAnimation(imageView, imageView.getLeft(), imageView.getBottom(),
                imageView.getWidth(), imageView.getHeight());
        android.support.v4.app.ActivityCompat.startActivity(context, intent, compat.toBundle());
    }


    @Override
    protected void initData() {
        // Must run before initView, which passes this value to Picasso.
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void initView() {
        photoView=(PhotoView) findViewById(R.id.photo_view);
        // One default drawable covers both loading and a failed or missing URL.
        Picasso.with(this).load(url).placeholder(R.drawable.ic_default_large).error(R.drawable.ic_default_large).into(photoView);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A tap at any scale other than exactly 1 calls setScale(1, true) and stays open. Only a
                // tap at scale 1 closes the viewer.
                if (photoView.getScale()!=1){
                    photoView.setScale(1,true);
                }else {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        initData();
        initView();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so the close runs scale_down with no enter animation; the tap
        // handler closes through here too.
        overridePendingTransition(0,R.anim.scale_down);
    }

    @Override
    public void onClick(View v) {

    }
}
