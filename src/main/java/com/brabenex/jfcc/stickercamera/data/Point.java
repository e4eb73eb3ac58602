/*
 * Immutable pair of integer coordinates, set once in the constructor and only read afterwards.
 */
package com.brabenex.jfcc.stickercamera.data;

public class Point {
    private final int x;
    private final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
