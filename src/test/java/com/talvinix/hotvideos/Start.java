/*
 * main passes its arguments on in a system property and runs the single test. run starts the
 * server, launches MainActivity, and then reads the steps word by word; some words take the next
 * word as their argument. Each step acts on the screen at the top of a stack of activity
 * controllers, and print describes that top screen afterwards. startServer, waitUntil, fragment,
 * scrollToEnd and pullToRefresh also serve MainActivityTest and SearchActivityTest.
 */
package com.talvinix.hotvideos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hotvideos.redtube.api.service.ServiceBuilder;
import com.hotvideos.redtube.service.Auth;
import com.hotvideos.redtube.service.VideoService;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * The README's start, no test (surefire runs only *Test classes): brings up the stand-in server
 * from stubs/, then the real MyApplication and MainActivity under Robolectric against it, waits
 * until the home list has loaded and prints what the screen shows. Then it takes the steps given
 * on the command line (see README), printing the screen after each one.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Static, so one server serves every test in the JVM. startServer checks it before creating
     * one.
     */
    private static StandInServer server;
    /**
     * Controllers of the open activities, with the top screen first. open pushes onto it, a back
     * press that finishes a screen pops it, and an empty stack relaunches MainActivity.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * The MainActivity of the current launch. The more, refresh, drawer and search steps always
     * act on it, even when another screen is on top.
     */
    private MainActivity main;
    /**
     * How many toasts print has already reported, so each toast is printed only once.
     */
    private int toastsPrinted;

    public static void main(String[] args) {
        // JUnitCore cannot pass arguments to a test, so the steps travel in a system property,
        // joined with spaces.
        System.setProperty("hotvideos.start.steps", String.join(" ", args));
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when the run test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Brings up the stand-in server once and points the app's settings at it.
     */
    static void startServer() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port. The data file can be changed with its own
            // property.
            server = new StandInServer(0, System.getProperty("hotvideos.standin.data", "stubs/data.json"));
            // Both properties are set before any client is built, because Auth.rootUrl and
            // ServiceBuilder.getService read them when they are called.
            System.setProperty(Auth.ROOT_URL_PROPERTY, server.url());
            System.setProperty(ServiceBuilder.BASE_URL_PROPERTY, server.url());
        }
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each turn moves Robolectric's main looper ahead by 20 ms so that posted and delayed
            // tasks run. The condition is checked only afterwards, so even a condition that is
            // already true costs one turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            // The deadline is checked after the condition, so a condition met on the last turn
            // still counts as success.
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
    }

    static ListVideoFragment fragment(MainActivity activity) {
        // frame_content holds the list that is shown now. The cast fails if anything else is
        // there.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        return (ListVideoFragment) fragment;
    }

    /**
     * Scrolls the list to its last row and lets the scroll come to rest, as a finger would.
     */
    static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        // A touch scroll is reported first so the listener sees a scroll begin, then the jump to
        // the last row, then the stop.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // Example: with 8 rows this selects position 7.
        list.setSelection(list.getCount() - 1);
        // Lets the layout pass run, so the last rows are on screen before the idle state is
        // reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Pulls the list down, as a finger would: the spinner turns and the layout's listener is told.
     */
    static void pullToRefresh(ListVideoFragment list) {
        // The spinner is turned on here because calling the listener does not turn it on.
        list.refreshLayout.setRefreshing(true);
        // SwipeRefreshLayout has no getter for its listener, so the private field mListener is
        // read by reflection. If that field is renamed in the support library, this line breaks.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(list.refreshLayout, "mListener").onRefresh();
    }

    /**
     * Starts the activity that the current screen asked for, as the system would.
     */
    private <T extends Activity> T open(Class<T> type) {
        // Takes and consumes the intent that the top screen started last, and builds the target
        // from it so that extras such as the played video reach the new activity.
        Intent intent = shadowOf(screens.peek().get()).getNextStartedActivity();
        // setup drives the new activity through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.push(controller);
        return controller.get();
    }

    private void launchMain() throws InterruptedException {
        screens.push(Robolectric.buildActivity(MainActivity.class).setup());
        main = (MainActivity) screens.peek().get();
        // Waits for both the home list and the backend's key list, so the first print shows loaded
        // content. A timeout is ignored and print then shows whatever is there.
        waitUntil(() -> !fragment(main).videos.isEmpty() && VideoService.keyList != null);
        System.out.println("YouTube keys from the backend: " + VideoService.keyList);
        print();
    }

    @Test
    public void run() throws Exception {
        startServer();
        launchMain();
        // trim and then split on whitespace. An empty property gives one empty word, which is
        // skipped below.
        Iterator<String> steps = Arrays.asList(System.getProperty("hotvideos.start.steps", "").trim().split("\\s+")).iterator();
        while (steps.hasNext()) {
            String step = steps.next();
            if (step.isEmpty()) {
                continue;
            }
            Activity current = screens.peek().get();
            System.out.println("> " + step);
            if (step.equals("more")) {
                final ListVideoFragment list = fragment(main);
                scrollToEnd(list.listView);
                // Waits for the load-more wheel to hide, which also covers the case where no page
                // was requested.
                waitUntil(() -> list.loadMoreWheel.getVisibility() != View.VISIBLE);
            } else if (step.equals("refresh")) {
                final ListVideoFragment list = fragment(main);
                pullToRefresh(list);
                waitUntil(() -> !list.refreshLayout.isRefreshing());
            } else if (step.equals("drawer")) {
                // drawer takes the next word as a resource id name, for example item_03.
                // getIdentifier returns 0 for an unknown name, and steps.next throws when no word
                // follows.
                String name = steps.next();
                main.onNavigationItemSelected(main.mDrawer.getMenu().findItem(
                        main.getResources().getIdentifier(name, "id", main.getPackageName())));
                waitUntil(() -> !fragment(main).refreshLayout.isRefreshing());
            } else if (step.equals("search")) {
                main.findViewById(R.id.iv_search).performClick();
                // open consumes the intent that the search icon started and pushes SearchActivity
                // onto the stack.
                final SearchActivity search = open(SearchActivity.class);
                search.etSearch.setText(steps.next());
                search.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                waitUntil(() -> !search.videos.isEmpty());
            } else if (step.equals("open")) {
                // Uses the search results when the search screen is on top, and the main list
                // otherwise.
                ListView list = current instanceof SearchActivity ? ((SearchActivity) current).lvVideoList : fragment(main).listView;
                int row = Integer.parseInt(steps.next());
                // getChildAt counts only visible rows, so the row number is shifted by the first
                // visible position. Example: row 9 with row 4 at the top is child 5.
                list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
                final VideoPlayerActivity player = open(VideoPlayerActivity.class);
                // The player is ready once its bottom list has an adapter.
                waitUntil(() -> player.bottomView.getAdapter() != null);
            } else if (step.equals("related") || step.equals("ended")) {
                final VideoPlayerActivity player = (VideoPlayerActivity) current;
                // The player sets a new adapter when its next list has loaded, so a changed
                // adapter instance marks the end of the step.
                final Object before = player.bottomView.getAdapter();
                if (step.equals("ended")) {
                    player.onVideoEnded();
                } else {
                    // related N clicks the N-th child of the bottom list, counted from the first
                    // visible row.
                    player.bottomView.getChildAt(Integer.parseInt(steps.next())).performClick();
                }
                waitUntil(() -> player.bottomView.getAdapter() != before);
            } else if (step.equals("rotate")) {
                Configuration config = new Configuration(current.getResources().getConfiguration());
                // Swaps landscape and portrait. Any other orientation becomes landscape.
                config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
                // The controller applies the new configuration and recreates the activity unless
                // the activity handles the change itself; either way it then holds the current
                // instance.
                screens.peek().configurationChange(config);
            } else if (step.equals("back") && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                ShadowDialog.getLatestDialog().onBackPressed();
            } else if (step.equals("back")) {
                // Waits for the apps list, because MainActivity's back press can need it for the
                // other-apps dialog.
                waitUntil(() -> main.apps != null);
                current.onBackPressed();
                if (current.isFinishing()) {
                    System.out.println(current.getClass().getSimpleName() + " closed");
                    // Only a finishing screen leaves the stack. Otherwise it stays on top, for
                    // example when the dialog opened instead.
                    screens.pop();
                    if (screens.isEmpty()) {
                        System.out.println("(launched again)");
                        launchMain();
                        // continue skips the print at the end, because launchMain has already
                        // printed.
                        continue;
                    }
                }
            } else if (step.equals("app")) {
                // app N clicks the N-th visible row of the latest dialog.
                Dialog dialog = ShadowDialog.getLatestDialog();
                ((ListView) dialog.findViewById(R.id.custom_list)).getChildAt(Integer.parseInt(steps.next())).performClick();
            } else {
                System.out.println("unknown step: " + step);
            }
            // Printed after every step, including unknown ones.
            print();
        }
    }

    /**
     * Prints what the current screen shows, and any page it opened outside the app.
     */
    private void print() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Activity current = screens.peek().get();
        // peek leaves the intent in place. It is consumed below only when it is ACTION_VIEW, which
        // marks a page outside the app, so intents for the app's own screens stay for open to
        // take.
        Intent outside = shadowOf(current).peekNextStartedActivity();
        if (outside != null && Intent.ACTION_VIEW.equals(outside.getAction())) {
            System.out.println("opened outside the app: " + shadowOf(current).getNextStartedActivity().getData());
        }
        // The latest toast stays the same until a new one is shown, so comparing counts reports
        // each toast only once.
        if (ShadowToast.shownToastCount() > toastsPrinted) {
            toastsPrinted = ShadowToast.shownToastCount();
            System.out.println("message: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog counts only while MainActivity is on top, because getLatestDialog keeps
        // returning the last dialog even after other screens open.
        if (current instanceof MainActivity && dialog != null && dialog.isShowing()) {
            System.out.println("[Other apps dialog]");
            printRows((ViewGroup) dialog.findViewById(R.id.custom_list));
        } else if (current instanceof MainActivity) {
            // The ad states are read from main and its fragment. "loading" means the refresh
            // spinner is turning or the load-more wheel is showing.
            System.out.println("[Main] " + ((MainActivity) current).toolbar.getTitle() + " | banner ad "
                    + (fragment(main).adView.isLoaded() ? "loaded" : "none") + ", interstitial "
                    + (main.interstitialAd.isLoaded() ? "ready" : "none") + ", " + main.interstitialAd.getShownCount() + " shown"
                    + (fragment(main).refreshLayout.isRefreshing() || fragment(main).loadMoreWheel.getVisibility() == View.VISIBLE ? ", loading" : ""));
            printRows(fragment((MainActivity) current).listView);
        } else if (current instanceof SearchActivity) {
            SearchActivity search = (SearchActivity) current;
            System.out.println("[Search] " + search.etSearch.getText() + " | banner ad "
                    + (search.adView.isLoaded() ? "loaded" : "none") + ", " + search.interstitialAd.getShownCount() + " interstitials shown");
            printRows(((SearchActivity) current).lvVideoList);
        } else {
            // Any screen other than the two above is taken to be the player; the cast fails for
            // anything else.
            VideoPlayerActivity player = (VideoPlayerActivity) current;
            com.google.android.youtube.player.YouTubePlayerView.StandInPlayer playing = player.playerView.getPlayer();
            System.out.println("[Player] playing " + (playing == null ? "nothing" : playing.getVideoId())
                    + (playing != null && playing.isFullscreen() ? ", fullscreen" : "")
                    + (player.bottomView.getVisibility() == View.VISIBLE ? "" : ", list hidden")
                    + (player.loadMore.getVisibility() == View.VISIBLE ? ", loading" : ""));
            printRows(player.bottomView);
        }
    }

    /**
     * Prints the rows on screen, each with its position in the list.
     */
    private static void printRows(ViewGroup rows) {
        // Stays 0 for a RecyclerView, which is not an AbsListView, so its children are numbered
        // from 0.
        int first = 0;
        if (rows instanceof AbsListView) {
            first = ((AbsListView) rows).getFirstVisiblePosition();
            System.out.println("  (" + ((AbsListView) rows).getCount() + " in the list)");
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows without text2 print only their first line.
            TextView second = (TextView) row.findViewById(android.R.id.text2);
            System.out.println("  " + (first + i) + ". " + ((TextView) row.findViewById(android.R.id.text1)).getText()
                    + (second == null ? "" : " (" + second.getText() + ")"));
        }
    }
}
