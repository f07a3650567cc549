/*
 * Shortens counts to at most one decimal plus a metric suffix looked up in a sorted map.
 */
package com.quariren.android.utils;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Utils for number formatting
 */
public class NumberFormatter {

      private static final NavigableMap<Long, String> SUFFIXES = new TreeMap<>();

      static {
            SUFFIXES.put(1_000L, "k");
            SUFFIXES.put(1_000_000L, "M");
            SUFFIXES.put(1_000_000_000L, "G");
            SUFFIXES.put(1_000_000_000_000L, "T");
            SUFFIXES.put(1_000_000_000_000_000L, "P");
            SUFFIXES.put(1_000_000_000_000_000_000L, "E");
      }

      /**
       * Formats the number to short visible. For example 12,561 will be 12k
       *
       * @param value long number
       * @return short format
       */
      public static String formatCompact(long value) {
            if (value < 0) value = 0L;

            try {

                  //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
                  if (value == Long.MIN_VALUE) return formatCompact(Long.MIN_VALUE + 1);
                  if (value < 0) return "-" + formatCompact(-value);
                  if (value < 1000) return Long.toString(value);

                  // floorEntry picks the largest threshold not above value, e.g. 12,561 maps to
                  // 1,000 and k.
                  Map.Entry<Long, String> e = SUFFIXES.floorEntry(value);
                  Long divideBy = e.getKey();
                  String suffix = e.getValue();

                  // Dividing by a tenth of the threshold keeps one extra digit. 12,561 / 100 =
                  // 125, which is at least 100, so the decimal is dropped and the result is 12k.
                  // 1,500 gives 15 and so 1.5k. 2,000 gives 20, whose decimal is zero, so 2k.
                  long truncated = value / (divideBy / 10);
                  boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
                  return hasDecimal
                          ? ((truncated / 10d) + suffix)
                          : (truncated / 10) + suffix;

            } catch (Exception e) {
                  e.printStackTrace();
            }

            // Reached only when formatting throws; returns the plain digits.
            return Long.toString(value);
      }
}
