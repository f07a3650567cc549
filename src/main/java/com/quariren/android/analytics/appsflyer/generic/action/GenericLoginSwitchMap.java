/*
 * Lookup table from a login Source constant's ordinal to a small case number: EMAIL gives 1, the
 * other listed source gives 2, and any other constant keeps Java's default 0.
 */
package com.quariren.android.analytics.appsflyer.generic.action;

import com.quariren.android.analytics.event.GenericEvent;

/**
 * Maps {@link GenericEvent.ActionEvent.LoginEvent.Source} ordinals to switch case indexes.
 *
 */
public final class GenericLoginSwitchMap {

    /**
     * Sized by values().length, so every ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$quariren$android$analytics$event$GenericEvent$ActionEvent$LoginEvent$Source = new int[GenericEvent.ActionEvent.LoginEvent.Source.values().length];

    static {
        $SwitchMap$com$quariren$android$analytics$event$GenericEvent$ActionEvent$LoginEvent$Source[GenericEvent.ActionEvent.LoginEvent.Source.EMAIL.ordinal()] = 1;
        $SwitchMap$com$quariren$android$analytics$event$GenericEvent$ActionEvent$LoginEvent$Source[GenericEvent.ActionEvent.LoginEvent.Source.FACEBOOK.ordinal()] = 2;
    }

}
