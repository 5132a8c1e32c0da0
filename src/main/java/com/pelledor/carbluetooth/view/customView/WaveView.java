package com.pelledor.carbluetooth.view.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 录音波纹动效: rings spread from the centre while listening. setMaxRadius follows the volume, so
 * louder speech gives wider rings.
 */
public class WaveView extends View {
    private Paint paint;
    // 每个波纹扩散的时长和新波纹的间隔, 毫秒
    private long duration = 1500;
    private long interval = 500;
    // rings reach the view's edge until a radius is set
    private float maxRadius = Float.MAX_VALUE;
    private boolean running = false;
    private long lastCreateTime;
    // start times of the rings still drawn
    private List<Long> waves = new ArrayList<>();
    private Handler handler = new Handler();

    public WaveView(Context context) {
        super(context);
        initPaint();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFF8F00);
    }

    /**
     * Adds a ring every interval while running and redraws every 50 ms until the last ring has
     * faded.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            if (running && now - lastCreateTime >= interval) {
                waves.add(now);
                lastCreateTime = now;
            }
            // rings that have spread out are dropped here too, so the refresh ends when nothing draws
            while (!waves.isEmpty() && now - waves.get(0) >= duration) waves.remove(0);
            invalidate();
            if (running || !waves.isEmpty()) {
                handler.postDelayed(refreshRunnable, 50);
            }
        }
    };

    //开始
    public void start() {
        if (!running) {
            running = true;
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable);
        }
    }

    //停止, 已有的波纹扩散完再消失
    public void stop() {
        running = false;
    }

    //立即停止并清空波纹
    public void stopImmediately() {
        running = false;
        waves.clear();
        handler.removeCallbacks(refreshRunnable);
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Radius that the rings reach, in pixels, kept within the view.
     */
    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = Math.min(getWidth(), getHeight()) / 2f;
        // Rings start at half of the view's half size, around the button in its centre.
        float initRadius = half / 2;
        float endRadius = Math.min(half, initRadius + maxRadius);
        long now = System.currentTimeMillis();
        Iterator<Long> iterator = waves.iterator();
        while (iterator.hasNext()) {
            float percent = (now - iterator.next()) / (float) duration;
            if (percent >= 1f) {
                iterator.remove();
                continue;
            }
            paint.setAlpha((int) (160 * (1f - percent)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
                    initRadius + (endRadius - initRadius) * percent, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(refreshRunnable);
    }
}
