/*
 * Turns touches on an anchor view into short candy particle animations and reports each one to a
 * CandyListener. It also replays candies received from others. The local candy is an entry of
 * AppConstants.CANDY_DRAWABLES, tinted with a color derived from the user id. Each touch is
 * converted to fractions of the view size, throttled, animated and passed to onCandyTouched.
 * Received candies carry their own color and index and launch from the fixed fractional point
 * (0.82, 0.85). anchorView must be set through attachTo or setTargetView before anything is
 * animated.
 */
package com.quariren.android.engagement;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.plattysoft.leonids.ParticleSystem;
import com.quariren.android.AppConstants;
import com.quariren.android.model.chat.CandyInfo;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.BitmapUtils2;
import com.quariren.android.utils.ColorUtils;
import com.quariren.android.utils.IdGenerator;
import com.quariren.android.utils.Logger2;

import java.util.List;

public class CandyManager {

    private Drawable candyDrawable;
    private int candyColor;

    /**
     * Starts at 0 while candyDrawable is null, so the constructor's setCandy call builds a
     * drawable even when the random index is 0.
     */
    private int candyIndex;

    private Activity activity;
    private CandyListener listener;
    private View anchorView;

    /**
     * Time of the last accepted touch, used by handleTouch for its 20 ms throttle.
     */
    private long lastTouchTime;
    /**
     * Fixed at construction. It gates touch-listener registration in attachTo and every touch in
     * handleTouch.
     */
    private boolean enabled;

    public CandyManager(Activity activity, CandyListener listener, View anchorView, boolean candyEnabled) {
        this(activity, listener, candyEnabled);
        attachTo(anchorView);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            handleTouch(event);

            // Returning false leaves the event unconsumed, so the anchor view keeps its own touch
            // handling.
            return false;
        }
    };

    public CandyManager(Activity activity, CandyListener listener, boolean candyEnabled) {
        this.activity = activity;
        this.listener = listener;
        this.enabled = candyEnabled;

        // Any exception from the session graph is printed and treated as a missing user id.
        Long userId = null;
        try {
            userId = UserSession.getGraph().getUserId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a user id the candy color is seeded randomly
        if (userId == null) {
            userId = IdGenerator.getRandom().nextLong();
        }
        // The same user id always yields the same color, while the random fallback gives a new
        // color for each instance.
        candyColor = ColorUtils.toColor(userId.toString());

        setCandy(IdGenerator.getRandom().nextInt(AppConstants.CANDY_DRAWABLES.length));
    }

    public void attachTo(View anchorView) {
        this.anchorView = anchorView;

        if (enabled) {
            this.anchorView.setOnTouchListener(touchListener);
        }
    }

    /**
     * Unlike attachTo, this only changes where animations launch and registers no touch listener.
     */
    public void setTargetView(View anchorView) {
        this.anchorView = anchorView;
    }

    private void handleTouch(MotionEvent event) {
        // isCandyEnabled is asked on every event. After a touch accepted at 0 ms, an event at 16
        // ms is skipped and one at 32 ms is accepted, because only a gap of more than 20 ms
        // passes.
        if (listener.isCandyEnabled() && enabled && System.currentTimeMillis() - lastTouchTime > 20) {

            // A touch at (300, 450) on a 600 by 900 view becomes (0.5, 0.5).
            float x = event.getX() / anchorView.getWidth();
            float y = event.getY() / anchorView.getHeight();

            PointF scaledPoint = new PointF(x, y);
            animateCandy(scaledPoint, candyDrawable);

            listener.onCandyTouched(scaledPoint, candyColor, candyIndex);

            lastTouchTime = System.currentTimeMillis();
        }
    }

    /**
     * Lets a host forward events itself, with the same checks and throttle as the installed
     * listener.
     */
    public void onTouchEvent(MotionEvent event) {
        handleTouch(event);
    }

    public void setCandy(int index) {
        // The equality test runs on the raw index before clamping. Repeating the current index
        // therefore skips reloading and retinting.
        if (index != candyIndex || candyDrawable == null) {
            // Out-of-range values are clamped, not rejected: with 5 drawables, -2 becomes 0 and 7
            // becomes 4.
            if (index < 0) {
                index = 0;
            } else if (index >= AppConstants.CANDY_DRAWABLES.length) {
                index = AppConstants.CANDY_DRAWABLES.length - 1;
            }

            candyDrawable = BitmapUtils2.tintDrawable(activity.getResources(), ContextCompat.getDrawable(activity, AppConstants.CANDY_DRAWABLES[index]), candyColor);
            candyIndex = index;
        }
    }

    public int getCandyIndex() {
        return candyIndex;
    }

    /**
     * Reads CANDY_LABELS at candyIndex, which setCandy keeps within the bounds of CANDY_DRAWABLES.
     */
    public int getCandyLabel() {
        return AppConstants.CANDY_LABELS[candyIndex];
    }

    public int getSelectedIconRes() {
        return AppConstants.CANDY_ICONS[candyIndex];
    }

    public int getCandyColor() {
        return candyColor;
    }

    /**
     * Drawable of the latest received candy. The posted runnable reads this field when it runs, so
     * a candy arriving before that replaces what gets animated.
     */
    private Drawable chatCandyDrawable;

    public void onReceiveCandy(CandyInfo candyInfo) {
        Logger2.log("CandiesManager", "onReceiveCandy");
        try {
            if (listener.isCandyEnabled()) {
                CandyInfo.CandyData data = candyInfo.getData();

                int color = candyColor;
                List<String> rgb = data.getCandyColors();
                // Channels are read only when at least four strings are present, in red, green,
                // blue, alpha order; otherwise the local candyColor is used.
                if (rgb != null && rgb.size() > 3) {
                    int red = BitmapUtils2.parseAlpha(rgb.get(0));
                    int green = BitmapUtils2.parseAlpha(rgb.get(1));
                    int blue = BitmapUtils2.parseAlpha(rgb.get(2));
                    int alpha = BitmapUtils2.parseAlpha(rgb.get(3));
                    color = Color.argb(alpha, red, green, blue);
                }
                int index = data.getCandyIndex() != null ? data.getCandyIndex() : IdGenerator.getRandom().nextInt(AppConstants.CANDY_DRAWABLES.length);

                // The modulo wraps large indexes: index 7 with 5 drawables selects entry 2.
                int resId = AppConstants.CANDY_DRAWABLES[index % AppConstants.CANDY_DRAWABLES.length];

                chatCandyDrawable = BitmapUtils2.tintDrawable(activity.getResources(), ContextCompat.getDrawable(activity, resId), color);

                // The drawable is built on the calling thread, and only the animation is posted to
                // the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animateCandy(new PointF(0.82f, 0.85f), chatCandyDrawable);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while reading the candy is printed and the animation is skipped.
            e.printStackTrace();
        }
    }

    private void animateCandy(PointF launchPoint, Drawable drawable) {
        if (launchPoint == null || drawable == null) {
            return;
        }
        // Allows at most one particle living 4500 ms, scaled between 0.3 and 1.3, launched within
        // the 45 to 135 angle range, accelerating at angle 270 and rotating at 90.
        final ParticleSystem paa = new ParticleSystem(activity, 1, drawable, 4500L)
                .setScaleRange(0.3f, 1.3f)
                .setSpeedModuleAndAngleRange(-0.1f, -0.25f, 45, 135)
                .setAcceleration(0.0001f, 270)
                .setRotationSpeed(90.0f)
                .addModifier(new com.plattysoft.leonids.b.a(255, 0, 0L, 1800L, new LinearInterpolator()));

        paa.oneShot(anchorView, launchPoint.x, launchPoint.y, 1);
    }

    public interface CandyListener {
        boolean isCandyEnabled();
        /**
         * handleTouch does not read the returned boolean.
         */
        boolean onCandyTouched(PointF point, int candyColor, int candyIndex);
    }
}
