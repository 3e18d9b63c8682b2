/*
 * Scans the device's video media store on a background thread, groups the videos by folder name
 * and shows one row per folder with its file count. onCreateView binds the views and then starts
 * getFoldersPath, whose onPostExecute builds an AdapterFolders on the main thread from the two
 * lists filled during the scan. The static listVideos holds every scanned video and is also read
 * by VideosFragment to pick one folder's videos, so a folder can only show videos once a scan has
 * filled it. Each scan clears both lists before refilling them.
 */
package com.bralatec.pidio.activityfolder;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralatec.pidio.R;
import com.bralatec.pidio.adapters.AdapterFolders;
import com.bralatec.pidio.models.FolderModel;
import com.bralatec.pidio.models.VideosModel;
import com.bralatec.pidio.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class DirectoriesFragment extends Fragment {
    private RecyclerView recyclerFolders;
    private LinearLayout viewNoVideos;
    /**
     * One entry per distinct folder name, compared ignoring case; the entry keeps the spelling of
     * the first video seen in that folder.
     */
    private ArrayList<FolderModel> listFolder = new ArrayList<>();
    private AdapterFolders adapterFolders;
    /**
     * Static and shared: one entry per cursor row of the latest scan, read by VideosFragment when
     * a folder is opened.
     */
    public static ArrayList<VideosModel> listVideos = new ArrayList<>();

    @SuppressLint("StaticFieldLeak")
    public void getFoldersPath() {
        // The serial executor makes a second scan wait for the first to finish, so two scans never
        // clear and fill the same lists at the same time.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Without clearing, each repeated scan would append every video and folder count a
                // second time.
                listVideos.clear();
                listFolder.clear();
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN};
                // Once the screen is left the fragment has no activity, and nothing is queried.
                FragmentActivity activity = getActivity();
                ContentResolver cr = activity != null ? activity.getContentResolver() : null;
                if (cr != null) {
                    // Rows come newest DATE_TAKEN first, so listVideos keeps that order, and
                    // folders are listed in the order their newest video appears.
                    Cursor cursor = cr.query(uri, projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
                    if (cursor != null) {
                        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor
                        // lacks the column.
                        int columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                        Log.e("total column", cursor.getColumnCount() + "");
                        Log.e("total column names", cursor.getColumnNames().length + "");
                        Log.e("total Count", cursor.getCount() + "");
                        for (String columnName : cursor.getColumnNames()) {
                            Log.e("column names", columnName);
                        }
                        int columnIndexFolderName = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                        int columnDuration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                        int columnDate = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
                        // Each row yields one VideosModel and either bumps an existing folder's
                        // count or adds a new folder with a count of 1.
                        while (cursor.moveToNext()) {
                            String columnNameData = cursor.getString(columnIndexData);
                            String columnFolderName = cursor.getString(columnIndexFolderName);
                            // A video in the storage root has no bucket name; it is listed under
                            // its directory's name.
                            if (columnFolderName == null) columnFolderName = new File(columnNameData).getParentFile().getName();
                            long columnDurationLong = cursor.getLong(columnDuration);
                            long columnDateLong = cursor.getLong(columnDate);
                            Log.e("Column", columnNameData);
                            Log.e("Folder", columnFolderName);
                            Log.e("Duration", columnDurationLong + "");
                            // Linear search by name ignoring case: rows in "Camera", "camera" and
                            // "Movies" give two folders, "Camera" with 2 files and "Movies" with
                            // 1.
                            boolean isFound = false;
                            for (FolderModel folderModel : listFolder) {
                                if (folderModel.getFolderName().equalsIgnoreCase(columnFolderName)) {
                                    listFolder.get(listFolder.indexOf(folderModel)).setTotalFiles(folderModel.getTotalFiles() + 1);
                                    isFound = true;
                                    break;
                                }
                            }
                            if (!isFound) {
                                FolderModel newFolderModel = new FolderModel();
                                newFolderModel.setFolderName(columnFolderName);
                                newFolderModel.setTotalFiles(1);
                                listFolder.add(newFolderModel);
                            }
                            VideosModel videosModel = new VideosModel();
                            videosModel.setFolderName(columnFolderName);
                            videosModel.setFilePath(columnNameData);
                            // Duration is stored as the display string from Utils, so the raw
                            // milliseconds are not kept on the model.
                            videosModel.setDuration(Utils.milliSecondsToTimer(columnDurationLong));
                            // The date stays as raw milliseconds and is formatted only when
                            // AdapterVideos binds the row.
                            videosModel.setDateTaken(columnDateLong);
                            listVideos.add(videosModel);
                        }
                        cursor.close();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // The screen was left while the query ran, so there is no list to fill.
                if (getActivity() == null) return;
                // The empty-state view is shown only when the scan found no videos; INVISIBLE
                // hides it while keeping its layout space.
                viewNoVideos.setVisibility(listVideos.size() > 0 ? View.INVISIBLE : View.VISIBLE);
                // The adapter gets the same list objects this fragment fills, so a later scan
                // changes the data it reads.
                adapterFolders = new AdapterFolders(getActivity(), listFolder, listVideos);
                recyclerFolders.setAdapter(adapterFolders);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_directories, container, false);
        viewNoVideos = view.findViewById(R.id.no_videos_view);
        recyclerFolders = view.findViewById(R.id.gv_folder);
        recyclerFolders.setLayoutManager(new LinearLayoutManager(getActivity()));
        getFoldersPath();
        return view;
    }


}
