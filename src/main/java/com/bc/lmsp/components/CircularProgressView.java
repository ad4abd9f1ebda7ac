package com.bc.lmsp.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.bc.lmsp.common.MyCallBack;
import com.bc.lmsp.utils.Utils;

/**
 * Progress ring, progress 0..100 drawn clockwise from the top. setProgress(value, durationMs)
 * moves it to value over durationMs of running time: pause() stops the clock, resume() goes on.
 * When such a run ends full, mcbProcess is called. The run is timed by the clock, not by an
 * animator, so a device with animations off (animator duration scale 0) still takes the time.
 */
public class CircularProgressView extends View {
    /**
     * Milliseconds between ticks, so about 20 redraws a second while a run is going.
     */
    private static final int TICK = 50;

    private Paint backPaint, progPaint;
    private RectF rectF = new RectF();
    private float progress;
    private MyCallBack mcbProcess;

    // The timed run: from startValue to endValue over durationMs, playedMs of it done.
    private float startValue, endValue;
    private long durationMs, playedMs, lastTick;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // Each tick adds the real time since the last one rather than TICK, so a late tick
            // still keeps the run on the clock.
            playedMs += now - lastTick;
            lastTick = now;
            // This check comes before the division below, so a run with durationMs 0 never divides
            // by zero. It finishes exactly on endValue and calls mcbProcess only when that is 100
            // or more.
            if (playedMs >= durationMs) {
                running = false;
                progress = endValue;
                invalidate();
                if (progress >= 100 && mcbProcess != null) {
                    mcbProcess.callback(null);
                }
                return;
            }
            // For example, from 20 to 80 over 3000 ms, at playedMs 1500 this gives 20 + 60 * 1500
            // / 3000 = 50.
            progress = startValue + (endValue - startValue) * playedMs / durationMs;
            invalidate();
            postDelayed(this, TICK);
        }
    };

    public CircularProgressView(Context context) {
        super(context);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    void init() {
        int strokeWidth = Utils.dip2px(getContext(), 4);
        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(strokeWidth);
        backPaint.setColor(Color.parseColor("#dddddd")); // 底环颜色
        progPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progPaint.setStyle(Paint.Style.STROKE);
        progPaint.setStrokeCap(Paint.Cap.ROUND);
        progPaint.setStrokeWidth(strokeWidth);
        progPaint.setColor(Color.parseColor("#38eb93")); // 进度颜色
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring sits centred in the view's smaller side, inset by half the stroke so it is
        // not clipped.
        float size = Math.min(getWidth(), getHeight());
        float inset = backPaint.getStrokeWidth() / 2;
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        rectF.set(left, top, left + size - inset * 2, top + size - inset * 2);
        canvas.drawArc(rectF, 0, 360, false, backPaint);
        // The arc starts at -90, the top, and sweeps 3.6 degrees per percent: 25 gives 90 degrees.
        canvas.drawArc(rectF, -90, 360 * progress / 100, false, progPaint);
    }

    /**
     * Sets the progress at once and ends any timed run.
     */
    public void setProgress(float progress) {
        pause();
        // With durationMs and playedMs both 0, a later resume() returns at once.
        durationMs = 0;
        playedMs = 0;
        this.progress = progress;
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress((float) progress);
    }

    /**
     * Starts a timed run from the current progress to value, lasting durationMs while not paused.
     */
    public void setProgress(int value, int durationMs) {
        pause();
        // A new run starts from what is shown now, so starting one mid-run carries on without a
        // jump.
        startValue = progress;
        endValue = value;
        this.durationMs = durationMs;
        playedMs = 0;
        resume();
    }

    public void pause() {
        if (running) {
            removeCallbacks(tick);
            // Counts the part of a tick already spent, so pause and resume lose no time.
            playedMs += SystemClock.uptimeMillis() - lastTick;
            running = false;
        }
    }

    /**
     * Goes on with a paused run; does nothing when no run is left to finish.
     */
    public void resume() {
        if (running || playedMs >= durationMs) {
            return;
        }
        running = true;
        // Restarting the clock here keeps the paused time out of playedMs.
        lastTick = SystemClock.uptimeMillis();
        postDelayed(tick, TICK);
    }

    public void setMcbProcess(MyCallBack mcbProcess) {
        this.mcbProcess = mcbProcess;
    }
}
