/*
 * Shows one category's videos in a pull-to-refresh list, loading pages in the background and
 * appending them as they arrive. Each load has two steps. First a search or playlist request
 * yields video ids and the next page token. Then loadVideoStatistics turns the ids into Video
 * objects off the main thread, and handleStatistics appends them on it. Scrolling near the end
 * calls loadMore and a swipe at the top calls loadVideo; both share nextPageToken and the videos
 * list behind the adapter. Tapping a row opens the player, after showing an interstitial ad if one
 * is loaded.
 */
package com.talvinix.hotvideos;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;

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
import com.hotvideos.redtube.api.model.App;
import com.hotvideos.redtube.api.model.ResultDTO;
import com.hotvideos.redtube.api.service.ServiceBuilder;
import com.hotvideos.redtube.api.utils.Secure;
import com.hotvideos.redtube.model.CategoryItem;
import com.hotvideos.redtube.model.Video;
import com.hotvideos.redtube.model.VideoListResponseDTO;
import com.hotvideos.redtube.myadapter.ListVideoAdapter;
import com.hotvideos.redtube.service.Auth;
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

import org.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListVideoFragment extends  Fragment {
    public static final String VIEW_DETAIL = "view detail";
    ListView listView;
    /**
     * The last visible row as of the previous scroll state change; comparing against it lets
     * loadMore fire only after the list has moved down.
     */
    int lastVisiblePosition = 0;
    SwipeRefreshLayout refreshLayout;
    ProgressWheel loadMoreWheel;
    ListVideoAdapter adapter;
    /**
     * Looked up in MyApplication.categoryList by categoryId in onViewCreated, so categoryId has to
     * be set before the view is created.
     */
    CategoryItem category;
    AdView adView;
    /**
     * Set from the getData response body when it is non-null, and stays null if that call fails.
     */
    List<App> apps;
    InterstitialAd interstitialAd;
    /**
     * The loads in flight; cleared when the view is destroyed, so no result reaches a gone list.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Sets the title text and categoryId on a new fragment; categoryId selects the entry of
     * MyApplication.categoryList that onViewCreated loads.
     */
    public static ListVideoFragment instance(String text,int categoryId){
        ListVideoFragment listVideoFragment=new ListVideoFragment();
        listVideoFragment.setText(text);
        listVideoFragment.setCategoryId(categoryId);
        return  listVideoFragment;
    }

    /**
     * Page token for the next request. An empty string means start from the first page, and null
     * that the last page has been loaded. Search reads this field directly, while playlist loads
     * receive it as a parameter.
     */
    private String nextPageToken = "";
    /**
     * The adapter is given this same list, so loads change it in place and then call
     * notifyDataSetChanged; the field is never reassigned.
     */
    List<Video> videos = new ArrayList<>();
    String text;
    /**
     * Defaults to 0, the first category.
     */
    int categoryId=0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        ButterKnife.bind(getActivity());
        return inflater.inflate(R.layout.activity_list_video,viewGroup,false);
    }

    /**
     * Encrypts text with secure and returns the ciphertext as hex. Any exception is swallowed, and
     * the result is then the empty string. MainActivity builds the pieces of its request token
     * with this.
     */
    public static String getKey1(String text, Secure secure) {
        String key = "";
        try {
            key = Secure.bytesToHex(secure.encrypt(text));
        } catch (Exception e) {

        }
        return key;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView= view.findViewById(R.id.lv_videos);
        refreshLayout= view.findViewById(R.id.refresh_layout);
        loadMoreWheel = view.findViewById(R.id.load_more);
        // Throws if categoryId is outside categoryList, which MyApplication fills with seven
        // entries at startup.
        category = MyApplication.categoryList.get(categoryId);

        // A pull-to-refresh reloads the category from its first page.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVideo(category);
            }
        });
        // The spinner stays on until handleStatistics clears it after the first page has arrived,
        // or a failed load does.
        refreshLayout.setRefreshing(true);
        // The footer wheel only shows while loadMore is fetching.
        loadMoreWheel.setVisibility(View.GONE);
        adapter = new ListVideoAdapter(getActivity(), videos);
        listView.setAdapter(adapter);
        // Tapping a row first shows an interstitial if one has loaded, then opens
        // VideoPlayerActivity with the tapped Video as an extra.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                displayInterstitial();
                Video item = (Video) parent.getItemAtPosition(position);
                Intent viewDetailIntent = new Intent(getActivity(), VideoPlayerActivity.class);
                viewDetailIntent.putExtra(VideoPlayerActivity.PLAYED_VIDEO_KEY, item);
                startActivity(viewDetailIntent);
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                int count = listView.getCount();
                // Loads more only when scrolling stops, when the last visible row has moved down
                // since the previous state change, and when that row is among the last two. For
                // example, with 50 rows, stopping at row 48 after row 40 loads the next page, but
                // stopping at 48 again does not.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (listView.getLastVisiblePosition() > lastVisiblePosition &&
                            listView.getLastVisiblePosition() >= count - 2) {

                        loadMore();
                    }
                }
                // Recorded on every state change, not only on idle, so the next comparison uses
                // the latest position.
                lastVisiblePosition = listView.getLastVisiblePosition();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Pull-to-refresh is enabled only when the first row is visible and flush with the
                // top, so a downward swipe in mid-list scrolls instead of refreshing.
                refreshLayout.setEnabled(i == 0 && isListAtTop());
            }
        });
        loadVideo(category);
        // Ad and app-list setup run inside a catch, so an exception there does not stop the list,
        // which is already loading.
        try {

            adView = view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            createInterstitial();
            // Requests a list of apps for this package name asynchronously; a failure is only
            // logged.
            ServiceBuilder.getService().getData(getActivity().getPackageName()).enqueue(new Callback<ResultDTO>() {
                @Override
                public void onResponse(Call<ResultDTO> call, Response<ResultDTO> response) {

                    ResultDTO result = response.body();
                    if (result != null) {
                        apps = result.getListApp();
                    }
                }


                @Override
                public void onFailure(Call<ResultDTO> call, Throwable t) {
                    Log.e("MyActivity", "loi roi--------");
                }
            });
        } catch (Exception e) {

        }

    }
    /**
     * True for a list with no children or when the first child's top sits exactly at the list's
     * top.
     */
    private boolean isListAtTop() {
        return listView.getChildCount() == 0 ||
                listView.getChildAt(0).getTop() == 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }

    /**
     * A failed load clears both spinners and says so.
     */
    private void showLoadError() {
        refreshLayout.setRefreshing(false);
        loadMoreWheel.setVisibility(View.GONE);
        Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_LONG).show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Shows the footer wheel, which handleStatistics or an empty playlist page hides again.
     * Playlist loads continue from the stored token. After the last page (a null token) it loads
     * nothing.
     */
    private void loadMore(){
        if (nextPageToken == null) {
            return;
        }
        loadMoreWheel.setVisibility(View.VISIBLE);
        if(category!=null)
        {
            if(category.getType()== CategoryItem.Type.SEARCH)
            {
                searchVideos(category.getKeySearch());
            }
            else
            {
                loadPlaylistVideos(category.getUrl(),nextPageToken);
            }
        }
    }
    /**
     * Clears the list and adapter before reloading, because handleStatistics only ever appends.
     * Both kinds restart from the first page.
     */
    public void loadVideo(CategoryItem category) {
        if(category!=null)
        {
            videos.clear();
            // Notifies at once so the emptied list is drawn while the new page is still loading.
            adapter.notifyDataSetChanged();
            if(category.getType()== CategoryItem.Type.SEARCH)
            {
                // Search has to reset the field because executeSearch reads it; playlist loads
                // pass the empty token as an argument instead, and the response handler then
                // overwrites the field.
                nextPageToken = "";
                searchVideos(category.getKeySearch());
            }
            else
            {
                loadPlaylistVideos(category.getUrl(),"");
            }
        }
    }
    private void searchVideos(final String query) {
        // defer postpones the blocking search until subscription, so it runs on the io scheduler
        // and its result is delivered on the main thread.
        Flowable<SearchListResponse> obs = Flowable.defer(new Callable<Flowable<SearchListResponse>>() {
            @Override
            public Flowable<SearchListResponse> call() throws Exception {
                return createPublisher();
            }

            public Flowable<SearchListResponse> createPublisher() {
                // searchWithRetry can return null, and Flowable.just rejects null, so that case
                // reaches onError and showLoadError.
                SearchListResponse response = searchWithRetry(query);
                return Flowable.just(response);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        DisposableSubscriber disposableSubscriber = new DisposableSubscriber<SearchListResponse>() {
            @Override
            public void onError(Throwable t) {
                showLoadError();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(SearchListResponse searchListResponse) {
                handleSearchResponse(searchListResponse);
            }

            public void handleSearchResponse(SearchListResponse response) {
                if (response != null) {
                    // The token is stored before statistics are fetched, so a loadMore issued
                    // meanwhile already asks for the following page. It is null after the last
                    // page.
                    nextPageToken = response.getNextPageToken();
                    List<SearchResult> searchResultList = response.getItems();
                    List<String> videoIds = new ArrayList<>();
                    // Each result contributes only its video id; loadVideoStatistics then fetches
                    // the Video objects for them.
                    for (SearchResult searchResult : searchResultList) {
                        videoIds.add(searchResult.getId().getVideoId());
                    }
                    loadVideoStatistics(videoIds);
                }
            }
        };
        disposables.add(obs.subscribeWith(disposableSubscriber));
    }
    @Nullable
    private SearchListResponse searchWithRetry(String query) {
        SearchListResponse response = null;
        try {
            response = executeSearch(query);
        } catch (IOException e) {
            if (e instanceof GoogleJsonResponseException && ((GoogleJsonResponseException) e).getStatusCode() == 403) {
                VideoService.nextYoutubeAPI();
                try {
                    response = executeSearch(query);
                } catch (IOException e1) {
                }
            }
        }
        return response;
    }
    /**
     * Builds a fresh client on each call, with a request initializer that does nothing and Auth's
     * root URL. It then asks for up to 50 video ids matching the query, newest first.
     */
    private SearchListResponse executeSearch(String query) throws IOException {
        YouTube youTube = new YouTube.Builder(Auth.HTTP_TRANSPORT, Auth.JSON_FACTORY, new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest request) throws IOException {
                    }
                }
        ).setRootUrl(Auth.rootUrl()).setApplicationName("HOT VIDEO").build();
        YouTube.Search.List search = youTube.search().list("id");
        search.setKey(VideoService.YOUTUBE_API_KEY);
        search.setQ(query);
        search.setType("video");
        search.setMaxResults(50l);
        search.setOrder("date");
        // A null or empty token leaves pageToken unset, which requests the first page.
        if (StringUtils.isNotEmpty(nextPageToken)) {
            search.setPageToken(nextPageToken);
        }
        return search.execute();
    }
    /**
     * The nextPageToken parameter shadows the field, so this load uses the value passed in; only
     * the response handler writes the field, through ListVideoFragment.this.
     */
    private void loadPlaylistVideos(final String playlistId, final String nextPageToken) {
        Flowable<VideoListResponseDTO> obs = Flowable.defer(new Callable<Flowable<VideoListResponseDTO>>() {
            @Override
            public Flowable<VideoListResponseDTO> call() throws Exception {
                return createPublisher();
            }

            public Flowable<VideoListResponseDTO> createPublisher() {
                // If this returns null, Flowable.just throws and the subscriber's onError shows
                // the load error.
                VideoListResponseDTO response = VideoService.getVideoFromPlayListId(playlistId, nextPageToken);
                return Flowable.just(response);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        DisposableSubscriber disposableSubscriber = new DisposableSubscriber<VideoListResponseDTO>() {

            @Override
            public void onError(Throwable t) {
                showLoadError();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(VideoListResponseDTO videoListResponseDTO) {
                handlePlaylistResponse(videoListResponseDTO);
            }

            public void handlePlaylistResponse(VideoListResponseDTO videoListResponseDTO) {
                if (videoListResponseDTO != null && videoListResponseDTO.getVideoIds() != null) {
                    List<String> videoIds = new ArrayList<>();
                    for (String videoId : videoListResponseDTO.getVideoIds()) {
                        videoIds.add(videoId);
                    }
                    // The token is updated only when the page has ids. An empty page hides both
                    // spinners and keeps the old token.
                    if (videoIds.size() > 0) {
                        ListVideoFragment.this.nextPageToken = videoListResponseDTO.getNextPageToken();
                        loadVideoStatistics(videoIds);
                    } else {
                        loadMoreWheel.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        };
        disposables.add(obs.subscribeWith(disposableSubscriber));
    }
    /**
     * Turns ids from either a first load or loadMore into Video objects on the io scheduler, then
     * appends them on the main thread.
     */
    private void loadVideoStatistics(final List<String> videoIds) {
        Flowable<List<Video>> obs = Flowable.defer(new Callable<Flowable<List<Video>>>() {
            @Override
            public Flowable<List<Video>> call() throws Exception {
                return createPublisher();
            }

            public Flowable<List<Video>> createPublisher() {
                List<Video> videoList = VideoService.getVideoStatistic(videoIds);
                return Flowable.just(videoList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        DisposableSubscriber disposableSubscriber = new DisposableSubscriber<List<Video>>() {
            @Override
            public void onError(Throwable t) {
                showLoadError();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(List<Video> videos) {
                handleStatistics(videos);
            }

            public void handleStatistics(List<Video> videos) {
                refreshLayout.setRefreshing(false);
                loadMoreWheel.setVisibility(View.GONE);
                // Appends in the order getVideoStatistic returns.
                ListVideoFragment.this.videos.addAll(videos);
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        };
        disposables.add(obs.subscribeWith(disposableSubscriber));
    }
    /**
     * Builds the interstitial with the unit id from resources and starts loading it at once; its
     * listener reloads after each close, so the next tap can show a fresh ad.
     */
    public void createInterstitial() {

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_unit_id));
        interstitialAd.setAdListener(new FragmentAdCloseListener());
        loadInterstitial();
    }

    public void loadInterstitial() {

        // Request a new Ad
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }

    /**
     * Shows the ad only if it has finished loading; otherwise the tap goes straight to the player.
     */
    public void displayInterstitial() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

    }
    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    class FragmentAdCloseListener extends AdListener {

        @Override
        public void onAdClosed() {
            loadInterstitial();
        }
    }
}
