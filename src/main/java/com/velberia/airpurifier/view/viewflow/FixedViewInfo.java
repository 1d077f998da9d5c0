/*
 * Holds one extra page for a ViewFlow: its view, the data item it stands for, and whether it can
 * be selected. The view and data fields are filled in after construction.
 */
package com.velberia.airpurifier.view.viewflow;

import android.view.View;

/**
 * A page a ViewFlow shows before or after its adapter's pages, with the item it stands for.
 */
public class FixedViewInfo {
    public final ViewFlow owner;
    public View view;
    public Object data;
    public boolean isSelectable;

    public FixedViewInfo(ViewFlow owner) {
        this.owner = owner;
    }
}
