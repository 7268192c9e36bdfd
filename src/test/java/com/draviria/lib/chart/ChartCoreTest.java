/*
 * Unit tests of ChartCore.initializeScene on small fixed charts, checking the X range, slider
 * width, envelopes, Y range and in-place y scaling. The static helpers build daily timestamps and
 * charts, and ChartViewTest reuses them.
 */
package com.draviria.lib.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draviria.lib.chart.entity.Chart;
import com.draviria.lib.chart.entity.ChartLine;
import com.draviria.lib.chart.entity.Scene;

import java.util.Arrays;

import org.junit.Test;

public class ChartCoreTest {

    /**
     * One day in milliseconds; the long suffix keeps the product in long arithmetic.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    static long[] days(int count) {
        long[] x = new long[count];
        // Points are exactly one day apart from a fixed start, so the gap between neighbouring x
        // values is always DAY.
        for (int i = 0; i < count; i++) x[i] = 1546300800000L + i * DAY;
        return x;
    }

    static Chart chart(boolean percentage, boolean stacked, boolean yScaled, double[]... ys) {
        Chart chart = new Chart();
        ChartLine[] lines = new ChartLine[ys.length];
        for (int i = 0; i < ys.length; i++) {
            // Each line gets an opaque colour that steps in grey per index, and type 0.
            lines[i] = new ChartLine(days(ys[i].length), ys[i], ("line" + i).toCharArray(), 0xFF000000 | (i * 0x404040), 0);
        }
        chart.setChartLines(Arrays.asList(lines));
        chart.setPercentage(percentage);
        chart.setStacked(stacked);
        chart.setyScaled(yScaled);
        return chart;
    }

    @Test
    public void sceneOfPercentageAndYScaledCharts() {
        // Percentage-stacked: column 0 sums to 10+30+5=45, and each later column adds 10+0+5,
        // giving 45+15i; maxY is expected to be 100.
        Scene scene = new ChartCore().initializeScene(chart(true, true, false,
                new double[]{10, 20, 30, 40, 50, 60, 70},
                new double[]{30, 30, 30, 30, 30, 30, 30},
                new double[]{5, 10, 15, 20, 25, 30, 35}));
        long[] x = days(7);
        assertEquals(x[0], scene.getMinX());
        assertEquals(x[6], scene.getMaxX());
        assertEquals(DAY, scene.getMinSliderWidth());
        for (int i = 0; i < x.length; i++) {
            assertEquals(45 + 15 * i, scene.getMaximums()[i], 1e-9);
            assertEquals(0, scene.getMinimums()[i], 1e-9);
        }
        assertEquals(100, scene.getMaxY(), 1e-9);

        Chart scaled = chart(false, false, true,
                new double[]{0, 50, 200, 100, 20, 10, 0},
                new double[]{10, 20, 50, 40, 30, 20, 10});
        new ChartCore().initializeScene(scaled);
        assertEquals(200, scaled.getChartLines().get(0).getY()[2], 1e-9);
        assertEquals(200, scaled.getChartLines().get(1).getY()[2], 1e-9);
        assertEquals(40, scaled.getChartLines().get(1).getY()[0], 1e-9);
    }

    @Test
    public void stackedChartSumsVisibleLinesOverAZeroBaseline() {
        Chart chart = chart(false, true, false,
                new double[]{1, 2, 3, 4, 5, 6, 7},
                new double[]{10, 10, 10, 10, 10, 10, 10},
                new double[]{100, 100, 100, 100, 100, 100, 100});
        // Hidden before the scene is built, so the 100s must not count: the sums run from 1+10=11
        // to 7+10=17, and maxY is 17.
        chart.getChartLines().get(2).setVisible(false);
        Scene scene = new ChartCore().initializeScene(chart);
        for (int i = 0; i < 7; i++) {
            assertTrue(scene.getMaximums()[i] >= 11 + i);
            assertTrue(scene.getMaximums()[i] < 100);
            assertEquals(0, scene.getMinimums()[i], 1e-9);
        }
        assertEquals(0, scene.getMinY(), 1e-9);
        assertEquals(17, scene.getMaxY(), 1e-9);
    }

    @Test
    public void smoothedEnvelopeOfALineChartHoldsEveryVisibleLine() {
        int n = 120;
        double[] a = new double[n];
        double[] b = new double[n];
        double[] hidden = new double[n];
        for (int i = 0; i < n; i++) {
            // Wavy series with small jitter exercise the smoothing; the hidden constant of 5000
            // checks that invisible lines never raise the envelope.
            a[i] = 500 + Math.round(300 * Math.sin(i / 7.0)) + (i % 5) * 13;
            b[i] = 400 + Math.round(200 * Math.cos(i / 11.0)) - (i % 3) * 17;
            hidden[i] = 5000;
        }
        Chart chart = chart(false, false, false, a, b, hidden);
        chart.getChartLines().get(2).setVisible(false);
        Scene scene = new ChartCore().initializeScene(chart);
        for (int i = 0; i < n; i++) {
            assertTrue("max at " + i, scene.getMaximums()[i] >= Math.max(a[i], b[i]));
            assertTrue("max at " + i, scene.getMaximums()[i] < 5000);
            assertTrue("min at " + i, scene.getMinimums()[i] <= Math.min(a[i], b[i]));
        }
        assertTrue(scene.getMaxY() >= 800 && scene.getMaxY() < 5000);
        assertTrue(scene.getMinY() <= 200);
    }

    @Test
    public void sceneOfNegativeLinesTopsAtTheirRealMaximum() {
        // With every value negative, maxY must be the real top of −10 rather than being clipped to
        // 0.
        Scene scene = new ChartCore().initializeScene(chart(false, false, false,
                new double[]{-10, -20, -30, -25, -15, -12, -40},
                new double[]{-50, -60, -55, -45, -35, -70, -80}));
        assertEquals(-10, scene.getMaxY(), 1e-9);
        assertEquals(-80, scene.getMinY(), 1e-9);
    }
}
