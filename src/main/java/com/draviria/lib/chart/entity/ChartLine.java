package com.draviria.lib.chart.entity;

/**
 * One line of a chart: its x and y values, name, colour and type. The arrays are stored by
 * reference, so scaling the chart changes this line's y values in place.
 */
public class ChartLine {

    private long[] x;

    private double[] y;

    private char[] name;

    private int color;

    private int type;

    private boolean visible = true;

    private int alpha = 255;

    private boolean animationInProcess;

    public ChartLine(long[] x, double[] y, char[] name, int color, int type) {
        this.x = x;
        this.y = y;
        this.name = name;
        this.color = color;
        this.type = type;
    }

    public long[] getX() {
        return x;
    }

    public double[] getY() {
        return y;
    }

    public char[] getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public int getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public boolean isAnimationInProcess() {
        return animationInProcess;
    }

    public void setAnimationInProcess(boolean animationInProcess) {
        this.animationInProcess = animationInProcess;
    }
}
