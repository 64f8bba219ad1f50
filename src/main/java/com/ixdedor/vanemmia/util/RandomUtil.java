package com.ixdedor.vanemmia.util;

import java.util.Random;

public class RandomUtil {
    private static final Random random = new Random();

    /**
     * A number from min up to, but not including, max.
     */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min);
    }
}
