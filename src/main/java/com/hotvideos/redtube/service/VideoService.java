/*
 * Wraps three YouTube Data API reads: one playlist page of ids, statistics for a set of ids, and
 * related videos, which is built on the statistics call. Every request carries the current
 * YOUTUBE_API_KEY, and after a refused call callers can step it through the backend's keyList with
 * nextYoutubeAPI. Only IOException is caught, so other runtime failures, such as a missing part in
 * a reply, reach the caller.
 */
package com.hotvideos.redtube.service;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.hotvideos.redtube.model.Video;
import com.hotvideos.redtube.model.VideoListResponseDTO;
import com.talvinix.hotvideos.MyApplication;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * YouTube Data API calls through the shared client. Each returns null when its call fails, so the
 * callers keep what is on screen.
 */
public class VideoService {
    /**
     * Read at each call; nextYoutubeAPI() replaces it with the next key of keyList.
     */
    public static String YOUTUBE_API_KEY = "hotvideos-builtin-key";
    /**
     * Keys handed out by the app's backend; set by MainActivity.
     */
    public static List<String> keyList;
    public static String keep2 = "vq8dm3";
    /**
     * YouTube caps maxResults at 50 for these list calls.
     */
    private static final long MAX_RESULTS = 50L;

    /**
     * Takes the key after the current one in keyList, going round; the first one when the current
     * key is not in the list. Without a list the key stays as it is.
     */
    public static void nextYoutubeAPI() {
        // The static is read once into a local, so the null check and the lookup see the same list
        // even if it is replaced in the meantime.
        List<String> keys = keyList;
        // An empty list is skipped too, which also keeps the modulo below from dividing by zero.
        if (keys != null && !keys.isEmpty()) {
            // Example with keys [a, b]: from a key not in the list, indexOf gives -1, so the index
            // is 0 and the key becomes a. From a it becomes b. From b, (1 + 1) % 2 = 0 gives a
            // again.
            YOUTUBE_API_KEY = keys.get((keys.indexOf(YOUTUBE_API_KEY) + 1) % keys.size());
        }
    }

    public static VideoListResponseDTO getVideoFromPlayListId(String playlistId, String pageToken) {
        try {
            // Only contentDetails is requested, which is enough for each item's video id. Titles
            // and counts come later from getVideoStatistic.
            YouTube.PlaylistItems.List request = MyApplication.getYouTube().playlistItems().list("contentDetails");
            request.setKey(YOUTUBE_API_KEY);
            request.setPlaylistId(playlistId);
            request.setMaxResults(MAX_RESULTS);
            // A null or empty token asks for the first page.
            if (StringUtils.isNotEmpty(pageToken)) {
                request.setPageToken(pageToken);
            }
            // execute runs the HTTP call and blocks the calling thread until the reply arrives.
            PlaylistItemListResponse response = request.execute();
            List<String> videoIds = new ArrayList<>();
            for (PlaylistItem item : response.getItems()) {
                videoIds.add(item.getContentDetails().getVideoId());
            }
            return new VideoListResponseDTO(videoIds, response.getNextPageToken());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Titles and view counts of the given videos, in the order of the ids.
     */
    public static List<Video> getVideoStatistic(List<String> videoIds) {
        try {
            YouTube.Videos.List request = MyApplication.getYouTube().videos().list("snippet,statistics");
            request.setKey(YOUTUBE_API_KEY);
            // All ids go into one comma-joined request; for example [x, y] becomes "x,y".
            request.setId(StringUtils.join(videoIds, ","));
            // Replies can come back in any order and can leave out ids that are no longer
            // available. Results are therefore keyed by id and then laid out in the caller's
            // order.
            Map<String, Video> found = new HashMap<>();
            for (com.google.api.services.youtube.model.Video item : request.execute().getItems()) {
                // A hidden view count comes back as null and is shown as 0.
                BigInteger views = item.getStatistics().getViewCount();
                found.put(item.getId(), new Video(item.getId(), item.getSnippet().getTitle(),
                        views == null ? 0 : views.longValue()));
            }
            List<Video> videos = new ArrayList<>();
            // Example: ids [a, b, c] with replies only for c and a give [a, c]. An id asked for
            // twice appears twice.
            for (String id : videoIds) {
                if (found.containsKey(id)) {
                    videos.add(found.get(id));
                }
            }
            return videos;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Videos related to the given one; the list can be added to.
     */
    public static List<Video> getRelatedVideoList(String videoId) {
        try {
            // Only the id part is fetched. Titles and counts come from the statistics call that
            // follows, which is a second request.
            YouTube.Search.List search = MyApplication.getYouTube().search().list("id");
            search.setKey(YOUTUBE_API_KEY);
            search.setRelatedToVideoId(videoId);
            search.setType("video");
            search.setMaxResults(MAX_RESULTS);
            List<String> videoIds = new ArrayList<>();
            for (SearchResult result : search.execute().getItems()) {
                videoIds.add(result.getId().getVideoId());
            }
            // If that second call fails it returns null, so this method returns null as well.
            return getVideoStatistic(videoIds);
        } catch (IOException e) {
            return null;
        }
    }
}
