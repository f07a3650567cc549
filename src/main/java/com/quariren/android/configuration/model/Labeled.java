/*
 * Lets a model supply its display text, given an Android Context.
 */
package com.quariren.android.configuration.model;

import android.content.Context;

public interface Labeled {

    String getDisplayLabel(Context context);
}
