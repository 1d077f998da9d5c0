/*
 * Compares CityItem objects by name with a Collator for the Chinese locale, which gives
 * locale-aware ordering instead of plain String.compareTo order. A Collator instance is looked up
 * on each call.
 */
package com.velberia.airpurifier.activity.adddevice;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import com.velberia.airpurifier.adapter.CityItem;

final class ChineseNameComparatorAlt
    implements Comparator
{

    ChineseNameComparatorAlt(CitySelectFragment cityselectfragment)
    {
        owner = cityselectfragment;
    }

    public final int compare(Object obj, Object obj1)
    {
        // Any argument that is not a CityItem fails this cast with ClassCastException.
        obj = (CityItem)obj;
        obj1 = (CityItem)obj1;
        return Collator.getInstance(Locale.CHINESE).compare(((CityItem) (obj)).name, ((CityItem) (obj1)).name);
    }

    final CitySelectFragment owner;
}
