/*
 * Each entry equals its index plus one, so caseNumbers[level - 1] gives back the level itself. A
 * value outside 1 to 8 goes past the array's ends.
 */
package com.velberia.airpurifier.weather;

/**
 * Case number of each AqiLevel, indexed by level - 1: INVALID is case 1, EXCELLENT case 2, up to
 * EXTREME_POLLUTION case 8.
 */
public final class AqiLevelSwitchMap {
    public static final int[] caseNumbers = { 1, 2, 3, 4, 5, 6, 7, 8 };
}
