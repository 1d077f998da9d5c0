/*
 * Plain String ordering, used to sort crash log names.
 */
package com.cm.base.crash;

import java.util.Comparator;

/**
 * Orders file names alphabetically; crash log names end in their time stamp.
 */
final class NameComparator implements Comparator<String> {
    final CrashHandler handler;

    NameComparator(CrashHandler handler) {
        this.handler = handler;
    }

    @Override
    public final int compare(String a, String b) {
        // compareTo compares character codes, so upper case sorts before lower case.
        return a.compareTo(b);
    }
}
