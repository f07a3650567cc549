/*
 * Holds one shared java.util.Random for the whole app.
 */
package com.quariren.android.utils;

import java.util.Random;

public final class IdGenerator {

    private static final Random RANDOM = new Random();

    private IdGenerator() {
    }

    public static Random getRandom() {
        return RANDOM;
    }
}
