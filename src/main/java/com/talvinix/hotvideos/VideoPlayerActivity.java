/*
 * Plays the Video passed in the launching intent in a YouTube player and lists related videos
 * beneath it. onCreate starts player initialization and an off-thread related-video lookup
 * together; when the lookup returns, the current video is placed at the head of the list. Player
 * callbacks drive the rest: fullscreen changes swap orientation, player size and list visibility,
 * and the end of a video plays the next list entry and starts a new lookup. Pending lookups are
 * cancelled and the player released on destroy.
 */
package com.talvinix.hotvideos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.hotvideos.redtube.model.Video;
import com.hotvideos.redtube.myadapter.VideoPlayerBottomAdapter;
import com.hotvideos.redtube.service.VideoService;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.reactivestreams.Publisher;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class VideoPlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnFullscreenListener,
        YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener {
    /**
     * Extra key for the parcelable Video to play; SearchActivity sets it when opening this screen.
     */
    public static final String PLAYED_VIDEO_KEY = "video_id";
    @SuppressLint("InlinedApi")
    private static final int portraitOrientation;
    @SuppressLint("InlinedApi")
    private static final int landscapeOrientation;

    static {
        // The sensor variants let the device use either portrait or either landscape direction;
        // they exist only from Gingerbread on, so older releases use the fixed constants.
        portraitOrientation = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        landscapeOrientation = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    @Bind(R.id.bottom_view) RecyclerView bottomView;
    @Bind(R.id.youtube_player) YouTubePlayerView playerView;
    @Bind(R.id.load_more) ProgressWheel loadMore;
    private Video currentVideo;
    private YouTubePlayer player;
    /**
     * Mirrors the player's last fullscreen callback; handleBack reads it to choose between leaving
     * fullscreen and leaving the screen.
     */
    private boolean fullscreen;
    /**
     * After a lookup succeeds, holds the current video at index 0 followed by the related ones.
     */
    List<Video> relatedVideos = new ArrayList<>();
    /**
     * Related-video lookups in flight; cleared at destroy.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Expects RelativeLayout.LayoutParams on the view and changes only its width and height.
     */
    private static void setLayoutSize(View view, int width, int height, int gravity) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        ButterKnife.bind(this);

        loadVideoFromIntent(getIntent());

    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    private void loadVideoFromIntent(Intent intent) {
        // The Video extra must be present, since initPlayer reads its link.
        currentVideo = intent.getParcelableExtra(PLAYED_VIDEO_KEY);
        initPlayer();
    }

    private void initPlayer() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        bottomView.setLayoutManager(layoutManager);
        // The spinner stays visible and the list hidden until related videos arrive; a failed
        // lookup only hides the spinner.
        loadMore.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.GONE);
        // Initialization finishes asynchronously in onInitializationSuccess or
        // onInitializationFailure, so player stays null until then while the lookup below runs
        // alongside.
        playerView.initialize(VideoService.YOUTUBE_API_KEY, this);
        loadRelatedVideos(currentVideo.getLink());
    }

    /**
     * defer keeps the blocking VideoService call on the io thread, and results are applied on the
     * main thread; a null list from the service is rejected by Flowable.just and arrives as
     * onError.
     */
    private void loadRelatedVideos(final String videoId) {

        disposables.add(Flowable.defer(new Callable<Publisher<List<Video>>>() {
            @Override
            public Publisher<List<Video>> call() {
                return createPublisher();
            }

            public Publisher<List<Video>> createPublisher() {
                return Flowable.just(VideoService.getRelatedVideoList(videoId));
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<List<Video>>() {
                    @Override
                    public void onNext(List<Video> videoList) {
                        showRelatedVideos(videoList);
                    }

                    // A lookup returning [A, B] yields [current, A, B], shown through a new
                    // adapter.
                    public void showRelatedVideos(List<Video> videoList) {
                        loadMore.setVisibility(View.GONE);
                        bottomView.setVisibility(View.VISIBLE);
                        relatedVideos = videoList;
                        if (relatedVideos != null) {
                            relatedVideos.add(0, currentVideo);
                            VideoPlayerBottomAdapter adapter = new VideoPlayerBottomAdapter(VideoPlayerActivity.this, relatedVideos);
                            bottomView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        loadMore.setVisibility(View.GONE);
                        Toast.makeText(VideoPlayerActivity.this, R.string.load_failed, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lookups are cancelled before anything else so their subscribers cannot touch views after
        // destroy; the player is released only if initialization succeeded.
        disposables.clear();
        if (player != null) {
            try {
                player.release();

            } catch (Exception e) {
            }
        }
    }

    /**
     * Entering fullscreen requests landscape, hides the list and stretches the player over the
     * screen; leaving requests portrait, shows the list and gives the player wrap-content height.
     */
    public void onFullscreen(boolean isFullscreen) {
        fullscreen = isFullscreen;

        if (fullscreen) {
            setRequestedOrientation(landscapeOrientation);
            bottomView.setVisibility(View.GONE);
            setLayoutSize(playerView, MATCH_PARENT, MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
        } else {
            setRequestedOrientation(portraitOrientation);
            bottomView.setVisibility(View.VISIBLE);
            setLayoutSize(playerView, MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (player != null) {
                player.setFullscreen(true);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (player != null) {
                player.setFullscreen(false);
            }
        }
    }

    /**
     * Keeps the player and registers this activity for fullscreen and state callbacks. A restored
     * player keeps its previous video, so loadVideo runs only on a fresh start; play is then
     * requested unless already playing.
     */
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        player = youTubePlayer;
        player.setOnFullscreenListener(this);
        player.setPlayerStateChangeListener(this);
        player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        if (!wasRestored) {
            youTubePlayer.loadVideo(currentVideo.getLink());
        }
        resumePlayback();
    }

    private void pausePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    private void resumePlayback() {
        if (player != null && !player.isPlaying()) {
            player.play();
        }
    }

    /**
     * A user-recoverable failure shows the library's error dialog with request code 1; any other
     * is reported in a toast.
     */
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = String.format("There was an error initializing the YouTubePlayer (%1$s)", result.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    public void onLoading() {
    }

    public void onLoaded(String str) {
    }

    public void onAdStarted() {
    }

    public void onVideoStarted() {
    }

    public void onVideoEnded() {
        // Needs at least one entry after the current one: [current, A] plays A, while [current]
        // stops.
        if (relatedVideos != null && relatedVideos.size() > 1) {
            // Index 1 is the first related video because index 0 holds the one that just ended;
            // the new lookup rebuilds the list around it.
            currentVideo = relatedVideos.get(1);
            player.loadVideo(currentVideo.getLink());
            loadMore.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.GONE);
            loadRelatedVideos(currentVideo.getLink());
        }
    }

    public void onError(YouTubePlayer.ErrorReason errorReason) {
    }

    /**
     * Switches playback the same way as onVideoEnded; player is used without a null check, so this
     * needs a completed initialization.
     */
    public void changePlayVideo(Video video) {
        currentVideo = video;
        player.loadVideo(currentVideo.getLink());
        loadMore.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.GONE);
        loadRelatedVideos(currentVideo.getLink());
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * When this activity is alone in its task, MainActivity is started before finishing so back
     * returns there instead of leaving the app.
     */
    private void handleBack() {
        if (fullscreen) { //Case for landscape orientation
            setRequestedOrientation(portraitOrientation);
            bottomView.setVisibility(View.VISIBLE);
            if (player != null) {
                player.setFullscreen(false);
            }
            setLayoutSize(playerView, MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM);
        } else {
            if (isTaskRoot()) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                super.onBackPressed();
            }

            // Add the custom animation when the activity slide right
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
    }
}
