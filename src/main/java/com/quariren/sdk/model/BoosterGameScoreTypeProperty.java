/*
 * An enum with no constants, so a field of this type can only hold null.
 */
package com.quariren.sdk.model;

public enum BoosterGameScoreTypeProperty {
}
