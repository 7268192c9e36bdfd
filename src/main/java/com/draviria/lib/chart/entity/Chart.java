/*
 * Chart settings container: a list of ChartLine objects plus three independent boolean flags:
 * percentage, stacked and yScaled. The list is kept by reference, so the setter neither copies nor
 * checks it, and the getter returns that same list or null.
 */
package com.draviria.lib.chart.entity;

import java.util.List;

public class Chart {

    private List<ChartLine> chartLines;

    private boolean percentage;

    private boolean stacked;

    private boolean yScaled;

    public List<ChartLine> getChartLines() {
        return chartLines;
    }

    public void setChartLines(List<ChartLine> chartLines) {
        this.chartLines = chartLines;
    }

    public boolean isPercentage() {
        return percentage;
    }

    public void setPercentage(boolean percentage) {
        this.percentage = percentage;
    }

    public boolean isStacked() {
        return stacked;
    }

    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    public boolean isyScaled() {
        return yScaled;
    }

    public void setyScaled(boolean yScaled) {
        this.yScaled = yScaled;
    }
}
