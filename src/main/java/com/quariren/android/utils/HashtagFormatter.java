/*
 * Turns a value into a lowercase hashtag, using its display label when it is Labeled and its
 * toString otherwise.
 */
package com.quariren.android.utils;

import android.content.Context;

import com.quariren.android.configuration.model.Labeled;

public class HashtagFormatter {

    public static <T> String toHashtag(Context context, T labeledEntity) {
        return labeledEntity instanceof Labeled ?
                ("#" + ((Labeled) labeledEntity).getDisplayLabel(context)).toLowerCase() :
                "#" + labeledEntity.toString().toLowerCase();
    }

}
