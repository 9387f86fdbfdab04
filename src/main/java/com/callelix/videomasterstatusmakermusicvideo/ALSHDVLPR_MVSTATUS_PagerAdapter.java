/*
 * Supplies fragments to a ViewPager by position, reporting as many pages as the tab count given to
 * its constructor.
 */
package com.callelix.videomasterstatusmakermusicvideo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.callelix.videomasterstatusmakermusicvideo.myalbum.ALSHDVLPR_MVSTATUS_AlbumFrag;

public class ALSHDVLPR_MVSTATUS_PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;


    public ALSHDVLPR_MVSTATUS_PagerAdapter(FragmentManager fm, int mNumOfTabs) {
        super(fm);
        this.mNumOfTabs = mNumOfTabs;
    }

    /**
     * Only position 0 yields a page, a new album fragment on each call; any other position returns
     * null, so the count passed in should not exceed 1.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position)
        {
            case 0:
                return new ALSHDVLPR_MVSTATUS_AlbumFrag();

        }
        return null;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
