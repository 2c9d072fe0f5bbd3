/*
 * Binds each Video to the two-line system row: text1 gets the title and text2 the view count.
 */
package com.hotvideos.redtube.myadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hotvideos.redtube.model.Video;

import java.util.List;

/**
 * Rows of title and view count over the caller's own list, which it shows as it changes.
 */
public class ListVideoAdapter extends ArrayAdapter<Video> {
    public ListVideoAdapter(Context context, List<Video> videos) {
        // Passing text1 as the field id makes the superclass write item.toString() there, and
        // getView then replaces it. ArrayAdapter keeps this list by reference, so the caller
        // changes it and then calls notifyDataSetChanged.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, videos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Example: a viewCount of 1234 shows as "1234 views", with no digit grouping.
        Video video = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(video.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(video.getViewCount() + " views");
        return view;
    }
}
