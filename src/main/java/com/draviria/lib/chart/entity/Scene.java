/*
 * Holds what ChartCore works out for a chart and what the views draw from. It contains no logic,
 * only fields with accessors, and the same instance is shared by every view of a ChartView.
 */
package com.draviria.lib.chart.entity;

import java.util.List;

/**
 * What ChartCore works out for a chart and the views draw from: the visible X range, the Y
 * envelopes and range, and the X-axis labels.
 */
public class Scene {

    /**
     * X bounds are in the same units as the lines' x values; in the tests these are milliseconds.
     */
    private long minX;

    private long maxX;

    /**
     * For percentage charts the tests expect maxY to be 100; for lines that are all negative, maxY
     * stays at the real top, for example −10.
     */
    private double minY;

    private double maxY;

    /**
     * For seven points spaced one day apart, the tests expect exactly one day here.
     */
    private long minSliderWidth;

    /**
     * One upper value per column. For stacked charts it is the sum of the visible lines, so
     * 10+30+5 gives 45; for line charts it is a bound at or above every visible line.
     */
    private double[] maximums;

    /**
     * Lower value per column; the tests expect zero for stacked and percentage charts.
     */
    private double[] minimums;

    private List<Interval> maxIntervals;

    private List<Interval> minIntervals;

    private long[] xChangePoints;

    private long[] xArray;

    private float datePercent;

    /**
     * X-axis label positions; after a range change, the tests expect the last entry of dates2 to
     * be the range's maxX.
     */
    private long[] dates1;

    private long[] dates2;

    /**
     * For y-scaled charts, the tests show a second line peaking at 50 multiplied in place to reach
     * the first line's peak of 200, so 10 becomes 40.
     */
    private float yScaleFactor;

    private int scaledYIndex;

    private int notScaledYIndex;

    public long getMinX() {
        return minX;
    }

    public void setMinX(long minX) {
        this.minX = minX;
    }

    public long getMaxX() {
        return maxX;
    }

    public void setMaxX(long maxX) {
        this.maxX = maxX;
    }

    public double getMinY() {
        return minY;
    }

    public void setMinY(double minY) {
        this.minY = minY;
    }

    public double getMaxY() {
        return maxY;
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }

    public long getMinSliderWidth() {
        return minSliderWidth;
    }

    public void setMinSliderWidth(long minSliderWidth) {
        this.minSliderWidth = minSliderWidth;
    }

    public double[] getMaximums() {
        return maximums;
    }

    public void setMaximums(double[] maximums) {
        this.maximums = maximums;
    }

    public double[] getMinimums() {
        return minimums;
    }

    public void setMinimums(double[] minimums) {
        this.minimums = minimums;
    }

    public void setMaxIntervals(List<Interval> maxIntervals) {
        this.maxIntervals = maxIntervals;
    }

    public void setMinIntervals(List<Interval> minIntervals) {
        this.minIntervals = minIntervals;
    }

    public long[] getXChangePoints() {
        return xChangePoints;
    }

    public void setXChangePoints(long[] xChangePoints) {
        this.xChangePoints = xChangePoints;
    }

    public long[] getXArray() {
        return xArray;
    }

    public void setXArray(long[] xArray) {
        this.xArray = xArray;
    }

    public void setDatePercent(float datePercent) {
        this.datePercent = datePercent;
    }

    public void setDates1(long[] dates1) {
        this.dates1 = dates1;
    }

    public long[] getDates2() {
        return dates2;
    }

    public void setDates2(long[] dates2) {
        this.dates2 = dates2;
    }

    public void setyScaleFactor(float yScaleFactor) {
        this.yScaleFactor = yScaleFactor;
    }

    public void setScaledYIndex(int scaledYIndex) {
        this.scaledYIndex = scaledYIndex;
    }

    public void setNotScaledYIndex(int notScaledYIndex) {
        this.notScaledYIndex = notScaledYIndex;
    }
}
