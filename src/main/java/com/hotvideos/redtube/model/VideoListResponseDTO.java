/*
 * Pairs one page of ids with the token for the next page. VideoService.getVideoFromPlayListId
 * builds it. YouTube leaves out the token on the last page, so it is null there.
 */
package com.hotvideos.redtube.model;

import java.util.List;

/**
 * One page of a playlist: its video ids and the token of the page after it.
 */
public class VideoListResponseDTO {
    private List<String> videoIds;
    private String nextPageToken;

    public VideoListResponseDTO(List<String> videoIds, String nextPageToken) {
        this.videoIds = videoIds;
        this.nextPageToken = nextPageToken;
    }

    public List<String> getVideoIds() {
        return videoIds;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }
}
