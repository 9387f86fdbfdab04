/*
 * Lists the saved videos by file name and plays the tapped one in ALSHDVLPR_MVSTATUS_Video_Player.
 * onCreateView builds the ListView and its click handler once. onResume rescans the folder,
 * refills videos and sets a new adapter of names in the same order, so row i always names
 * videos.get(i).
 */
package com.callelix.videomasterstatusmakermusicvideo.myalbum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.callelix.videomasterstatusmakermusicvideo.ALSHDVLPR_MVSTATUS_Video_Player;
import com.callelix.videomasterstatusmakermusicvideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The user's saved videos: the MP4 files both renders write to <app_name>/video/, newest first.
 */
public class ALSHDVLPR_MVSTATUS_AlbumFrag extends Fragment {
    ListView listView;
    /**
     * Parallel to the adapter's names and rebuilt on every resume; the click handler reads it by
     * row position.
     */
    ArrayList<File> videos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ALSHDVLPR_MVSTATUS_Video_Player.class);
                intent.putExtra("videourl", videos.get(position).getAbsolutePath());
                startActivity(intent);
            }
        });
        return listView;
    }

    /**
     * The folder is read again each time the page comes back, so a new render shows up.
     */
    @Override
    public void onResume() {
        super.onResume();
        File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/video");
        File[] files = dir.listFiles();
        videos.clear();
        // listFiles returns null when the folder doesn't exist yet, for example before the first
        // render, and the list then stays empty.
        if (files != null) {
            for (File file : files) {
                // The match is case-sensitive, so a file ending in .MP4 is left out.
                if (file.getName().endsWith(".mp4")) {
                    videos.add(file);
                }
            }
        }
        Collections.sort(videos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b before a puts the newest first: files modified at 200 and 100 come out as 200,
                // then 100.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        ArrayList<String> names = new ArrayList<>();
        for (File video : videos) {
            names.add(video.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }
}
