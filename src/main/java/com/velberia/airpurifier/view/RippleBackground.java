/*
 * The constructor reads the style attributes, adds one RippleView per ring centred in the layout,
 * and builds a single AnimatorSet that scales and fades every ring forever with staggered start
 * delays. The rings start invisible: startRipple shows them and starts the set, and stopRipple
 * ends the set and hides them again, with running guarding both so repeated calls do nothing. Each
 * RippleView draws a fixed-radius circle with the owner's shared paint and radius, so the growth
 * comes only from the view's scale.
 */
package com.velberia.airpurifier.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.galbemex.StyleableAttrs;

import java.util.ArrayList;

/**
 * Layout that draws rings growing and fading from its centre behind its children while running.
 */
public class RippleBackground extends RelativeLayout {
    public boolean running;
    private long startTime;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final ArrayList<View> rippleViews = new ArrayList<View>();
    private final AnimatorSet animatorSet = new AnimatorSet();

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.RippleBackground);
        // Each attribute falls back to a default when unset: radius 32dp, stroke 2dp, 3000 ms per
        // cycle, 3 rings and growth to scale 2.
        paint.setColor(a.getColor(StyleableAttrs.RippleBackground_rb_color, 0xFF3D8BFF));
        float strokeWidth = a.getDimension(StyleableAttrs.RippleBackground_rb_strokeWidth, 2 * density);
        radius = a.getDimension(StyleableAttrs.RippleBackground_rb_radius, 32 * density);
        int duration = a.getInt(StyleableAttrs.RippleBackground_rb_duration, 3000);
        int amount = a.getInt(StyleableAttrs.RippleBackground_rb_rippleAmount, 3);
        float scale = a.getFloat(StyleableAttrs.RippleBackground_rb_scale, 2f);
        // type 0 fills the rings, any other value strokes them
        boolean fill = a.getInt(StyleableAttrs.RippleBackground_rb_type, 0) == 0;
        a.recycle();
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // The view is sized to hold the circle plus its stroke; at density 2 the defaults give 2 *
        // (64 + 4) = 136 px.
        int size = (int) (2 * (radius + strokeWidth));
        ArrayList<Animator> animators = new ArrayList<Animator>();
        // With an amount of 0 or less no rings are added, the set stays empty and the delay
        // division is never reached.
        for (int i = 0; i < amount; i++) {
            View ripple = new RippleView(this);
            ripple.setVisibility(INVISIBLE);
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(CENTER_IN_PARENT, TRUE);
            addView(ripple, params);
            rippleViews.add(ripple);
            // The delays spread the rings evenly over one cycle, so 3 rings over 3000 ms start at
            // 0, 1000 and 2000 ms; the long cast keeps i * duration from overflowing int.
            long delay = (long) i * duration / amount;
            // Scale runs from 1 to scale around the view's centre pivot while alpha runs from 1 to
            // 0, so each ring grows and fades over the same cycle.
            animators.add(repeat(ObjectAnimator.ofFloat(ripple, "scaleX", 1f, scale), delay, duration));
            animators.add(repeat(ObjectAnimator.ofFloat(ripple, "scaleY", 1f, scale), delay, duration));
            animators.add(repeat(ObjectAnimator.ofFloat(ripple, "alpha", 1f, 0f), delay, duration));
        }
        animatorSet.playTogether(animators);
    }

    private static ObjectAnimator repeat(ObjectAnimator animator, long delay, int duration) {
        // INFINITE with RESTART makes every cycle begin again at scale 1 and full alpha.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        return animator;
    }

    public void startRipple() {
        if (!running) {
            for (View ripple : rippleViews) {
                ripple.setVisibility(VISIBLE);
            }
            animatorSet.start();
            // The first ring shows at once and the others appear after their delays; startTime
            // marks the call, not the first frame.
            startTime = System.currentTimeMillis();
            running = true;
        }
    }

    public void stopRipple() {
        if (running) {
            // The set is ended before the rings are hidden, so no ring stays on screen with its
            // last animated values.
            animatorSet.end();
            for (View ripple : rippleViews) {
                ripple.setVisibility(INVISIBLE);
            }
            running = false;
        }
    }

    /** How long the ripple has been running, 0 when it is stopped. */
    public long getRippleExcedTime() {
        // For example, a ripple started 1500 ms ago gives 1500, and after stopRipple the result is
        // 0 again.
        return running ? System.currentTimeMillis() - startTime : 0;
    }

    /** One ring. */
    static final class RippleView extends View {
        final RippleBackground owner;

        RippleView(RippleBackground owner) {
            super(owner.getContext());
            this.owner = owner;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The centre is half the smaller side, which is the middle of the square view the
            // owner creates, while the drawn radius is the owner's and does not depend on the view
            // size.
            float r = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(r, r, owner.radius, owner.paint);
        }
    }
}
