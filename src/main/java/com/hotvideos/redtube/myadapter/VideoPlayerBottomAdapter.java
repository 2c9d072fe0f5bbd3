/*
 * RecyclerView adapter for the list below the player. Holder looks up the two text views once for
 * each inflated row, and onBindViewHolder fills them for each position. A tap calls
 * changePlayVideo on the owning VideoPlayerActivity. getItemCount reads the caller's list each
 * time, so the caller must notify the adapter after changing that list.
 */
package com.hotvideos.redtube.myadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hotvideos.redtube.model.Video;
import com.talvinix.hotvideos.VideoPlayerActivity;

import java.util.List;

/**
 * The videos below the player, with title and view count; a tap plays that video.
 */
public class VideoPlayerBottomAdapter extends RecyclerView.Adapter<VideoPlayerBottomAdapter.Holder> {
    public static String keep1 = "mz4rt";
    private final VideoPlayerActivity activity;
    private final List<Video> videos;

    public VideoPlayerBottomAdapter(VideoPlayerActivity activity, List<Video> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // supplies the layout params.
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Video video = videos.get(position);
        holder.title.setText(video.getTitle());
        holder.views.setText(video.getViewCount() + " views");
        // The listener captures this position's Video and is set again at every bind, so a reused
        // holder never plays the video it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changePlayVideo(video);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Keeps the findViewById results so that binding a reused row skips the lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView views;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            views = itemView.findViewById(android.R.id.text2);
        }
    }
}
