/*
 * Draws a baseline, then one bar per point of its own TrafficSeries. Each bar gets an equal slot
 * of the padded width, and its height is the point's share of the series maximum.
 */
package com.seldatro.vpn.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.seldatro.vpn.R;

import app.collections.TrafficSeries;

/** Bar chart of the traffic series, oldest point on the left, bars scaled to the largest point. */
public final class TrafficChartView extends View {
    /**
     * Public so callers fill the series; the view reads it on each draw.
     */
    public final TrafficSeries series = new TrafficSeries();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TrafficChartView(Context context) {
        this(context, null);
    }

    public TrafficChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(context.getColor(R.color.blue));
        axisPaint.setColor(context.getColor(R.color.muted));
        // The axis line is one density-independent pixel thick.
        axisPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft(), top = getPaddingTop();
        float width = getWidth() - getPaddingRight() - left;
        float bottom = getHeight() - getPaddingBottom();
        // The baseline is drawn before the checks, so an empty or all-zero series still shows the
        // axis.
        canvas.drawLine(left, bottom, left + width, bottom, axisPaint);
        float max = 0f;
        // Max starts at 0, so a series of only zero or negative values leaves max at 0, and the
        // next check draws no bars.
        for (Float value : series) max = Math.max(max, value);
        if (series.size == 0 || max <= 0f || width <= 0f || bottom <= top) return;
        // Example: width 300 with 10 points gives 30 px slots and 6 px gaps, so each bar is 24 px
        // wide, with 3 px of space on each side.
        float slot = width / series.size, gap = slot * 0.2f;
        int i = 0;
        for (Float value : series) {
            float x = left + slot * i++;
            // Negative values are clamped to zero height. A point of half the maximum fills half
            // the padded height.
            float height = (bottom - top) * Math.max(value, 0f) / max;
            canvas.drawRect(x + gap / 2, bottom - height, x + slot - gap / 2, bottom, barPaint);
        }
    }
}
