/*
 * Callbacks from ViewFlow: one when a drag begins, and one with the page index whenever the
 * current page changes.
 */
package com.velberia.airpurifier.view.viewflow;

/**
 * Told when the user starts dragging a ViewFlow and when it settles on a page.
 */
public interface OnPageChangedListener {

    void onPageScrollStarted();

    void onPageChanged(int position);
}
