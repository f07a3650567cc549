/*
 * Table from a StreamEvent.Action ordinal to a case number: VIEW, START, DISCARD, DELETE, REJECT
 * and STORE map to 1 through 6 in that order, and any other action stays at Java's default 0.
 */
package com.quariren.android.analytics.appsflyer.stream;

import com.quariren.android.analytics.event.StreamEvent;

/**
 * Maps {@link StreamEvent.Action} ordinals to switch case indexes.
 *
 */
public final class StreamActionSwitchMap {

    /**
     * The length follows the enum, so added constants keep every ordinal in range but leave the
     * new entries at 0.
     */
    public static final int[] $SwitchMap$com$quariren$android$analytics$event$StreamEvent$Action = new int[StreamEvent.Action.values().length];

    static {
        $SwitchMap$com$quariren$android$analytics$event$StreamEvent$Action[StreamEvent.Action.VIEW.ordinal()] = 1;
        $SwitchMap$com$quariren$android$analytics$event$StreamEvent$Action[StreamEvent.Action.START.ordinal()] = 2;
        $SwitchMap$com$quariren$android$analytics$event$StreamEvent$Action[StreamEvent.Action.DISCARD.ordinal()] = 3;
        $SwitchMap$com$quariren$android$analytics$event$StreamEvent$Action[StreamEvent.Action.DELETE.ordinal()] = 4;
        $SwitchMap$com$quariren$android$analytics$event$StreamEvent$Action[StreamEvent.Action.REJECT.ordinal()] = 5;
        $SwitchMap$com$quariren$android$analytics$event$StreamEvent$Action[StreamEvent.Action.STORE.ordinal()] = 6;
    }

}
