/*
 * Draws each data set of a LineData as a stroked path on a View. The setters only store state and
 * call invalidate. onDraw then recomputes the bounds from every entry on each frame and maps each
 * entry into the rectangle left inside the viewport offsets. While an animateX animation runs,
 * onDraw clips the drawing to a growing fraction of the width. All sets share the one Paint held
 * by Renderer, and its stroke width is reset for each set.
 */
package com.ralroza.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ralroza.charting.data.Entry;
import com.ralroza.charting.data.LineData;
import com.ralroza.charting.data.LineDataSet;

/**
 * Draws each data set as a line inside the viewport offsets, x scaled to the visible x range and
 * y to 0..max of the entries. Axes, legend, description and borders only store a flag.
 */
public class LineChart extends View {
    private final Renderer renderer = new Renderer();
    private final Axis axisLeft = new Axis(), axisRight = new Axis(), xAxis = new Axis();
    private final Component legend = new Component(), description = new Component();
    private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String noDataText = "No chart data available.";
    /**
     * NaN means no range has been set, and onDraw then uses the data's own x extent.
     */
    private float visibleMinX = Float.NaN, visibleMaxX = Float.NaN;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private boolean scaleEnabled = true, drawBorders;
    private ValueAnimator animator;
    /**
     * Fraction from 0 to 1 of the view width that is left unclipped. It starts at 1, so a chart
     * that is never animated is drawn in full.
     */
    private float phase = 1f;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        noDataPaint.setColor(0xFFF7BD33);
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        // A 12 dp text size, so 24 px at density 2.
        noDataPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setVisibleXRange(float minX, float maxX) {
        visibleMinX = minX;
        visibleMaxX = maxX;
        invalidate();
    }

    // Falls back to the data's x extent
    public void fitScreen() {
        setVisibleXRange(Float.NaN, Float.NaN);
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    /**
     * Cancelling first means only one listener ever drives phase. The new animator moves phase
     * from 0 to 1 over millis and redraws on each step, leaving phase at 1 when it ends.
     */
    public void animateX(int millis) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(millis);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setNoDataText(String text) {
        // Null is stored as an empty string, so onDraw never passes null to drawText.
        noDataText = text == null ? "" : text;
        invalidate();
    }

    public void setNoDataTextColor(int color) {
        noDataPaint.setColor(color);
        invalidate();
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public Axis getAxisLeft() {
        return axisLeft;
    }

    public Axis getAxisRight() {
        return axisRight;
    }

    public Axis getXAxis() {
        return xAxis;
    }

    public Component getLegend() {
        return legend;
    }

    public Component getDescription() {
        return description;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // minY starts at 0 rather than at the largest float, so the bottom of the y range is never
        // above 0. For example, entries with y from 5 to 10 span 0..10 on screen.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = -Float.MAX_VALUE;
        int count = data == null ? 0 : data.getDataSetCount();
        for (int i = 0; i < count; i++) {
            for (Entry e : data.getDataSetByIndex(i).getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        // maxY still holds its start value only when no set had any entry, which covers null data,
        // zero sets and all-empty sets.
        if (maxY == -Float.MAX_VALUE) {
            // ascent is negative, so this baseline puts the vertical middle of the text at the
            // middle of the view.
            float y = (getHeight() - noDataPaint.ascent() - noDataPaint.descent()) / 2f;
            canvas.drawText(noDataText, getWidth() / 2f, y, noDataPaint);
            return;
        }
        // The stored range replaces the data extent only when both ends are set; a half-set range
        // is ignored.
        if (!Float.isNaN(visibleMinX) && !Float.isNaN(visibleMaxX)) {
            minX = visibleMinX;
            maxX = visibleMaxX;
        }
        float w = getWidth() - offsetLeft - offsetRight, h = getHeight() - offsetTop - offsetBottom;
        // Pixels per data unit. A zero or negative span, such as a single entry or visibleMinX >=
        // visibleMaxX, divides by 1 instead. Example: w = 300 with x from 0 to 10 gives sx = 30.
        float sx = w / (maxX > minX ? maxX - minX : 1), sy = h / (maxY > minY ? maxY - minY : 1);
        canvas.save();
        // At phase 0.5, only the left half of the view is drawn.
        canvas.clipRect(0, 0, getWidth() * phase, getHeight());
        for (int i = 0; i < count; i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            Path path = new Path();
            float prevX = 0, prevY = 0;
            for (Entry e : set.getEntries()) {
                // With offsetLeft 10, minX 0 and sx 30, x = 2 lands at pixel 70. y is flipped, so
                // minY sits at the bottom edge, offsetTop + h.
                float x = offsetLeft + (e.getX() - minX) * sx, y = offsetTop + h - (e.getY() - minY) * sy;
                // The first entry of each set starts a new path, so separate sets are never
                // joined.
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    // Control points at the x midpoint
                    float mx = (prevX + x) / 2;
                    // Both control points share the midpoint x, giving flat tangents at each
                    // entry.
                    path.cubicTo(mx, prevY, mx, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
            }
            // Line width is stored in dp and converted to px here. Because the paint is shared,
            // the width must be set again for every set.
            renderer.paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(path, renderer.paint);
        }
        // Removes the animation clip, so later drawing on this canvas is not cut off.
        canvas.restore();
    }

    /**
     * Holds the single stroke Paint used for every set. Changing it through getPaintRender, for
     * example its color, affects all lines.
     */
    public static class Renderer {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Renderer() {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFF8CEAFF);
        }

        public Paint getPaintRender() {
            return paint;
        }
    }

    public static class Component {
        private boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static class Axis extends Component {
        private boolean drawGridLines = true, drawLabels = true;

        public void setDrawGridLines(boolean enabled) {
            drawGridLines = enabled;
        }

        public void setDrawLabels(boolean enabled) {
            drawLabels = enabled;
        }
    }
}
