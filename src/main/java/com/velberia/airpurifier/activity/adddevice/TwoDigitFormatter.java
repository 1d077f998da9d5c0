/*
 * Pads number picker values to at least two digits, so 7 shows as "07" and 12 stays "12".
 */
package com.velberia.airpurifier.activity.adddevice;

import android.widget.NumberPicker;

final class TwoDigitFormatter implements NumberPicker.Formatter {

    final AutoSwitchAddFragment owner;

    TwoDigitFormatter(AutoSwitchAddFragment owner) {
        this.owner = owner;
    }

    @Override
    public final String format(int value) {
        return String.format("%02d", value);
    }
}
