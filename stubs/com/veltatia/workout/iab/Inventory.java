/*
 * Stand-in for the inventory of in-app billing of Google Play: what the user owns. Nothing can be
 * bought here, so it holds no purchase.
 */
package com.veltatia.workout.iab;

public class Inventory {
	Inventory() {
	}

	public Purchase getPurchase(String sku) {
		return null;
	}
}
