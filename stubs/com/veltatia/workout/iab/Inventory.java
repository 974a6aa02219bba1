// Stand-in for Inventory of Google Play in-app billing (the IabHelper sample code): the items the
// user owns, as answered by an inventory query. The stand-in billing sells nothing, so every
// inventory it hands out is empty and getPurchase answers null for any SKU.
package com.veltatia.workout.iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}

	/** The purchase of the given SKU, or null when the user does not own it. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
