// Stand-in for Purchase of Google Play in-app billing (the IabHelper sample code): a bought
// item. The stand-in billing never completes a purchase, so no Purchase is ever made; the app
// only uses the type and tests a looked-up purchase against null.
package com.veltatia.workout.iab;

public class Purchase {
	Purchase() {
	}
}
