/*
 * Declares an empty Days class with no fields or methods.
 */
package com.veltatia.workout.config;

public class Days {
}
