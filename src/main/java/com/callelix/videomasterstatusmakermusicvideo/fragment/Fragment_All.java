package com.callelix.videomasterstatusmakermusicvideo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callelix.videomasterstatusmakermusicvideo.R;

/**
 * The "All" page of VideoSelectActivity, which sets the adapter on rec_list.
 */
public class Fragment_All extends Fragment {
    /**
     * Static so the activity can reach the grid. It holds the last view made, and is replaced
     * whenever the page is rebuilt.
     */
    public static RecyclerView rec_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rec_list = templateGrid(inflater, container);
        return rec_list;
    }

    /**
     * The grid that every category page shows its templates in, two columns.
     */
    static RecyclerView templateGrid(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the pager adds the returned view itself.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_templates, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 2));
        return recyclerView;
    }
}
