/*
 * The shared zero-length arrays let empty containers avoid allocating.
 */
package com.cm.collections;

/**
 * Shared empty arrays and the sorted-array search behind ActionMap.
 */
final class ContainerHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Binary search in the first size values of an ascending array. Returns the index of value, or
     * the bitwise complement of the index where it would be inserted.
     */
    static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint correct even if lo + hi overflows.
            int mid = (lo + hi) >>> 1;
            int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // Example: searching for 6 in 2, 5, 9 ends with lo 2 and returns -3, and ~(-3) gives back
        // 2.
        return ~lo;
    }
}
