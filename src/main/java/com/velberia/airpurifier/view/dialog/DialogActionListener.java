/*
 * Callback that FilterCompleteDialog invokes when its second button is pressed.
 */
package com.velberia.airpurifier.view.dialog;

public interface DialogActionListener {
    public void onConfirm();
}
