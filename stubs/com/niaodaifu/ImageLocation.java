/*
 * Stand-in for the strip maker's analysis SDK (com.niaodaifu), which cannot be had; written for
 * this project. ImageLocation names the paper types the scan screen can read and finds the test
 * strip inside the scan band: the strip is the longest stretch of rows, and within them of
 * columns, whose pixels stand out from the band's background colour (taken from the band's top
 * and bottom rows, which the strip must leave free).
 */
package com.niaodaifu;

import com.niaodaifu.core.Rect;

public class ImageLocation {

    /**
     * The paper kinds. The code is the "type" passed to the analyzer callbacks; for the line
     * tests it is the paper type the server expects (early pregnancy 0, ovulation 1, Mau 5).
     */
    public enum PaperType {
        Type_Early_Pregnancy(0),
        Type_Ovulation_Green(1),
        Type_14i(2),
        Type_11i(3),
        Type_Mau(5);

        final int code;

        PaperType(int code) {
            this.code = code;
        }
    }

    /** A pixel whose largest channel difference from the background exceeds this is strip. */
    static final int DIFF_THRESHOLD = 40;
    /** A band row belongs to the strip when at least this share of its pixels is strip. */
    static final float ROW_SHARE = 0.25f;
    /** A column belongs to the strip when at least this share of the strip rows is strip there. */
    static final float COLUMN_SHARE = 0.5f;
    static final int MIN_STRIP_HEIGHT = 4;
    /** A strip is at least this many times longer than it is thick. */
    static final int MIN_LENGTH_RATIO = 3;

    /**
     * Locates the strip in an RGBA pixel buffer of the given width, searching only inside band
     * (already clipped to the image). Returns the strip's bounding rectangle in image
     * coordinates, or null when nothing strip-shaped stands out from the background.
     */
    static Rect locate(byte[] rgba, int cols, Rect band) {
        int bw = band.width;
        int bh = band.height;
        if (bh < MIN_STRIP_HEIGHT + 4 || bw < MIN_STRIP_HEIGHT * MIN_LENGTH_RATIO) {
            return null;
        }

        // Background: mean colour of the band's two top and two bottom rows.
        long[] sum = new long[3];
        int count = 0;
        int[] edgeRows = {0, 1, bh - 2, bh - 1};
        for (int er : edgeRows) {
            int off = ((band.y + er) * cols + band.x) * 4;
            for (int c = 0; c < bw; c++, off += 4) {
                sum[0] += rgba[off] & 0xff;
                sum[1] += rgba[off + 1] & 0xff;
                sum[2] += rgba[off + 2] & 0xff;
                count++;
            }
        }
        int bgR = (int) (sum[0] / count);
        int bgG = (int) (sum[1] / count);
        int bgB = (int) (sum[2] / count);

        boolean[] mask = new boolean[bw * bh];
        int[] rowCount = new int[bh];
        for (int r = 0; r < bh; r++) {
            int off = ((band.y + r) * cols + band.x) * 4;
            for (int c = 0; c < bw; c++, off += 4) {
                int diff = Math.max(Math.abs((rgba[off] & 0xff) - bgR),
                        Math.max(Math.abs((rgba[off + 1] & 0xff) - bgG),
                                Math.abs((rgba[off + 2] & 0xff) - bgB)));
                if (diff > DIFF_THRESHOLD) {
                    mask[r * bw + c] = true;
                    rowCount[r]++;
                }
            }
        }

        int[] rowRun = longestRun(rowCount, bw * ROW_SHARE, 1);
        if (rowRun == null || rowRun[1] - rowRun[0] + 1 < MIN_STRIP_HEIGHT) {
            return null;
        }
        int top = rowRun[0];
        int height = rowRun[1] - rowRun[0] + 1;

        int[] colCount = new int[bw];
        for (int r = top; r < top + height; r++) {
            for (int c = 0; c < bw; c++) {
                if (mask[r * bw + c]) {
                    colCount[c]++;
                }
            }
        }
        // Gaps about as long as the strip is thick are bridged: a pad or line that happens to
        // match the background must not cut the strip in two.
        int[] colRun = longestRun(colCount, height * COLUMN_SHARE, height + height / 5);
        if (colRun == null) {
            return null;
        }
        int length = colRun[1] - colRun[0] + 1;
        if (length < height * MIN_LENGTH_RATIO) {
            return null;
        }
        return new Rect(band.x + colRun[0], band.y + top, length, height);
    }

    /**
     * First and last index of the longest stretch of indices whose count reaches min, where dips
     * of up to maxGap indices inside a stretch are bridged; null when no index reaches min.
     */
    private static int[] longestRun(int[] counts, float min, int maxGap) {
        int bestStart = -1;
        int bestEnd = -1;
        int start = -1;
        int end = -1;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] < min) {
                continue;
            }
            if (start < 0 || i - end - 1 > maxGap) {
                start = i;
            }
            end = i;
            if (bestStart < 0 || end - start > bestEnd - bestStart) {
                bestStart = start;
                bestEnd = end;
            }
        }
        return bestStart < 0 ? null : new int[] {bestStart, bestEnd};
    }
}
