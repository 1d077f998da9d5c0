/*
 * Pairs a name with the fixed product number 7.
 */
package com.cm.infoc;

/**
 * The product the reports are filed under: its name and number. The number is the one the app's
 * crash configuration uses as its app id.
 */
final class ProductInfo {
    final String name;
    final int code = 7;

    ProductInfo(String name) {
        this.name = name;
    }

    final String format(int code) {
        // Converts its argument, not the field: format(7) gives "7".
        return String.valueOf(code);
    }
}
