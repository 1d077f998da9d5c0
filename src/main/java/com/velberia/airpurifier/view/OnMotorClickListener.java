/*
 * Single-method listener whose argument is a CardAction code.
 */
package com.velberia.airpurifier.view;

/**
 * Told which CardAction a tap on a MotorCardView hit.
 */
public interface OnMotorClickListener {

    void onCardAction(int action);
}
