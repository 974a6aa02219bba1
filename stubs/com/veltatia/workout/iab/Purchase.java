/*
 * Stand-in for a purchase of in-app billing of Google Play. Nothing can be bought here, so none
 * is ever made.
 */
package com.veltatia.workout.iab;

public class Purchase {
	private Purchase() {
	}
}
