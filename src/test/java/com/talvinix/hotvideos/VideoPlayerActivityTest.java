/*
 * Robolectric tests that open VideoPlayerActivity with a Video in its intent and check playback,
 * the related list, fullscreen and back handling, and two failure paths. setUp starts the server
 * through Start and resets the static VideoService.YOUTUBE_API_KEY before each test, since two
 * tests overwrite it. The helpers wait through Start.waitUntil on the bottomView adapter, which
 * they take as the sign that a related list has arrived: play() waits for the first list, and
 * waitForNewList() waits for a different adapter object than before.
 */
package com.talvinix.hotvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import com.google.android.youtube.player.YouTubePlayerView;
import com.hotvideos.redtube.model.Video;
import com.hotvideos.redtube.service.VideoService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    /**
     * Every test plays this video, and its id is expected back both as the player's video and as
     * the first related entry.
     */
    private static final Video CITY = new Video("trend000001", "City Lights Timelapse", 1);

    @Before
    public void setUp() throws Exception {
        Start.startServer();
        VideoService.YOUTUBE_API_KEY = "hotvideos-builtin-key";
    }

    /**
     * setup() runs the activity's start-up lifecycle before the wait for its first related list.
     */
    private static ActivityController<VideoPlayerActivity> play(Video video) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity.PLAYED_VIDEO_KEY, video);
        final ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        Start.waitUntil(() -> controller.get().bottomView.getAdapter() != null);
        return controller;
    }

    /**
     * Compares by identity, so each new related list must arrive in a new adapter object; the wait
     * must also report success.
     */
    private static void waitForNewList(final VideoPlayerActivity activity, final Object old) throws Exception {
        assertTrue(Start.waitUntil(() -> activity.bottomView.getAdapter() != old));
    }

    @Test
    public void playsWithRelatedBelowAndMovesOn() throws Exception {
        ActivityController<VideoPlayerActivity> controller = play(CITY);
        VideoPlayerActivity activity = controller.get();
        YouTubePlayerView.StandInPlayer player = activity.playerView.getPlayer();
        assertEquals("trend000001", player.getVideoId());
        assertTrue(player.isPlaying());
        // The related list holds the played video first, then the others: nine entries in all
        // here.
        assertEquals(9, activity.relatedVideos.size());
        assertEquals("trend000001", activity.relatedVideos.get(0).getLink());

        Object list = activity.bottomView.getAdapter();
        Video tapped = activity.relatedVideos.get(2);
        activity.bottomView.getChildAt(2).performClick();
        // The player switches at once on the tap; the related list reloads afterwards and then
        // starts with the tapped video.
        assertEquals(tapped.getLink(), player.getVideoId());
        waitForNewList(activity, list);
        assertEquals(tapped.getLink(), activity.relatedVideos.get(0).getLink());

        list = activity.bottomView.getAdapter();
        // When a video ends, entry 1 plays, the one after the current video at entry 0.
        Video next = activity.relatedVideos.get(1);
        activity.onVideoEnded();
        assertEquals(next.getLink(), player.getVideoId());
        waitForNewList(activity, list);

        // Only the orientation differs from the current configuration; landscape is expected to
        // make the player fullscreen and hide the list.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertTrue(player.isFullscreen());
        assertEquals(View.GONE, activity.bottomView.getVisibility());
        // The first back press only leaves fullscreen; the second finishes and opens MainActivity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(player.isFullscreen());
        assertEquals(View.VISIBLE, activity.bottomView.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVideoEndingWithOneRelatedVideoPlaysIt() throws Exception {
        VideoPlayerActivity activity = play(CITY).get();
        activity.relatedVideos = new ArrayList<>(Arrays.asList(CITY, new Video("trend000002", "Street Food Tour", 1)));
        activity.onVideoEnded();
        assertEquals("trend000002", activity.playerView.getPlayer().getVideoId());
    }

    @Test
    public void aFailedRelatedLookupStopsTheSpinnerAndSaysSo() throws Exception {
        // The related lookup is expected to fail with this key, hiding loadMore and showing the
        // load_failed toast.
        VideoService.YOUTUBE_API_KEY = "refused-key";
        Intent intent = new Intent().putExtra(VideoPlayerActivity.PLAYED_VIDEO_KEY, CITY);
        final VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertTrue(Start.waitUntil(() -> activity.loadMore.getVisibility() == View.GONE));
        assertEquals(activity.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyKeyTakesTheFailurePath() throws Exception {
        VideoService.YOUTUBE_API_KEY = "";
        Intent intent = new Intent().putExtra(VideoPlayerActivity.PLAYED_VIDEO_KEY, CITY);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Runs what was posted to the main looper, such as the player view's initialize callback,
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // No player exists because initialization failed, and the error is reported in a toast
        // naming the result.
        assertEquals(null, activity.playerView.getPlayer());
        assertTrue(ShadowToast.showedToast("There was an error initializing the YouTubePlayer (INVALID_APPLICATION_SIGNATURE)"));
    }
}
