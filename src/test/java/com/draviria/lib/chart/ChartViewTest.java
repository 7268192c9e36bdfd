/*
 * Robolectric tests that place a ChartView in a real Activity and drive it through the picker's
 * touch events, line toggling, range changes and theme. Drawing goes to a RecordingCanvas that
 * keeps path bounds, pick-line x positions, card rectangles and counts of name texts, so
 * assertions compare pixels with getScreenX. The main looper is idled past the animator duration
 * so that animations end before the checks run.
 */
package com.draviria.lib.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.draviria.lib.R;
import com.draviria.lib.chart.entity.Chart;
import com.draviria.lib.chart.entity.ChartLine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartViewTest {

    private long[] x;
    private Chart chart;
    private ChartView view;

    /**
     * Records what a view draws.
     */
    static class RecordingCanvas extends Canvas {
        /**
         * Bounds of each drawn path; a stacked chart draws one path per visible line.
         */
        final List<RectF> paths = new ArrayList<>();
        /**
         * Only the start x is kept, which is where a vertical pick line sits.
         */
        final List<Float> lines = new ArrayList<>();
        /**
         * A copy is stored in case the caller reuses its RectF.
         */
        final List<RectF> cards = new ArrayList<>();
        /**
         * Counts drawText calls with char arrays, which the card uses once per listed line name.
         */
        int names;

        RecordingCanvas() {
            // The bitmap size does not matter, because the overridden draw calls never touch it.
            super(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            paths.add(bounds);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines.add(startX);
        }

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            cards.add(new RectF(rect));
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            names++;
        }
    }

    @Before
    public void setUp() {
        // THEME is static and shared between tests, so it is reset both before and after each one.
        ChartView.THEME = 0;
        x = ChartCoreTest.days(7);
        chart = ChartCoreTest.chart(true, true, false,
                new double[]{10, 20, 30, 40, 50, 60, 70},
                new double[]{30, 30, 30, 30, 30, 30, 30},
                new double[]{60, 50, 40, 30, 20, 10, 0});
        // setup takes the activity through its lifecycle, so after idling, the views are laid out
        // and have received the scene.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new ChartView(activity, chart);
        activity.setContentView(view);
        idle(0);
    }

    @After
    public void tearDown() {
        ChartView.THEME = 0;
    }

    private void idle(long millis) {
        // The extra 100 ms makes sure an animator of the given length has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis + 100));
    }

    private void tap(float screenX, float screenY) {
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 10 ms apart, make a tap.
        view.pickerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screenX, screenY, 0));
        view.pickerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, screenX, screenY, 0));
        idle(ChartView.ANIMATOR_DURATION);
    }

    private float bottom() {
        // A point 5 px above the picker's bottom edge.
        return view.pickerView.getHeight() - 5;
    }

    private static RecordingCanvas draw(View drawn) {
        RecordingCanvas canvas = new RecordingCanvas();
        drawn.draw(canvas);
        return canvas;
    }

    @Test
    public void mainChartAndPreviewDrawTheirRanges() {
        ChartPercentageStackedView main = view.chartView;
        assertTrue(main.getWidth() > 0);
        assertEquals(0, main.start);
        assertEquals(6, main.stop);
        RecordingCanvas canvas = draw(main);
        assertEquals(3, canvas.paths.size());
        for (RectF bounds : canvas.paths) {
            // In chartMode the paths run from the first to the last column, and the padding keeps
            // the left edge above 0.
            assertEquals(main.getScreenX(x[0]), bounds.left, 1);
            assertEquals(main.getScreenX(x[6]), bounds.right, 1);
            assertTrue(main.getScreenX(x[0]) > 0);
            // The bottom sits at the view height because getScreenY of minY is height +
            // topPadding, which equals the view's full height.
            assertEquals(main.getHeight(), bounds.bottom, 1);
        }

        ChartPercentageStackedView preview = view.previewView;
        assertEquals(0, preview.start);
        assertEquals(6, preview.stop);
        canvas = draw(preview);
        assertEquals(3, canvas.paths.size());
        for (RectF bounds : canvas.paths) {
            // The preview has no padding, so its paths fill the width exactly.
            assertEquals(0, bounds.left, 1);
            assertEquals(preview.getWidth(), bounds.right, 1);
        }
    }

    @Test
    public void tapPicksTheNearestPointAndTheCardKeepsOrMovesIt() {
        ChartPercentageStackedView main = view.chartView;
        // 3 px to the right of column 3 still picks column 3; the values are the raw y values at
        // that column, 40 and 30.
        tap(main.getScreenX(x[3]) + 3, bottom());
        assertTrue(main.picked);
        assertEquals(x[3], main.pickerDetails.x);
        assertEquals(40, main.pickerDetails.values[0], 1e-9);
        assertEquals(30, main.pickerDetails.values[2], 1e-9);
        RecordingCanvas canvas = draw(main);
        assertEquals(1, canvas.lines.size());
        assertEquals(main.getScreenX(x[3]), canvas.lines.get(0), 0.5);
        // The picker's x equals the main chart's pick line, which shows both use the same X
        // mapping.
        assertEquals(view.pickerView.x, canvas.lines.get(0), 0.5);
        RecordingCanvas card = draw(view.pickerView);
        assertEquals(1, card.cards.size());
        // One name for each of the three visible lines.
        assertEquals(3, card.names);

        RectF rect = card.cards.get(0);
        tap(main.getScreenX(x[5]), bottom());
        assertEquals(x[5], main.pickerDetails.x);
        // The column 5 point lies outside the earlier card, so the tap moves the pick instead of
        // landing on the card.
        assertFalse(rect.contains(main.getScreenX(x[5]), bottom()));

        rect = draw(view.pickerView).cards.get(0);
        // A tap inside the card leaves the pick at x[5].
        tap(rect.centerX(), rect.centerY());
        assertEquals(x[5], main.pickerDetails.x);
        assertEquals(60, main.pickerDetails.values[0], 1e-9);
    }

    @Test
    public void tapWithNoVisibleLineClearsThePick() {
        tap(view.chartView.getScreenX(x[2]), bottom());
        assertTrue(view.chartView.picked);
        // Lines are hidden directly, without setChartLineVisible, so the next tap finds no visible
        // line and clears the pick.
        for (ChartLine line : chart.getChartLines()) line.setVisible(false);
        tap(view.chartView.getScreenX(x[4]), bottom());
        assertFalse(view.chartView.picked);
        assertEquals(0, draw(view.chartView).lines.size());
        assertEquals(0, draw(view.pickerView).cards.size());
    }

    @Test
    public void hidingAndShowingALineAnimatesAndRecomputesTheScene() {
        tap(view.chartView.getScreenX(x[3]), bottom());
        float cardHeight = draw(view.pickerView).cards.get(0).height();
        float top = draw(view.chartView).paths.get(1).top;
        List<RecordingCanvas> middle = new ArrayList<>();
        // Posted before the animation starts so that it draws one frame halfway through.
        new Handler(Looper.getMainLooper()).postDelayed(() -> middle.add(draw(view.chartView)),
                ChartView.ANIMATOR_DURATION / 2);
        view.setChartLineVisible(0, false);
        assertTrue(chart.getChartLines().get(0).isAnimationInProcess());
        assertTrue(view.chartView.animationInProcess);
        idle(ChartView.ANIMATOR_DURATION);
        assertEquals(3, middle.get(0).paths.size());
        // Midway, the second path's top lies strictly between where it started and the top
        // padding, so the stacks move gradually rather than jump.
        assertTrue(middle.get(0).paths.get(1).top < top - 1);
        assertTrue(middle.get(0).paths.get(1).top > view.chartView.topPadding + 1);

        ChartLine line = chart.getChartLines().get(0);
        assertFalse(line.isVisible());
        assertFalse(line.isAnimationInProcess());
        assertFalse(view.previewView.animationInProcess);
        assertEquals(0, line.getAlpha());
        assertEquals(30 + 60, view.chartView.scene.getMaximums()[0], 1e-9);
        assertEquals(30 + 0, view.chartView.scene.getMaximums()[6], 1e-9);
        RecordingCanvas card = draw(view.pickerView);
        assertEquals(2, card.names);
        assertTrue(card.cards.get(0).height() < cardHeight);
        // With two lines left, the top path again reaches the top padding, which is 100%.
        assertEquals(view.chartView.topPadding, draw(view.chartView).paths.get(0).top, 1);
        assertEquals(2, draw(view.previewView).paths.size());

        view.setChartLineVisible(0, true);
        idle(ChartView.ANIMATOR_DURATION);
        assertTrue(line.isVisible());
        assertEquals(255, line.getAlpha());
        assertEquals(100, view.chartView.scene.getMaximums()[0], 1e-9);
        assertEquals(3, draw(view.pickerView).names);
        assertEquals(3, draw(view.chartView).paths.size());
    }

    @Test
    public void rangeShowsItsColumnsAndRepicksTheCardExactly() {
        // With symmetric padding, the middle of the width falls on x[3], the middle of seven
        // columns.
        float middle = view.pickerView.getWidth() / 2f;
        tap(middle, bottom());
        view.setRange(x[3], x[6]);

        ChartPercentageStackedView main = view.chartView;
        assertEquals(x[3], main.scene.getMinX());
        assertEquals(x[6], main.scene.getMaxX());
        // The test expects the first drawn column to be the last one before x[3].
        assertTrue(x[main.start] < x[3] && x[main.start + 1] >= x[3]);
        assertEquals(6, main.stop);
        long[] dates2 = main.scene.getDates2();
        assertEquals(x[6], dates2[dates2.length - 1]);
        assertEquals(x[3] + 3 * ChartCoreTest.DAY / 2, main.pickerDetails.x);
        assertEquals(55, main.pickerDetails.values[0], 1e-6);
        assertEquals(main.getScreenX(x[3] + 3 * ChartCoreTest.DAY / 2), draw(main).lines.get(0), 0.5);
    }

    @Test
    public void nightThemeRecoloursTheCard() {
        ChartView.THEME = 1;
        view.applyTheme();
        int night = view.getResources().getColor(R.color.darkPlaneColor);
        assertEquals(night, view.pickerView.platePaint.getColor());
        assertEquals(view.getResources().getColor(R.color.darkPlaneTextColor),
                view.pickerView.nameTextPaint.getColor());
        // Checks that the night colour really differs from the day colour, so the assertion above
        // proves a change.
        assertTrue(night != view.getResources().getColor(R.color.planeColor));
    }
}
