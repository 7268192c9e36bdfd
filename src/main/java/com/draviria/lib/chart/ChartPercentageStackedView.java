/*
 * Draws a percentage-stacked area chart in which each line's upper edge sits on the running total
 * of its own value plus every later line's value at that x index. updateScene rebuilds the
 * per-line point arrays from the scene's per-index minimum and maximum, then requests a redraw.
 * Outside chart mode this happens only once, until updateChartLines or animateChart clears the
 * initialized flag. During animation, animateChart rewrites the scene maximums with
 * percentage-scaled totals before recomputing the points. onDraw fills each line's polygon down to
 * the bottom edge in index order, so later fills are painted over earlier ones.
 */
package com.draviria.lib.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.draviria.lib.R;
import com.draviria.lib.chart.entity.ChartLine;
import com.draviria.lib.chart.entity.PickerDetails;
import com.draviria.lib.chart.entity.Scene;
import com.draviria.lib.utils.AndroidUtils;

import java.util.List;

@SuppressLint("ViewConstructor")
public class ChartPercentageStackedView extends BaseChartView {

  private Paint paint = new Paint();
  private float[][] points; //points[i] -> i e  [0, length of chartLines) chartLine number
  //points[i][2 * k] -> X, points[i][2 * k + 1] -> Y
  //where k e [0, stop - start + 3) : stop and start for enter into the view
  float minY;
  Path path = new Path();
  double sum;
  double lastYPosition;
  /**
   * Guards the non-chart-mode rebuild in updateScene so repeated scene updates reuse the existing
   * points.
   */
  private boolean initialized = false;
  private Paint pickerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public ChartPercentageStackedView(Context context, boolean chartMode) {
    super(context, chartMode);
    init();
  }

  private void init() {
    paint.setStrokeWidth(AndroidUtils.dpToPx(getContext(), 1));
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setAntiAlias(true);
    pickerLinePaint.setStrokeWidth(AndroidUtils.dpToPx(getContext(), 1));
    pickerLinePaint.setStrokeCap(Paint.Cap.ROUND);
    pickerLinePaint.setStyle(Paint.Style.STROKE);
    applyTheme();
  }

  @Override
  public void applyTheme() {
    super.applyTheme();
    if (ChartView.THEME == 1) {
      pickerLinePaint.setColor(getResources().getColor(R.color.darkGridHorizontalLine));
    } else {
      pickerLinePaint.setColor(getResources().getColor(R.color.gridHorizontalLine));
    }
  }

  @Override
  void updateChartLines(List<ChartLine> chartLines) {
    super.updateChartLines(chartLines);
    initialized = false;
  }

  @Override
  void updateScene(Scene scene) {
    super.updateScene(scene);
    minY = height + topPadding;
    if (chartMode) {
      // Two floats per index with two spare slots: start 10 and stop 20 give 26 floats, while only
      // 11 points are written.
      points = new float[chartLines.size()][2 * (stop - start + 3)];
      calculatePoints();
      postInvalidate(0, 0, (int) width, (int) height);
    } else {
      if (!initialized) {
        points = new float[chartLines.size()][2 * (stop - start + 3)];
        calculatePoints();
        postInvalidate(0, 0, (int) width, (int) height);
        initialized = true;
      }
    }
  }

  @Override
  void animateChart(float percentage, float maxCoefficient) {
    initialized = false;
    // Each maximum becomes the stacked total, so the topmost band reaches the full height. With
    // values 30 and 70 where the 70-line is animating at 0.5, the sum is 30 + 35 = 65.
    for (int i = start; i <= stop; i++) {
      sum = 0;
      for (ChartLine chartLine : chartLines) {
        if (chartLine.isAnimationInProcess()) {
          sum += chartLine.getY()[i] * percentage;
        } else {
          if (chartLine.isVisible()) {
            sum += chartLine.getY()[i];
          }
        }
      }
      scene.getMaximums()[i] = sum;
    }
    calculatePointsForAnimation(percentage);
    postInvalidate(0, 0, (int) width, (int) height);
  }

  private void calculatePoints() {
    for (i = start; i <= stop; i++) {
      lastYPosition = 0;
      for (j = chartLines.size() - 1; j >= 0; j--) {
        if (chartLines.get(j).isVisible()) {
          lastYPosition += chartLines.get(j).getY()[i];
          points[j][2 * (i - start)] = (getScreenX(xArray[i]));
          points[j][2 * (i - start) + 1] = (getScreenY(lastYPosition, scene.getMinimums()[i],
              scene.getMaximums()[i]));
        }
      }
    }
  }

  private void calculatePointsForAnimation(float percentage) {
    for (i = start; i <= stop; i++) {
      lastYPosition = 0;
      for (j = chartLines.size() - 1; j >= 0; j--) {
        // X is stored only for animating lines, but Y is written for every line, including hidden
        // ones, using the total reached so far.
        if (chartLines.get(j).isAnimationInProcess()) {
          lastYPosition += chartLines.get(j).getY()[i] * percentage;
          points[j][2 * (i - start)] = (getScreenX(xArray[i]));
        } else {
          if (chartLines.get(j).isVisible()) {
            lastYPosition += chartLines.get(j).getY()[i];
          }
        }
        points[j][2 * (i - start) + 1] = (getScreenY(lastYPosition, scene.getMinimums()[i],
            scene.getMaximums()[i]));
      }
    }
  }

  @Override
  protected void calculateStartAndStopX() {
    super.calculateStartAndStopX();
    // Widens the window by the number of x gaps covered by the padding plus one, so fills extend
    // past the edges. A padding of 40 px with a 15 px gap gives s = 2, moving start back by 3,
    // clamped at 0.
    int s = (int) (horizontalPadding / gapInPixel);
    start = start - s - 1;
    if (start < 0) {
      start = 0;
    }
    // Adds one index on the right unless stop is already the last index.
    if (stop != xArray.length - 1) {
      stop = stop + 1;
    }
  }

  @Override
  public void pick(PickerDetails pickerDetails) {
    super.pick(pickerDetails);
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (chartLines == null || scene == null || scene.getMaximums() == null) {
      return;
    }
    for (int i = 0; i < chartLines.size(); i++) {
      paint.setColor(chartLines.get(i).getColor());
      // While animating, every line is drawn with its own alpha, including invisible ones, so
      // fading bands blend in and out.
      if (animationInProcess) {
        paint.setAlpha(chartLines.get(i).getAlpha());
        drawChartLine(canvas, i);
      } else {
        paint.setAlpha(255);
        if (chartLines.get(i).isVisible()) {
          drawChartLine(canvas, i);
        }
      }
    }

    if (picked) {
      // Alpha 25 of 255 keeps the vertical picker line faint.
      pickerLinePaint.setAlpha(25);
      canvas.drawLine(getScreenX(pickerDetails.x), topPadding, getScreenX(pickerDetails.x),
          height + topPadding, pickerLinePaint);
    }
  }

  /**
   * Traces the top edge from start to stop, then drops to the bottom at the last x, runs back to
   * the first x and returns to the first point, giving a closed polygon that FILL_AND_STROKE
   * fills.
   */
  private void drawChartLine(Canvas canvas, int index) {
    path.reset();
    for (i = start; i <= stop; i++) {
      if (i == start) {
        path.moveTo((int) points[index][2 * (i - start)], (int) points[index][2 * (i - start) + 1]);
      }
      path.lineTo((int) points[index][2 * (i - start)], (int) points[index][2 * (i - start) + 1]);
    }
    // Index 2 * (stop - start) holds the x of the last point.
    path.lineTo(points[index][2 * (stop - start)], height + topPadding);
    path.lineTo(points[index][0], height + topPadding);
    path.lineTo(points[index][0], (int) points[index][1]);
    canvas.drawPath(path, paint);
  }
}
