/*
 * Int codes passed to OnMotorClickListener.onCardAction.
 */
package com.velberia.airpurifier.view;

/**
 * Parts of a device card a tap can hit: the motor (power) or the outdoor bar (forecast).
 */
public final class CardAction {
    public static final int POWER = 1;
    public static final int FORECAST = 2;
}
