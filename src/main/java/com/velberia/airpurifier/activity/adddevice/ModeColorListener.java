/*
 * Colors the owner's two radio buttons whenever the group's checked id changes. Whichever of btnOn
 * or btnOff is checked turns blue and the other turns grey. Both buttons are set on every change,
 * so any other id turns both grey.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.widget.RadioGroup;

import com.galbemex.universal.R;

final class ModeColorListener
        implements
        RadioGroup.OnCheckedChangeListener {

    final AutoSwitchAddFragment owner;

    ModeColorListener(AutoSwitchAddFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.btnOn) {
            this.owner.onRadio.setTextColor(0xFF3D8BFF);
        } else {
            this.owner.onRadio.setTextColor(0xFF979797);
        }
        if (checkedId == R.id.btnOff) {
            this.owner.offRadio.setTextColor(0xFF3D8BFF);
        } else {
            this.owner.offRadio.setTextColor(0xFF979797);
        }
    }
}
