/*
 * Declares an empty class with no fields or methods.
 */
package com.veltatia.workout;

public class MyFacebook {
}
