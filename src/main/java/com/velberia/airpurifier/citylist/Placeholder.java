/*
 * Empty final class with no fields or methods.
 */
package com.velberia.airpurifier.citylist;

public final class Placeholder {

}
