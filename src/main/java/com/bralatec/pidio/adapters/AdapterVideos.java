/*
 * Binds each VideosModel to a card showing the file name, the size read from disk, the duration
 * text, the formatted date and a Glide thumbnail. Tapping a card starts VideoPlayerActivity with
 * the video's path. Rows reuse the adapter_list_folders layout, so its name view shows the file
 * name and its count view shows the size.
 */
package com.bralatec.pidio.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bralatec.pidio.R;
import com.bralatec.pidio.VideoPlayerActivity;
import com.bralatec.pidio.models.VideosModel;

import java.io.File;
import java.util.ArrayList;

public class AdapterVideos extends RecyclerView.Adapter<AdapterVideos.ViewHolder> {
    private ArrayList<VideosModel> listFiles = new ArrayList<>();
    private Context context;

    public AdapterVideos(Context context, ArrayList<VideosModel> listFiles) {
        this.listFiles = listFiles;
        this.context = context;
    }
    @Override
    public int getItemCount() {
        return listFiles.size();
    }

    @Override
    public long getItemId(int position) {
        // Each item's id is simply its position in the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView only reuses a
        // holder for the same position; onCreateViewHolder ignores the type and inflates the same
        // layout each time.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        File file = new File(listFiles.get(position).getFilePath());
        holder.fileNameText.setText(file.getName());
        // File.length() returns 0 when the file cannot be read, which formats as a zero size
        // rather than failing.
        holder.fileSizeText.setText(Formatter.formatShortFileSize(context, file.length()));
        holder.durationText.setVisibility(View.VISIBLE);
        holder.dateTakenText.setVisibility(View.VISIBLE);
        holder.durationText.setText(listFiles.get(position).getDuration());
        // The raw millisecond value is formatted as day, abbreviated month, year and 24-hour time
        // in the device locale.
        holder.dateTakenText.setText(DateFormat.format("dd MMM yyyy HH:mm", listFiles.get(position).getDateTaken()));
        // Glide loads a thumbnail from the video file itself, showing the video icon while loading
        // and when loading fails; centerCrop fills the image view.
        Glide.with(context).load(file).apply(new RequestOptions().placeholder(R.drawable.ic_video_file).error(R.drawable.ic_video_file).centerCrop()).into(holder.videoThumbnail);
        holder.videoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("onItemClickFiles", listFiles.get(position).getFilePath());
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                // VideoPlayerActivity receives the file path under the key "pathVideo".
                intent.putExtra("pathVideo", listFiles.get(position).getFilePath());
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_list_folders, parent, false);
        return new ViewHolder(v);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView fileNameText, fileSizeText, durationText, dateTakenText;
        ImageView videoThumbnail;
        CardView videoCard;

        /**
         * The ids are those of the folder row layout, shared with AdapterFolders, plus the
         * duration and date views.
         */
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            videoCard = itemView.findViewById(R.id.cv_folders);
            fileNameText = itemView.findViewById(R.id.tv_folder);
            fileSizeText = itemView.findViewById(R.id.tv_folder2);
            durationText = itemView.findViewById(R.id.tv_duration);
            dateTakenText = itemView.findViewById(R.id.tv_date_taken);
            videoThumbnail = itemView.findViewById(R.id.iv_image_folders);
        }
    }
}
