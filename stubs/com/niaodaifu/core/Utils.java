/*
 * Stand-in for the strip maker's analysis SDK (com.niaodaifu), which cannot be had; written for
 * this project. Utils holds the image operations the app needs: transpose and flip, which
 * ScanActivity chains to turn the landscape camera frame upright, and matToBitmap, which copies a
 * Mat into an Android Bitmap for display and for the analysis callbacks.
 */
package com.niaodaifu.core;

import android.graphics.Bitmap;

public class Utils {

    /**
     * Writes src mirrored across its main diagonal into dst, so dst pixel (r, c) is src pixel
     * (c, r) and dst gets src's cols as its rows. src and dst may be the same Mat.
     */
    public static void transpose(Mat src, Mat dst) {
        int rows = src.rows();
        int cols = src.cols();
        int ch = src.channels();
        byte[] in = new byte[rows * cols * ch];
        if (in.length > 0) {
            src.get(0, 0, in);
        }
        byte[] out = new byte[in.length];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                System.arraycopy(in, (r * cols + c) * ch, out, (c * rows + r) * ch, ch);
            }
        }
        dst.create(cols, rows, src.type());
        if (out.length > 0) {
            dst.put(0, 0, out);
        }
    }

    /**
     * Writes src flipped into dst: flipCode 0 flips top to bottom, a positive code left to right,
     * a negative code both ways. src and dst may be the same Mat, as in ScanActivity, where a
     * transpose followed by a left-to-right flip turns the frame 90 degrees clockwise.
     */
    public static void flip(Mat src, Mat dst, int flipCode) {
        int rows = src.rows();
        int cols = src.cols();
        int ch = src.channels();
        byte[] in = new byte[rows * cols * ch];
        if (in.length > 0) {
            src.get(0, 0, in);
        }
        boolean flipRows = flipCode <= 0;
        boolean flipCols = flipCode != 0;
        byte[] out = new byte[in.length];
        for (int r = 0; r < rows; r++) {
            int sr = flipRows ? rows - 1 - r : r;
            for (int c = 0; c < cols; c++) {
                int sc = flipCols ? cols - 1 - c : c;
                System.arraycopy(in, (sr * cols + sc) * ch, out, (r * cols + c) * ch, ch);
            }
        }
        dst.create(rows, cols, src.type());
        if (out.length > 0) {
            dst.put(0, 0, out);
        }
    }

    /**
     * Copies a CV_8UC4 (RGBA) or CV_8UC1 (grey, drawn opaque) Mat into a Bitmap of the same
     * size.
     *
     * @throws IllegalArgumentException when the sizes differ or the Mat has another channel count
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int w = mat.cols();
        int h = mat.rows();
        if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
            throw new IllegalArgumentException("Mat " + w + "x" + h + " does not match Bitmap "
                    + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
        int ch = mat.channels();
        if (ch != 4 && ch != 1) {
            throw new IllegalArgumentException("unsupported channel count " + ch);
        }
        byte[] in = new byte[w * h * ch];
        if (in.length > 0) {
            mat.get(0, 0, in);
        }
        int[] colors = new int[w * h];
        for (int i = 0; i < colors.length; i++) {
            if (ch == 4) {
                int r = in[i * 4] & 0xff;
                int g = in[i * 4 + 1] & 0xff;
                int b = in[i * 4 + 2] & 0xff;
                int a = in[i * 4 + 3] & 0xff;
                colors[i] = (a << 24) | (r << 16) | (g << 8) | b;
            } else {
                int v = in[i] & 0xff;
                colors[i] = 0xff000000 | (v << 16) | (v << 8) | v;
            }
        }
        if (colors.length > 0) {
            bitmap.setPixels(colors, 0, w, 0, 0, w, h);
        }
    }
}
