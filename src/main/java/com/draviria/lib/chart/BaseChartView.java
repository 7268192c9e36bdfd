package com.draviria.lib.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.draviria.lib.chart.entity.ChartLine;
import com.draviria.lib.chart.entity.PickerDetails;
import com.draviria.lib.chart.entity.Scene;

import java.util.List;

/**
 * Shared state of the chart views: the lines, the scene, the columns to draw and the mapping from
 * values to pixels, which is the same as PickerView's so that a pick line meets the card.
 */
@SuppressLint("ViewConstructor")
public abstract class BaseChartView extends View {

    protected boolean chartMode;
    protected List<ChartLine> chartLines;
    protected Scene scene;
    protected long[] xArray;
    protected long minX, maxX;
    protected int horizontalPadding;
    protected float topPadding = 0;
    protected float height, width;
    /**
     * First and last column drawn, and the pixels between two neighbouring columns.
     */
    protected int start, stop;
    protected float gapInPixel;
    protected int i, j;
    protected boolean animationInProcess;
    protected boolean picked;
    protected PickerDetails pickerDetails;

    public BaseChartView(Context context, boolean chartMode) {
        super(context);
        this.chartMode = chartMode;
    }

    public void applyTheme() {
    }

    void updateChartLines(List<ChartLine> chartLines) {
        this.chartLines = chartLines;
        xArray = chartLines.get(0).getX();
    }

    /**
     * In chartMode the view shows the scene's X range, otherwise the whole data. The padding in
     * pixels is turned into x units on each side, as PickerView does. Uses the width from onLayout.
     */
    void updateScene(Scene scene) {
        this.scene = scene;
        long from = chartMode ? scene.getMinX() : xArray[0];
        long to = chartMode ? scene.getMaxX() : xArray[xArray.length - 1];
        long horizontalPaddingInPercent = (long) ((double) (to - from) * horizontalPadding / width);
        minX = from - horizontalPaddingInPercent;
        maxX = to + horizontalPaddingInPercent;
        calculateStartAndStopX();
    }

    abstract void animateChart(float percentage, float maxCoefficient);

    protected void calculateStartAndStopX() {
        start = 0;
        stop = xArray.length - 1;
        if (chartMode) {
            while (start < stop && xArray[start] < scene.getMinX()) start++;
            while (stop > start && xArray[stop] > scene.getMaxX()) stop--;
        }
        gapInPixel = getScreenX(xArray[1]) - getScreenX(xArray[0]);
    }

    public void pick(PickerDetails pickerDetails) {
        this.pickerDetails = pickerDetails;
        picked = true;
    }

    float getScreenX(long x) {
        return ((float) (x - minX) / (float) (maxX - minX) * width);
    }

    float getScreenY(double y, double minY, double maxY) {
        return (float) (height - ((y - minY) / (maxY - minY) * height)) + topPadding;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.width = (right - left);
        this.height = (bottom - top - topPadding);
    }
}
