/*
 * Forwards a tap on a row of the auto switch list to the list fragment's listener, passing the
 * adapter item at the tapped position. Taps are ignored while no listener is set.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.view.View;
import android.widget.AdapterView;

import com.velberia.airpurifier.adapter.AutoSwitchItem;

final class AutoSwitchItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    AutoSwitchItemClickListener(AutoSwitchListFragment autoswitchlistfragment)
    {
        fragment = autoswitchlistfragment;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        AutoSwitchItem item = (AutoSwitchItem)fragment.adapter.getItem(i);
        if(fragment.listener != null)
            fragment.listener.onItemSelected(item);
    }

    final AutoSwitchListFragment fragment;
}
