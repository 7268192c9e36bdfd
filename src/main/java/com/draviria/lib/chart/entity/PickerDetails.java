/*
 * Holds the data for one picker position: an x value, an array of values, their maximum, two date
 * strings and the closest x position. copy produces a field-by-field duplicate.
 */
package com.draviria.lib.chart.entity;

public class PickerDetails implements Cloneable {
    public long x;
    public double[] values;
    public double maxValue;
    public String date1;
    public String date2;
    public int closestXPosition;

    public PickerDetails copy() {
        try {
            // Object.clone copies fields shallowly, so the copy and the original share the same
            // values array.
            PickerDetails newPickerDetails = (PickerDetails) this.clone();
            newPickerDetails.date1 = this.date1;
            newPickerDetails.date2 = this.date2;
            return newPickerDetails;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
