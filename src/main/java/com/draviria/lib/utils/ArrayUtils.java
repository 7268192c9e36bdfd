/*
 * Static helpers over primitive arrays: whole-array and index-range minimum and maximum, in-place
 * rounding and ramp filling, successive differences, exact-value lookup, and linear interpolation
 * of y over an ascending long x axis. Most helpers return a fresh value or array. round and
 * makeInterpolation write into the array they are given and then return it.
 */
package com.draviria.lib.utils;

public class ArrayUtils {

    public static double min(double[] array) {
        // Starting at MAX_VALUE means an empty array yields MAX_VALUE. Because `<` is false for
        // NaN, NaN entries never become the result.
        double min = Double.MAX_VALUE;
        for (double d : array) {
            if (d < min) {
                min = d;
            }
        }
        return min;
    }

    public static float min(float[] array) {
        float min = Float.MAX_VALUE;
        for (float d : array) {
            if (d < min) {
                min = d;
            }
        }
        return min;
    }

    public static long min(long[] array) {
        long min = Long.MAX_VALUE;
        for (long d : array) {
            if (d < min) {
                min = d;
            }
        }
        return min;
    }

    public static double max(double[] array) {
        // An empty array yields -MAX_VALUE. Double.compare ranks NaN above every number, so a NaN
        // entry becomes the result.
        double max = -Double.MAX_VALUE;
        for (double d : array) {
            if (Double.compare(d, max) == 1) {
                max = d;
            }
        }
        return max;
    }

    public static float max(float[] array) {
        float max = -Float.MAX_VALUE;
        for (float d : array) {
            if (Float.compare(d, max) == 1) {
                max = d;
            }
        }
        return max;
    }

    public static long max(long[] array) {
        long max = Long.MIN_VALUE;
        for (long d : array) {
            if (Long.compare(d, max) == 1) {
                max = d;
            }
        }
        return max;
    }

    public static double max(double[] array, int start, int stop) {
        double max = -Double.MAX_VALUE;
        // Both start and stop are inclusive, so max(a, 2, 4) scans a[2], a[3] and a[4].
        for (int i = start; i <= stop; i++) {
            if (Double.compare(array[i], max) == 1) {
                max = array[i];
            }
        }
        return max;
    }

    public static double min(double[] array, int start, int stop) {
        double min = Double.MAX_VALUE;
        for (int i = start; i <= stop; i++) {
            if (Double.compare(array[i], min) == -1) {
                min = array[i];
            }
        }
        return min;
    }

    public static double[] round(double[] array) {
        for (int i = 0; i < array.length; i++) {
            // Rounds to three decimals, half up, in place. For example, 1.23456 gives
            // floor(1234.56 + 0.5) = 1235, which becomes 1.235.
            array[i] = Math.floor(array[i] * 1000 + 0.5) / 1000;
        }
        return array;
    }

    public static double[] getDelta(double[] array) {
        // delta[i] is array[i + 1] - array[i], and the last slot stays 0. For example, [1, 4, 6]
        // gives [3, 2, 0].
        double[] delta = new double[array.length];
        for (int i = 0; i < array.length - 1; i++) {
            delta[i] = array[i + 1] - array[i];
        }
        return delta;
    }

    public static double[] makeInterpolation(double[] array, int start, int stop) {
        // Overwrites array[start] up to but not including array[stop] with a straight ramp toward
        // array[stop]. For example, with array[0] = 0, array[4] = 8 and start = 0, stop = 4, the
        // step is 2 and the filled values are 0, 2, 4, 6. If start equals stop, the loop does not
        // run.
        double step = (array[stop] - array[start]) / (stop - start);
        double currentVal = array[start];
        for (int j = start; j < stop; j++) {
            array[j] = currentVal;
            currentVal += step;
            // Clamping stops floating-point accumulation from stepping past array[stop].
            if (step > 0) {
                if (currentVal > array[stop]) {
                    currentVal = array[stop];
                }
            } else if (currentVal < array[stop]) {
                currentVal = array[stop];
            }
        }
        return array;
    }

    public static double getYValue(long[] xArray, double[] yArray, long x) {
        // xArray must be ascending and the same length as yArray. An x outside the axis takes the
        // nearest end's y value instead of extrapolating.
        if (x > xArray[xArray.length - 1]) {
            return yArray[yArray.length - 1];
        } else if (x < xArray[0]) {
            return yArray[0];
        } else {
            for (int i = 0; i < xArray.length - 1; i++) {
                long x1 = xArray[i];
                long x2 = xArray[i + 1];
                if (x1 <= x && x2 >= x) {
                    // The fraction is a float. For example, x = 15 between x1 = 10 (y 1) and x2 =
                    // 20 (y 3) gives 0.5 and a result of 2.
                    float prcnt = (float) (x - x1) / (x2 - x1);
                    double y1 = yArray[i];
                    double y2 = yArray[i + 1];
                    return y1 + (y2 - y1) * prcnt;
                }
            }
        }
        // Reached only when no segment brackets x, such as a one-element axis where x equals
        // xArray[0].
        return 0;
    }

    public static double getMaxYFromXRange(long[] xArray, double[] yArray,
                                           long minX, long maxX) {
        double resultY = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        // The first pass takes the largest sample whose x lies inside [minX, maxX]. The second
        // pass adds the interpolated y at minX and at maxX, so the result also covers range edges
        // that fall between samples.
        for (int i = 0; i < yArray.length; i++) {
            long x1 = xArray[i];
            if (x1 >= minX && x1 <= maxX) {
                if (maxY < yArray[i]) {
                    maxY = yArray[i];
                }
            }
        }
        for (int i = 0; i < xArray.length - 1; i++) {
            long x1 = xArray[i];
            long x2 = xArray[i + 1];
            if (x1 <= minX && x2 >= minX) {
                float prcnt = (float) (minX - x1) / (x2 - x1);
                double y1 = yArray[i];
                double y2 = yArray[i + 1];
                resultY = y1 + (y2 - y1) * prcnt;
            }
            if (x1 <= maxX && x2 >= maxX) {
                float prcnt = (float) (maxX - x1) / (x2 - x1);
                double y1 = yArray[i];
                double y2 = yArray[i + 1];
                resultY = y1 + (y2 - y1) * prcnt;
            }
            // resultY carries over between iterations, so each pass compares against the latest
            // interpolated boundary value. When no sample or segment touches the range, -MAX_VALUE
            // is returned.
            if (maxY < resultY) {
                maxY = resultY;
            }
        }
        return maxY;
    }

    public static double getMinYFromXRange(long[] xArray, double[] yArray,
                                           long minX, long maxX) {
        double resultY = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        // Mirrors getMaxYFromXRange. It takes the smallest in-range sample and then the
        // interpolated y at each range edge, and returns MAX_VALUE when nothing touches the range.
        for (int i = 0; i < yArray.length; i++) {
            long x1 = xArray[i];
            if (x1 >= minX && x1 <= maxX) {
                if (yArray[i] < minY) {
                    minY = yArray[i];
                }
            }
        }
        for (int i = 0; i < xArray.length - 1; i++) {
            long x1 = xArray[i];
            long x2 = xArray[i + 1];
            if (x1 <= minX && x2 >= minX) {
                float prcnt = (float) (minX - x1) / (x2 - x1);
                double y1 = yArray[i];
                double y2 = yArray[i + 1];
                resultY = y1 + (y2 - y1) * prcnt;
            }
            if (x1 <= maxX && x2 >= maxX) {
                float prcnt = (float) (maxX - x1) / (x2 - x1);
                double y1 = yArray[i];
                double y2 = yArray[i + 1];
                resultY = y1 + (y2 - y1) * prcnt;
            }
            if (minY > resultY) {
                minY = resultY;
            }
        }
        return minY;
    }

    public static int indexOf(double[] arr, double val) {
        for (int i = 0; i < arr.length; i++) {
            // Uses exact `==`, so the first bitwise-equal element wins, nearby rounded values do
            // not match, and NaN is never found; a miss returns -1.
            if (arr[i] == val) return i;
        }
        return -1;
    }
}
