/*
 * Stand-in for the strip maker's analysis SDK (com.niaodaifu), which cannot be had; written for
 * this project. CvType holds the pixel type codes of Mat: 8-bit unsigned samples with 1 channel
 * (grey, the camera's Y plane) or 4 channels (RGBA, the converted camera frame).
 */
package com.niaodaifu.core;

public final class CvType {

    /** One 8-bit channel per pixel. */
    public static final int CV_8UC1 = 0;

    /** Four 8-bit channels per pixel, in R, G, B, A order. */
    public static final int CV_8UC4 = 24;

    /**
     * Channels per pixel of a type code: the code keeps (channels - 1) above its lowest three
     * bits, so CV_8UC1 gives 1 and CV_8UC4 gives 4.
     */
    public static int channels(int type) {
        return (type >> 3) + 1;
    }
}
