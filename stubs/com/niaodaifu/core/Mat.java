/*
 * Stand-in for the strip maker's analysis SDK (com.niaodaifu), which cannot be had; written for
 * this project. Mat is a plain image buffer: rows x cols pixels of 8-bit samples, channels
 * interleaved, rows stored top to bottom.
 */
package com.niaodaifu.core;

public class Mat {

    private int rows;
    private int cols;
    private int type;
    private byte[] data = new byte[0];

    /** An empty image; create, copyTo or Utils fill it in later. */
    public Mat() {
        this(0, 0, CvType.CV_8UC1);
    }

    /** A zero-filled image, so a fresh CV_8UC4 Mat is transparent black. */
    public Mat(int rows, int cols, int type) {
        // Zero-fills the pixels here, unlike OpenCV, whose new Mat leaves its data uninitialised.
        create(rows, cols, type);
    }

    /**
     * Gives the image the size and type asked for. The buffer is reused when its byte count
     * already fits, so its old contents then stay until overwritten.
     */
    public void create(int rows, int cols, int type) {
        if (rows < 0 || cols < 0) {
            throw new IllegalArgumentException("negative size " + rows + "x" + cols);
        }
        int size = rows * cols * CvType.channels(type);
        if (data.length != size) {
            data = new byte[size];
        }
        this.rows = rows;
        this.cols = cols;
        this.type = type;
    }

    public int rows() {
        return rows;
    }

    public int cols() {
        return cols;
    }

    public int height() {
        return rows;
    }

    public int type() {
        return type;
    }

    public int channels() {
        return CvType.channels(type);
    }

    public boolean empty() {
        return rows == 0 || cols == 0;
    }

    /** Makes dst an exact copy of this image, resizing it as needed. */
    public void copyTo(Mat dst) {
        if (dst == this) {
            return;
        }
        dst.create(rows, cols, type);
        System.arraycopy(data, 0, dst.data, 0, data.length);
    }

    /**
     * Copies samples out, starting at pixel (row, col) and running on in storage order, until buf
     * is full or the image ends. Returns the number of bytes copied.
     */
    public int get(int row, int col, byte[] buf) {
        // Takes a buffer of any length and any sample depth here, unlike OpenCV's Java Mat.get,
        // which throws UnsupportedOperationException when the buffer length is not a multiple of
        // the channel count.
        int offset = offsetOf(row, col);
        int count = Math.min(buf.length, data.length - offset);
        System.arraycopy(data, offset, buf, 0, count);
        return count;
    }

    /**
     * Copies samples in, starting at pixel (row, col) and running on in storage order, until buf
     * is used up or the image ends. Returns the number of bytes copied.
     */
    public int put(int row, int col, byte[] buf) {
        // Has no buffer-length check, unlike OpenCV's Java Mat.put, which throws
        // UnsupportedOperationException when the length is not a multiple of the channel count.
        int offset = offsetOf(row, col);
        int count = Math.min(buf.length, data.length - offset);
        System.arraycopy(buf, 0, data, offset, count);
        return count;
    }

    private int offsetOf(int row, int col) {
        if (row < 0 || row >= rows || col < 0 || col >= cols) {
            throw new IndexOutOfBoundsException("(" + row + "," + col + ") outside " + rows + "x" + cols);
        }
        return (row * cols + col) * channels();
    }

    @Override
    public String toString() {
        return "Mat [" + rows + "*" + cols + "*" + channels() + "ch]";
    }
}
