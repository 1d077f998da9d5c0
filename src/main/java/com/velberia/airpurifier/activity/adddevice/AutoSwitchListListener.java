package com.velberia.airpurifier.activity.adddevice;

import com.velberia.airpurifier.adapter.AutoSwitchItem;

/**
 * Listener for the auto switch list fragment
 */
public interface AutoSwitchListListener {
	/**
	 * Called when list fragment is resumed
	 */
	void onListResumed();

	/**
	 * Called when a list item is selected
	 *
	 * @param item selected item
	 */
	void onItemSelected(AutoSwitchItem item);

	/**
	 * Called when auto switch list fragment is paused
	 */
	void onListPaused();
}
