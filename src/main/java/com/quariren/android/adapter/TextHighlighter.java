/*
 * Bolds occurrences of a search phrase in text. highlightFilterMatch reads the constraint from a
 * ConstraintProvider filter and calls highlight only when the text contains it, ignoring case.
 * highlight bolds one match and then recurses from that match's end for the next one.
 */
package com.quariren.android.adapter;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.Filter;

import com.quariren.android.adapter.filter.ConstraintProvider;
import com.quariren.android.utils.LanguageCodeUtils;

import java.util.Locale;

/**
 * Helper class that can highligth a phrase in a text
 * using bold style.
 *
 */

public class TextHighlighter {
    public static CharSequence highlight(CharSequence textToHighlight, CharSequence constraint, int from) {
        // A null or empty constraint returns the text unchanged.
        if (constraint != null && constraint.length() != 0) {
            Locale loc = LanguageCodeUtils.getCurrentLocale();
            int contrstaintStart = TextUtils.indexOf(textToHighlight.toString().toLowerCase(loc), constraint.toString().toLowerCase(loc), from);

            // With no match from the start index, the span is put at the text's start. For "Bob"
            // with "ann", characters 0 to 3 are bolded.
            if (contrstaintStart < 0) {
                contrstaintStart = 0;
            }
            // The end is capped at the text length, so the span never runs past the text.
            int constraintEnd = Math.min(contrstaintStart + constraint.length(), textToHighlight.length());
            StyleSpan span = new StyleSpan(Typeface.BOLD);
            SpannableString ss = new SpannableString(textToHighlight);
            // make the text bold
            ss.setSpan(span, contrstaintStart, constraintEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Further occurrences are searched with case, counted after the current span's end.
            boolean contains = ss.toString().substring(constraintEnd).contains(constraint);
            if (contains) {
                return highlight(ss, constraint, constraintEnd);
            } else {
                return ss;
            }
        } else {
            return textToHighlight;
        }
    }

    public static CharSequence highlightFilterMatch(CharSequence textToHighlight, Filter filter) {
        if (filter != null && (filter instanceof ConstraintProvider)) {
            CharSequence constraint = ((ConstraintProvider) filter).getConstraint();
            if (TextUtils.isEmpty(constraint)) {
                return textToHighlight;
            }
            Locale locale = LanguageCodeUtils.getCurrentLocale();
            boolean tohlight = textToHighlight.toString().toLowerCase(locale).contains(constraint.toString().toLowerCase(locale));
            return tohlight ? highlight(textToHighlight, constraint, 0) : textToHighlight;
        }

        return textToHighlight;
    }
}
