package com.velberia.airpurifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.xxx.framework.util.Logger2;

/**
 * We can monitor the layout size by override  onMeasure method,
 * and then we can get the keyboard status by compare the
 * measure specification  being come from the last time
 */
public class MonitorSizeLayout extends RelativeLayout {
    /**
     * -1 marks that no height has been measured yet, so the first pass triggers no callback.
     */
    int lastHeight = -1;
    private KeyBoardListener keyBoardListener;


    public void setKeyBoardListener(
            KeyBoardListener keyBoardListener) {
        this.keyBoardListener = keyBoardListener;
    }

    public MonitorSizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initialized during construction, before the constructor body runs, so resources are already
     * available.
     */
    private float density = getResources().getDisplayMetrics().density;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger2.info(getClass(), "abc onMeasure w: " + MeasureSpec.getSize(widthMeasureSpec) + " h: " + MeasureSpec.getSize(heightMeasureSpec));
        int newHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (lastHeight != -1) {
            // A drop of more than 150dp in available height is treated as the keyboard opening,
            // and a rise of the same size as it closing; smaller changes are ignored.
            if (lastHeight - newHeight > 150 * density
                    && keyBoardListener != null) {
                keyBoardListener.onKeyboardShown();
            } else if (newHeight - lastHeight > 150 * density
                    && keyBoardListener != null) {
                keyBoardListener.onKeyboardHidden();
            }
        }
        lastHeight = newHeight;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /** Told when the soft keyboard opens or closes. */
    public interface KeyBoardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
