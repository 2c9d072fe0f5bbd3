/*
 * Robolectric tests of SearchActivity against the local server. They cover opening it from
 * MainActivity, running a search through the keyboard's search action, opening results in the
 * player with an interstitial on every second open, and the tablet check by screen width.
 */
package com.talvinix.hotvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.hotvideos.redtube.model.Video;
import com.hotvideos.redtube.service.VideoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Before
    public void setUp() throws Exception {
        Start.startServer();
        // Resets the static key, which another test class may have left set to refused-key.
        VideoService.YOUTUBE_API_KEY = "hotvideos-builtin-key";
    }

    /**
     * Builds the activity from the given intent, which may be null, types the query and fires the
     * IME search action. It then fails the test unless results arrive within ten seconds.
     */
    private static SearchActivity search(Intent intent, String query) throws Exception {
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        activity.etSearch.setText(query);
        activity.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Start.waitUntil(() -> !activity.videos.isEmpty()));
        return activity;
    }

    @Test
    public void searchIconOpensTheScreenWhoseSearchActionListsResults() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_search).performClick();
        // The intent that the search icon started is used to build SearchActivity, just as the
        // system would.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // A padded, lower-case query still finds the one title that contains "Street".
        SearchActivity activity = search(intent, " street ");
        assertEquals(1, activity.lvVideoList.getCount());
        assertEquals("Street Food Tour", ((Video) activity.lvVideoList.getItemAtPosition(0)).getTitle());
        // Under the default qualifiers the screen is narrower than the 800dp used in the last
        // test.
        assertFalse(activity.isTablet());
        activity.findViewById(R.id.bt_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOpensThePlayerAndEverySecondOpenShowsAnInterstitial() throws Exception {
        SearchActivity activity = search(null, "vines");
        // The count is read first, so the checks below measure only these taps.
        int shown = activity.interstitialAd.getShownCount();
        ListView list = activity.lvVideoList;
        // The first open shows no interstitial.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Video video = shadowOf(activity).getNextStartedActivity().getParcelableExtra(VideoPlayerActivity.PLAYED_VIDEO_KEY);
        assertEquals("vines000010", video.getLink());
        assertEquals(shown, activity.interstitialAd.getShownCount());
        // The second open shows one interstitial, and the stored VIEW_DETAIL count is then 2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(shown + 1, activity.interstitialAd.getShownCount());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt(SearchActivity.VIEW_DETAIL, 0));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void aScreenOverSixHundredDpIsATablet() {
        assertTrue(Robolectric.buildActivity(SearchActivity.class).setup().get().isTablet());
    }
}
