/*
 * Width and height of one ad size, with no setters; AdsUtil skips sizes whose width is not
 * positive.
 */
package com.evrerel.adsinf;

/**
 * One ad size, in dp, as the ads config lists them (e.g. 300x250).
 */
public class AdDimension {
    private int w;
    private int h;

    public AdDimension(int w, int h) {
        this.w = w;
        this.h = h;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }
}
