package com.veltatia.workout.activities.base;

/**
 * Base of the plain screens. It gives them what the fragment screens get: Flurry and Kiip
 * sessions and kiipMoment.
 */
public class BaseActivity extends BaseFragmentActivity {
}
