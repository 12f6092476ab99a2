/*
 * Radial-tick gauge View. The setters store a value and redraw. onDraw sizes everything from the
 * smaller half-dimension so the gauge fits either orientation. litTicks decides how many ticks
 * from the start of the arc are coloured. The number shown is progress / 100, so callers pass the
 * value times 100: 1234 shows "12.3".
 */
package com.ralroza.speedtest.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Gauge of radial ticks on a 270° arc, lit up to progress / max. The middle shows progress / 100
 * with one decimal and the unit below it.
 */
public class TickProgressBar extends View {
    public static final int TICKS = 50;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;
    private String pUnit = "";

    public TickProgressBar(Context context) {
        this(context, null);
    }

    public TickProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text color comes from the theme's textColorPrimary, or grey when the theme lacks it.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        textPaint.setColor(a.getColor(0, Color.GRAY));
        a.recycle();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setPUnit(String pUnit) {
        this.pUnit = pUnit == null ? "" : pUnit;
        invalidate();
    }

    /**
     * Lit ticks: min(progress, max) / max of all ticks, rounded down; none when max <= 0.
     */
    public static int litTicks(int progress, int max, int ticks) {
        // Zero or negative progress lights nothing. max <= 0 also returns here, before it could be
        // used as a divisor.
        if (max <= 0 || progress <= 0) {
            return 0;
        }
        // The long product cannot overflow. Example: 50 ticks, progress 30, max 100 gives 15.
        // Progress 150 is clamped to max and gives all 50.
        return (int) ((long) ticks * Math.min(progress, max) / max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        // The stroke is 3% of r, and each tick runs inward by 15% of r from just inside the edge.
        float stroke = r * 0.03f, outer = r - stroke, inner = outer - r * 0.15f;
        tickPaint.setStrokeWidth(stroke);
        int lit = litTicks(progress, max, TICKS);
        for (int i = 0; i < TICKS; i++) {
            // Clockwise from 135° to 405°, open at the bottom
            double angle = Math.toRadians(135 + 270.0 * i / (TICKS - 1));
            float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
            tickPaint.setColor(i < lit ? 0xFF42ACC2 : 0x40808080);
            canvas.drawLine(cx + c * inner, cy + s * inner, cx + c * outer, cy + s * outer, tickPaint);
        }
        textPaint.setTextSize(r * 0.3f);
        // Uses the default locale, so the decimal mark may be a comma, unlike Utils.printDouble.
        canvas.drawText(String.format(Locale.getDefault(), "%.1f", progress / 100f), cx, cy + r * 0.1f, textPaint);
        textPaint.setTextSize(r * 0.12f);
        canvas.drawText(pUnit, cx, cy + r * 0.35f, textPaint);
    }
}
