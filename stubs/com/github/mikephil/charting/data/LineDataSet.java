// Stand-in for MPAndroidChart 3.1 (not served by Maven Central): LineDataSet, the entries of one line
// and how it is drawn. Sizes and widths are in dp. Entries are kept in the order given, which
// the chart expects to be ascending x.
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }

    private List<Entry> values;
    private Mode mode = Mode.LINEAR;
    private int color = 0xFF8CEAFF;
    private int circleColor = 0xFF8CEAFF;
    private float lineWidth = 2.5f;
    private float circleRadius = 8f;
    private float valueTextSize = 17f;
    private boolean drawFilled;
    private IFillFormatter fillFormatter;
    private Drawable fillDrawable;
    private float highlightLineWidth = 0.5f;

    /**
     * The label is dropped here; MPAndroidChart keeps it for the legend.
     */
    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
    }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    /**
     * The bounds of all entries are worked out by LineData.notifyDataChanged, so there is nothing
     * to update here.
     */
    public void notifyDataSetChanged() {
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    /**
     * Icons are not drawn by the stand-in chart.
     */
    public void setDrawIcons(boolean enabled) {
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    @Override
    public int getCircleColor() {
        return circleColor;
    }

    /**
     * MPAndroidChart clamps the width to 0.2..10; this stub stores it as given.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * MPAndroidChart ignores a radius below 1; this stub takes any value.
     */
    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    /**
     * Circles are drawn solid by the stand-in chart.
     */
    public void setDrawCircleHole(boolean enabled) {
    }

    /**
     * The legend form is not drawn by the stand-in chart.
     */
    public void setFormLineWidth(float width) {
    }

    /**
     * The legend form is not drawn by the stand-in chart.
     */
    public void setFormLineDashEffect(DashPathEffect effect) {
    }

    /**
     * The legend form is not drawn by the stand-in chart.
     */
    public void setFormSize(float size) {
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setFillFormatter(IFillFormatter formatter) {
        fillFormatter = formatter;
    }

    @Override
    public IFillFormatter getFillFormatter() {
        return fillFormatter;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    @Override
    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    public void setHighlightLineWidth(float width) {
        highlightLineWidth = width;
    }

    @Override
    public float getHighlightLineWidth() {
        return highlightLineWidth;
    }
}
