/*
 * Empty final class with no fields or behavior.
 */
package com.velberia.airpurifier.citylist;

public final class EmptyHolder {
}
