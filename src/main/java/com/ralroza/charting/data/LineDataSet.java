/*
 * Holds one line's entries and its drawing options. LineChart reads the entries, mode and
 * lineWidth on each onDraw. The caller's list is copied at construction, so later changes to that
 * list do not reach the chart. addEntry and clear change the copy, and the chart shows them only
 * on its next redraw.
 */
package com.ralroza.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries of one line. Values, circles, fill and highlight are never drawn, only flagged.
 */
public class LineDataSet {
    public enum Mode { LINEAR, CUBIC_BEZIER }

    private final List<Entry> entries;
    private Mode mode = Mode.LINEAR;
    private float lineWidth = 1f;
    private boolean drawValues, drawCircleHole, drawFilled, highlightEnabled, drawCircles;

    public LineDataSet(List<Entry> entries, String label) {
        // A null list gives an empty set. The label is not stored.
        this.entries = entries == null ? new ArrayList<>() : new ArrayList<>(entries);
    }

    public void clear() {
        entries.clear();
    }

    public void addEntry(Entry e) {
        entries.add(e);
    }

    /**
     * Returns the live list, so edits made through it change what the chart draws.
     */
    public List<Entry> getEntries() {
        return entries;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Width in dp.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }
}
