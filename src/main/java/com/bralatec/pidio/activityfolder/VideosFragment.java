/*
 * Shows the videos of one folder in a vertical list. It reads the "folderName" argument, keeps the
 * entries of the shared DirectoriesFragment.listVideos whose folder name matches ignoring case,
 * and hands them to AdapterVideos; if no scan has filled that list, the screen is empty.
 */
package com.bralatec.pidio.activityfolder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralatec.pidio.R;
import com.bralatec.pidio.adapters.AdapterVideos;
import com.bralatec.pidio.models.VideosModel;

import java.util.ArrayList;

public class VideosFragment extends Fragment {
    private RecyclerView lv_files;
    private String folderName;
    private ArrayList<VideosModel> listFiles = new ArrayList<>();
    private AdapterVideos filesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_files, container, false);
        // getArguments() returns null when no arguments were set, so this line then throws instead
        // of showing an empty list.
        folderName = getArguments().getString("folderName");

        // The matches keep listVideos' order, newest video first.
        for (VideosModel videosModel : DirectoriesFragment.listVideos) {
            if (videosModel.getFolderName().equalsIgnoreCase(folderName)) {
                listFiles.add(videosModel);
            }
        }
        lv_files = view.findViewById(R.id.gv_files);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        lv_files.setLayoutManager(layoutManager);
        filesAdapter = new AdapterVideos(getActivity(), listFiles);
        lv_files.setAdapter(filesAdapter);
        return view;
    }
}
