/*
 * Creates a new category fragment whenever the pager asks for a position, mapping 0 to 5 onto All,
 * Birthday, Romentci, Rock, magic and love. FragmentStatePagerAdapter may destroy pages that are
 * out of view and call getItem again. Each new fragment then replaces its class's static rec_list.
 */
package com.callelix.videomasterstatusmakermusicvideo.newupdate.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.callelix.videomasterstatusmakermusicvideo.fragment.Fragment_All;
import com.callelix.videomasterstatusmakermusicvideo.fragment.Fragment_Birthday;
import com.callelix.videomasterstatusmakermusicvideo.fragment.Fragment_Rock;
import com.callelix.videomasterstatusmakermusicvideo.fragment.Fragment_Romentci;
import com.callelix.videomasterstatusmakermusicvideo.fragment.Fragment_love;
import com.callelix.videomasterstatusmakermusicvideo.fragment.Fragment_magic;

/**
 * Page i is the i-th category, in the order of category_array and of LoadVideoTask's switch.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    /**
     * mNumOfTabs is how many pages the pager shows; below 6, the last categories are never
     * reached.
     */
    public PagerAdapter(FragmentManager fm, int mNumOfTabs) {
        super(fm);
        this.mNumOfTabs = mNumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Fragment_All();
            case 1:
                return new Fragment_Birthday();
            case 2:
                return new Fragment_Romentci();
            case 3:
                return new Fragment_Rock();
            case 4:
                return new Fragment_magic();
            // Position 5 and any beyond it get Fragment_love.
            default:
                return new Fragment_love();
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
