/*
 * Every grade is a plain int from 1 to 8. Each alias group reuses those values, so any two names
 * for one grade compare equal and can share a switch case.
 */
package com.velberia.airpurifier.weather;

/**
 * PM2.5 grades from AqiLevelParser, numbered from 1 so that level - 1 indexes
 * AqiLevelSwitchMap. The other names are the spellings callers use for the same grades; LEVEL_1 to
 * LEVEL_6 are EXCELLENT to SEVERELY_POLLUTED.
 */
public final class AqiLevel {
    /**
     * Shares its value 1 with BeyondBoundary, and indexes entry 0 of AqiLevelSwitchMap.
     */
    public static final int INVALID = 1;
    public static final int EXCELLENT = 2;
    public static final int GOOD = 3;
    public static final int LIGHTLY_POLLUTED = 4;
    public static final int MODERATELY_POLLUTED = 5;
    public static final int HEAVILY_POLLUTED = 6;
    public static final int SEVERELY_POLLUTED = 7;
    /** Beyond every grade the parser gives. */
    public static final int EXTREME_POLLUTION = 8;

    /**
     * These CamelCase aliases have no name for EXTREME_POLLUTION. Among the aliases only LEVEL_7
     * refers to it.
     */
    public static final int BeyondBoundary = INVALID;
    public static final int Excellent = EXCELLENT;
    public static final int Good = GOOD;
    public static final int Lightly = LIGHTLY_POLLUTED;
    public static final int Moderately = MODERATELY_POLLUTED;
    public static final int Heavily = HEAVILY_POLLUTED;
    public static final int Severely = SEVERELY_POLLUTED;

    public static final int LIGHT_POLLUTION = LIGHTLY_POLLUTED;
    public static final int MODERATE_POLLUTION = MODERATELY_POLLUTED;
    public static final int HEAVY_POLLUTION = HEAVILY_POLLUTED;
    public static final int SEVERE_POLLUTION = SEVERELY_POLLUTED;

    /**
     * The number in LEVEL_n is one below the constant's value: LEVEL_1 is 2 and LEVEL_7 is 8.
     */
    public static final int LEVEL_1 = EXCELLENT;
    public static final int LEVEL_2 = GOOD;
    public static final int LEVEL_3 = LIGHTLY_POLLUTED;
    public static final int LEVEL_4 = MODERATELY_POLLUTED;
    public static final int LEVEL_5 = HEAVILY_POLLUTED;
    public static final int LEVEL_6 = SEVERELY_POLLUTED;
    public static final int LEVEL_7 = EXTREME_POLLUTION;
}
