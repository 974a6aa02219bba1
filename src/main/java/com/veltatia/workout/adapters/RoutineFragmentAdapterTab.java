/*
 * Supplies ViewPager pages and tab titles: each position gets a new RoutineAdapterFragment built
 * from that position and true, and its title from the titles array.
 */
package com.veltatia.workout.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.veltatia.workout.fragments.RoutineAdapterFragment;
import com.viewpagerindicator.TitleProvider;

public class RoutineFragmentAdapterTab extends FragmentPagerAdapter implements TitleProvider {
    private int mCount;
    private String[] titles;

    public RoutineFragmentAdapterTab( FragmentManager fm, String[] titles) {
        super( fm);
        this.titles = titles;
        mCount = titles.length;
    }

    @Override
    public Fragment getItem( int position) {
        return RoutineAdapterFragment.newInstance( position, true);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public String getTitle( int position) {
        return titles[ position];
    }

    public void setCount( int count) {
        // Counts outside 1 to 10 are ignored. getTitle indexes titles directly, so count must not
        // exceed titles.length.
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
}
