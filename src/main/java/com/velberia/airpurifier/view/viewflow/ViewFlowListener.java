package com.velberia.airpurifier.view.viewflow;

/**
 * A flow-change listener.
 */
public interface ViewFlowListener {

    /**
     * Invoked when the view of the view flow has been changed.
     */
    public void onChanged();

}
