/*
 * Stand-in for the strip maker's analysis SDK (com.niaodaifu), which cannot be had; written for
 * this project. ControlStrategy reads one upright RGBA camera frame at a time inside the scan
 * band and reports through ImageAnalyzer:
 *  - setExposureCompensationCompensation when the band is too dark (90th luminance percentile
 *    under DARK_LIMIT) or too bright (median over BRIGHT_LIMIT) and the exposure can still move;
 *  - handlerMessage with a tip code whenever the tip changes (see the MSG_ constants);
 *  - for 14-item and 11-item dip strips, handler14items with the mean R, G, B of each pad, averaged
 *    over UrineCheck.FRAMES_NEEDED steady frames, and a strip colour index taken from the handle;
 *  - for the line tests (early pregnancy, ovulation, Mau), handlerOVAndhHCG with the intensity,
 *    position and width of the control line and of the test line, likewise averaged.
 * It reports one result per start(); the Mat it returns is the frame with the band outlined
 * (green once a strip is located there, red otherwise) and the located strip outlined in yellow.
 */
package com.niaodaifu;

import android.graphics.Bitmap;

import com.niaodaifu.core.CvType;
import com.niaodaifu.core.Mat;
import com.niaodaifu.core.Rect;
import com.niaodaifu.core.Scalar;
import com.niaodaifu.core.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ControlStrategy {

    /** Receives what the analysis finds. Callbacks run on the thread that calls analysis. */
    public interface ImageAnalyzer {
        /**
         * Result already graded into a JSON document, the maker's older flow. This stand-in sends
         * raw colours and line intensities for grading elsewhere, so it reports through
         * handler14items and handlerOVAndhHCG and does not call this.
         */
        void resultOfBitmapAndJson(Bitmap bitmap, Mat matptr, JSONObject result, int success);

        /**
         * A dip strip was read. stripes holds one entry per strip read (this stand-in reads one),
         * each a list of {R, G, B} pad means from the handle outwards; index is the strip colour
         * index: for 14 items 1 green, 5 blue, 2 otherwise; for 11 items 4 blue, 3 otherwise.
         * bitmap and matptr show the scan band the reading came from.
         */
        void handler14items(Bitmap bitmap, Mat matptr, List<List<float[]>> stripes, int index);

        /**
         * A line test was read. data[0] is the control line and data[1] the test line, each
         * {intensity, position, width}: intensity is how much darker than the strip the line's
         * darkest column is (0..255 luminance), position is that column's place along the strip
         * (0 at the left end, 1 at the right), width the columns at least half as dark. type is the
         * paper type code, isNegitive 1 for a negative and 0 for a positive result, status the
         * number of lines seen (1 or 2).
         */
        void handlerOVAndhHCG(Bitmap bitmap, Mat mat, float[][] data, int type, int isNegitive, int status);

        /** Asks the camera for this exposure compensation step. */
        void setExposureCompensationCompensation(int exposureCompensationStep);

        /** A tip changed: type is the paper type code (-1 when unknown), message a MSG_ code. */
        void handlerMessage(int type, int message);
    }

    /** The strip is located and being read; clears the tip. */
    static final int MSG_READING = 0;
    /** Nothing strip-shaped in the scan band. */
    static final int MSG_NO_STRIP = 1;
    /** Too dark or too bright, and the exposure cannot move further. */
    static final int MSG_LIGHT = 2;
    /** The strip runs into the band's edge, so part of it is outside. */
    static final int MSG_STRIP_CUT = 3;
    /** The strip moved since the previous frame. */
    static final int MSG_STRIP_MOVING = 4;
    /** A line test without a visible control line. */
    static final int MSG_NO_CONTROL_LINE = 5;
    /** No paper type, or a scan band outside the frame. */
    static final int MSG_CANNOT_ANALYSE = 99;

    static final int DARK_LIMIT = 60;
    static final int BRIGHT_LIMIT = 235;
    /** Darkness, in luminance levels below the strip, from which a line counts as visible. */
    static final int LINE_MIN = 12;
    /** A handle whose channels lie within this of each other is plain (white or grey). */
    static final int NEUTRAL_SPREAD = 40;

    private static final Scalar BAND_FOUND = new Scalar(0, 255, 0, 255);
    private static final Scalar BAND_EMPTY = new Scalar(255, 0, 0, 255);
    private static final Scalar STRIP = new Scalar(255, 255, 0, 255);

    private ImageAnalyzer mAnalyzer;
    private int mMaxExposure;
    private int mExposureStep;
    private Rect mBand;
    private UrineCheck mCheck;
    private boolean mReported;
    private int mLastMessage = -1;
    private final Mat mOutput = new Mat();
    private byte[] mPixels = new byte[0];

    public void setImageAnalyzer(ImageAnalyzer analyzer) {
        mAnalyzer = analyzer;
    }

    /** The camera's largest exposure step; 0 leaves the exposure alone. */
    public void setMaxExposureCompensation(int maxExposureCompensation) {
        mMaxExposure = Math.max(0, maxExposureCompensation);
    }

    /**
     * Arms a new reading in the given scan band (used when analysis gets no band): the next result
     * found is reported, exposure counts from 0 again.
     */
    public void start(Rect roi) {
        mBand = roi;
        mReported = false;
        mExposureStep = 0;
        mLastMessage = -1;
        if (mCheck != null) {
            mCheck.reset();
        }
    }

    /**
     * The camera stopped: frames gathered so far are dropped, since a restarted camera starts at
     * exposure 0 and the strip may have moved meanwhile. A result not yet reported still can be.
     */
    public void stop() {
        mExposureStep = 0;
        mLastMessage = -1;
        if (mCheck != null) {
            mCheck.reset();
        }
    }

    /**
     * Analyses one upright RGBA frame inside roi (clipped to the frame) for the given paper type,
     * with check holding the reading in progress, and returns the frame with the band and strip
     * outlined.
     */
    public Mat analysis(Mat frame, Rect roi, ImageLocation.PaperType paperType, UrineCheck check) {
        if (mAnalyzer == null) {
            throw new IllegalStateException("setImageAnalyzer was not called");
        }
        if (frame.channels() != 4) {
            throw new IllegalArgumentException("analysis needs an RGBA frame, got " + frame);
        }
        int rows = frame.rows();
        int cols = frame.cols();
        if (mPixels.length != rows * cols * 4) {
            mPixels = new byte[rows * cols * 4];
        }
        if (mPixels.length > 0) {
            frame.get(0, 0, mPixels);
        }
        byte[] out = mPixels.clone();

        int code = paperType == null ? -1 : paperType.code;
        Rect band = clip(roi != null ? roi : mBand, rows, cols);
        Rect strip = null;
        if (band == null || paperType == null || check == null) {
            message(code, MSG_CANNOT_ANALYSE);
        } else if (!mReported) {
            mCheck = check;
            strip = read(band, cols, paperType, check);
        }

        if (band != null) {
            drawOutline(out, cols, band, strip != null ? BAND_FOUND : BAND_EMPTY);
        }
        if (strip != null) {
            drawOutline(out, cols, strip, STRIP);
        }
        mOutput.create(rows, cols, CvType.CV_8UC4);
        if (out.length > 0) {
            mOutput.put(0, 0, out);
        }
        return mOutput;
    }

    /** One frame's work on mPixels; returns the strip located, or null. */
    private Rect read(Rect band, int cols, ImageLocation.PaperType paperType, UrineCheck check) {
        int code = paperType.code;
        int light = lightOf(band, cols);
        if (light != 0) {
            check.reset();
            if (!adjustExposure(light)) {
                message(code, MSG_LIGHT);
            }
            return null;
        }

        Rect strip = ImageLocation.locate(mPixels, cols, band);
        if (strip == null) {
            check.reset();
            message(code, MSG_NO_STRIP);
            return null;
        }
        if (strip.x <= band.x || strip.x + strip.width >= band.x + band.width
                || strip.y <= band.y + 1 || strip.y + strip.height >= band.y + band.height - 1) {
            check.reset();
            message(code, MSG_STRIP_CUT);
            return strip;
        }
        if (!check.track(strip)) {
            message(code, MSG_STRIP_MOVING);
            return strip;
        }

        if (paperType == ImageLocation.PaperType.Type_14i || paperType == ImageLocation.PaperType.Type_11i) {
            readDipStrip(band, cols, strip, paperType, check);
        } else {
            readLineStrip(band, cols, strip, paperType, check);
        }
        return strip;
    }

    private void readDipStrip(Rect band, int cols, Rect strip, ImageLocation.PaperType paperType, UrineCheck check) {
        int pads = paperType == ImageLocation.PaperType.Type_14i ? 14 : 11;
        check.add(UrineCheck.readCells(mPixels, cols, strip, pads));
        message(paperType.code, MSG_READING);
        if (!check.isComplete()) {
            return;
        }
        List<float[]> cells = check.average();
        check.reset();
        List<List<float[]>> stripes = new ArrayList<List<float[]>>();
        stripes.add(new ArrayList<float[]>(cells.subList(1, cells.size())));
        int index = colourIndex(paperType, cells.get(0));

        mReported = true;
        Mat bandMat = crop(band, cols);
        mAnalyzer.handler14items(toBitmap(bandMat), bandMat, stripes, index);
    }

    private void readLineStrip(Rect band, int cols, Rect strip, ImageLocation.PaperType paperType, UrineCheck check) {
        float[][] lines = readLines(mPixels, cols, strip);
        if (lines == null) {
            check.reset();
            message(paperType.code, MSG_NO_CONTROL_LINE);
            return;
        }
        check.add(Arrays.asList(lines));
        message(paperType.code, MSG_READING);
        if (!check.isComplete()) {
            return;
        }
        float[][] data = check.average().toArray(new float[0][]);
        check.reset();
        boolean testLine = data[1][0] >= LINE_MIN;
        // An ovulation test is positive only when the test line is at least as dark as the
        // control line (the LH surge); the other line tests are positive on any visible test line.
        boolean positive = paperType == ImageLocation.PaperType.Type_Ovulation_Green
                ? testLine && data[1][0] >= data[0][0]
                : testLine;

        mReported = true;
        Mat bandMat = crop(band, cols);
        mAnalyzer.handlerOVAndhHCG(toBitmap(bandMat), bandMat, data, paperType.code,
                positive ? 0 : 1, testLine ? 2 : 1);
    }

    /**
     * Finds the lines across a line-test strip lying lengthwise in the image. Each column of the
     * strip's central half gives a mean luminance; a column's darkness is how far it falls below
     * the median of all columns (the bare strip). The control line is the first narrow run of
     * columns at least LINE_MIN dark, counted from the left; the test line is the darkest column
     * past it, at least a twentieth of the strip away. Returns null when there is no control line.
     */
    static float[][] readLines(byte[] rgba, int cols, Rect strip) {
        final int edge = 2;
        int x0 = strip.x + edge;
        int n = strip.width - 2 * edge;
        int y0 = strip.y + strip.height / 4;
        int y1 = Math.max(y0 + 1, strip.y + (strip.height * 3) / 4);
        if (n < 8) {
            return null;
        }
        float[] lum = new float[n];
        for (int i = 0; i < n; i++) {
            int sum = 0;
            for (int y = y0; y < y1; y++) {
                sum += luminance(rgba, (y * cols + x0 + i) * 4);
            }
            lum[i] = sum / (float) (y1 - y0);
        }
        float[] sorted = lum.clone();
        Arrays.sort(sorted);
        float base = sorted[n / 2];
        float[] dark = new float[n];
        for (int i = 0; i < n; i++) {
            dark[i] = Math.max(0, base - lum[i]);
        }

        // Runs wider than a tenth of the strip are print or shadow, not a line.
        int maxLineWidth = Math.max(3, n / 10);
        int cStart = -1;
        int cEnd = -1;
        for (int i = 0; i < n; i++) {
            if (dark[i] < LINE_MIN) {
                continue;
            }
            int end = i;
            while (end + 1 < n && dark[end + 1] >= LINE_MIN) {
                end++;
            }
            if (end - i + 1 <= maxLineWidth) {
                cStart = i;
                cEnd = end;
                break;
            }
            i = end;
        }
        if (cStart < 0) {
            return null;
        }
        int cPeak = argMax(dark, cStart, cEnd + 1);
        float[] control = {dark[cPeak], (edge + cPeak) / (float) strip.width, widthAt(dark, cPeak)};

        int tFrom = cEnd + 1 + Math.max(4, n / 20);
        float[] test;
        if (tFrom < n) {
            int tPeak = argMax(dark, tFrom, n);
            test = new float[] {dark[tPeak], (edge + tPeak) / (float) strip.width, widthAt(dark, tPeak)};
        } else {
            test = new float[] {0, -1, 0};
        }
        return new float[][] {control, test};
    }

    private static int argMax(float[] values, int from, int to) {
        int best = from;
        for (int i = from + 1; i < to; i++) {
            if (values[i] > values[best]) {
                best = i;
            }
        }
        return best;
    }

    /** Columns around peak at least half as dark as it; 0 when the peak is not dark at all. */
    private static float widthAt(float[] dark, int peak) {
        if (dark[peak] <= 0) {
            return 0;
        }
        float half = dark[peak] / 2;
        int left = peak;
        while (left > 0 && dark[left - 1] >= half) {
            left--;
        }
        int right = peak;
        while (right + 1 < dark.length && dark[right + 1] >= half) {
            right++;
        }
        return right - left + 1;
    }

    private static int luminance(byte[] rgba, int off) {
        return (77 * (rgba[off] & 0xff) + 150 * (rgba[off + 1] & 0xff) + 29 * (rgba[off + 2] & 0xff)) >> 8;
    }

    /**
     * Strip colour index from the handle's mean colour: a handle whose channels lie within
     * NEUTRAL_SPREAD of each other is plain, otherwise its strongest channel names its colour.
     */
    private static int colourIndex(ImageLocation.PaperType paperType, float[] handle) {
        float max = Math.max(handle[0], Math.max(handle[1], handle[2]));
        float min = Math.min(handle[0], Math.min(handle[1], handle[2]));
        boolean plain = max - min < NEUTRAL_SPREAD;
        boolean green = !plain && handle[1] == max;
        boolean blue = !plain && handle[2] == max;
        if (paperType == ImageLocation.PaperType.Type_14i) {
            return green ? 1 : blue ? 5 : 2;
        }
        return blue ? 4 : 3;
    }

    /** -1 when the band is too dark, 1 when too bright, 0 when its light is usable. */
    private int lightOf(Rect band, int cols) {
        int[] histogram = new int[256];
        for (int y = band.y; y < band.y + band.height; y++) {
            int off = (y * cols + band.x) * 4;
            for (int x = 0; x < band.width; x++, off += 4) {
                histogram[luminance(mPixels, off)]++;
            }
        }
        int total = band.width * band.height;
        if (percentile(histogram, total, 0.9f) < DARK_LIMIT) {
            return -1;
        }
        if (percentile(histogram, total, 0.5f) > BRIGHT_LIMIT) {
            return 1;
        }
        return 0;
    }

    private static int percentile(int[] histogram, int total, float share) {
        int wanted = (int) Math.ceil(total * share);
        int seen = 0;
        for (int level = 0; level < histogram.length; level++) {
            seen += histogram[level];
            if (seen >= wanted) {
                return level;
            }
        }
        return histogram.length - 1;
    }

    /** Moves the exposure one step against the light; false when it is already at its limit. */
    private boolean adjustExposure(int light) {
        int next = mExposureStep - light;
        if (mMaxExposure <= 0 || Math.abs(next) > mMaxExposure) {
            return false;
        }
        mExposureStep = next;
        // The analyzer shows its own tip for the change, so the next tip must be sent again.
        mLastMessage = -1;
        mAnalyzer.setExposureCompensationCompensation(next);
        return true;
    }

    private void message(int type, int message) {
        if (message != mLastMessage) {
            mLastMessage = message;
            mAnalyzer.handlerMessage(type, message);
        }
    }

    private static Rect clip(Rect r, int rows, int cols) {
        if (r == null) {
            return null;
        }
        int x0 = Math.max(0, r.x);
        int y0 = Math.max(0, r.y);
        int x1 = Math.min(cols, r.x + r.width);
        int y1 = Math.min(rows, r.y + r.height);
        if (x1 <= x0 || y1 <= y0) {
            return null;
        }
        return new Rect(x0, y0, x1 - x0, y1 - y0);
    }

    /** A copy of the band's pixels from the current frame. */
    private Mat crop(Rect band, int cols) {
        Mat mat = new Mat(band.height, band.width, CvType.CV_8UC4);
        byte[] row = new byte[band.width * 4];
        for (int r = 0; r < band.height; r++) {
            System.arraycopy(mPixels, ((band.y + r) * cols + band.x) * 4, row, 0, row.length);
            mat.put(r, 0, row);
        }
        return mat;
    }

    private static Bitmap toBitmap(Mat mat) {
        Bitmap bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, bitmap);
        return bitmap;
    }

    /** Draws a 2-pixel outline just inside r. */
    private static void drawOutline(byte[] rgba, int cols, Rect r, Scalar colour) {
        byte[] px = new byte[4];
        for (int k = 0; k < 4; k++) {
            px[k] = (byte) colour.val[k];
        }
        for (int y = r.y; y < r.y + r.height; y++) {
            boolean rowEdge = y < r.y + 2 || y >= r.y + r.height - 2;
            for (int x = r.x; x < r.x + r.width; x++) {
                if (rowEdge || x < r.x + 2 || x >= r.x + r.width - 2) {
                    System.arraycopy(px, 0, rgba, (y * cols + x) * 4, 4);
                }
            }
        }
    }
}
