/*
 * Orders CityItem objects by name with a Collator for the Chinese locale, so names follow that
 * locale's collation rules rather than raw char values. A Collator is fetched on every comparison.
 */
package com.velberia.airpurifier.activity.adddevice;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import com.velberia.airpurifier.adapter.CityItem;

final class ChineseNameComparator implements Comparator {
    final CitySelectFragment owner;

    ChineseNameComparator(CitySelectFragment citySelectFragment) {
        owner = citySelectFragment;
    }

    public final int compare(Object obj, Object obj1) {
        obj = (CityItem) obj;
        obj1 = (CityItem) obj1;
        // Both arguments must be CityItem instances, or the cast throws ClassCastException.
        return Collator.getInstance(Locale.CHINESE).compare(((CityItem) (obj)).name, ((CityItem) (obj1)).name);
    }
}
