// Stand-in for ScratchView (com.clock.scratch, not served by Maven Central): a scratch-card
// coating. The view draws a gray cover (with the watermark image tiled over it) that the finger
// erases; on each lift it reports the erased percentage and, the first time that reaches the max
// percent, calls onCompleted and stops erasing.
package com.clock.scratch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScratchView extends View {
    public interface EraseStatusListener {
        void onProgress(int percent);

        void onCompleted(View view);
    }

    private static final int MASK_COLOR = 0xFFCCCCCC;

    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path erasePath = new Path();
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private BitmapDrawable watermark;
    private EraseStatusListener eraseStatusListener;
    private int maxPercent = 50;
    private boolean completed;
    private float lastX;
    private float lastY;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStrokeJoin(Paint.Join.ROUND);
        eraser.setStrokeWidth(60);
    }

    public void setWatermark(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        watermark = new BitmapDrawable(getResources(), bitmap);
        watermark.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        if (getWidth() > 0 && getHeight() > 0) {
            createMask(getWidth(), getHeight());
        }
    }

    public void setMaxPercent(int maxPercent) {
        this.maxPercent = maxPercent;
    }

    public void setEraserSize(float eraserSize) {
        eraser.setStrokeWidth(eraserSize);
    }

    public void setEraseStatusListener(EraseStatusListener listener) {
        eraseStatusListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            createMask(w, h);
        }
    }

    /**
     * Paints a fresh, whole cover of the given size; whatever was erased before is covered again.
     */
    private void createMask(int w, int h) {
        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawColor(MASK_COLOR);
        if (watermark != null) {
            watermark.setBounds(0, 0, w, h);
            watermark.draw(maskCanvas);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (completed || maskCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the strokes.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                // A tap without a move still clears a dot.
                erasePath.reset();
                erasePath.moveTo(x, y);
                erasePath.lineTo(x + 0.1f, y);
                maskCanvas.drawPath(erasePath, eraser);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                erasePath.reset();
                erasePath.moveTo(lastX, lastY);
                erasePath.lineTo(x, y);
                maskCanvas.drawPath(erasePath, eraser);
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                reportProgress();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Counts the cleared pixels of the cover and reports them as a whole percentage.
     */
    private void reportProgress() {
        int w = maskBitmap.getWidth();
        int h = maskBitmap.getHeight();
        int[] pixels = new int[w * h];
        maskBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int cleared = 0;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) == 0) {
                cleared++;
            }
        }
        int percent = (int) (cleared * 100L / pixels.length);
        if (eraseStatusListener != null) {
            eraseStatusListener.onProgress(percent);
        }
        if (percent >= maxPercent) {
            completed = true;
            if (eraseStatusListener != null) {
                eraseStatusListener.onCompleted(this);
            }
        }
    }
}
