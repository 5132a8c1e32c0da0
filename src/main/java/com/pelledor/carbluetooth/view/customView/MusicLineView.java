/*
 * Draws five bars whose tops are chosen at random on every draw, painted with a diagonal gradient
 * set up in onSizeChanged(). start() posts a runnable that redraws and re-posts itself every 300
 * ms until stop() or cancelAllCallbacks() removes it. Each view creates its handler at
 * construction and adds it to a static set shared by all instances.
 */
package com.pelledor.carbluetooth.view.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 音符动效
 */
public class MusicLineView extends View {
    private Paint paint;
    private float width;
    private float height;
    private float barWidth;
    private float barCount=5;
    private int barOffset=3;
    private LinearGradient gradient;

    private double level;

    //控制刷新音柱
    private Handler handler;
    private static Set<Handler> handlers = Collections.newSetFromMap(new WeakHashMap<Handler, Boolean>());

    public MusicLineView(Context context) {
        super(context);
        initPaint();
    }

    public MusicLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MusicLineView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initPaint();
    }

    /**
     * Runs on the view's handler; each run asks for a redraw and schedules the next run, so one
     * start() keeps the loop going.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            postInvalidate();
            handler.postDelayed(refreshRunnable, 300);
        }
    };

    /**
     * Clears the handlers of every instance still in memory, because the set is static. The set
     * holds them weakly, so views no longer used are not kept.
     */
    public static void cancelAllCallbacks() {
        for (Handler handler : handlers) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initPaint()
    {
        paint =new Paint();
        paint.setAntiAlias(true);

        if (handler == null) {
            handler = new Handler();
            handlers.add(handler);
        }
    }

    //开始
    public void start(){
        handler.post(refreshRunnable);
    }

    //停止
    public void stop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i=0;i<barCount;i++){
            //每个矩形的长度
            level=Math.random();
            // level lies in [0,1), so the bar reaches from level*height down to the bottom; level
            // 0.25 with height 80 gives a top of 20 and a bar 60 tall.
            float barTop = (float) (level * height);
            //barWidth*i代表每个矩形的左坐标，左右留的一点距离
            canvas.drawRect((float) ((width*0.4/2)+barWidth* i+barOffset), barTop, (float) ((width*0.4/2)+barWidth*(i+1)),height,paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width=this.getWidth();
        height=this.getHeight();

        // Truncated to whole pixels; width 100 gives 16, so onDraw places bar 0 from 23 to 36 and
        // bar 4 from 87 to 100: the row starts 20 in, ends at the right edge, and leaves 3 blank
        // before each bar.
        barWidth=(int) (width*0.8/barCount);

        gradient=new LinearGradient(0,0,barWidth,height,0xffffffff,0xffff4444,
                Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }
}
