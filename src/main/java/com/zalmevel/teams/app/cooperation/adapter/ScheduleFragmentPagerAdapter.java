/*
 * Supplies a replaceable list of fragments to a ViewPager and keeps track of the fragment
 * currently shown. getItemPosition returns POSITION_NONE, so every page is rebuilt after
 * notifyDataSetChanged. setFragments first removes the old fragments in one transaction, runs it
 * at once, and only then swaps the list.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ScheduleFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> mFragments;
    private FragmentManager fragmentManager;
    private Fragment currentFragment;

    public ScheduleFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> mFragments) {
        super(fm);
        this.fragmentManager = fm;
        this.mFragments = mFragments;
    }


    @Override
    public Fragment getItem(int i) {
        return mFragments.get(i);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager passes the page currently shown, so getCurrentFragment returns null until this
        // is first called.
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        if (this.mFragments != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment f : this.mFragments) {
                ft.remove(f);
            }
            ft.commit();
            // Runs the removals at once, so the old fragments are gone from the manager before
            // notifyDataSetChanged asks for the new ones.
            fragmentManager.executePendingTransactions();
        }

        this.mFragments = fragments;
        notifyDataSetChanged();
    }
}
