/*
 * Derives the plotting range of a multi-line chart. It builds smoothed upper and lower envelopes
 * across all visible lines, then picks Y bounds and X-axis date labels for the window being
 * viewed. initializeScene runs once per chart: it may rescale lines in place, sets the minimum
 * slider width and fills the envelopes through updateSceneY. updateSceneX is called for each new
 * window and reads the envelopes and cached label arrays stored on the Scene. It yields Y bounds
 * only after updateSceneY has stored maximums. Static helpers turn a Y range into rounded grid
 * values and labels.
 */
package com.draviria.lib.chart;

import com.draviria.lib.chart.entity.Chart;
import com.draviria.lib.chart.entity.ChartLine;
import com.draviria.lib.chart.entity.Extremum;
import com.draviria.lib.chart.entity.Interval;
import com.draviria.lib.chart.entity.Scene;
import com.draviria.lib.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("SameParameterValue")
class ChartCore {

    /**
     * Half-width of the index window given to each envelope candidate in getExtremums;
     * getCleanExtremums drops candidates whose windows overlap a kept one, so kept points end up
     * more than 40 indices apart, apart from clamping at the array ends.
     */
    private static int MIN_DISTANCE_BETWEEN_PEAKS = 20;
    /**
     * Number of slices the full X span is cut into to get the minimum slider width; with a span of
     * 600 the slider width becomes 100.
     */
    public static int CHART_PARTS_COUNT = 6;

    Scene initializeScene(Chart chart) {
        Scene scene = new Scene();
        // The first line's first and last X entries are used as the minimum and maximum X, and
        // every line's Y values are read at the positions of this X array.
        long minX = chart.getChartLines().get(0).getX()[0];
        long maxX = chart.getChartLines().get(0).getX()[chart.getChartLines().get(0).getX().length - 1];

        // Scaling must happen before updateSceneY, because the envelopes are built from the
        // rescaled Y values.
        if (chart.isyScaled()) scale(scene, chart.getChartLines());
        scene.setMinSliderWidth((maxX - minX) / CHART_PARTS_COUNT);
        updateSceneY(chart, scene);
        // Starts with the whole X range in view; axis labels are not computed here, so the Scene's
        // date arrays stay unset until a later call passes true.
        updateSceneX(chart, scene, chart.getChartLines().get(0).getX()[0], chart.getChartLines().get(0).getX()[chart.getChartLines().get(0).getX().length - 1], false);

        return scene;
    }

    /**
     * Stretches every line except the one with the largest peak so all peaks match it, rewriting
     * the Y arrays in place; with peaks 50 and 200, the first line is multiplied by 4. With
     * several scaled lines the Scene keeps only the factor and index of the last one processed,
     * and a tie for the largest peak leaves the earliest such line unscaled.
     */
    private void scale(Scene scene, List<ChartLine> chartLines) {
        double[] chartMaxYs = new double[chartLines.size()];
        for (int i = 0; i < chartLines.size(); i++) {
            chartMaxYs[i] = ArrayUtils.max(chartLines.get(i).getY());
        }
        int maxPosition = 0;
        double max = chartMaxYs[0];
        for (int i = 1; i < chartMaxYs.length; i++) {
            if (chartMaxYs[i] > max) {
                maxPosition = i;
                max = chartMaxYs[i];
            }
        }

        for (int i = 0; i < chartLines.size(); i++) {
            if (i != maxPosition) {
                float scaleFactor = (float) (max / chartMaxYs[i]);
                scene.setyScaleFactor(scaleFactor);
                scaleChartLine(chartLines.get(i), scaleFactor);
                scene.setScaledYIndex(i);
            } else {
                scene.setNotScaledYIndex(i);
            }
        }
    }

    private void scaleChartLine(ChartLine chartLine, float scaleFactor) {
        for (int i = 0; i < chartLine.getY().length; i++) {
            chartLine.getY()[i] = chartLine.getY()[i] * scaleFactor;
        }
    }

    void updateSceneY(Chart chart, Scene scene) {
        // Builds the upper envelope first and the lower one second; with no visible lines it
        // returns and leaves any earlier envelopes in the Scene untouched.
        if (getVisibleChartLinesCount(chart.getChartLines()) == 0) return;

        calculateYMaxMin(chart, scene, 0);
        calculateYMaxMin(chart, scene, 1);
    }

    void updateSceneX(Chart chart, Scene scene, long minX, long maxX, boolean calculateXAxis) {
        // Percentage charts always get a ceiling of 100 and keep whatever minimum Y the Scene
        // already holds.
        scene.setMinX(minX);
        scene.setMaxX(maxX);
        // Without an upper envelope there is nothing to measure, so only the X window is stored.
        if (scene.getMaximums() == null) return;
        long[] xArray = chart.getChartLines().get(0).getX();
        double[] yArray = scene.getMaximums();

        if (!chart.isPercentage()) {
            calculateYAxis(scene, xArray, yArray, minX, maxX);
        } else {
            scene.setMaxY(100);
        }
        if (calculateXAxis) calculateXAxis(scene, xArray, minX, maxX);
    }

    /**
     * Produces label positions stepping backwards from the last X by one sixth of the given width,
     * stored in ascending order so the last position always equals the last X. With a span of 600
     * and width 600 the step is 100 and count is 7, giving last-600 through last; the first
     * position can fall before the first X when the span is not a multiple of the step.
     */
    private long[] getIntervals(long[] xArray, long minX, long maxX) {
        double interval = (maxX - minX) / 6.0;
        int count = (int) Math.ceil((xArray[xArray.length - 1] - xArray[0]) / interval) + 1;
        long[] intervals = new long[count];
        for (int i = 0; i < count; i++) {
            intervals[count-i-1] = (long) (xArray[xArray.length - 1] - (i* interval));
        }
        return intervals;
    }

    /**
     * Window widths at which label density changes: multiples of the minimum slider width from 0
     * up to the first multiple covering the whole span, so span 600 with width 100 yields 0, 100,
     * ..., 600.
     */
    private long[] getXChangePoints(long[] xArray, long minSliderWidth) {
        int count = (int) Math.ceil((double) (xArray[xArray.length - 1] - xArray[0]) / minSliderWidth);
        long[] points = new long[count + 1];
        for (int i = 0; i <= count; i++) {
            points[i] = i * minSliderWidth;
        }
        return points;
    }

    /**
     * Chooses which date labels to show for a window of width maxX-minX and how far the transition
     * between densities has progressed. Change points and the densest label set are computed once
     * and cached in the Scene; that densest set is spaced at one sixth of the minimum slider
     * width.
     */
    private void calculateXAxis(Scene scene, long[] xArray, long minX, long maxX) {
        if (scene.getXChangePoints() == null) scene.setXChangePoints(getXChangePoints(xArray, scene.getMinSliderWidth()));
        if (scene.getXArray() == null) scene.setXArray(getIntervals(xArray, xArray[xArray.length - 1] - scene.getMinSliderWidth(), xArray[xArray.length - 1]));
        long[] intervals = scene.getXArray();
        long width = (maxX - minX);
        long[] changePoints = scene.getXChangePoints();
        long p1, p2;
        p1 = p2 = 0;

        // Finds the change-point pair bracketing the window width; if none brackets it, the last
        // pair stays in p1 and p2.
        for (int i = 0; i < changePoints.length - 1; i++) {
            p1 = changePoints[i];
            p2 = changePoints[i + 1];
            if (width > p1 && width <= p2) break;
        }

        float percent;
        // Fraction of the way back from p2 to p1: p1 200, p2 300 and width 250 give 0.5, and any
        // width in the first bracket gives 1.
        if (p1 == 0) percent = 1;
        else percent = 1 - (float) (((double) width - p1) / ((double)p2 - p1));
        // For each change point above the minimum slider width that the window has reached, every
        // second label is dropped counting from the last, so 37 labels become 19 and then 10 as
        // the window widens, and the last X always survives. Only points before index length/2+1
        // thin the labels, and points from index length/2 on force the fraction to 1.
        for (int i = 0; i < changePoints.length; i++) {
            if (changePoints[i] > scene.getMinSliderWidth() && changePoints[i] <= width) {
                int count = 0;
                for (int j = 0; j < intervals.length; j++) {
                    if ((j % 2) == 0) count++;
                }
                long[] newIntervals = new long[count];
                int idx = 0;
                for (int j = 0; j < intervals.length; j++) {
                    if ((j % 2) == 0) {
                        newIntervals[count - idx - 1] = intervals[intervals.length - 1 - j];
                        idx++;
                    }
                }
                if (i >= changePoints.length/2f) percent = 1;
                if (i < changePoints.length/2f + 1) intervals = newIntervals;
            }
        }


        scene.setDatePercent(percent);

        // Splits the remaining labels into two alternating sets by position.
        float length = intervals.length / 2f;
        long[] oddDates = new long[(int) Math.floor(length)];
        long[] evenDates = new long[(int) Math.ceil(length)];
        int idx1 = 0;
        int idx2 = 0;
        for (int i = 0; i < intervals.length; i++) {
            if ((i % 2) == 0) {
                evenDates[idx2] = intervals[i];
                idx2++;
            } else {
                oddDates[idx1] = intervals[i];
                idx1++;
            }
        }

        // Whichever set ends on the last X becomes dates1 and the alternating set becomes dates2.
        if (oddDates[oddDates.length-1] == xArray[xArray.length-1]) {
            scene.setDates1(evenDates);
            scene.setDates2(oddDates);
        } else {
            scene.setDates1(oddDates);
            scene.setDates2(evenDates);
        }
    }

    private void calculateYAxis(Scene scene, long[] xArray, double[] yArray, long minX, long maxX) {
        // Bounds come from the smoothed envelopes, not the raw lines, restricted to the X window
        // using the first line's X positions.
        float maxY = (float) ArrayUtils.getMaxYFromXRange(xArray, scene.getMaximums(), minX, maxX);
        float minY = (float) ArrayUtils.getMinYFromXRange(xArray, scene.getMinimums(), minX, maxX);
        scene.setMinY(minY);
        scene.setMaxY(maxY);
    }

    private void setMinY(Scene scene, double[] yArray, int start, int stop) {
        scene.setMinY(ArrayUtils.min(Arrays.copyOfRange(yArray, start, stop)));
    }

    /**
         * Вычисляет массив максимумов (maxType == 0) или минимумов (maxType == 1) и сохраняет его в сцену
         */
    private void calculateYMaxMin(Chart chart, Scene scene, int maxType) {
        double[] yArray;
        if (maxType == 0) {
            yArray = getGlobalYMaximums(chart);
        } else {
            yArray = getGlobalYMinimums(chart);
        }

        // Non-percentage envelopes are smoothed in two stages: extremumFilter redraws the envelope
        // between spaced-out extremes, then the long steady runs found in that result are stored
        // on the Scene and drive noiseFilter. Percentage charts keep the raw envelope and get
        // empty interval lists.
        if (!chart.isPercentage()) {
            extremumFilter(chart, yArray, maxType);

            List<Interval> intervals = getIntervals(yArray);
            if (maxType == 0) {
                scene.setMaxIntervals(intervals);
            } else {
                scene.setMinIntervals(intervals);
            }

            noiseFilter(yArray, intervals, maxType);
        } else {
            scene.setMaxIntervals(new ArrayList<>());
            scene.setMinIntervals(new ArrayList<>());
        }

        if (maxType == 0) {
            scene.setMaximums(yArray);
        } else {
            scene.setMinimums(yArray);
        }
    }

    /**
     * Finds stretches where the envelope changes by the same rounded step, as interpolation
     * between two extremes produces. Only runs longer than five steps whose end values differ by
     * more than a tenth of the array maximum, and still differ after roundDouble, are kept: with
     * maximum 1000, a run from index 10 to 20 climbing from 200 to 500 passes, while one climbing
     * from 200 to 280 does not.
     */
    private List<Interval> getIntervals(double[] array) {
        double minDeltaThreshold = ArrayUtils.max(array) / 10;

        double[] delta = ArrayUtils.getDelta(array);
        ArrayUtils.round(delta);
        double current = delta[0];
        List<Interval> intervals = new ArrayList<>();
        Interval interval = new Interval();
        interval.start = 0;
        interval.delta = 0;
        for (int i = 1; i < delta.length; i++) {
            if (delta[i] != current) {
                interval.stop = i - 1;
                intervals.add(interval);
                interval = new Interval();
                interval.start = i;
                // Each new run starts its delta sum with the delta at its first index, whereas the
                // first run never adds delta[0].
                interval.delta += delta[i];
            } else {
                interval.delta += delta[i];
            }
            current = delta[i];
            // The last run is closed here since no later change would close it; with fewer than
            // two deltas the loop never runs and no interval is produced.
            if (i == delta.length-1) {
                interval.stop = i;
                intervals.add(interval);
            }

        }
        List<Interval> cleanIntervals = new ArrayList<>();
        for (Interval nextInterval : intervals) {
            if (Math.abs(array[nextInterval.stop] - array[nextInterval.start]) > minDeltaThreshold) {
                if (nextInterval.stop - nextInterval.start > 5 && roundDouble(array[nextInterval.start]) != roundDouble(array[nextInterval.stop]))
                    cleanIntervals.add(nextInterval);
            }
        }

        return cleanIntervals;
    }

    /**
     * Flattens everything outside the kept intervals to the maximum (or minimum) of that stretch,
     * from each previous interval's stop to the next interval's start and from the last stop to
     * the end. Each interval is then refilled with ArrayUtils.makeInterpolation, so it uses the
     * flattened endpoint values. With no intervals the array is only rounded.
     */
    private void noiseFilter(double[] array, List<Interval> intervals, int maxType) {
        double targetVal;
        int lastPosition = 0;
        for (int i = 0; i < intervals.size(); i++) {
            Interval interval = intervals.get(i);
            if (maxType == 0) {
                targetVal = ArrayUtils.max(array, lastPosition, interval.start);
            } else {
                targetVal = ArrayUtils.min(array, lastPosition, interval.start);
            }
            for (int j = lastPosition; j <= interval.start; j++) {
                array[j] = targetVal;
            }
            lastPosition = interval.stop;

            if (i == intervals.size() - 1) {
                if (maxType == 0) {
                    targetVal = ArrayUtils.max(array, interval.stop, array.length-1);
                } else {
                    targetVal = ArrayUtils.min(array, interval.stop, array.length -1);
                }
                for (int j = interval.stop; j <= array.length-1; j++) {
                    array[j] = targetVal;
                }
            }
        }
        for (Interval nextInterval : intervals) {
            ArrayUtils.makeInterpolation(array, nextInterval.start, nextInterval.stop);
        }
        ArrayUtils.round(array);
    }

    private void windowFilter(int windowSize, double[] yArray, int maxType) {
        double y;
        double[] result = new double[yArray.length];
        int startPosition = 0;
        int endPosition = windowSize;
        while (endPosition <= yArray.length -1) {
            if (maxType == 0) {
                y = ArrayUtils.max(yArray, startPosition, endPosition);
            } else {
                y = ArrayUtils.min(yArray, startPosition, endPosition);
            }
            if (startPosition == 0) {
                for (int i = startPosition; i <= endPosition; i++) {
                    result[i] = y;
                }
            } else {
                result[endPosition] = y;
            }

            endPosition++;
            startPosition++;
        }

        System.arraycopy(result, 0, yArray, 0, yArray.length);
    }

    /**
     * Replaces the envelope with a polyline through well-separated extreme points, then adds
     * points wherever a visible line still lies outside it. Every index starts as a candidate,
     * sorted most extreme first so getCleanExtremums keeps the strongest spaced-out ones. Each
     * pass sorts kept points by index, interpolates between neighbours and holds the first and
     * last values flat out to the array ends.
     */
    private void extremumFilter(Chart chart, double[] yArray, int maxType) {
        List<Extremum> extremums = getExtremums(yArray);
        List<Extremum> sortedExtremums = new ArrayList<>(extremums);
        if (maxType == 0) {
            Collections.sort(sortedExtremums, (o1, o2) -> Double.compare(o2.value, o1.value));
        } else {
            Collections.sort(sortedExtremums, (o1, o2) -> Double.compare(o1.value, o2.value));
        }
        List<Extremum> cleanExtremums = getCleanExtremums(sortedExtremums, extremums);
        boolean collisionExist = true;
        while (collisionExist) {
            Collections.sort(cleanExtremums, (o1, o2) -> Integer.compare(o1.index, o2.index));
            cleanExtremums.get(0).startPosition = 0;
            // extremums holds one candidate per index, so its last index is the last array
            // position.
            cleanExtremums.get(cleanExtremums.size()-1).endPosition = extremums.size()-1;
            for (int i = 0; i < cleanExtremums.size() - 1; i++) {
                Extremum p1 = cleanExtremums.get(i);
                Extremum p2 = cleanExtremums.get(i + 1);

                yArray[p1.index] = p1.value;
                yArray[p2.index] = p2.value;

                ArrayUtils.makeInterpolation(yArray, p1.index, p2.index);

                if (i == 0) {
                    for (int j = p1.startPosition; j <= p1.index; j++) {
                        yArray[j] = p1.value;
                    }
                }

                if (i == cleanExtremums.size() - 2) {
                    for (int j = p2.index; j <= p2.endPosition; j++) {
                        yArray[j] = p2.value;
                    }
                }
            }

            // Finds the first index where a visible line lies above (maxima) or below (minima) the
            // envelope and adds that raw value as a new point; exactly one point is added per
            // pass, and passes repeat until none is found.
            collisionExist = false;
            if(maxType == 0) {
                for (int i = 0; i < yArray.length; i++) {
                    for (ChartLine chartLine : chart.getChartLines()) {
                        if (chartLine.isVisible()) {
                            if (collisionExist) break;
                            if (chartLine.getY()[i] > yArray[i]) {
                                collisionExist = true;
                                cleanExtremums.add(new Extremum(i, i, i, chartLine.getY()[i]));
                                break;
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < yArray.length; i++) {
                    for (ChartLine chartLine : chart.getChartLines()) {
                        if (chartLine.isVisible()) {
                            if (collisionExist) break;
                            if (chartLine.getY()[i] < yArray[i]) {
                                collisionExist = true;
                                cleanExtremums.add(new Extremum(i, i, i, chartLine.getY()[i]));
                                break;
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Per index, stacked and percentage charts sum the visible lines, so values 3 and 5 give 8,
     * while other charts take the largest visible value, 5; with no visible line the non-stacked
     * result is -Double.MAX_VALUE.
     */
    private double[] getGlobalYMaximums(Chart chart) {
        double[] yMaximums = new double[chart.getChartLines().get(0).getX().length];

        if (chart.isStacked() || chart.isPercentage()) {
            for (int i = 0; i < chart.getChartLines().get(0).getX().length; i++) {
                double maxY = 0;
                for (ChartLine chartLine : chart.getChartLines()) {
                    if (chartLine.isVisible()) {
                        maxY += chartLine.getY()[i];
                    }
                }
                yMaximums[i] = maxY;
            }
        } else {
            for (int i = 0; i < chart.getChartLines().get(0).getX().length; i++) {
                double maxY = -Double.MAX_VALUE;
                for (ChartLine chartLine : chart.getChartLines()) {
                    if (chartLine.isVisible() && chartLine.getY()[i] > maxY) {
                        maxY = chartLine.getY()[i];
                    }
                }
                yMaximums[i] = maxY;
            }
        }

        return yMaximums;
    }

    /**
     * Stacked charts, and charts whose first line has type 2, get a floor of zero at every index;
     * otherwise the smallest visible value is used, or Double.MAX_VALUE when none is visible.
     */
    private double[] getGlobalYMinimums(Chart chart) {
        double[] minimums = new double[chart.getChartLines().get(0).getX().length];

        if (chart.isStacked() || chart.getChartLines().get(0).getType() == 2) {
            for (int i = 0; i < chart.getChartLines().get(0).getX().length; i++) {
                minimums[i] = 0;
            }
        } else {
            for (int i = 0; i < chart.getChartLines().get(0).getX().length; i++) {
                double minY = Double.MAX_VALUE;
                for (ChartLine chartLine : chart.getChartLines()) {
                    if (chartLine.isVisible() && chartLine.getY()[i] < minY) {
                        minY = chartLine.getY()[i];
                    }
                }
                minimums[i] = minY;
            }
        }
        return minimums;
    }

    /**
     * Greedy selection: takes the most extreme remaining candidate and removes every candidate
     * whose window starts or ends inside its window, which with 20-index windows reaches
     * candidates up to 40 indices away. It empties the sortedPeaks list passed in.
     */
    private List<Extremum> getCleanExtremums(List<Extremum> sortedPeaks, List<Extremum> peaks) {
        List<Extremum> cleanExtremums = new ArrayList<>();
        while (sortedPeaks.size() != 0) {
            Extremum peak = sortedPeaks.get(0);
            cleanExtremums.add(peak);
            sortedPeaks.remove(peak);
            for (Extremum nextPeak : peaks) {
                if (nextPeak.startPosition >= peak.startPosition && nextPeak.startPosition <= peak.endPosition ||
                        nextPeak.endPosition >= peak.startPosition && nextPeak.endPosition <= peak.endPosition)
                    sortedPeaks.remove(nextPeak);
            }
        }
        return cleanExtremums;
    }

    private List<Extremum> getExtremums(double[] y) {
        List<Extremum> peaks = new ArrayList<>();
        for (int i = 0; i < y.length; i++) {
            // Window of MIN_DISTANCE_BETWEEN_PEAKS on each side, clamped at zero below and at
            // length plus one above.
            int startPosition = i - MIN_DISTANCE_BETWEEN_PEAKS;
            if (startPosition < 0) startPosition = 0;

            int endPosition = i + MIN_DISTANCE_BETWEEN_PEAKS;
            if (endPosition > y.length + 1) endPosition = y.length + 1;

            peaks.add(new Extremum(i, startPosition, endPosition, y[i]));
        }
        return peaks;
    }

    /**
     * По минимуму и максимуму выстраивает приемлимую сетку
     */
    static int[] getGridNumbers(double minY, double maxY, float count) {
        // Only the start and the step are rounded: min 1234, max 2234 and count 5 give start 1200
        // and step 200, so lines run 1200 to 2200 and the top one can sit below maxY.
        minY = roundDouble(minY);
        int[] result = new int[(int) (count + 1)];
        double step = Math.floor((maxY - minY) / count);
        int roundStep = roundDouble(step);
        for (int i = 0; i <= count; i++) {
            result[i] = (int) (minY + roundStep * i);
        }
        return result;
    }

    static String numberToString(int number){
        // Values above one million are shown in whole millions, truncated, so 2,500,000 gives
        // "2M"; exactly 1,000,000 is printed in full.
        if (number > 1000000){
            return (number/1000000) + "M";
        }else {
            return number + "";
        }
    }

    /**
     * По максимуму выстраивает приемлимую сетку
     */
    static int[] maxYToGridNumbers(double maxY, float count) {
        // Grid always starts at zero; maxY 1000 with count 5 gives 0, 200, ..., 1000.
        int[] result = new int[(int) (count + 1)];
        double step = Math.floor((maxY) / count);
        int roundStep = roundDouble(step);
        for (int i = 0; i <= count; i++) {
            result[i] = roundStep * i;
        }
        return result;
    }
    public static int roundDouble(double val) {
        // Rounds half up to a unit chosen by magnitude: 1234 uses unit 100 and gives 1200, 65000
        // uses 10000 and gives 70000. The fraction is dropped first, so values below 100 are
        // simply truncated to int.
        int round = 1;
        if (val >= 600000) {
            round = 100000;
        } else if (val >= 60000 && val < 600000) {
            round = 10000;
        } else if (val >= 6000 && val <= 60000) {
            round = 1000;
        } else if (val >= 600 && val <= 6000) {
            round = 100;
        } else if (val >= 100 && val <= 600) {
            round = 10;
        }
        return (((int) val + (round / 2)) / round) * round;
    }

    /**
     * Counts lines flagged visible; updateSceneY uses a zero count to skip building envelopes.
     */
    public static int getVisibleChartLinesCount(List<ChartLine> chartLines) {
        int i = 0;
        for (ChartLine chartLine : chartLines) {
            if (chartLine.isVisible()) i++;
        }
        return i;
    }
}
