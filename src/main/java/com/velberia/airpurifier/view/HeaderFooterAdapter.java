/*
 * fixedInfo maps each list position to a header, a wrapped item or a footer, in that order, and
 * wrapped positions are shifted down by the header count. Fixed pages return their stored view and
 * data, report id -1 and follow their own selectable flag. Data set observers are registered with
 * both this adapter and the wrapped one, so the wrapped adapter's notifications reach the list
 * directly.
 */
package com.velberia.airpurifier.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.velberia.airpurifier.view.viewflow.FixedViewInfo;

import java.util.ArrayList;

/**
 * Shows the fixed header pages, then the wrapped adapter's items, then the fixed footer pages.
 */
public class HeaderFooterAdapter extends BaseAdapter {
    public final ArrayList<FixedViewInfo> headerViewInfos;
    public final ArrayList<FixedViewInfo> footerViewInfos;
    private final Adapter adapter;

    public HeaderFooterAdapter(ArrayList<FixedViewInfo> headerViewInfos, ArrayList<FixedViewInfo> footerViewInfos,
            Adapter adapter) {
        this.headerViewInfos = headerViewInfos;
        this.footerViewInfos = footerViewInfos;
        this.adapter = adapter;
    }

    public Adapter getWrappedAdapter() {
        return adapter;
    }

    private int wrappedCount() {
        // A null wrapped adapter counts as empty, so the headers are followed directly by the
        // footers.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public int getCount() {
        return headerViewInfos.size() + wrappedCount() + footerViewInfos.size();
    }

    /** The info of a fixed page, or null for a position of the wrapped adapter. */
    private FixedViewInfo fixedInfo(int position) {
        if (position < headerViewInfos.size()) {
            return headerViewInfos.get(position);
        }
        // With 2 headers, 5 items and 1 footer, position 7 gives footer index 0, and position 4
        // gives -1, which means wrapped item 2; positions must stay below getCount, or get throws
        // IndexOutOfBoundsException.
        int footer = position - headerViewInfos.size() - wrappedCount();
        return footer >= 0 ? footerViewInfos.get(footer) : null;
    }

    @Override
    public Object getItem(int position) {
        FixedViewInfo info = fixedInfo(position);
        return info != null ? info.data : adapter.getItem(position - headerViewInfos.size());
    }

    @Override
    public long getItemId(int position) {
        return fixedInfo(position) != null ? -1 : adapter.getItemId(position - headerViewInfos.size());
    }

    @Override
    public boolean isEnabled(int position) {
        FixedViewInfo info = fixedInfo(position);
        // Wrapped items always count as enabled, and the wrapped adapter's isEnabled is not
        // consulted.
        return info != null ? info.isSelectable : true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FixedViewInfo info = fixedInfo(position);
        if (info != null) {
            // A fixed page always returns its own view and ignores convertView.
            return info.view;
        }
        // A recycled header or footer view is never handed to the wrapped adapter, so a fixed page
        // cannot be rebound as an item.
        if (isFixedView(convertView)) {
            convertView = null;
        }
        return adapter.getView(position - headerViewInfos.size(), convertView, parent);
    }

    private boolean isFixedView(View view) {
        for (FixedViewInfo info : headerViewInfos) {
            if (info.view == view) {
                return true;
            }
        }
        for (FixedViewInfo info : footerViewInfos) {
            if (info.view == view) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
