// Stand-in for MPAndroidChart 3.1 (not served by Maven Central): LineChart, reduced to what its
// one caller uses. It draws each data set's points joined by lines (straight, or smoothed in
// CUBIC_BEZIER mode), the filled area under them, the values above them, the x axis with its grid
// lines and labels, and the selected point's highlight lines. zoom() narrows the visible x range,
// a horizontal drag scrolls it, and a tap selects the nearest point and reports it to the
// OnChartValueSelectedListener. The y range runs from the left axis minimum to a little above the
// highest value; the y axes themselves are not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View implements LineDataProvider {
    private static final int HIGHLIGHT_COLOR = Color.rgb(255, 187, 115);

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private final int touchSlop;
    private LineData data;
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlight;
    private boolean touchEnabled = true;
    /** Visible part of the x range is 1 / scaleX of it. */
    private float scaleX = 1f;
    /** The x value at the left edge of the content area. */
    private float viewLeft = -Float.MAX_VALUE;
    private float downX;
    private float lastX;
    private boolean dragging;

    // Content area and value ranges of the last draw, in px and in values.
    private float contentLeft, contentTop, contentRight, contentBottom;
    private float visibleRange;
    private float yMin, yMax;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /**
     * Redraws with the data's current entries; call LineData.notifyDataChanged first.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * No grid background is drawn by the stand-in.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    /**
     * A drag stops with the finger; there is no fling.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /**
     * The stand-in has no pinch or double-tap zoom; only zoom() changes the scale.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * The stand-in has no pinch zoom.
     */
    public void setPinchZoom(boolean enabled) {
    }

    /**
     * A drag scrolls the chart; it never moves the highlight.
     */
    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /**
     * Multiplies the x scale by scaleX (never below 1, the whole range); the left edge stays.
     * scaleY and the pixel position (x, y) are not used.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        this.scaleX = Math.max(1f, this.scaleX * scaleX);
        invalidate();
    }

    /**
     * Scrolls so that xValue is at the left edge, or as far as the data goes.
     */
    public void moveViewToX(float xValue) {
        viewLeft = xValue;
        invalidate();
    }

    /**
     * Selects the entry of data set dataSetIndex nearest to x and, with callListener, reports it;
     * with no such data set or entry the selection is cleared and onNothingSelected is reported.
     */
    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        Entry entry = null;
        if (data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSetCount()) {
            ILineDataSet set = data.getDataSetByIndex(dataSetIndex);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (entry == null || Math.abs(e.getX() - x) < Math.abs(entry.getX() - x)) {
                    entry = e;
                }
            }
        }
        highlight = entry == null ? null : new Highlight(entry.getX(), entry.getY());
        invalidate();
        if (callListener && selectionListener != null) {
            if (entry == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(entry, highlight);
            }
        }
    }

    private float dp(float value) {
        return value * density;
    }

    private float toPixelX(float x) {
        return contentLeft + (x - viewLeft) / visibleRange * (contentRight - contentLeft);
    }

    private float toPixelY(float y) {
        return contentBottom - (y - yMin) / (yMax - yMin) * (contentBottom - contentTop);
    }

    /**
     * Works out the content area, the visible x range (keeping viewLeft inside the data) and the
     * y range for the current size and data.
     */
    private void prepare() {
        float labelSpace = dp(xAxis.getTextSize()) + dp(8);
        contentLeft = dp(16);
        contentRight = getWidth() - dp(16);
        contentTop = dp(24) + (xAxis.getPosition() == XAxis.XAxisPosition.TOP ? labelSpace : 0);
        contentBottom = getHeight() - dp(4) - (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? labelSpace : 0);
        float range = Math.max(data.getXMax() - data.getXMin(), 1f);
        visibleRange = range / scaleX;
        viewLeft = Math.max(data.getXMin(), Math.min(viewLeft, data.getXMin() + range - visibleRange));
        axisLeft.calculate(data.getYMin(), data.getYMax());
        yMin = axisLeft.getAxisMinimum();
        yMax = axisLeft.getAxisMaximum();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        if (data.getEntryCount() == 0 || getWidth() == 0) {
            return;
        }
        prepare();
        drawXAxis(canvas);
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (set.getEntryCount() > 0) {
                drawDataSet(canvas, set);
            }
        }
        if (highlight != null) {
            float hx = toPixelX(highlight.getX());
            float hy = toPixelY(highlight.getY());
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setColor(HIGHLIGHT_COLOR);
            paint.setStrokeWidth(dp(data.getDataSetByIndex(0).getHighlightLineWidth()));
            canvas.drawLine(hx, contentTop, hx, contentBottom, paint);
            canvas.drawLine(contentLeft, hy, contentRight, hy, paint);
        }
        canvas.restore();
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = bottom ? contentBottom : contentTop;
        paint.setStyle(Paint.Style.STROKE);
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setPathEffect(null);
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
            canvas.drawLine(contentLeft, axisY, contentRight, axisY, paint);
        }
        // Labels (and grid lines) every interval units, on its multiples, within the data.
        float interval = visibleRange / xAxis.getLabelCount();
        if (xAxis.isGranularityEnabled()) {
            interval = Math.max(1, (float) Math.ceil(interval / xAxis.getGranularity())) * xAxis.getGranularity();
        }
        float first = (float) Math.ceil(Math.max(viewLeft, data.getXMin()) / interval) * interval;
        float last = Math.min(viewLeft + visibleRange, data.getXMax());
        paint.setTextSize(dp(xAxis.getTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        for (float v = first; v <= last + interval / 1000; v += interval) {
            float px = toPixelX(v);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setPathEffect(xAxis.getGridDashPathEffect());
                paint.setColor(xAxis.getGridColor());
                paint.setStrokeWidth(dp(xAxis.getGridLineWidth()));
                path.reset();
                path.moveTo(px, contentTop);
                path.lineTo(px, contentBottom);
                canvas.drawPath(path, paint);
            }
            String label = xAxis.getValueFormatter() != null
                    ? xAxis.getValueFormatter().getFormattedValue(v) : formatValue(v);
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setColor(xAxis.getTextColor());
            float ty = bottom ? axisY + dp(4) - paint.ascent() : axisY - dp(4) - paint.descent();
            canvas.drawText(label, px, ty, paint);
        }
        paint.setPathEffect(null);
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        canvas.save();
        canvas.clipRect(contentLeft - dp(set.getCircleRadius()), 0, contentRight + dp(set.getCircleRadius()), getHeight());
        path.reset();
        float prevX = 0;
        float prevY = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = toPixelX(e.getX());
            float y = toPixelY(e.getY());
            if (i == 0) {
                path.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                // Both control points at the midpoint x give the shape of MPAndroidChart's
                // HORIZONTAL_BEZIER mode. Its CUBIC_BEZIER curve weighs neighbouring points by the
                // cubic intensity and bends differently.
                float midX = (prevX + x) / 2;
                path.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }

        if (set.isDrawFilledEnabled()) {
            float fillY = toPixelY(set.getFillFormatter() != null
                    ? set.getFillFormatter().getFillLinePosition(set, this) : yMin);
            float firstX = toPixelX(set.getEntryForIndex(0).getX());
            Path fill = new Path(path);
            fill.lineTo(prevX, fillY);
            fill.lineTo(firstX, fillY);
            fill.close();
            canvas.save();
            canvas.clipPath(fill);
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                drawable.setBounds((int) firstX, (int) contentTop, (int) prevX, (int) fillY);
                drawable.draw(canvas);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
            canvas.restore();
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(set.getValueTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        // Circles and values are drawn for every set here, whereas MPAndroidChart leaves them out
        // when the set turns them off.
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = toPixelX(e.getX());
            float y = toPixelY(e.getY());
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(formatValue(e.getY()), x, y - dp(set.getCircleRadius()) - dp(4), paint);
        }
        canvas.restore();
    }

    private static String formatValue(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getEntryCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    viewLeft -= (event.getX() - lastX) / (contentRight - contentLeft) * visibleRange;
                    lastX = event.getX();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    float x = viewLeft + (event.getX() - contentLeft) / (contentRight - contentLeft) * visibleRange;
                    // Only data set 0 is searched, and a tap never toggles. MPAndroidChart picks
                    // the nearest point of any set, and tapping the selected point again clears
                    // the selection.
                    highlightValue(x, 0, true);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
