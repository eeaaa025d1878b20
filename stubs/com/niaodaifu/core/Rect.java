/*
 * Stand-in for the strip maker's analysis SDK (com.niaodaifu), which cannot be had; written for
 * this project. Rect is an axis-aligned pixel rectangle: the scan band handed to the analysis and
 * the strip it locates inside that band.
 */
package com.niaodaifu.core;

public class Rect {

    public int x;
    public int y;
    public int width;
    public int height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
