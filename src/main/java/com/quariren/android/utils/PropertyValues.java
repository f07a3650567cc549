/*
 * Factory helpers that wrap PropertyValuesHolder.ofFloat for standard View property names, so
 * animators can be built without spelling out property strings; each takes keyframe values in
 * order.
 */
package com.quariren.android.utils;

import android.animation.PropertyValuesHolder;

public class PropertyValues {
    
    public static PropertyValuesHolder rotation(float...values) {
        // A single value makes an ObjectAnimator animate from the property's current value to it.
        return PropertyValuesHolder.ofFloat("rotation", values);
    }
    
    public static PropertyValuesHolder translationX(float... values) {
        return PropertyValuesHolder.ofFloat("translationX", values);
    }

    public static PropertyValuesHolder translationY(float... values) {
        return PropertyValuesHolder.ofFloat("translationY", values);
    }

    public static PropertyValuesHolder scaleX(float... values) {
        return PropertyValuesHolder.ofFloat("scaleX", values);
    }

    public static PropertyValuesHolder scaleY(float... values) {
        return PropertyValuesHolder.ofFloat("scaleY", values);
    }

    public static PropertyValuesHolder alphaValues(float...values) {
        return PropertyValuesHolder.ofFloat("alpha", values);
    }
}
