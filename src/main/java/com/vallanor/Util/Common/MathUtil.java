/*
 * Rounds a double to a number of decimal places, using Math.round on the value scaled by a power
 * of ten; NaN is returned unchanged.
 */
package com.vallanor.Util.Common;

public class MathUtil {

    public static double roundToPlaces(double value, int places) {
        if (Double.isNaN(value)) {
            return value;
        }
        // Zero or negative places leave the multiplier at 1, so the value is rounded to a whole
        // number; 1.2345 with 2 places gives 123.45, then 123, then 1.23.
        double multiplier = 1;
        while (places > 0) {
            multiplier *= 10;
            places--;
        }
        return (double) Math.round(value * multiplier) / multiplier;
    }
}
