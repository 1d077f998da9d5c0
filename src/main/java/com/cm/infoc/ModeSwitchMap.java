package com.cm.infoc;

import com.cm.kinfoc.base.ReportMode;

/**
 * Maps report modes to the cases used when building the controller URL.
 */
final class ModeSwitchMap {
    /**
     * The table is sized by ReportMode.values() and filled at ReportMode.DEFAULT - 1. Any other
     * entry stays 0, which hits the default branch.
     */
    static final int[] modes = new int[ReportMode.values().length];

    static {
        // If the DEFAULT field is missing at run time, NoSuchFieldError is swallowed and the table
        // stays all zeros.
        try {
            modes[ReportMode.DEFAULT - 1] = 1;
        } catch (NoSuchFieldError e) {}
    }
}
