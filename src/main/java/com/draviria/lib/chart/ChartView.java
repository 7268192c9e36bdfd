/*
 * Builds a vertical layout: a 300dp frame with the main percentage-stacked chart under a
 * PickerView, then a 48dp preview of the whole data below it. A single Scene from ChartCore is
 * shared by all three views, and each view gets it in updateViews only once layout has given it a
 * width. Hiding or showing a line recomputes the scene and animates both charts from the old stack
 * heights to the new ones, then hands the scene out again and refreshes the picker. Picks reach
 * this class through the PickListener callbacks and are passed to the main chart only.
 */
package com.draviria.lib.chart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.draviria.lib.chart.entity.Chart;
import com.draviria.lib.chart.entity.ChartLine;
import com.draviria.lib.chart.entity.PickerDetails;
import com.draviria.lib.chart.entity.Scene;
import com.draviria.lib.utils.AndroidUtils;

/**
 * The chart as an app puts it on a screen: the main chart with the pick card laid over it, and
 * below them the preview of the whole X range.
 */
@SuppressLint("ViewConstructor")
public class ChartView extends LinearLayout implements PickerView.PickListener {

    /**
     * 0 is day, 1 is night. Call applyTheme after changing it.
     */
    public static int THEME = 0;
    /**
     * Length of each show/hide animation in milliseconds; the tests idle the looper for this long
     * to let an animation finish.
     */
    public static long ANIMATOR_DURATION = 300;

    private Chart chart;
    private ChartCore chartCore = new ChartCore();
    private Scene scene;

    ChartPercentageStackedView chartView;
    ChartPercentageStackedView previewView;
    PickerView pickerView;

    public ChartView(Context context, Chart chart) {
        super(context);
        this.chart = chart;
        setOrientation(VERTICAL);
        // The scene is computed from the chart data alone, before any view exists; the views
        // receive it only after their first layout.
        scene = chartCore.initializeScene(chart);

        // The same 16dp padding goes to the main chart and the picker so both map an x value to
        // the same pixel; at density 2 this is 32 px.
        int horizontalPadding = (int) AndroidUtils.dpToPx(context, 16);
        float topPadding = AndroidUtils.dpToPx(context, 16);

        // true selects chartMode, so this view draws only the scene's X range rather than the
        // whole data.
        chartView = new ChartPercentageStackedView(context, true);
        chartView.horizontalPadding = horizontalPadding;
        chartView.topPadding = topPadding;
        // This must run before any updateScene call, because updateScene reads the first line's x
        // array that this stores.
        chartView.updateChartLines(chart.getChartLines());

        pickerView = new PickerView(context, chart);
        pickerView.setHorizontalPadding(horizontalPadding);
        pickerView.setTopPadding(topPadding);
        pickerView.setPickListener(this);

        FrameLayout chartFrame = new FrameLayout(context);
        chartFrame.addView(chartView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after chartView, so the picker is drawn over the chart and receives touches first.
        chartFrame.addView(pickerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(chartFrame, new LayoutParams(LayoutParams.MATCH_PARENT, (int) AndroidUtils.dpToPx(context, 300)));

        // false makes the preview span the whole data; it gets no padding, so its paths run from 0
        // to its full width.
        previewView = new ChartPercentageStackedView(context, false);
        previewView.updateChartLines(chart.getChartLines());
        addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) AndroidUtils.dpToPx(context, 48)));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The views map X over their width, so they get the scene only once they have it.
        if (changed) updateViews();
    }

    /**
     * Each view derives its own minX, maxX and column range from the shared scene.
     */
    private void updateViews() {
        chartView.updateScene(scene);
        previewView.updateScene(scene);
        pickerView.updateScene(scene);
    }

    /**
     * Recomputes the scene, then fades the line in or out while both charts move their stacks and
     * refreshes the card at the end.
     */
    public void setChartLineVisible(int index, boolean visible) {
        ChartLine chartLine = chart.getChartLines().get(index);
        // The old maxY is read before the visibility change so the ratio of new to old can be
        // taken; for example, 100 falling to 90 gives a coefficient of 0.9.
        double maxY = scene.getMaxY();
        chartLine.setVisible(visible);
        // Recomputed after setVisible so that the line being hidden is already left out of the
        // envelopes.
        updateSceneY();
        float maxCoefficient = (float) (scene.getMaxY() / maxY);

        // Flags are set before the animator starts so that frames drawn during the fade know an
        // animation is running.
        chartLine.setAnimationInProcess(true);
        chartView.animationInProcess = true;
        previewView.animationInProcess = true;
        // Hiding runs from 1 to 0 and showing from 0 to 1, so percentage is always the line's
        // current share of its full weight.
        ValueAnimator animator = visible ? ValueAnimator.ofFloat(0, 1) : ValueAnimator.ofFloat(1, 0);
        animator.setDuration(ANIMATOR_DURATION);
        animator.addUpdateListener(animation -> {
            float percentage = (float) animation.getAnimatedValue();
            // Maps the fade onto 0–255; halfway through, 0.5 gives alpha 127.
            chartLine.setAlpha((int) (percentage * 255));
            chartView.animateChart(percentage, maxCoefficient);
            previewView.animateChart(percentage, maxCoefficient);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                chartLine.setAnimationInProcess(false);
                chartView.animationInProcess = false;
                previewView.animationInProcess = false;
                // At the end the scene is handed out again so column ranges match it, and the
                // picker is refreshed so its card lists only the visible lines.
                updateViews();
                pickerView.refresh();
            }
        });
        animator.start();
    }

    private void updateSceneY() {
        chartCore.updateSceneY(chart, scene);
        // The X update is run again with the scene's own current range passed back in, after the Y
        // values have changed.
        chartCore.updateSceneX(chart, scene, scene.getMinX(), scene.getMaxX(), false);
    }

    /**
     * Shows the X range from minX to maxX in the main chart and re-picks the card in it.
     */
    public void setRange(long minX, long maxX) {
        // The preview is not updated because, outside chartMode, it always spans the whole data
        // whatever X range the scene holds.
        chartCore.updateSceneX(chart, scene, minX, maxX, true);
        chartView.updateScene(scene);
        pickerView.updateScene(scene);
        // The picker is refreshed after it receives the new scene, so the card is re-picked under
        // the new X mapping.
        pickerView.refresh();
    }

    public void applyTheme() {
        chartView.applyTheme();
        previewView.applyTheme();
        pickerView.applyTheme();
        // Views are invalidated after their paints change so the new colours are drawn.
        chartView.invalidate();
        previewView.invalidate();
        pickerView.invalidate();
    }

    @Override
    public void pick(PickerDetails pickerDetails) {
        // Only the main chart draws the pick line; the preview never shows it.
        chartView.pick(pickerDetails);
    }

    @Override
    public void clearPick() {
        // The flag is cleared first so that the redraw leaves out the pick line.
        chartView.picked = false;
        chartView.invalidate();
    }
}
