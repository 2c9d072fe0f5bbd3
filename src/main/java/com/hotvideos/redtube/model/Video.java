/*
 * An immutable value of link, title and view count. It implements Parcelable, so it is flattened
 * by writeToParcel and rebuilt by CREATOR on the other side.
 */
package com.hotvideos.redtube.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A YouTube video as the lists show it; it travels to the player as an Intent extra.
 */
public class Video implements Parcelable {
    private String link;
    private String title;
    private long viewCount;

    public Video(String link, String title, long viewCount) {
        this.link = link;
        this.title = title;
        this.viewCount = viewCount;
    }

    /**
     * The YouTube video id.
     */
    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public long getViewCount() {
        return viewCount;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads back string, string, long in exactly this order. Adding a field
        // means changing both places together.
        dest.writeString(link);
        dest.writeString(title);
        dest.writeLong(viewCount);
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the first readString fills link and
            // the second fills title, which matches writeToParcel.
            return new Video(in.readString(), in.readString(), in.readLong());
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
