/*
 * Draws a tap-driven card over a chart: a touch selects an x position, the matching data point
 * (snapped or interpolated) is found for every line, and a rounded card with the date and each
 * visible line's name and value is drawn beside it. Taps go through gestureDetector into pick, and
 * drawPick gets details from getPickDetails, notifies the PickListener and places the card.
 * drawPick then either invalidates at once or starts animatorSet, which cross-fades changed dates
 * and values. updateScene and onLayout must have supplied the scene, width and height before a
 * pick, since the coordinate maps use them. pickerDetails is one shared object overwritten on each
 * pick, and oldPickerDetails holds the previous pick for the animation.
 */
package com.draviria.lib.chart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.draviria.lib.R;
import com.draviria.lib.chart.entity.Chart;
import com.draviria.lib.chart.entity.ChartLine;
import com.draviria.lib.chart.entity.PickerDetails;
import com.draviria.lib.chart.entity.Scene;
import com.draviria.lib.utils.AndroidUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PickerView extends View {

    /**
     * Shared result object: getPickDetails fills and returns this same instance on every pick, and
     * onDraw reads it.
     */
    private PickerDetails pickerDetails = new PickerDetails();
    /**
     * Previous pick, drawn as the outgoing text while values and dates animate.
     */
    private PickerDetails oldPickerDetails;

    private float cardVerticalMarginTop;
    private float cardVerticalMarginLeft;
    private float cardHorizontalMargin;
    private float cardVerticalPadding;
    private float cardHorizontalPadding;
    private float cardBottomPadding;
    private float rawHeight;
    private float dateRawHeight;
    private float arrowSize;
    private float arrowPaddingRight;
    private float arrowPaddingTop;
    private float paddingBetweenDates;
    /**
     * X values of the first chart line, used as the x axis for all lines; getPickDetails indexes
     * each line's Y array by positions in this array.
     */
    private long[] xArray;

    /**
     * Scene x range widened on both sides by horizontalPaddingInPercent; getScreenX maps this
     * range onto the view width.
     */
    protected long minX, maxX;
    /**
     * Data-unit width of horizontalPadding pixels, computed in updateScene.
     */
    protected long horizontalPaddingInPercent;
    protected int horizontalPadding;
    /**
     * Space above the plot: getScreenY adds it as an offset and onLayout subtracts it from the
     * usable height.
     */
    protected float topPadding = 0;
    protected float dateTopPadding;

    float dateFontSize, valFontSize;

    float date1Width, date2Width, valueWidth;

    /**
     * df1 gives weekday and day of month, df2 month and year; Locale.US fixes the names whatever
     * the device locale is.
     */
    DateFormat df1 = new SimpleDateFormat("EEE, dd", Locale.US);
    DateFormat df2 = new SimpleDateFormat("MMM yyyy", Locale.US);

    RectF cardRect = new RectF();

    /**
     * dateTextPaint draws unchanged dates right-aligned; the show and hide paints are resized and
     * faded by the animators for incoming and outgoing dates.
     */
    Paint dateTextPaint = new Paint();
    Paint showDateTextPaint = new Paint();
    Paint hideDateTextPaint = new Paint();


    /**
     * valTextPaint draws unchanged values and measures values at full size; the show and hide
     * value paints share the date animators' size changes.
     */
    Paint valTextPaint = new Paint();
    Paint showValTextPaint = new Paint();
    Paint hideValTextPaint = new Paint();
    Paint nameTextPaint = new Paint();

    float cornerRoundRadius;
    float circleBorderWidth;
    float circleRadius;
    Paint paint = new Paint();
    Paint circlePaint = new Paint();
    Paint platePaint = new Paint();

    private float height, width;
    GestureDetector gestureDetector;
    private PickListener pickListener;

    public PickerView(Context context, Chart chart) {
        super(context);
        this.chart = chart;
        xArray = chart.getChartLines().get(0).getX();
        init();
    }

    Chart chart;
    float minCardWidth;

    /**
     * Card position and size and the picked point's screen x, set in drawPick and read by onDraw
     * and by the tap hit test in the gesture listener.
     */
    float left;
    float top;
    float x;
    float cardWidth;
    float cardHeight;
    /**
     * True while a card is shown; a further pick while true animates instead of redrawing
     * directly.
     */
    private boolean picked;

    /**
     * Reused Date holding the picked x as epoch milliseconds; drawDates formats it again for an
     * unchanged second date.
     */
    Date date = new Date();
    Drawable arrow;

    /**
     * Row counter over visible lines only, so hidden lines leave no gap; drawValue reads it for
     * the row's y.
     */
    int idx;

    /**
     * Last picked screen x, replayed by refresh.
     */
    private float screenX;

    /**
     * Set per pick in drawPick and cleared when animatorSet ends; while set, the changed text is
     * drawn twice, new and old.
     */
    private boolean animateValues, animateDate1, animateDate2;

    private ValueAnimator hideSizeAnimator = new ValueAnimator();
    private ValueAnimator showSizeAnimator = new ValueAnimator();

    private ValueAnimator hideAlphaAnimator = new ValueAnimator();
    private ValueAnimator showAlphaAnimator = new ValueAnimator();

    private AnimatorSet animatorSet = new AnimatorSet();

    /**
     * Current alphas from the alpha animators; drawValue applies them after setColor, which would
     * otherwise replace the alpha with the line colour's own.
     */
    int showValueAlpha, hideValueAlpha;
    private String fullDate1, fullDate2;

    private void init() {

        // Software rendering lets platePaint's shadow layer show on drawRoundRect, which hardware
        // acceleration drew only for text on older Android versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        arrow = ContextCompat.getDrawable(getContext(), R.drawable.arrow);

        arrowSize = AndroidUtils.dpToPx(getContext(), 24);
        arrowPaddingRight = AndroidUtils.dpToPx(getContext(), 6);
        arrowPaddingTop = AndroidUtils.dpToPx(getContext(), 8);

        // Every card is this wide; drawPick sets cardWidth to it without measuring any text.
        minCardWidth = AndroidUtils.dpToPx(getContext(), 156);

        cardVerticalMarginTop = AndroidUtils.dpToPx(getContext(), 0);
        cardVerticalMarginLeft = AndroidUtils.dpToPx(getContext(), 14);

        cardHorizontalMargin = AndroidUtils.dpToPx(getContext(), 14);
        cardHorizontalPadding = AndroidUtils.dpToPx(getContext(), 15);
        cardVerticalPadding = AndroidUtils.dpToPx(getContext(), 14);
        // This later value, 13dp, is the horizontal padding that takes effect.
        cardHorizontalPadding = AndroidUtils.dpToPx(getContext(), 13);
        cardBottomPadding = AndroidUtils.dpToPx(getContext(), 6);
        paddingBetweenDates = AndroidUtils.dpToPx(getContext(), 6);

        // Heights of the date header row and of each line row; drawPick sums them into cardHeight.
        dateRawHeight = AndroidUtils.dpToPx(getContext(), 34);
        rawHeight = AndroidUtils.dpToPx(getContext(), 24);

        circleBorderWidth = AndroidUtils.dpToPx(getContext(), 2);
        circleRadius = AndroidUtils.dpToPx(getContext(), 5);

        cornerRoundRadius = AndroidUtils.dpToPx(getContext(), 4);

        dateTopPadding = AndroidUtils.dpToPx(getContext(), 10);

        paint.setStrokeWidth(AndroidUtils.dpToPx(getContext(), 1));
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        dateFontSize = AndroidUtils.dpToPx(getContext(), 14);

        dateTextPaint.setAntiAlias(true);
        dateTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        dateTextPaint.setTextSize(dateFontSize);
        dateTextPaint.setTextAlign(Paint.Align.RIGHT);

        showDateTextPaint.setAntiAlias(true);
        showDateTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        showDateTextPaint.setTextSize(dateFontSize);
        showDateTextPaint.setTextAlign(Paint.Align.LEFT);

        hideDateTextPaint.setAntiAlias(true);
        hideDateTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        hideDateTextPaint.setTextSize(dateFontSize);
        hideDateTextPaint.setTextAlign(Paint.Align.RIGHT);

        valFontSize = AndroidUtils.dpToPx(getContext(), 14);

        valTextPaint.setAntiAlias(true);
        valTextPaint.setTextSize(AndroidUtils.dpToPx(getContext(), 14));
        valTextPaint.setStyle(Paint.Style.FILL);
        valTextPaint.setTextAlign(Paint.Align.LEFT);
        valTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        showValTextPaint.setAntiAlias(true);
        showValTextPaint.setTextSize(AndroidUtils.dpToPx(getContext(), 14));
        showValTextPaint.setStyle(Paint.Style.FILL);
        showValTextPaint.setTextAlign(Paint.Align.LEFT);
        showValTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        hideValTextPaint.setAntiAlias(true);
        hideValTextPaint.setTextSize(AndroidUtils.dpToPx(getContext(), 14));
        hideValTextPaint.setStyle(Paint.Style.FILL);
        hideValTextPaint.setTextAlign(Paint.Align.RIGHT);
        hideValTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        nameTextPaint.setAntiAlias(true);
        nameTextPaint.setTextSize(AndroidUtils.dpToPx(getContext(), 14));
        nameTextPaint.setStyle(Paint.Style.FILL);

        circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(2);
        circlePaint.setStyle(Paint.Style.STROKE);

        platePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        platePaint.setColor(Color.WHITE);

        gestureDetector = new GestureDetector(
                new GestureDetector.SimpleOnGestureListener() {
                    // Returning true from onDown keeps the detector receiving the gesture; the
                    // first tap always picks, later taps pick again only when they land outside
                    // the current card.
                    @Override
                    public boolean onDown(MotionEvent e) {
                        if (!picked) {
                            pick(e.getX());
                        } else {
                            if (e.getX() > left && e.getX() < (left + cardWidth) &&
                                    e.getY() > top && e.getY() < (top + cardHeight)) {
                                // taps inside the card keep the current pick
                            } else {
                                pick(e.getX());
                            }
                        }
                        return true;
                    }
                });

        applyTheme();

        // The four animators run together in animatorSet: size animators shrink the outgoing
        // paints and grow the incoming ones, alpha animators fade them out and in.
        hideSizeAnimator.addUpdateListener(animation -> {
            hideDateTextPaint.setTextSize((float) animation.getAnimatedValue());
            hideValTextPaint.setTextSize((float) animation.getAnimatedValue());
        });

        showSizeAnimator.addUpdateListener(animation -> {
            showDateTextPaint.setTextSize((float) animation.getAnimatedValue());
            showValTextPaint.setTextSize((float) animation.getAnimatedValue());
        });

        hideAlphaAnimator.addUpdateListener(animation -> {
            hideDateTextPaint.setAlpha((int) animation.getAnimatedValue());
            hideValueAlpha = (int) animation.getAnimatedValue();
        });

        // Only this listener invalidates; setDuration on the set gives all four animators one
        // duration, so one redraw per frame covers them all.
        showAlphaAnimator.addUpdateListener(animation -> {
            showDateTextPaint.setAlpha((int) animation.getAnimatedValue());
            showValueAlpha = (int) animation.getAnimatedValue();
            invalidate();
        });

        animatorSet.playTogether(hideSizeAnimator, showSizeAnimator, hideAlphaAnimator, showAlphaAnimator);
        animatorSet.setDuration(ChartView.ANIMATOR_DURATION);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // At the end the finished pick becomes the baseline and the flags drop so onDraw
                // returns to static text. A copy is taken because getPickDetails overwrites
                // pickerDetails in place on each pick.
                oldPickerDetails = pickerDetails.copy();

                animateDate1 = false;
                animateDate2 = false;
                animateValues = false;
            }
        });
    }

    /**
     * ChartView.THEME equal to 1 selects the dark colours, any other value the light ones. Value
     * paints are left out because drawValue colours them per line. Nothing is invalidated here, so
     * new colours appear on the next draw.
     */
    public void applyTheme() {
        if (ChartView.THEME == 1) {
            paint.setColor(getResources().getColor(R.color.darkPickerLineColor));
            dateTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.darkPlaneTextColor));
            showDateTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.darkPlaneTextColor));
            hideDateTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.darkPlaneTextColor));
            platePaint.setColor(ContextCompat.getColor(getContext(), R.color.darkPlaneColor));
            nameTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.darkPlaneTextColor));
            platePaint.setShadowLayer(AndroidUtils.dpToPx(getContext(), 3), 0, 0, ContextCompat.getColor(getContext(), R.color.darkPlateShadowColor));
        } else {
            dateTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.planeTextColor));
            showDateTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.planeTextColor));
            hideDateTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.planeTextColor));
            paint.setColor(getResources().getColor(R.color.pickerLineColor));
            platePaint.setColor(ContextCompat.getColor(getContext(), R.color.planeColor));
            nameTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.planeTextColor));
            platePaint.setShadowLayer(AndroidUtils.dpToPx(getContext(), 3), 0, 0, ContextCompat.getColor(getContext(), R.color.plateShadowColor));
        }
    }

    /**
     * Recomputes the current pick at the same screen x with interpolated values; does nothing when
     * no card is shown.
     */
    public void refresh() {
        if (picked) {
            drawPick(screenX, true);
        }
    }

    /**
     * Picks at a tap position, snapping to the nearest data point.
     */
    public void pick(float screenX) {
        drawPick(screenX, false);
    }

    /**
     * With exact true, x and values are interpolated between the two neighbouring points. With
     * false, they snap to the nearest point. A listener must be set before this runs.
     */
    private void drawPick(float screenX, boolean exact) {
        this.screenX = screenX;
        // With no visible lines there is nothing to show, so the card is hidden and the listener
        // cleared.
        int visibleLinesCount = ChartCore.getVisibleChartLinesCount(chart.getChartLines());
        if (visibleLinesCount == 0) {
            picked = false;
            pickListener.clearPick();
            invalidate();
            return;
        }

        PickerDetails pickerDetail = getPickDetails(screenX, exact);
        // The listener gets the shared pickerDetails instance, which the next pick overwrites.
        pickListener.pick(pickerDetail);

        cardWidth = minCardWidth;
        // One row per visible line: with two visible lines that is 34 + 2 × 24 + 6 = 88dp.
        cardHeight = dateRawHeight + visibleLinesCount * rawHeight + cardBottomPadding;

        // Screen y of the reference value (largest or summed, see getPickDetails), used to decide
        // whether the card fits above the data.
        float topHeight = getScreenY(pickerDetail.maxValue);

        // Exact picks place the line at the interpolated x, snapped picks at the nearest point.
        if (exact) {
            x = getScreenX(pickerDetail.x);
        } else {
            x = getScreenX(xArray[pickerDetail.closestXPosition]);
        }

        date.setTime(pickerDetail.x);
        pickerDetail.date1 = df1.format(date);
        pickerDetail.date2 = df2.format(date);

        // Enough room above the data: centre the card on x at the top, moving it beside the line
        // only if centring runs past an edge. Example: width 1000, cardWidth 468, margin 42, x
        // 900: centred left 666 ends at 1134, past 1000, so left becomes 900 − 468 − 42 = 390.
        if (topHeight >= cardHeight + cardVerticalMarginTop * 2 + topPadding) {
            left = x - cardWidth / 2.0f;
            top = cardVerticalMarginTop + topPadding;

            if (left + cardWidth > width) {
                top = cardVerticalMarginLeft + topPadding;
                left = x - cardWidth - cardHorizontalMargin;
            }

            if (left < 0) {
                top = cardVerticalMarginLeft + topPadding;
                left = x + cardHorizontalMargin;
            }
        } else {
            // Otherwise the card would cover the data, so it goes beside the line, to the left
            // when more than a card width of room lies there.
            top = cardVerticalMarginLeft + topPadding;

            float leftWidth = getScreenX(pickerDetail.x);

            if (leftWidth > cardWidth) {
                left = x - cardWidth - cardHorizontalMargin;
            } else {
                left = x + cardHorizontalMargin;
            }
        }

        // Final clamp keeps the card inside the view; if the view is narrower than the card, left
        // ends at 0.
        if (left + cardWidth > width) {
            left = width - cardWidth;
        }

        if (left < 0) {
            left = 0;
        }

        cardRect.set(left, top,
                left + cardWidth,
                top + cardHeight);

        // Animate only when a card is already shown and a previous pick exists; each date part
        // animates only if its formatted text changed, values are checked per line in drawValue.
        if (picked && oldPickerDetails != null) {
            animateValues = true;
            animateDate1 = !pickerDetail.date1.equals(oldPickerDetails.date1);
            animateDate2 = !pickerDetail.date2.equals(oldPickerDetails.date2);

            // Outgoing text shrinks from full font size to 0 and fades from 255 to 0 while
            // incoming text does the reverse.
            hideSizeAnimator.setFloatValues(dateFontSize, 0);
            showSizeAnimator.setFloatValues(0, dateFontSize);

            hideAlphaAnimator.setIntValues(255, 0);
            showAlphaAnimator.setIntValues(0, 255);

            animatorSet.start();
        } else {
            // No animation: the new pick also becomes the baseline for the next one.
            oldPickerDetails = pickerDetail.copy();
            invalidate();
        }

        picked = true;
    }

    Scene scene;

    /**
     * Turns horizontalPadding pixels into x units: range 1000, padding 20 and width 500 give 1000
     * × 20 / 500 = 40, so minX and maxX extend 40 units each side. width comes from onLayout, so
     * this is meaningful only after layout.
     */
    public void updateScene(Scene scene) {
        this.scene = scene;
        horizontalPaddingInPercent = (long) ((double) (scene.getMaxX() - scene.getMinX()) * horizontalPadding / width);
        minX = scene.getMinX() - horizontalPaddingInPercent;
        maxX = scene.getMaxX() + horizontalPaddingInPercent;
    }

    /**
     * Hides the card and tells the listener; refresh then does nothing until the next pick.
     */
    public void clear() {
        picked = false;
        pickListener.clearPick();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picked) {
            // Card background first, with platePaint's shadow, then text and arrow on top.
            canvas.drawRoundRect(cardRect, cornerRoundRadius, cornerRoundRadius, platePaint);
            //Date
            drawDates(canvas, pickerDetails);

            idx = 0;

            for (int i = 0; i < chart.getChartLines().size(); i++) {
                if (chart.getChartLines().get(i).isVisible()) {
                    // getName() yields a char array, drawn through the char-array drawText
                    // overload; names sit at the card's left padding, one row per visible line.
                    canvas.drawText(chart.getChartLines().get(i).getName(), 0, chart.getChartLines().get(i).getName().length,
                            left + cardHorizontalPadding, top + cardVerticalPadding + dateRawHeight + rawHeight * idx, nameTextPaint);

                    drawValue(canvas, i);

                    idx++;
                }
            }

            // Arrow icon in the card's top-right corner, arrowSize square, inset by
            // arrowPaddingRight and arrowPaddingTop.
            arrow.setBounds((int) (left + cardWidth - arrowPaddingRight - arrowSize),
                    (int) (top + arrowPaddingTop),
                    (int) (left + cardWidth - arrowPaddingRight),
                    (int) (top + arrowPaddingTop + arrowSize));
            arrow.draw(canvas);
        }
    }

    private void drawValue(Canvas canvas, int i) {
        // Values show truncated to int, so 16.7 reads 16. The full-size width places left-aligned
        // new values so they end at the card's right padding once fully grown.
        valueWidth = valTextPaint.measureText((int) pickerDetails.values[i] + "");

        // Only lines whose value changed cross-fade; this reads oldPickerDetails.values at the
        // same index, both arrays being sized to the chart's line count.
        if (animateValues && pickerDetails.values[i] != oldPickerDetails.values[i]) {
            showValTextPaint.setColor(chart.getChartLines().get(i).getColor());
            hideValTextPaint.setColor(chart.getChartLines().get(i).getColor());

            showValTextPaint.setAlpha(showValueAlpha);
            hideValTextPaint.setAlpha(hideValueAlpha);

            canvas.drawText((int) pickerDetails.values[i] + "",
                    left + cardWidth - valueWidth - cardHorizontalPadding, top + cardVerticalPadding + dateRawHeight + rawHeight * idx, showValTextPaint);

            // The old value is right-aligned at the same right edge, shrinking and fading there.
            canvas.drawText((int) oldPickerDetails.values[i] + "",
                    left + cardWidth - cardHorizontalPadding, top + cardVerticalPadding + dateRawHeight + rawHeight * idx, hideValTextPaint);

        } else {
            valTextPaint.setColor(chart.getChartLines().get(i).getColor());

            canvas.drawText((int) pickerDetails.values[i] + "",
                    left + cardWidth - valueWidth - cardHorizontalPadding, top + cardVerticalPadding + dateRawHeight + rawHeight * idx, valTextPaint);
        }
    }

    /**
     * Dates share one baseline: date1, then date2 after paddingBetweenDates. dateTextPaint is
     * right-aligned, so each static date is drawn at its start plus its measured width.
     */
    private void drawDates(Canvas canvas, PickerDetails pickerDetails) {
        date1Width = dateTextPaint.measureText(pickerDetails.date1);
        date2Width = dateTextPaint.measureText(pickerDetails.date2);

        // Both parts changed: the whole new string grows left-aligned from the start, the whole
        // old string shrinks right-aligned, ending where the new full string ends.
        if (animateDate1 && animateDate2) {
            fullDate1 = pickerDetails.date1 + " " + pickerDetails.date2;
            fullDate2 = oldPickerDetails.date1 + " " + oldPickerDetails.date2;
            date1Width = dateTextPaint.measureText(fullDate1);
            canvas.drawText(fullDate1, left + cardHorizontalPadding, top + cardVerticalPadding + dateTopPadding, showDateTextPaint);
            canvas.drawText(fullDate2, left + cardHorizontalPadding + date1Width, top + cardVerticalPadding + dateTopPadding, hideDateTextPaint);
        } else {
            // Only date1 changed: new date1 grows from the start, old date1 shrinks ending at new
            // date1's width.
            if (animateDate1) {
                canvas.drawText(pickerDetails.date1, left + cardHorizontalPadding, top + cardVerticalPadding + dateTopPadding, showDateTextPaint);
                canvas.drawText(oldPickerDetails.date1, left + cardHorizontalPadding + date1Width, top + cardVerticalPadding + dateTopPadding, hideDateTextPaint);
            } else {
                canvas.drawText(pickerDetails.date1, left + cardHorizontalPadding + date1Width, top + cardVerticalPadding + dateTopPadding, dateTextPaint);
            }
            if (animateDate2) {
                canvas.drawText(pickerDetails.date2, left + cardHorizontalPadding + date1Width + paddingBetweenDates, top + cardVerticalPadding + dateTopPadding, showDateTextPaint);
                canvas.drawText(oldPickerDetails.date2, left + cardHorizontalPadding + date1Width + paddingBetweenDates + date2Width, top + cardVerticalPadding + dateTopPadding, hideDateTextPaint);
            } else {
                // date still holds pickerDetails.x from drawPick, so this formats the same text as
                // pickerDetails.date2.
                canvas.drawText(df2.format(date), left + cardHorizontalPadding + date1Width + paddingBetweenDates + date2Width, top + cardVerticalPadding + dateTopPadding, dateTextPaint);
            }
        }
    }

    /**
     * Maps data x linearly from minX..maxX to 0..width; minX 0, maxX 1000, width 500 and x 250
     * give 125.
     */
    float getScreenX(long x) {
        return ((float) (x - minX) / (float) (maxX - minX) * width);
    }

    /**
     * Flips y so larger values sit higher: min 0, max 100, height 500, topPadding 20 and y 25 give
     * 500 − 125 + 20 = 395.
     */
    float getScreenY(double y) {
        return (float) (height - ((y - scene.getMinY()) / (scene.getMaxY() - scene.getMinY()) * height)) + topPadding;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // height leaves out topPadding, which getScreenY adds back; a topPadding set after layout
        // is not subtracted until the next layout.
        this.width = (right - left);
        this.height = (bottom - top - topPadding);
    }

    private PickerDetails getPickDetails(float screenX, boolean exact) {
        // Screen x back to data x over the scene range without the horizontal padding used by
        // getScreenX.
        double x = scene.getMinX() + (double) screenX / width * ((double) scene.getMaxX() - scene.getMinX());
        long x1 = 0, x2 = 0;
        int position1 = 0, position2 = 0;
        // Finds the first pair of neighbouring points whose range holds x; when none does, x1 and
        // x2 stay at the last pair and both positions at 0.
        for (int i = 0; i < xArray.length - 1; i++) {
            x1 = xArray[i];
            x2 = xArray[i + 1];

            if (x >= x1 && x <= x2) {
                position1 = i;
                position2 = i + 1;
                break;
            }
        }
        // Fraction from x1 to x2: x1 100, x2 200 and x 160 give 0.6, so the nearest point is
        // position2; exactly 0.5 goes to position1.
        double prcnt = (x - x1) / (x2 - x1);

        if (prcnt > 0.5) {
            pickerDetails.closestXPosition = position2;
        } else {
            pickerDetails.closestXPosition = position1;
        }

        // Chart type 1 takes the largest line value as the card's reference height, other types
        // add the values of all lines; both count hidden lines too.
        if (chart.getChartLines().get(0).getType() == 1) {
            pickerDetails.maxValue = -Double.MAX_VALUE;
        } else {
            pickerDetails.maxValue = 0;
        }

        if (exact) {
            // Interpolates x and each line's y by prcnt: y values 10 and 20 at 0.6 give 16.
            pickerDetails.x = (long) (x1 + (prcnt * ((double) x2 - x1)));

            pickerDetails.values = new double[chart.getChartLines().size()];

            for (int i = 0; i < chart.getChartLines().size(); i++) {
                pickerDetails.values[i] = chart.getChartLines().get(i).getY()[position1] + (chart.getChartLines().get(i).getY()[position2] - chart.getChartLines().get(i).getY()[position1]) * prcnt;
                if (chart.getChartLines().get(0).getType() == 1) {
                    if (pickerDetails.maxValue < pickerDetails.values[i]) {
                        pickerDetails.maxValue = pickerDetails.values[i];
                    }
                } else {
                    pickerDetails.maxValue += pickerDetails.values[i];
                }
            }
        } else {
            // Snapped pick: x and values come straight from the nearest point.
            pickerDetails.x = xArray[pickerDetails.closestXPosition];

            pickerDetails.values = new double[chart.getChartLines().size()];

            for (int i = 0; i < chart.getChartLines().size(); i++) {
                pickerDetails.values[i] = chart.getChartLines().get(i).getY()[pickerDetails.closestXPosition];
                if (chart.getChartLines().get(0).getType() == 1) {
                    if (pickerDetails.maxValue < pickerDetails.values[i]) {
                        pickerDetails.maxValue = pickerDetails.values[i];
                    }
                } else {
                    pickerDetails.maxValue += pickerDetails.values[i];
                }
            }
        }

        return pickerDetails;
    }

    /**
     * topPadding is read by getScreenY and onLayout, so it takes full effect at the next layout.
     */
    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
    }

    /**
     * Read only by updateScene, so it applies from the next scene update.
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down events return true through onDown, keeping this view the gesture target; events the
        // detector does not handle fall back to super.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setPickListener(PickListener pickListener) {
        this.pickListener = pickListener;
    }

    /**
     * pick receives the shared details object on each pick; clearPick runs when the card is hidden
     * by clear or because no line is visible.
     */
    public interface PickListener {
        void pick(PickerDetails pickerDetails);

        void clearPick();
    }

}
