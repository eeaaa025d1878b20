/*
 * Stand-in for the strip maker's analysis SDK (com.niaodaifu), which cannot be had; written for
 * this project. Scalar holds up to four channel values, such as an RGBA colour.
 */
package com.niaodaifu.core;

public class Scalar {

    public final double[] val;

    public Scalar(double v0, double v1, double v2, double v3) {
        val = new double[] {v0, v1, v2, v3};
    }
}
