/*
 * Maps product ids to filter life in hours and fills the table on first lookup; both methods lock
 * the object, so the table is filled once even across threads.
 */
package com.galbemex.product;

import java.util.HashMap;
import java.util.Map;

/**
 * Specification of the purifier products by product id: filter life in hours.
 */
public final class ProductInfo {
	private final Map<Integer, Integer> filterHours = new HashMap<Integer, Integer>();

	/** Fills the table; later calls change nothing. */
	public synchronized void load() {
		if (!filterHours.isEmpty()) {
			return;
		}
		filterHours.put(1000000001, 2000);
		filterHours.put(1000000002, 2000);
		filterHours.put(1000000003, 2000);
		filterHours.put(2000000001, 4380);
		filterHours.put(2000000002, 4380);
		filterHours.put(2000001000, 2160);
	}

	/** Filter life of the product in hours, 2000 for a product not in the table. */
	public synchronized int getFilterHours(int productId) {
		// Fills the table itself, so callers need not call load first; 2000000001 gives 4380, and
		// an unknown id gives 2000.
		load();
		Integer hours = filterHours.get(productId);
		return hours == null ? 2000 : hours;
	}
}
