/*
 * Checks max on all-negative arrays, max over indices 1 to 2 (giving −5, not the −3 at index 3),
 * and rounding to three decimals, where 1.23456 becomes 1.235.
 */
package com.draviria.lib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArrayUtilsTest {

    @Test
    public void maximumsOfNegativeValuesAndRoundingOfTheLastElement() {
        assertEquals(-2, ArrayUtils.max(new double[]{-5, -2, -9}), 0);
        assertEquals(-2f, ArrayUtils.max(new float[]{-5f, -2f, -9f}), 0);
        assertEquals(-5, ArrayUtils.max(new double[]{-1, -5, -7, -3}, 1, 2), 0);
        assertArrayEquals(new double[]{1.235, 4.568}, ArrayUtils.round(new double[]{1.23456, 4.56789}), 0);
    }
}
