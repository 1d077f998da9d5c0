/*
 * Keeps a touched view's gesture from being taken over by its parent. On press the parent is told
 * not to intercept, and on release it may intercept again. Every event is passed to the view
 * itself and reported as consumed.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.view.MotionEvent;
import android.view.View;

final class InterceptTouchListener implements View.OnTouchListener {

    final AutoSwitchAddFragment owner;

    InterceptTouchListener(AutoSwitchAddFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(final View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        v.onTouchEvent(event);
        return true;
    }
}
