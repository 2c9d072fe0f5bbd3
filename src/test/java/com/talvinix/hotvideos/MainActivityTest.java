/*
 * Robolectric tests that drive the real MainActivity against the local server that Start brings
 * up. They cover the category table, the drawer, paging, refresh, store links, the back-press
 * dialog, key rotation and ads. setUp starts the server once and resets VideoService's static key
 * state, because those statics would otherwise carry over from one test to the next.
 * Start.waitUntil runs the main looper until the background loads have posted their results.
 */
package com.talvinix.hotvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.hotvideos.redtube.api.utils.Secure;
import com.hotvideos.redtube.model.CategoryItem;
import com.hotvideos.redtube.model.Video;
import com.hotvideos.redtube.service.VideoService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The eight titles of the first home playlist page, in the order the server sends them. The
     * paging and refresh tests compare against this list.
     */
    static final List<String> HOME_PAGE_ONE = Arrays.asList("City Lights Timelapse", "Street Food Tour",
            "Mountain Bike Descent", "Robot Dance Battle", "Ocean Storm Footage", "Desert Night Sky",
            "Tiny House Build", "Volcano Up Close");

    @Before
    public void setUp() throws Exception {
        Start.startServer();
        // The key and the list are static, so each test resets them. Without this, a test that set
        // refused-key or a keyList would change what the next test sees.
        VideoService.YOUTUBE_API_KEY = "hotvideos-builtin-key";
        VideoService.keyList = null;
    }

    /**
     * Builds and resumes MainActivity, then fails the test unless the home fragment has videos
     * within waitUntil's ten seconds.
     */
    static MainActivity launch() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Start.waitUntil(() -> !Start.fragment(activity).videos.isEmpty()));
        return activity;
    }

    static List<String> titles(List<Video> videos) {
        List<String> titles = new ArrayList<>();
        for (Video video : videos) {
            titles.add(video.getTitle());
        }
        return titles;
    }

    /**
     * Picks a drawer item and waits until a new fragment has replaced the old one and has videos.
     * Comparing with before keeps the wait from passing on the fragment that was already loaded.
     * The wait's result is not asserted, so a timeout shows up in the caller's own checks.
     */
    private static ListVideoFragment select(final MainActivity activity, int itemId) throws Exception {
        final ListVideoFragment before = Start.fragment(activity);
        activity.onNavigationItemSelected(activity.mDrawer.getMenu().findItem(itemId));
        Start.waitUntil(() -> Start.fragment(activity) != before && !Start.fragment(activity).videos.isEmpty());
        return Start.fragment(activity);
    }

    @Test
    public void startShowsToolbarDrawerAndHomeVideos() throws Exception {
        MainActivity activity = launch();
        List<CategoryItem> categories = MyApplication.categoryList;
        // Index 0 is a playlist, index 2 is the vines keyword search, and index 6 is another
        // playlist.
        assertEquals("PLrEnWoR732-BHrPp_Pm8_VleD68f9s14-", categories.get(0).getUrl());
        assertEquals(CategoryItem.Type.SEARCH, categories.get(2).getType());
        assertEquals("vines", categories.get(2).getKeySearch());
        assertEquals("PL8fVUTBmJhHJDAtZwiIOooPRurN0hna-j", categories.get(6).getUrl());
        assertEquals("Trends Videos", activity.toolbar.getTitle().toString());
        // Nine entries in the drawer menu.
        assertEquals(9, activity.mDrawer.getMenu().size());
        ListVideoFragment home = Start.fragment(activity);
        assertEquals(HOME_PAGE_ONE, titles(home.videos));
        // Eight rows for the first page, and the load-more wheel is hidden once loading ends.
        assertEquals(8, home.listView.getCount());
        assertEquals(View.GONE, home.loadMoreWheel.getVisibility());
    }

    @Test
    public void scrollingToTheBottomAppendsTheNextPlaylistPage() throws Exception {
        final ListVideoFragment home = Start.fragment(launch());
        // Coming to rest away from the last two rows loads nothing.
        shadowOf(home.listView).getOnScrollListener().onScrollStateChanged(home.listView, 0);
        assertEquals(View.GONE, home.loadMoreWheel.getVisibility());
        Start.scrollToEnd(home.listView);
        // The wheel shows at once, before the next page arrives.
        assertEquals(View.VISIBLE, home.loadMoreWheel.getVisibility());
        // The next page adds two rows: 8 + 2 = 10.
        assertTrue(Start.waitUntil(() -> home.videos.size() == 10));
        assertEquals(HOME_PAGE_ONE, titles(home.videos.subList(0, 8)));
        // Index 9 is the last of the ten rows.
        assertEquals("Snowboard Trick Fails", home.videos.get(9).getTitle());
        assertEquals(View.GONE, home.loadMoreWheel.getVisibility());
        // That was the last page: nothing more is asked for.
        Start.scrollToEnd(home.listView);
        assertEquals(View.GONE, home.loadMoreWheel.getVisibility());
    }

    @Test
    public void pullToRefreshClearsAndReloadsTheFirstPage() throws Exception {
        final ListVideoFragment home = Start.fragment(launch());
        Start.scrollToEnd(home.listView);
        assertTrue(Start.waitUntil(() -> home.videos.size() == 10));
        // The list must be empty straight after the pull, before the reload comes back.
        Start.pullToRefresh(home);
        assertEquals(0, home.listView.getCount());
        assertTrue(Start.waitUntil(() -> !home.videos.isEmpty()));
        assertEquals(HOME_PAGE_ONE, titles(home.videos));
    }

    @Test
    public void keywordCategoryListsSearchResultsAndPagesOn() throws Exception {
        MainActivity activity = launch();
        // item_03 picks the keyword category, the same vines search checked at index 2 above.
        final ListVideoFragment vines = select(activity, R.id.item_03);
        assertEquals("Best Vines", activity.toolbar.getTitle().toString());
        assertEquals(8, vines.videos.size());
        // Newest first.
        assertEquals("Kids Vines", vines.videos.get(0).getTitle());
        // A refresh starts again from the first page.
        Start.pullToRefresh(vines);
        // The refresh reloads the first page, so the newest title is at the top again.
        assertTrue(Start.waitUntil(() -> !vines.videos.isEmpty()));
        assertEquals("Kids Vines", vines.videos.get(0).getTitle());
        Start.scrollToEnd(vines.listView);
        assertTrue(Start.waitUntil(() -> vines.videos.size() == 10));
        // Every title on both pages must contain the keyword, ignoring case. The title is passed
        // as the message so a failure names it.
        for (String title : titles(vines.videos)) {
            assertTrue(title, title.toLowerCase().contains("vines"));
        }
    }

    @Test
    public void drawerItemsSetTitleAndCategory() throws Exception {
        MainActivity activity = launch();
        int[] items = {R.id.nav_item_home, R.id.item_01, R.id.item_02, R.id.item_04, R.id.item_05, R.id.item_06, R.id.item_07};
        String[] titles = {"Trends Videos", "Trends Videos", "Hot 360 Videos", "New Videos - Games", "New Trailer", "Hot Music", "Hot Sports"};
        // The category index that each item must set. Home and item_01 both use 0, and item_07
        // also expects 0 while showing its own title.
        int[] categories = {0, 0, 1, 3, 4, 5, 0};
        for (int i = 0; i < items.length; i++) {
            ListVideoFragment shown = select(activity, items[i]);
            assertEquals(titles[i], activity.toolbar.getTitle().toString());
            // titles[i] is the failure message, so a failing assertion names the item.
            assertEquals(titles[i], categories[i], shown.getCategoryId());
        }
    }

    @Test
    public void storePagesOpenFromRateAndGoToStore() throws Exception {
        MainActivity activity = launch();
        ListVideoFragment shown = Start.fragment(activity);
        // Rate opens the app's own store page, and the fragment already shown stays in place.
        activity.onNavigationItemSelected(activity.mDrawer.getMenu().findItem(R.id.nav_sub_rate));
        assertEquals("market://details?id=com.talvinix.hotvideos",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Runs pending work on the looper first, so a fragment transaction would already have
        // replaced the fragment before the same-instance check.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, Start.fragment(activity));
        // goToStore opens a store search rather than a details page.
        activity.goToStore();
        assertEquals("market://search?q=pub:ExampleStudio", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFailedLoadStopsTheSpinnerAndSaysSo() throws Exception {
        // Set before the activity is built, so the very first home load uses a key the server
        // refuses.
        VideoService.YOUTUBE_API_KEY = "refused-key";
        final ListVideoFragment home = Start.fragment(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Waits for the spinner to stop instead of for videos, which never arrive.
        assertTrue(Start.waitUntil(() -> !home.refreshLayout.isRefreshing()));
        assertTrue(home.videos.isEmpty());
        assertEquals(home.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAVideoOpensThePlayerWithIt() throws Exception {
        MainActivity activity = launch();
        ListView list = Start.fragment(activity).listView;
        // Position 1 is the second row, whose Video travels as a parcel in the player intent.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        Video video = intent.getParcelableExtra(VideoPlayerActivity.PLAYED_VIDEO_KEY);
        assertEquals("trend000002", video.getLink());
        assertEquals("Street Food Tour", video.getTitle());
    }

    @Test
    public void everySecondBackPressShowsTheOtherAppsDialog() throws Exception {
        final MainActivity first = launch();
        // Waits for the apps list from the backend, which the dialog needs.
        assertTrue(Start.waitUntil(() -> first.apps != null));
        first.onBackPressed();
        assertTrue(first.isFinishing());

        // Both activities share preferences within this test, so this press is the second one
        // overall and shows the dialog instead of finishing.
        final MainActivity second = launch();
        assertTrue(Start.waitUntil(() -> second.apps != null));
        second.onBackPressed();
        assertFalse(second.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView apps = (ListView) dialog.findViewById(R.id.custom_list);
        assertEquals(2, apps.getCount());
        // Passing null to getView builds a new row, and its click opens the first app's store
        // page.
        apps.getAdapter().getView(0, null, apps).performClick();
        assertEquals("market://details?id=com.talvinix.funnyclips",
                shadowOf(second).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEvenBackPressWithoutAppsLeaves() throws Exception {
        MainActivity activity = launch();
        // Storing 1 makes the coming press one at which the dialog would be due.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(MainActivity.SHOW_OTHER_APP, 1).commit();
        // With an empty list there is nothing to show, so the press finishes the activity.
        activity.apps = Collections.emptyList();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // No dialog was created at any point in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void keyListArrivesAndARefusedSearchRetriesWithTheNextKey() throws Exception {
        MainActivity activity = launch();
        // The key list comes from the backend in the background after launch.
        assertTrue(Start.waitUntil(() -> VideoService.keyList != null));
        assertEquals(Arrays.asList("spare-key-1", "spare-key-2"), VideoService.keyList);
        // refused-key is not in the list, so after the first refusal nextYoutubeAPI moves from
        // index -1 + 1 = 0 to spare-key-1, and the retry loads all eight results.
        VideoService.YOUTUBE_API_KEY = "refused-key";
        ListVideoFragment vines = select(activity, R.id.item_03);
        assertEquals(8, vines.videos.size());
        assertEquals("spare-key-1", VideoService.YOUTUBE_API_KEY);
    }

    @Test
    public void nextYoutubeApiGoesRoundAndNeedsAList() {
        // keyList is null after setUp, so the key stays as it is.
        VideoService.nextYoutubeAPI();
        assertEquals("hotvideos-builtin-key", VideoService.YOUTUBE_API_KEY);
        VideoService.keyList = Arrays.asList("a", "b");
        // The current key is not in [a, b], so index -1 + 1 = 0 gives a.
        VideoService.nextYoutubeAPI();
        assertEquals("a", VideoService.YOUTUBE_API_KEY);
        VideoService.nextYoutubeAPI();
        // From a to b, then (1 + 1) % 2 = 0 gives a again.
        VideoService.nextYoutubeAPI();
        assertEquals("a", VideoService.YOUTUBE_API_KEY);
    }

    @Test
    public void getKey1GivesAnEmptyStringWhenEncryptFails() {
        // A null text makes Secure.encrypt throw, and getKey1 turns that into an empty string.
        assertEquals("", ListVideoFragment.getKey1(null, new Secure()));
    }

    @Test
    public void adsLoadAndAnInterstitialReloadsAfterItIsShown() throws Exception {
        MainActivity activity = launch();
        // Both the banner and the first interstitial load at launch.
        assertTrue(Start.fragment(activity).adView.isLoaded());
        assertTrue(activity.interstitialAd.isLoaded());
        select(activity, R.id.item_06);
        // Switching to item_06 shows one interstitial, after which a new one is loaded.
        assertEquals(1, activity.interstitialAd.getShownCount());
        assertTrue(activity.interstitialAd.isLoaded());
    }
}
