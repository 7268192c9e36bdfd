/*
 * Holds mutable grid state in public fields: a y range, alpha, scale factor, scaled flag, color
 * and a centre value. The set overloads overwrite different subsets, and copy duplicates the whole
 * object.
 */
package com.draviria.lib.chart.entity;

public class GridState implements Cloneable {
    public double minY;
    public double maxY;
    public int alpha;
    public float scaleFactor;
    /**
     * Only this field has an initializer, and no set overload writes it, so it changes only
     * through direct assignment.
     */
    public float greedCenter = 0;
    public boolean scaled;
    public int color;

    public void set(double minY, double maxY, int alpha, float scaleFactor,
                    boolean scaled, int color) {
        this.minY = minY;
        this.maxY = maxY;
        this.alpha = alpha;
        this.scaleFactor = scaleFactor;
        this.scaled = scaled;
        this.color = color;
    }

    /**
     * Like the full overload but always resets color to -1.
     */
    public void set(double minY, double maxY, int alpha, float scaleFactor,
                    boolean scaled) {
        this.minY = minY;
        this.maxY = maxY;
        this.alpha = alpha;
        this.scaleFactor = scaleFactor;
        this.scaled = scaled;
        this.color = -1;
    }

    /**
     * Resets color to -1 and leaves alpha, scaleFactor and scaled as they were.
     */
    public void set(double minY, double maxY) {
        this.minY = minY;
        this.maxY = maxY;
        this.color = -1;
    }

    /**
     * Unlike the two-argument form, leaves color unchanged.
     */
    public void set(double minY, double maxY, boolean scaled) {
        this.minY = minY;
        this.maxY = maxY;
        this.scaled = scaled;
    }

    /**
     * All fields are primitives, so the shallow clone yields a fully independent copy; null is
     * returned only if cloning throws.
     */
    public GridState copy() {
        try {
            return (GridState) this.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
