/*
 * Single-method callback that a ConfirmDialog entry can hold as its value.
 */
package com.velberia.airpurifier.view;

/**
 * Run when its button of a ConfirmDialog is tapped.
 */
public interface DialogButtonCallback {

    void onButtonClick();
}
