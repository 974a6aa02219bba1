/*
 * Declares a callback with a work step and a completion step.
 */
package com.veltatia.workout;

public interface IAsyncCallback {
	 public void workToDo();
	 public void onComplete();
}
