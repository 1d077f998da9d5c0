/*
 * Runnable that fills the window's views with their queued text, adds the window to the
 * WindowManager, and starts the slide that reveals it.
 */
package com.velberia.airpurifier.citylist;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Map;

/**
 * 显示View Runnable
 */

final class ShowViewRunnable implements Runnable {
    final FloatWindow owner;
    final int offset;

    /**
     * constructor
     *
     * @param floatWindow 浮窗View
     * @param offset      偏移量
     */
    ShowViewRunnable(FloatWindow floatWindow, int offset) {
        owner = floatWindow;
        this.offset = offset;
    }

    @Override
    public void run() {
        // Every textMap key is a View paired with the text it should show. Views of other types
        // are skipped.
        Iterator iterator = owner.textMap.entrySet().iterator();
        do {
            if (!iterator.hasNext())
                break;
            Map.Entry entry = (Map.Entry) iterator.next();
            View view = (View) entry.getKey();
            CharSequence charsequence = (CharSequence) entry.getValue();
            if (view instanceof TextView)
                ((TextView) view).setText(charsequence);
            else if (view instanceof EditText)
                ((EditText) view).setText(charsequence);
        } while (true);
        // The window is added before sliding, because the slide updates the layout of an attached
        // view.
        owner.windowManager.addView(owner, owner.layoutParams);
        FloatWindow.slideBy(owner, -offset);
    }
}
