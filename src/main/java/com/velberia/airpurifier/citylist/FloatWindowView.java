/*
 * Lets callers set a click action and texts on a floating banner and then show it.
 */
package com.velberia.airpurifier.citylist;

import android.view.View;

/**
 * FloatWindow对外部提供的接口
 *
 */
public interface FloatWindowView {
    void setOnClickAction(View.OnClickListener listener);

    void setText(int resourceId, CharSequence text);

    /**
     * 浮动窗口展示
     */
    void show();
}
