/*
 * Immutable report values: function is fixed at 1, and the constructor maps indoor PM2.5, rank and
 * statistic hours to value1, value2 and value3 in that order.
 */
package com.velberia.airpurifier.citylist;

/**
 * Values of one "lbap_share" report: the sharing screen (1, the sleep ranking, the only one that
 * shares) and the three figures it shared.
 */
public final class ShareStat {
    public final int function = 1;
    public final int value1;
    public final int value2;
    public final int value3;

    public ShareStat(int indoorPm25, int rank, int statHours) {
        this.value1 = indoorPm25;
        this.value2 = rank;
        this.value3 = statHours;
    }
}
