/*
 * Stand-in for the strip maker's analysis SDK (com.niaodaifu), which cannot be had; written for
 * this project. Point is a position in image pixels; the analysis keeps the centre of the last
 * strip it located in one, to tell a steady strip from a moving one.
 */
package com.niaodaifu.core;

public class Point {

    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
