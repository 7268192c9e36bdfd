/*
 * Holds a double delta and the int fields start and stop as public mutable state.
 */
package com.draviria.lib.chart.entity;

public class Interval implements Cloneable {
    public double delta;
    public int start;
    public int stop;
}
