// Stand-in for the kinfoc reporting SDK: the report modes; the app only uses DEFAULT.
package com.cm.kinfoc.base;

public final class ReportMode {
    public static final int DEFAULT = 1;

    public static int[] values() {
        return new int[]{DEFAULT};
    }
}
