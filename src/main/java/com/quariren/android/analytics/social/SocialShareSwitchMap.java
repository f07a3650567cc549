/*
 * Holds two lookup tables from enum ordinals to case numbers, one for share Owner and one for
 * share Sender. Owner maps BROADCASTER to 1 and VIEWER to 2; Sender maps OTHERS to 1 and the other
 * listed sender to 2; unlisted constants stay 0.
 */
package com.quariren.android.analytics.social;

import com.quariren.android.analytics.event.SocialInteraction;

/**
 * Maps {@link SocialInteraction.Share.Owner} and {@link SocialInteraction.Share.Sender}
 * ordinals to switch case indexes.
 *
 */
public final class SocialShareSwitchMap {

    public static final int[] $SwitchMap$com$quariren$android$analytics$event$SocialInteraction$Share$Owner = new int[SocialInteraction.Share.Owner.values().length];
    public static final int[] $SwitchMap$com$quariren$android$analytics$event$SocialInteraction$Share$Sender;

    static {
        $SwitchMap$com$quariren$android$analytics$event$SocialInteraction$Share$Owner[SocialInteraction.Share.Owner.BROADCASTER.ordinal()] = 1;
        $SwitchMap$com$quariren$android$analytics$event$SocialInteraction$Share$Owner[SocialInteraction.Share.Owner.VIEWER.ordinal()] = 2;
        // Sender's table is created inside the static block rather than at its declaration, so it
        // is filled in by the time class initialization completes.
        $SwitchMap$com$quariren$android$analytics$event$SocialInteraction$Share$Sender = new int[SocialInteraction.Share.Sender.values().length];
        $SwitchMap$com$quariren$android$analytics$event$SocialInteraction$Share$Sender[SocialInteraction.Share.Sender.OTHERS.ordinal()] = 1;
        $SwitchMap$com$quariren$android$analytics$event$SocialInteraction$Share$Sender[SocialInteraction.Share.Sender.TWITTER.ordinal()] = 2;
    }

}
