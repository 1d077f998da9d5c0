/*
 * Handles a debug popup menu: item 1 silences CmLogger and item 2 turns it back on, each followed
 * by an info line tagged DEBUG-LOG.
 */
package com.velberia.airpurifier.activity;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.cm.base.log.CmLogger;

final class DebugLogMenuListener implements PopupMenu.OnMenuItemClickListener {

    final ActivityAbout about;

    DebugLogMenuListener(ActivityAbout about) {
        this.about = about;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                CmLogger.setSilent(true);
                CmLogger.info("DEBUG-LOG", "Release Log Enable");
                break;
            case 2:
                CmLogger.setSilent(false);
                CmLogger.info("DEBUG-LOG", "Release Log Disabled");
                break;
            default:
                break;
        }
        // Every item, known or not, is reported as handled.
        return true;
    }
}
