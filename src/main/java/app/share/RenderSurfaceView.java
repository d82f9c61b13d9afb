/*
 * Abstract SurfaceView that redraws itself on a background thread. Subclasses implement drawFrame.
 * A RenderThread started from surfaceCreated locks the canvas, calls drawFrame and posts the
 * result, then sleeps so that frames start at most once every drawDuration ms (100 by default).
 * The thread's volatile running flag ends its loop: surfaceDestroyed and setDrawStatus clear it. A
 * new thread starts when the surface is created, or when it changes while the flag is false.
 */
package app.share;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 利用SurfaceView进行绘制
 */

public abstract class RenderSurfaceView extends SurfaceView {
    protected abstract void drawFrame(Canvas canvas);

    protected Context context = null;
    private SurfaceHolder holder;
    private RenderThread renderThread = null;
    private long drawDuration = 100;
    private Canvas canvas;


    public RenderSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public RenderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RenderSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        //holder对象，访问SurfaceView类里面的子对象SurfaceHolder
        this.holder = getHolder();
        //加入SurfaceHolder的回调
        holder.addCallback(surfaceCallback);

        //为了可获得焦点
        setFocusable(true);
        setFocusableInTouchMode(true);

        //设置屏幕常亮
        setKeepScreenOn(true);

    }

    public void setDrawDuration(long duration) {
        this.drawDuration = duration;
    }

    public void setDrawStatus(boolean b) {
        // Affects only the current thread. Setting the flag to true again does not revive a thread
        // that has already left its loop; only surfaceChanged or surfaceCreated start a new one.
        if (this.renderThread != null)
            this.renderThread.running = b;
    }

    //SurfaceHolde的回调，用于刷新画面显示的回调
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Any older thread is told to stop before its replacement starts, so only the new
            // thread keeps looping.
            if (renderThread != null)
                renderThread.running = false;

            renderThread = new RenderThread();
            renderThread.start();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // Restarts drawing only when the current thread was stopped, e.g. through
            // setDrawStatus(false). This relies on surfaceCreated having already set renderThread.
            if (!renderThread.running) {
                renderThread = new RenderThread();
                renderThread.start();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            renderThread.running = false;
        }
    };

    private void lockAndDraw() {
        canvas = null;

        // Both checks come before locking, so no canvas is locked once the thread is stopped or
        // the surface is no longer valid. A null canvas skips the frame.
        if (!renderThread.running)
            return;
        if (!holder.getSurface().isValid())
            return;

        canvas = holder.lockCanvas();

        if (canvas != null)  {
            drawFrame(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    class RenderThread extends Thread {
        //线程消亡的标识位
        public volatile boolean running = true;

        private RenderThread() {
        }

        @Override
        public void run() {
            long start = 0L;
            long cost = 0L;

            try {
                // On API 18 the first frame is delayed by 500 ms.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }

                while (running) {
                    start = System.currentTimeMillis();

                    lockAndDraw();

                    cost = System.currentTimeMillis() - start;
                    // E.g. a 30 ms draw with the default 100 ms duration sleeps 70 ms. A draw
                    // slower than drawDuration starts the next frame at once.
                    if (cost < drawDuration) {
                        // 两次绘制之间至少间隔 drawDuration 毫秒
                        try {
                            Thread.sleep(drawDuration - cost);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }catch(IllegalStateException e){
                // An IllegalStateException thrown anywhere in the loop ends it and clears the
                // flag, which lets surfaceChanged start a new thread.
                running = false;
            }
        }
    }

}
