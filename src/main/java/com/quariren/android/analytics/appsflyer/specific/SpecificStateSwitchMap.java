/*
 * Table from a SpecificEvent.State ordinal to a case number, where CREATE maps to 1 and every
 * other state stays at Java's default 0.
 */
package com.quariren.android.analytics.appsflyer.specific;

import com.quariren.android.analytics.event.SpecificEvent;

/**
 * Maps {@link SpecificEvent.State} ordinals to switch case indexes.
 *
 */
public final class SpecificStateSwitchMap {

    public static final int[] $SwitchMap$com$quariren$android$analytics$event$SpecificEvent$State = new int[SpecificEvent.State.values().length];

    static {
        $SwitchMap$com$quariren$android$analytics$event$SpecificEvent$State[SpecificEvent.State.CREATE.ordinal()] = 1;
    }

}
