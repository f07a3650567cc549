/*
 * Draws a filled, smoothed area chart of a sorted key-to-value map and lays a progress bar over it
 * that tints only the filled area. setPoints stores the map and caches the two ranges, and setMax
 * and setProgress set the bar; each setter invalidates the view. onDraw then rebuilds the curve
 * from points and the cached ranges on every pass, and rewinds the shared Path field after drawing
 * it.
 */
package com.quariren.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;

import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;

public class GraphView extends View {

    private Paint trackPaint;

    private Paint progressPaint;

    private SortedMap<Long, Long> points;

    private int max;
    private int progress;

    private Path path;
    private Animation inAnimation;

    private long xRange = 0;
    private long yRange = 0;

    public GraphView(Context context) {
        super(context);
        init();
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // In the layout editor init stops before any resource is loaded, so the paints stay unset;
        // points also stays null there, so drawGraph returns before it would use them.
        if (isInEditMode()) return;

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        progress = 0;
        path = new Path();
        inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.graph_in);

        trackPaint = new Paint();
        trackPaint.setStrokeWidth(0f);
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(ContextCompat.getColor(getContext(), R.color.app_graphview_track));
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setShader(null);

        progressPaint = new Paint();
        progressPaint.setStrokeWidth(0f);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(ContextCompat.getColor(getContext(), R.color.app_graphview_progress));
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setShader(null);
        // SRC_ATOP keeps the bar only where the track fill has already been drawn, so the progress
        // tint follows the curve's outline instead of filling the whole rectangle.
        progressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * The ranges run from 0 to the last key and to the largest value, so those points reach the
     * right edge and the 95% line.
     */
    public void setPoints(SortedMap<Long, Long> points) {
        this.points = points;
        xRange = points == null || points.isEmpty() ? 0 : points.lastKey();
        yRange = points == null || points.isEmpty() ? 0 : Collections.max(points.values());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A disabled view draws no graph, only what the base View draws.
        if (isEnabled()) {
            drawGraph(canvas, points);
        }
        super.onDraw(canvas);
    }

    private void drawGraph(Canvas canvas, SortedMap<Long, Long> points) {
        try {
            // Fewer than five points draws nothing; the null and empty checks come first, so size
            // is never called on null.
            if (points == null || points.isEmpty() || points.size() < 5) return;

            float kx, ky;
            kx = xRange == 0 ? 0 : (float) getWidth() / xRange;
            // These factors map data to pixels, and a zero range gives factor 0. Example: height
            // 200 and yRange 50 give ky = 3.8, so a value of 50 lands at y = 200 - 190 = 10 and a
            // value of 0 lands on the bottom edge.
            ky = yRange == 0 ? 0 : (float) getHeight() * .95f / yRange;

            // Each cubic segment's control points are pulled toward neighbouring points by this
            // factor; with x3 = 0, x2 = 10, x = 20 and nextX = 30, the first control x is 10 +
            // 0.16 * 20 = 13.2 and the second is 20 - 0.16 * 20 = 16.8.
            final float tension = .16f;
            // next point, carried over from the previous iteration
            float x1 = Float.NaN, y1 = Float.NaN;
            // previous point
            float x2 = Float.NaN, y2 = Float.NaN;
            // previous 2
            float x3 = Float.NaN, y3 = Float.NaN;
            float x, y;

            int i = 0;

            for (Map.Entry<Long, Long> point : points.entrySet()) {
                // current point
                if (Float.isNaN(x1)) {
                    x = point.getKey() * kx;
                    y = getHeight() - point.getValue() * ky;
                } else {
                    x = x1;
                    y = y1;
                }

                // previous point
                if (Float.isNaN(x2)) {
                    // These NaN fallbacks only fire on the first entry, because the shift at the
                    // end of each pass fills x1, x2 and x3; they seed the missing neighbours with
                    // the current point.
                    x2 = i > 0 ? point.getKey() * kx : x;
                    y2 = i > 0 ? getHeight() - point.getValue() * ky : y;
                }

                // previous 2
                if (Float.isNaN(x3)) {
                    x3 = i > 1 ? point.getKey() * kx : x2;
                    y3 = i > 1 ? getHeight() - point.getValue() * ky : y2;
                }

                // next point
                float nextX, nextY;
                if (i < points.size() - 1) {
                    nextX = point.getKey() * kx;
                    nextY = getHeight() - point.getValue() * ky;
                } else {
                    nextX = x;
                    nextY = y;
                }

                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.cubicTo(
                            x2 + tension * (x - x3),
                            y2 + tension * (y - y3),

                            x - tension * (nextX - x2),
                            y - tension * (nextY - y2),
                            x, y);
                }
                i++;

                // shift the points for the next iteration
                x3 = x2;
                y3 = y2;
                x2 = x;
                y2 = y;
                x1 = nextX;
                y1 = nextY;
            }

            // Dropping to the bottom-right and bottom-left corners and closing the path turns the
            // curve into an area filled down to the baseline.
            path.lineTo(getWidth(), getHeight());
            path.lineTo(0, getHeight());
            path.close();

            canvas.drawPath(path, trackPaint);
            // rewind empties the field path for the next draw; without it each redraw would append
            // to the previous curve.
            path.rewind();

            if (max > 0) {
                // The bar width is the progress fraction of the view width, e.g. progress 30 of
                // max 120 on a 400 px view gives 100 px; a max of 0 or less skips the bar and
                // avoids dividing by zero.
                canvas.drawRect(0, 0, (float) progress / (float) max * getWidth(), getHeight(), progressPaint);
            }
        } catch (Exception e) {
            // Any exception while drawing is printed and reported to Crashlytics instead of
            // leaving onDraw.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
