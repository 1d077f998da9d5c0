/*
 * Shows a full-width banner in a system overlay window that slides down from above the screen, can
 * be swiped sideways off screen, and on tap slides up before running a click callback. show()
 * fills the window parameters, places the banner one banner height above the top and hands it to
 * ShowViewRunnable on the UI thread. animateShow then animates from that offset to 0. Once a move
 * passes twice the touch slop, drags shift layoutParams.x through updateViewLayout, and on release
 * animateTo flings the banner a full screen width aside. The animating flag is set when each
 * animation starts and cleared in cancelAutoHide; while it is set, onTouchEvent consumes every
 * event.
 */
package com.velberia.airpurifier.citylist;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.base.log.CmLogger;
import com.galbemex.universal.R;
import com.galbemex.util.DisplayUtil;
import com.galbemex.util.UiThread;
import com.velberia.airpurifier.util.ContextUtils;

import java.util.HashMap;

/**
 * 悬浮框类
 *
 */
public final class FloatWindow extends RelativeLayout implements View.OnClickListener, FloatWindowView {

    WindowManager windowManager;

    WindowManager.LayoutParams layoutParams;

    /**
     * X of the down event, or of the last move that shifted the window, so smaller steps add up
     * from there.
     */
    private float touchX;

    /**
     * True once any move since the last down shifted the window; only then does the release fling.
     */
    private boolean dragging;

    private ViewConfiguration viewConfig;

    /**
     * False after a step that moved the window left (finger moved left), true after one to the
     * right; the release flings toward the same side.
     */
    private boolean movedLeft = false;

    boolean animating = false;

    /**
     * Keyed by view, valued by the text given to setText; a later call for the same view replaces
     * the earlier text.
     */
    HashMap textMap = new HashMap();

    OnClickListener clickListener;

    Runnable hideTask;

    public FloatWindow(Context context) {
        super(context.getApplicationContext());
        LayoutInflater.from(context).inflate(R.layout.notify_float_window_air_quality_order, this, true);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.viewConfig = ViewConfiguration.get(context);
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        this.layoutParams.format = PixelFormat.TRANSPARENT;
        // FLAG_LAYOUT_NO_LIMITS lets the window sit partly off screen, which the negative start y
        // and the sideways fling need; NOT_FOCUSABLE and NOT_TOUCH_MODAL let keys and outside
        // touches reach the windows behind.
        this.layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    }

    @Override
    public final void show() {
        setClickable(false);
        setOnClickListener(this);
        // For example, at density 2 this gives about 167 px, and y starts at about -167.
        int height = DisplayUtil.dpToPx(83.5f);
        this.layoutParams.x = 0;
        // 从界面外将floatWindow以动画形式拖动上来
        this.layoutParams.y = -height;
        this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.layoutParams.height = height;
        UiThread.post(new ShowViewRunnable(this, height));
    }

    @Override
    public final void setGravity(int gravity) {
        // Replaces the TOP|LEFT default, which changes the corner that x and y are measured from.
        this.layoutParams.gravity = gravity;
    }

    @Override
    public final void setOnClickAction(OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public final void setText(int resourceId, CharSequence text) {
        View view = this.findViewById(resourceId);

        // Any other view type, or an id missing from the inflated layout, throws instead of being
        // stored.
        if (view instanceof TextView || view instanceof EditText) {
            this.textMap.put(view, text);
        } else if (view == null) {
            throw new RuntimeException("view: " + resourceId + " not exists in layout");
        } else {
            throw new RuntimeException(view + " can't support setText");
        }
    }

    @Override
    public final void onClick(View v) {
        CmLogger.debug("FloatWindow", "onClick");
        // Stops a pending hide, then slides from 0 to minus the height, e.g. 0 to -167, before
        // ViewClickCallback receives the clicked view.
        removeCallbacks(this.hideTask);
        ViewClickCallback r = new ViewClickCallback(this, v);
        this.slideIn(-this.getHeight(), r);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (this.animating) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                CmLogger.info("FloatWindow", "onTouchEvent down");
                this.dragging = false;
                this.touchX = event.getX();
                break;
            case MotionEvent.ACTION_CANCEL:
                CmLogger.info("FloatWindow", "onTouchEvent cancel");
                // 继续按 up 处理
            case MotionEvent.ACTION_UP:
                CmLogger.info("FloatWindow", "onTouchEvent up");
                // Returning true keeps super from also treating this release as a click; with a
                // 1080 px screen x animates from its current value to -1080 or 1080.
                if (this.dragging) {
                    int windowWidth = ContextUtils.getScreenWidth(this.getContext());
                    animateTo(this.layoutParams.x, (!this.movedLeft) ? -windowWidth : windowWidth, false, null);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = this.touchX - event.getX();
                // steps below the slop add up from the last point that moved the window
                if (Math.abs(deltaX) > 2 * this.viewConfig.getScaledTouchSlop()) {
                    this.touchX = event.getX();
                    this.dragging = true;
                    // With touchX 100 and event x 80, deltaX is 20 and x drops by 20 (the float
                    // result is cast back to int), so the window follows the finger left.
                    this.layoutParams.x -= deltaX;
                    if (deltaX > 0.0f) {
                        this.movedLeft = false;
                    } else {
                        this.movedLeft = true;
                    }
                    this.windowManager.updateViewLayout(this, this.layoutParams);
                    // 拖动时取消自动隐藏
                    removeCallbacks(this.hideTask);
                    return true;
                }
                break;
        }
        // Down events and moves under the threshold reach super, so normal click detection still
        // works.
        return super.onTouchEvent(event);
    }

    /**
     * isUp is true for the vertical slide from slideIn and false for the sideways fling from
     * onTouchEvent; the accelerating curve starts slowly and speeds up.
     */
    private void animateTo(int from, int to, final boolean isUp, final FinishCallback r) {
        this.animating = true;
        // 防止动画过程中点击事件
        setClickable(false);
        ValueAnimator updateAnimator = ValueAnimator.ofInt(from, to);
        // 动画时长（ms）
        updateAnimator.setDuration(500L);
        updateAnimator.setInterpolator(new AccelerateInterpolator(2.5f));
        updateAnimator.addUpdateListener(new EdgeAnimatorUpdater(this, isUp));
        updateAnimator.addListener(new HideAnimatorListener(this, isUp, r));
        updateAnimator.start();
    }

    /**
     * Always starts from 0, the position that animateShow ends at.
     */
    void slideIn(int to, FinishCallback r) {
        animateTo(0, to, true, r);
    }

    void animateShow(int from) {
        this.animating = true;
        // Re-enables clicks that the show and animateTo paths had turned off, so a tap on the
        // shown banner reaches onClick.
        setClickable(true);
        ValueAnimator showAnimator = ValueAnimator.ofInt(from, 0);
        showAnimator.setDuration(500L);
        showAnimator.setInterpolator(new DecelerateInterpolator(2.5f));
        showAnimator.addUpdateListener(new PositionAnimatorUpdater(this));
        showAnimator.addListener(new ShowAnimatorListener(this));
        showAnimator.start();
    }

    /**
     * Same slide without a finish callback.
     */
    static void slideOut(FloatWindow window, int to) {
        window.slideIn(to, null);
    }

    static void slideBy(FloatWindow window, int from) {
        window.animateShow(from);
    }

    /**
     * Ends an animation: drops a pending auto hide and lets touches through again.
     */
    static void cancelAutoHide(FloatWindow window) {
        window.removeCallbacks(window.hideTask);
        window.animating = false;
    }
}
