/*
 * Draws one dot per page of the attached ViewFlow, plus one active dot whose position follows the
 * pager. The pager calls onScrolled with its scroll offset as it moves and onSwitched when a page
 * is chosen. Both store a fractional page index and redraw. With no pager attached the count is 0,
 * so nothing is drawn.
 */
package com.velberia.airpurifier.view.viewflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galbemex.StyleableAttrs;

/**
 * One dot per page of a ViewFlow; the dot of the page in view is drawn in the active colour and
 * follows the scroll.
 */
public class CircleFlowIndicator extends View {
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float separation;
    private final boolean centered;
    private ViewFlow viewFlow;
    /**
     * Page index, possibly fractional. A scroll of 540 at page width 360 gives 1.5, putting the
     * active dot halfway between dots 1 and 2.
     */
    private float scrollFraction;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.CircleFlowIndicator);
        activePaint.setColor(a.getColor(StyleableAttrs.CircleFlowIndicator_activeColor, 0xFFFFFFFF));
        inactivePaint.setColor(a.getColor(StyleableAttrs.CircleFlowIndicator_inactiveColor, 0x66FFFFFF));
        radius = a.getDimension(StyleableAttrs.CircleFlowIndicator_radius, 3 * density);
        // The default gap between dot centres is four radii of the radius already resolved above.
        separation = a.getDimension(StyleableAttrs.CircleFlowIndicator_circleSeparation, 4 * radius);
        centered = a.getBoolean(StyleableAttrs.CircleFlowIndicator_centered, true);
        a.recycle();
    }

    public void setViewFlow(ViewFlow viewFlow) {
        this.viewFlow = viewFlow;
        invalidate();
    }

    public void onSwitched(View view, int position) {
        scrollFraction = position;
        invalidate();
    }

    public void onScrolled(int scrollX, int pageWidth) {
        // A zero width before the first layout would divide by zero, so the previous position is
        // kept.
        if (pageWidth > 0) {
            scrollFraction = (float) scrollX / pageWidth;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for one dot's diameter plus vertical padding and one pixel. The width is
        // whatever size the parent offers.
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = viewFlow == null ? 0 : viewFlow.getViewsCount();
        float left = getPaddingLeft() + radius;
        if (centered) {
            // Centred mode ignores the left padding. With width 300, three dots and separation 24,
            // the first centre lands at (300 - 48) / 2 = 126.
            left = (getWidth() - (count - 1) * separation) / 2;
        }
        float y = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * separation, y, radius, inactivePaint);
        }
        if (count > 0) {
            // Drawn after the inactive dots, so it covers the dot it sits on.
            canvas.drawCircle(left + scrollFraction * separation, y, radius, activePaint);
        }
    }
}
