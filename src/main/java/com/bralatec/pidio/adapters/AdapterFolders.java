/*
 * Binds each FolderModel to a card showing a fixed folder icon, the file count in brackets and the
 * folder name. Tapping a card passes that folder's name to ActivityVideos.replaceFragment, which
 * the code here calls statically. The folder list is the one the caller passes in, read directly
 * for both the row count and each row's data.
 */
package com.bralatec.pidio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bralatec.pidio.ActivityVideos;
import com.bralatec.pidio.R;
import com.bralatec.pidio.models.FolderModel;
import com.bralatec.pidio.models.VideosModel;

import java.util.ArrayList;

public class AdapterFolders extends RecyclerView.Adapter<AdapterFolders.ViewHolder> {
    private final ArrayList<FolderModel> listFolderName;
    private LayoutInflater mInflate;
    private ArrayList<VideosModel> listVideos;

    public AdapterFolders(Context context, ArrayList<FolderModel> listFolderName, ArrayList<VideosModel> listVideos) {
        this.listFolderName = listFolderName;
        this.listVideos = listVideos;
        mInflate = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return listFolderName.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.folderThumbnail.setImageResource(R.drawable.ic_folder_video);
        // A folder with 3 files shows as "[3] ", with a trailing space before the name view.
        holder.folderCountText.setText("[" + listFolderName.get(position).getTotalFiles() + "] ");
        holder.folderNameText.setText(listFolderName.get(position).getFolderName());
        holder.folderCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound, and the name is looked up again
                // from the list at tap time.
                ActivityVideos.replaceFragment(listFolderName.get(position).getFolderName());
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflate.inflate(R.layout.adapter_list_folders, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the row's child views once per inflated row so binding does not search the tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView folderCard;
        TextView folderNameText, folderCountText;
        ImageView folderThumbnail;

        public ViewHolder(View itemView) {
            super(itemView);
            folderNameText = itemView.findViewById(R.id.tv_folder);
            folderCard = itemView.findViewById(R.id.cv_folders);
            folderCountText = itemView.findViewById(R.id.tv_folder2);
            folderThumbnail = itemView.findViewById(R.id.iv_image_folders);
        }
    }
}
