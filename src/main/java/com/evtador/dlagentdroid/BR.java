/*
 * Holds the single data-binding field index _all, set to 0.
 */
package com.evtador.dlagentdroid;

public class BR {
    public static final int _all = 0;
}
