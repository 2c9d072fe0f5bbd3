/*
 * Lets the user type a query, searches the YouTube Data API for it off the main thread, then
 * fetches statistics for the returned video ids and lists them; tapping a row opens
 * VideoPlayerActivity with that Video. The two network steps are chained: the search subscriber
 * hands the ids to loadVideoStatistics, and both subscriptions go into the shared disposables set
 * so onDestroy can cancel them. The adapter wraps the videos field itself, so results are applied
 * by refilling that list and notifying the adapter. Banner and interstitial ads are set up at
 * creation, and interstitials are shown on each search and on every second opened video.
 */
package com.talvinix.hotvideos;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.hotvideos.redtube.model.Video;
import com.hotvideos.redtube.myadapter.ListVideoAdapter;
import com.hotvideos.redtube.service.Auth;
import com.hotvideos.redtube.service.CommonUtils;
import com.hotvideos.redtube.service.VideoService;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.reactivestreams.Publisher;

public class SearchActivity extends Activity {
    @Bind(R.id.et_search) EditText etSearch;
    @Bind(R.id.lv_video_list) ListView lvVideoList;
    @Bind(R.id.progress_bar) ProgressWheel progressWheel;

    /**
     * Reads straight from videos, so that list instance must be refilled rather than replaced.
     */
    ListVideoAdapter adapter;
    List<Video> videos = new ArrayList<>();
    AdView adView;
    InterstitialAd interstitialAd;
    /**
     * Searches in flight; cleared at destroy.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Preference key for the running count of opened videos, kept in the default shared
     * preferences across launches.
     */
    public static final String VIEW_DETAIL = "view detail";

    public static String keep3 = "chgjy2";
    public static String keep4 = "xg2";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);

        progressWheel.setVisibility(View.GONE);

        adapter = new ListVideoAdapter(this, videos);
        lvVideoList.setAdapter(adapter);

        // Only the keyboard's search action starts a query; returning false for other actions
        // leaves them to default handling.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    displayInterstitial();
                    CommonUtils.hideKeyboard(SearchActivity.this);
                    // Surrounding spaces are trimmed, so "  cats " is searched as "cats".
                    searchVideos(etSearch.getText().toString().trim());
                    handled = true;
                }
                return handled;
            }
        });

        // The clicked row's item is the Video sent as a parcelable extra; showInterstitial runs
        // first so every second opened video is preceded by an ad.
        lvVideoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showInterstitial();
                Video video = (Video) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(SearchActivity.this, VideoPlayerActivity.class);
                intent.putExtra(VideoPlayerActivity.PLAYED_VIDEO_KEY, video);
                startActivity(intent);

                // Add the custom animation when the activity slide right
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        // Banner loading and interstitial creation share one try, so a failure in the banner step
        // also skips createInterstitial.
        try {
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            createInterstitial();
        } catch (Exception e) {

        }

    }

    /**
     * Loads a new interstitial as soon as one is dismissed, so a later display call can find one
     * ready.
     */
    class InterstitialClosedListener extends AdListener {
        @Override
        public void onAdClosed() {
            loadInterstitial();
        }
    }

    /**
     * Must run before loadInterstitial or displayInterstitial, which both use interstitialAd.
     */
    public void createInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_unit_id));
        interstitialAd.setAdListener(new InterstitialClosedListener());
        loadInterstitial();
    }

    public void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows nothing while no ad has finished loading, so a search never waits on an ad.
     */
    public void displayInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Increments the stored count, saves it with apply, and displays an interstitial only when the
     * new count is even: a stored 3 becomes 4 and shows one, a stored 4 becomes 5 and does not.
     * Because the count persists, the alternation continues across launches.
     */
    public void showInterstitial() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int numOfView = prefs.getInt(VIEW_DETAIL, 0);

        SharedPreferences.Editor prefEditor = prefs.edit();

        numOfView = numOfView + 1;
        Log.i("LEVEL", "" + numOfView);
        prefEditor.putInt(VIEW_DETAIL, numOfView);
        prefEditor.apply();

        if (numOfView % 2 == 0) {
            displayInterstitial();
        }
    }

    /**
     * Converts the screen to density-independent pixels and treats a smaller side above 600 dp as
     * a tablet; 1080x1920 px at density 3 gives 360x640 dp, so false.
     */
    public boolean isTablet() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float dpWidth = dm.widthPixels / dm.density;
        float dpHeight = dm.heightPixels / dm.density;
        float smallestDp = Math.min(dpWidth, dpHeight);
        return smallestDp > 600;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing pending requests keeps their subscribers from touching views or showing toasts
        // after destroy.
        disposables.clear();
    }

    @OnClick(R.id.bt_back)
    void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Add the custom animation when the activity slide right
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Runs the search on the io scheduler and delivers the response on the main thread; defer
     * postpones the blocking call until subscription so it runs on the io thread. RxJava 2's
     * Flowable.just rejects null, so a null result from searchVideosWithRetry arrives as onError
     * and shows the failure toast.
     */
    private void searchVideos(final String query) {
        disposables.add(Flowable.defer(new Callable<Publisher<SearchListResponse>>() {
            @Override
            public Publisher<SearchListResponse> call() {
                return createPublisher();
            }

            public Publisher<SearchListResponse> createPublisher() {
                return Flowable.just(searchVideosWithRetry(query));
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<SearchListResponse>() {
                    @Override
                    public void onNext(SearchListResponse searchListResponse) {
                        handleResponse(searchListResponse);
                    }

                    // Collects each result's video id in order for loadVideoStatistics; an empty
                    // result list still starts a statistics request with no ids.
                    public void handleResponse(SearchListResponse searchListResponse) {
                        if (searchListResponse != null) {
                            List<SearchResult> searchResultList = searchListResponse.getItems();
                            List<String> videoIdList = new ArrayList<>();
                            for (SearchResult result : searchResultList) {
                                videoIdList.add(result.getId().getVideoId());

                            }
                            loadVideoStatistics(videoIdList);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        Toast.makeText(SearchActivity.this, R.string.load_failed, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Searches once and, only when the API answers with HTTP 403, calls
     * VideoService.nextYoutubeAPI() and tries exactly once more. Any other IOException, or a
     * failure of the second attempt, yields null.
     */
    @Nullable
    private SearchListResponse searchVideosWithRetry(String query) {
        SearchListResponse searchListResponse = null;
        try {
            searchListResponse = executeSearch(query);
        } catch (final IOException e) {
            if (e instanceof GoogleJsonResponseException
                    && ((GoogleJsonResponseException) e).getStatusCode() == 403) {
                VideoService.nextYoutubeAPI();
                try {
                    searchListResponse = executeSearch(query);
                } catch (IOException ioException) {
                }
            }
        }
        return searchListResponse;
    }

    /**
     * Builds a new YouTube client on each call against Auth.rootUrl(), requests only the id part
     * of each result, and blocks until the response arrives, so it must run off the main thread.
     */
    private SearchListResponse executeSearch(String tags) throws IOException {
        // This object is used to make YouTube Data API requests. The last
        // argument is required, but since we don't need anything
        // initialized when the HttpRequest is initialized, we override
        // the interface and provide a no-op function.
        YouTube youtube = new YouTube.Builder(Auth.HTTP_TRANSPORT, Auth.JSON_FACTORY, new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) throws IOException {
            }
        }).setRootUrl(Auth.rootUrl()).setApplicationName("Video Collector").build();


        // Define the API request for retrieving search results.
        YouTube.Search.List search = youtube.search().list("id");

        // Set your developer key from the Google Developers Console for
        // non-authenticated requests. See:
        // https://console.developers.google.com/
        search.setKey(VideoService.YOUTUBE_API_KEY);

        // Restrict the search results to only include videos. See:
        // https://developers.google.com/youtube/v3/docs/search/list#type
        search.setQ(tags);
        search.setType("video");

        // At most 25 results, which also bounds the ids sent to the statistics lookup.
        search.setMaxResults(25L);
        return search.execute();
    }

    /**
     * Second stage of a search: VideoService.getVideoStatistic turns the ids into Video objects on
     * the io scheduler, and the list is applied on the main thread.
     */
    private void loadVideoStatistics(final List<String> videoIds) {
        disposables.add(Flowable.defer(new Callable<Publisher<List<Video>>>() {
            @Override
            public Publisher<List<Video>> call() {
                return createPublisher();
            }

            public Publisher<List<Video>> createPublisher() {
                return Flowable.just(VideoService.getVideoStatistic(videoIds));
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<List<Video>>() {
                    @Override
                    public void onNext(List<Video> videoList) {
                        updateVideos(videoList);
                    }

                    // Refills the shared list so the adapter sees the new items; a null list keeps
                    // the previous results, and the spinner is hidden either way.
                    public void updateVideos(List<Video> videoList) {
                        if (videoList != null) {
                            videos.clear();
                            videos.addAll(videoList);
                            adapter.notifyDataSetChanged();
                        }
                        progressWheel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Toast.makeText(SearchActivity.this, R.string.load_failed, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
