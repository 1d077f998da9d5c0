/*
 * Lays the adapter's views side by side, each as wide as the pager, and shows one by scrolling the
 * pager itself to currentScreen times its width. A touch is claimed once a mostly horizontal move
 * passes the touch slop and no nested ViewFlow under the finger can still move that way. Drags
 * scroll directly; on release a Scroller, stepped in computeScroll, snaps to a page chosen by
 * fling speed or by nearness. Page changes reach the indicator and listener through pageChanged,
 * every scroll offset reaches the indicator through onScrollChanged, and data changes rebuild all
 * children through FlowDataSetObserver.
 */
package com.velberia.airpurifier.view.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.velberia.airpurifier.view.HeaderFooterAdapter;

import java.util.ArrayList;

/**
 * Horizontal pager over an adapter: one page per item, side by side, moved by dragging or flinging.
 * Header and footer pages wrap the adapter in a HeaderFooterAdapter, as a ListView does.
 */
public class ViewFlow extends AdapterView<Adapter> {
    /**
     * Fling speed in pixels per second (velocity is computed per 1000 ms) above which a release
     * moves one page whatever the position.
     */
    private static final int SNAP_VELOCITY = 600;

    /**
     * The adapter actually in use, which is the HeaderFooterAdapter wrapper when header or footer
     * pages existed at setAdapter.
     */
    public Adapter adapter;
    /**
     * Only read inside setAdapter, so pages must be added before it runs to be wrapped in.
     */
    public ArrayList<FixedViewInfo> headerViewInfos = new ArrayList<FixedViewInfo>();
    public ArrayList<FixedViewInfo> footerViewInfos = new ArrayList<FixedViewInfo>();
    public DataSetObserver dataSetObserver;

    private CircleFlowIndicator indicator;
    private OnPageChangedListener pageListener;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    /**
     * Index of the page shown or being snapped to. setSelection, snapToScreen and refill keep it
     * within 0 to count - 1.
     */
    private int currentScreen;
    private float lastMotionX, lastMotionY;
    /**
     * Set once this view has claimed the gesture. It decides what onInterceptTouchEvent returns
     * and whether moves scroll the pages.
     */
    private boolean dragging;

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregisters from the previous adapter, the wrapper if one was made, so its changes stop
        // rebuilding this pager.
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        // Wraps only when header or footer pages exist. A null adapter stays null.
        if (adapter != null && (headerViewInfos.size() > 0 || footerViewInfos.size() > 0)) {
            adapter = new HeaderFooterAdapter(headerViewInfos, footerViewInfos, adapter);
        }
        this.adapter = adapter;
        // A new observer is made even for a null adapter, so the next call has one to unregister.
        dataSetObserver = new FlowDataSetObserver(this);
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // Resets to the first page before refill, which then reports page 0 through pageChanged.
        currentScreen = 0;
        scrollTo(0, 0);
        refill();
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        // Hands the indicator this pager so it can read the page count when it draws.
        indicator.setViewFlow(this);
    }

    public void setOnPageChangedListenr(OnPageChangedListener listener) {
        this.pageListener = listener;
    }

    public int getViewsCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    @Override
    public View getSelectedView() {
        // Children are indexed by page, so the current page's child sits at currentScreen. Returns
        // null while there are no children.
        return currentScreen < getChildCount() ? getChildAt(currentScreen) : null;
    }

    @Override
    public void setSelection(int position) {
        // Stops any running snap so computeScroll does not carry the view on towards the old
        // target.
        scroller.forceFinished(true);
        // Clamped to the pages: position 7 with 5 pages gives 4. With no pages, min gives -1 and
        // max lifts it to 0.
        currentScreen = Math.max(0, Math.min(position, getViewsCount() - 1));
        // Jumps without animation. Before the first layout the width is 0, and onLayout later
        // scrolls to currentScreen.
        scrollTo(currentScreen * getWidth(), 0);
        pageChanged();
    }

    /** Builds one child per adapter position, handing each old child back as the view to reuse. */
    final void refill() {
        // Collects the current children so adapter.getView can reuse the one at the same position.
        ArrayList<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = getViewsCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
            // Detaches a returned view from any other parent, because adding a view that still has
            // a parent throws.
            if (child.getParent() instanceof ViewGroup) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            LayoutParams params = child.getLayoutParams();
            // Pages without layout params fill the pager.
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            // addViewInLayout skips the per-view layout request; the single requestLayout below
            // covers all pages.
            addViewInLayout(child, i, params, true);
        }
        // Falls back to the last page when the data shrank below the current one, or to 0 when
        // empty.
        if (currentScreen >= count) {
            currentScreen = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
        // Reports the current page after every rebuild, even when it has not changed.
        pageChanged();
    }

    private void pageChanged() {
        if (indicator != null) {
            indicator.onSwitched(getSelectedView(), currentScreen);
        }
        // The listener hears only when pages exist. The indicator is told even with none, and then
        // gets position 0.
        if (pageListener != null && getViewsCount() > 0) {
            pageListener.onPageChanged(currentScreen);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the spec size in any mode, and every page is measured exactly that
        // wide.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        // First pass measures the pages with the parent's height spec to find the tallest.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // An exact height from the parent overrides the tallest page.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // Second pass remeasures every page at the common height, so all pages end up the same
        // size.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i starts at i times the pager width. With width 360, page 2 spans 720 to 1080
            // in scroll coordinates.
            child.layout(i * width, 0, i * width + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        // Runs only when no snap is running, so a relayout mid-animation does not cut the snap
        // short. It also realigns the scroll after a size change.
        if (scroller.isFinished()) {
            scrollTo(currentScreen * width, 0);
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A negative direction asks about earlier pages. A pager with one page or none answers
        // false both ways.
        return direction < 0 ? currentScreen > 0 : currentScreen < getViewsCount() - 1;
    }

    /** True when a pager below the touch point can still move that way, so it gets the drag. */
    private boolean childCanScroll(View view, int direction, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Walks children from last to first, so the ones drawn on top are checked first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // Converts the point into the child's coordinates, allowing for the parent's
                // scroll.
                int cx = x + view.getScrollX() - child.getLeft();
                int cy = y + view.getScrollY() - child.getTop();
                if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                        && child.getVisibility() == VISIBLE
                        && ((child instanceof ViewFlow && child.canScrollHorizontally(direction))
                        || childCanScroll(child, direction, cx, cy))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastMotionX = ev.getX();
            lastMotionY = ev.getY();
            // A down during a running snap claims the gesture at once, so the moving pages can be
            // caught.
            dragging = !scroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - lastMotionX;
            // Claims only a move past the slop that is more horizontal than vertical. Direction is
            // -1 when the finger moves right, towards earlier pages.
            if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - lastMotionY)
                    && !childCanScroll(this, dx > 0 ? -1 : 1, (int) ev.getX(), (int) ev.getY())) {
                startDrag(ev);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent and cancels it for the
        // child.
        return dragging;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        // Restarts the delta from here, so the slop distance is not applied as a jump.
        lastMotionX = ev.getX();
        if (getParent() != null) {
            // Stops ancestors, such as a scrolling list, from taking the gesture once the pager
            // drags.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (pageListener != null) {
            pageListener.onPageScrollStarted();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker is made on the first event of a gesture and recycled on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Touching stops a snap in progress where it stands.
            scroller.forceFinished(true);
            lastMotionX = ev.getX();
            lastMotionY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (!dragging && Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                startDrag(ev);
            }
            if (dragging) {
                // A finger moving left gives a positive dx, scrolling towards later pages.
                int dx = (int) (lastMotionX - ev.getX());
                lastMotionX = ev.getX();
                // Clamped between the first and last page: 4 pages at width 360 allow 0 to 1080.
                int max = Math.max(0, (getViewsCount() - 1) * getWidth());
                scrollTo(Math.max(0, Math.min(max, getScrollX() + dx)), 0);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                int width = Math.max(1, getWidth());
                // Positive velocity is a rightward fling, which goes to the previous page. Below
                // the threshold, or at an end, the nearest page wins.
                if (velocity > SNAP_VELOCITY && currentScreen > 0) {
                    snapToScreen(currentScreen - 1);
                } else if (velocity < -SNAP_VELOCITY && currentScreen < getViewsCount() - 1) {
                    snapToScreen(currentScreen + 1);
                } else {
                    // Rounds to the nearest page: a scroll of 500 at width 360 gives (500 + 180) /
                    // 360 = 1. Width is at least 1, so this never divides by zero.
                    snapToScreen((getScrollX() + width / 2) / width);
                }
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                // An up without a drag counts as a click on the pager.
                performClick();
            }
            dragging = false;
            velocityTracker.recycle();
            velocityTracker = null;
            break;
        }
        return true;
    }

    public void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getViewsCount() - 1));
        // Compared before the assignment so listeners hear only of real changes. A snap back to
        // the same page still animates.
        boolean changed = whichScreen != currentScreen;
        currentScreen = whichScreen;
        int delta = whichScreen * getWidth() - getScrollX();
        // Duration in ms is twice the distance, so 360 pixels take 720 ms. A zero delta finishes
        // at once.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
        if (changed) {
            pageChanged();
        }
    }

    @Override
    public void computeScroll() {
        // Advances the Scroller each frame and asks for another frame until the scroll finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (indicator != null) {
            // Forwards every offset, from drags and snaps alike, so the indicator dot moves with
            // the pages.
            indicator.onScrolled(h, getWidth());
        }
    }

    /** Rebuilds the pages whenever the adapter's data change. */
    static final class FlowDataSetObserver extends DataSetObserver {
        final ViewFlow flow;

        FlowDataSetObserver(ViewFlow flow) {
            this.flow = flow;
        }

        /**
         * Both callbacks rebuild every page; nothing is updated in part.
         */
        @Override
        public void onChanged() {
            flow.refill();
        }

        @Override
        public void onInvalidated() {
            flow.refill();
        }
    }
}
