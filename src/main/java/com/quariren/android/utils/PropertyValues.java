package com.quariren.android.utils;

import android.animation.PropertyValuesHolder;

/**
 * Property names must match View setters, e.g. "rotation" for setRotation. They are resolved by
 * reflection when the animation runs, so a typo fails only then.
 */
public class PropertyValues {
    
    public static PropertyValuesHolder rotationValues(float...values) {
        return PropertyValuesHolder.ofFloat("rotation", values);
    }
    
    public static PropertyValuesHolder translationXValues(float... values) {
        return PropertyValuesHolder.ofFloat("translationX", values);
    }

    public static PropertyValuesHolder translationYValues(float... values) {
        return PropertyValuesHolder.ofFloat("translationY", values);
    }

    public static PropertyValuesHolder scaleXValues(float... values) {
        return PropertyValuesHolder.ofFloat("scaleX", values);
    }

    public static PropertyValuesHolder alphaValues(float...values) {
        return PropertyValuesHolder.ofFloat("alpha", values);
    }
}
