/*
 * Romentci category page, position 2 in PagerAdapter: shows the shared two-column grid from
 * Fragment_All.templateGrid and publishes it in the static rec_list, replaced whenever the view is
 * rebuilt.
 */
package com.callelix.videomasterstatusmakermusicvideo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public class Fragment_Romentci extends Fragment {
    public static RecyclerView rec_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rec_list = Fragment_All.templateGrid(inflater, container);
        return rec_list;
    }
}
