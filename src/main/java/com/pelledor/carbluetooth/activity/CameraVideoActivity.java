/*
 * Takes one photo or records one short video from camera 0, saves it under AppConfig.rootDirName,
 * and then finishes. onCreate reads the "Media" extra and looks up the views, and initData
 * registers the activity as the surface callback. When the surface exists, surfaceCreated picks a
 * path: 1 takes a photo, and any other value records. The photo path starts a preview and takes
 * the picture 2 s later; onPictureTaken rotates it, writes a JPEG and asks the media scanner to
 * index it. The video path caps recording at 10 s, moves a progress bar each second, scans the
 * file at 11 s and finishes. onDestroy releases the recorder and the camera and drops pending
 * callbacks.
 */
package com.pelledor.carbluetooth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.util.DateUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class CameraVideoActivity extends BaseActivity implements Camera.PictureCallback, SurfaceHolder.Callback {

    /**
     * Log lines from this class carry MainActivity's simple name as their tag.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    /**
     * Set from the "Media" extra: 1 selects a photo, and any other value selects video.
     */
    private int mediaType;
    private MediaRecorder mRecorder;
    private ProgressBar pbProgressBar;
    /**
     * Created with the activity on the main thread. It carries the progress ticks, the 2 s photo
     * delay and the 11 s finish; surfaceDestroyed and onDestroy clear it.
     */
    private Handler handler = new Handler();
    private String outputPath;

    // 选择宽度最大的图片尺寸
    // The supported picture size with the largest width
    private Size chooseLargestPictureSize(int surfaceWidth, int surfaceHeight,
                                          Camera.Parameters params) {
        // The surface width and height are never read. Only a strictly greater width replaces the
        // current pick, so among equal widths the first listed size wins, and an empty list
        // returns null.
        List<Size> sizes = params.getSupportedPictureSizes();
        Size largestPictureSize = null;
        for (Size s : sizes) {
            if (largestPictureSize == null
                    || s.width > largestPictureSize.width) {
                largestPictureSize = s;
            }
        }
        return largestPictureSize;
    }

    /**
     * Starts at 10 and grows by 10 per tick, as a percentage of the 10 s recording.
     */
    private int progress = 10;

    /**
     * Each run shows the current value and queues itself one second later. Ticks at 1 s to 10 s
     * show 10 to 100; at 11 s progress is 110, so the chain stops.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progress <= 100) {
                pbProgressBar.setProgress(progress);
                handler.postDelayed(progressRunnable, 1000);
                progress += 10;
            }
        }
    };

    private void startRecording(SurfaceHolder holder) {
        pbProgressBar.setVisibility(View.VISIBLE);
        mRecorder = new MediaRecorder();
        if (camera != null) {
            camera.setDisplayOrientation(90);
            // The camera must be unlocked before MediaRecorder.setCamera, so that the recorder can
            // use it.
            camera.unlock();
            mRecorder.setCamera(camera);
        } else {
            try {
                // No camera was open yet. If opening fails, the screen closes without recording.
                camera = Camera.open(0);
            } catch (Exception e) {
                Log.e(TAG, e + "");
                finish();
                return;
            }
            camera.setDisplayOrientation(90);
            camera.unlock();
            mRecorder.setCamera(camera);
        }

        // MediaRecorder needs this order: sources, then output format, then encoders and video
        // settings, then prepare, then start. Any call out of order or rejected by the device
        // throws, and the catch below then closes the screen.
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
            mRecorder.setVideoSize(1920,1080);
            mRecorder.setVideoFrameRate(30);
            // 5*1024*1024 is 5,242,880 bits per second.
            mRecorder.setVideoEncodingBitRate(5*1024*1024);
            mRecorder.setOrientationHint(90);
            // After 10,000 ms the recorder stops by itself.
            mRecorder.setMaxDuration(10*1000);

            mRecorder.setPreviewDisplay(holder.getSurface());
            // The file is named from the current date formatted by DateUtils, with ".mp4" added,
            // inside AppConfig.rootDirName.
            outputPath = AppConfig.rootDirName + File.separator + DateUtils.formatFullDate(new Date(System.currentTimeMillis())) + ".mp4";
            mRecorder.setOutputFile(outputPath);
            mRecorder.prepare();
            mRecorder.start();

            // The first progress tick comes one second after recording starts.
            handler.postDelayed(progressRunnable, 1000);

            // 11s 定时结束
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This fires one second after the 10 s cap. It asks the media scanner to index
                    // the file and finishes, which leaves stopping and releasing the recorder to
                    // onDestroy.
                    Intent intentbc=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(outputPath));
                    intentbc.setData(uri);
                    AppConfig.appContext.sendBroadcast(intentbc);

                    finish();
                }
            }, 11*1000);
        } catch (Exception e) {
            Log.e(TAG, e + "");
            finish();
        }
    }

    private void takePhoto() {
        try {
            camera = Camera.open(0);//开启相机
        } catch (Exception e) {
            Log.e(TAG, e + "");
        }
        // If Camera.open threw, the error was only logged and camera is still null, so the screen
        // closes here.
        if (camera == null) {
            finish();
            return;
        }
        Camera.Parameters params = camera.getParameters();

        // 选择合适的图片尺寸
        Size bestSize = chooseLargestPictureSize(
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels, params);

        // A null size means the camera listed no picture sizes, so its default size is kept.
        if (bestSize != null) {
            params.setPictureSize(bestSize.width, bestSize.height);
        }
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);

        // This rotates only the preview. The saved JPEG is rotated on its own in onPictureTaken.
        camera.setDisplayOrientation(90);
        // 重新设置相机参数
        camera.setParameters(params);

        try {
            // If the preview display fails, the error is only logged and the preview still starts.
            camera.setPreviewDisplay(surfaceHolder);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        camera.startPreview();

        // The picture is taken 2 s after the preview starts. Only the JPEG callback (this
        // activity) is given, so onPictureTaken receives the compressed bytes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                camera.takePicture(null, null, null, CameraVideoActivity.this);
            }
        }, 2000);
    }

    @Override
    protected void initData() {
        // surfaceView is looked up in initView, so onCreate must call initView first.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void initView() {
        surfaceView = findViewById(R.id.surface_view);
        pbProgressBar = findViewById(R.id.video_progress);
        pbProgressBar.setDrawingCacheBackgroundColor(Color.GREEN);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // If the extra is missing, the default 1 means a photo.
        mediaType = intent.getIntExtra("Media", 1);

        // initView must run before initData, which reads surfaceView.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mRecorder != null) {
            // stop throws when recording never started or already ended at the maximum duration
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, e + "");
            }
            // reset and then release free the recorder. Both run even when stop threw.
            mRecorder.reset();
            mRecorder.release();
        }

        if (null != camera) {
            // The preview is stopped before the camera is released, after the recorder has let go
            // of it.
            camera.stopPreview();
            camera.release();
        }

        if (null != handler) {
            // Removes every queued runnable, so no delayed takePicture, progress tick or finish
            // runs after the screen is destroyed.
            handler.removeCallbacksAndMessages(null);
        }

        pbProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        try {
            String fileName = AppConfig.rootDirName + File.separator + DateUtils.formatFullDate(new Date(System.currentTimeMillis())) + ".jpg";
            File file = new File(fileName);
            FileOutputStream stream = new FileOutputStream(file);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();

            Intent intentbc=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intentbc.setData(uri);
            AppConfig.appContext.sendBroadcast(intentbc);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The screen finishes whether or not the file was written.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera work waits until the surface exists, because both paths draw their preview on it.
        if (mediaType == 1) {
            takePhoto();
        } else  {
            startRecording(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Drops pending timers once the surface is gone, so none of them uses the preview after
        // that.
        handler.removeCallbacksAndMessages(null);
    }
}
