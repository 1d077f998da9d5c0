/*
 * Touch listener for the guide activity that reports every touch event as handled, so nothing else
 * responds to touches on the view it is set on.
 */
package com.velberia.airpurifier.activity;

import android.view.MotionEvent;
import android.view.View;

final class MiuiGuideTouchListener implements View.OnTouchListener {
    final MIUIGuideActivity guideActivity;

    MiuiGuideTouchListener(MIUIGuideActivity activity) {
        guideActivity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
