/*
 * Exposes the text a filter last ran with.
 */
package com.quariren.android.adapter.filter;

public interface ConstraintProvider {

    CharSequence getConstraint();

}
