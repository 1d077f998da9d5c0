package com.velberia.airpurifier.view.viewflow;

/**
 * An item.
 */
class ViewFlowItem {

    /** The position. */
    int position;

    /** The owner. */
    ViewFlow owner;

}
