package com.ly.a08.util;

import java.util.Random;

public final class RandomHelper {
    private static final Random random = new Random();

    /** From 0 to n - 1. */
    public static int nextInt(int n) {
        return random.nextInt(n);
    }

    /** From min to max, both included. */
    public static int nextInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
