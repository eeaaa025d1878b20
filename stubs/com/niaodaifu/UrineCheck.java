/*
 * Stand-in for the strip maker's analysis SDK (com.niaodaifu), which cannot be had; written for
 * this project. UrineCheck is one reading in progress: it follows the located strip from frame to
 * frame, collects the per-frame readings while the strip holds still, and averages them once
 * FRAMES_NEEDED steady frames are in. It also reads a dip strip's cells: the strip is split
 * lengthwise into the handle (the left end) and equal pad cells, and each cell gives the mean
 * R, G, B of its central part.
 */
package com.niaodaifu;

import com.niaodaifu.core.Point;
import com.niaodaifu.core.Rect;

import java.util.ArrayList;
import java.util.List;

public class UrineCheck {

    /** Steady frames averaged into one result. */
    static final int FRAMES_NEEDED = 3;
    /** How far, in pixels, the strip may shift between frames and still count as steady. */
    private static final int STEADY_PIXELS = 4;

    private Point lastCentre;
    private int lastWidth;
    private final List<List<float[]>> readings = new ArrayList<List<float[]>>();

    /**
     * Returns true when the strip is where the previous frame had it, or when it is the first
     * strip seen. When it moved, the readings gathered so far are dropped, the new place is
     * remembered and false is returned.
     */
    boolean track(Rect strip) {
        Point centre = new Point(strip.x + strip.width / 2.0, strip.y + strip.height / 2.0);
        boolean steady = lastCentre == null
                || (Math.abs(centre.x - lastCentre.x) <= STEADY_PIXELS
                && Math.abs(centre.y - lastCentre.y) <= STEADY_PIXELS
                && Math.abs(strip.width - lastWidth) <= 2 * STEADY_PIXELS);
        if (!steady) {
            readings.clear();
        }
        lastCentre = centre;
        lastWidth = strip.width;
        return steady;
    }

    void add(List<float[]> reading) {
        readings.add(reading);
    }

    boolean isComplete() {
        return readings.size() >= FRAMES_NEEDED;
    }

    /** Element-wise mean of the readings gathered; they all have the same shape. */
    List<float[]> average() {
        List<float[]> first = readings.get(0);
        List<float[]> mean = new ArrayList<float[]>();
        for (int i = 0; i < first.size(); i++) {
            float[] acc = new float[first.get(i).length];
            for (List<float[]> reading : readings) {
                float[] values = reading.get(i);
                for (int k = 0; k < acc.length; k++) {
                    acc[k] += values[k];
                }
            }
            for (int k = 0; k < acc.length; k++) {
                acc[k] /= readings.size();
            }
            mean.add(acc);
        }
        return mean;
    }

    /** Forgets the readings and the strip position, so the next strip starts a new reading. */
    void reset() {
        readings.clear();
        lastCentre = null;
    }

    /**
     * Reads a dip strip lying lengthwise in the image with its handle at the left: the strip is
     * split into padCount + 1 equal cells, cell 0 being the handle and cells 1..padCount the pads
     * from the handle outwards. Each entry is {R, G, B}, the mean over the central half of its
     * cell in both directions, so pad borders and strip edges stay out of it.
     */
    static List<float[]> readCells(byte[] rgba, int cols, Rect strip, int padCount) {
        List<float[]> cells = new ArrayList<float[]>();
        double cellWidth = strip.width / (double) (padCount + 1);
        int y0 = strip.y + strip.height / 4;
        int y1 = Math.max(y0 + 1, strip.y + (strip.height * 3) / 4);
        for (int i = 0; i <= padCount; i++) {
            double start = strip.x + i * cellWidth;
            int x0 = (int) Math.round(start + cellWidth / 4);
            int x1 = Math.max(x0 + 1, (int) Math.round(start + cellWidth * 3 / 4));
            cells.add(meanRgb(rgba, cols, x0, y0, x1, y1));
        }
        return cells;
    }

    /** Mean R, G, B over the pixels with x0 <= x < x1 and y0 <= y < y1. */
    static float[] meanRgb(byte[] rgba, int cols, int x0, int y0, int x1, int y1) {
        long r = 0;
        long g = 0;
        long b = 0;
        int count = 0;
        for (int y = y0; y < y1; y++) {
            int off = (y * cols + x0) * 4;
            for (int x = x0; x < x1; x++, off += 4) {
                r += rgba[off] & 0xff;
                g += rgba[off + 1] & 0xff;
                b += rgba[off + 2] & 0xff;
                count++;
            }
        }
        return new float[] {r / (float) count, g / (float) count, b / (float) count};
    }
}
