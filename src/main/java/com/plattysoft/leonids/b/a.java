/*
 * Sets a particle's integer field e from a start value to an end value across a time window,
 * holding the start value before the window and the end value after it, and easing between them
 * with the given Interpolator.
 */
package com.plattysoft.leonids.b;

import android.view.animation.Interpolator;

import com.plattysoft.leonids.b_2;

public class a implements b {

    private float e;
    private long d;
    private int b;
    private Interpolator g;
    private long c;
    private int a;
    private float f;


    public a(int pStartValue, int pEndValue, long pStartTime, long pEndTime, Interpolator pInterpolator) {
        a = pStartValue;
        b = pEndValue;
        c = pStartTime;
        d = pEndTime;
        e = d - c;
        f = b - a;
        g = pInterpolator;
    }


    @Override
    public void a(b_2 particle, long miliseconds) {
        if (miliseconds < c) {
            particle.e = a;
        } else if (miliseconds > d) {
            particle.e = this.b;
        } else {
            float elapsedTime = (miliseconds - c) * 1.0F;
            float normalizedTime = elapsedTime / e;
            float interpolated = g.getInterpolation(normalizedTime);
            // Example: 255 to 0 over 0..1000 ms with a linear interpolator gives 255 + (-255 ×
            // 0.5) = 127.5 at 500 ms, which the int cast truncates to 127.
            particle.e = (int) (a + (f * interpolated));
        }
    }
}
