/*
 * Touch listener for the guide activity that returns true for every event, so each touch counts as
 * consumed and the view's own touch handling never runs.
 */
package com.velberia.airpurifier.activity;

import android.view.MotionEvent;
import android.view.View;

final class MiuiGuideTouchConsumer implements View.OnTouchListener {
    final MIUIGuideActivity guideActivity;

    MiuiGuideTouchConsumer(MIUIGuideActivity activity) {
        guideActivity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
