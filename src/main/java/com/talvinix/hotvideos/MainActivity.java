/*
 * Hosts the navigation drawer and swaps in a ListVideoFragment for the chosen category, starting
 * with the home item. During onCreate it also joins three encrypted pieces into a token and
 * requests a key list, stored in VideoService.keyList. It fetches a list of other apps in the same
 * step. Interstitial ads show on some drawer items and reload after each close. Every second back
 * press, counted in shared preferences, shows the app list instead of leaving, once that list has
 * arrived.
 */
package com.talvinix.hotvideos;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.hotvideos.redtube.api.adapter.CustomListAdapterDialog;
import com.hotvideos.redtube.api.model.App;
import com.hotvideos.redtube.api.model.ResultDTO;
import com.hotvideos.redtube.api.service.ServiceBuilder;
import com.hotvideos.redtube.api.utils.Secure;
import com.hotvideos.redtube.myadapter.VideoPlayerBottomAdapter;
import com.hotvideos.redtube.service.LogUtils;
import com.hotvideos.redtube.service.VideoService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static final String CHANNEL_KEY = "channel";
    public static final String SHOW_OTHER_APP = "SHOW_OTHER_APP";
    @Bind(R.id.toolbar)
    public Toolbar toolbar;
    @Bind(R.id.main_drawer)
    public NavigationView mDrawer;
    @Bind(R.id.drawer_layout)
    public DrawerLayout mDrawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Set by the getData callback; while it is null, back presses always fall through to the
     * default behavior.
     */
    List<App> apps;
    InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding has to follow setContentView so the @Bind fields find their views; setupToolbar
        // then looks the toolbar up again.
        ButterKnife.bind(this);
        setupToolbar();
        // Becomes the first encrypted piece, or stays empty if encryption fails.
        String token = "";
        Secure sec = new Secure();
        try {
            token = ListVideoFragment.getKey1(VideoPlayerBottomAdapter.keep1, sec);
        } catch (Exception e) {

        }
        mDrawer.setNavigationItemSelectedListener(this);
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close);
        // The toggle opens and closes the drawer from the toolbar, and syncState matches its icon
        // to the drawer's current state.
        mDrawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // Runs on every onCreate, so the home list is shown at each start.
        selectMenuItem(R.id.nav_item_home);
        try {

            // Created before the getData and key requests are queued.
            createInterstitial();
            String thirdPiece = ListVideoFragment.getKey1(SearchActivity.keep3, sec);
            ServiceBuilder.getService().getData(getApplicationContext().getPackageName()).enqueue(new Callback<ResultDTO>() {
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
            // LogUtils.add combines the three encrypted pieces into the token sent to
            // getYoutubeApi.
            token = LogUtils
                    .add(token, ListVideoFragment.getKey1(VideoService.keep2, sec), thirdPiece);
            ServiceBuilder.getService().getYoutubeApi(token).enqueue(new Callback<List<String>>() {
                @Override
                public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                    // Replaces VideoService.keyList with the body, which Retrofit leaves null on
                    // an error status; a failed call leaves the list as it was.
                    VideoService.keyList = response.body();
                }

                @Override
                public void onFailure(Call<List<String>> call, Throwable t) {

                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Makes the toolbar the action bar when the layout has one.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Wired up by MainActivity$$ViewBinder.
     */
    @OnClick(R.id.iv_search)
    void onSearchClick() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Maps a drawer item to a toolbar title and a category index. Items not listed, and item_01
     * and item_07, use index 0. nav_sub_rate only opens the store page and closes the drawer, so
     * the list and its title stay.
     */
    private void selectMenuItem(int id) {
        int categoryid = 0;
        switch (id) {
            case R.id.nav_item_home:
                toolbar.setTitle("Trends Videos");
                break;
            case R.id.item_01:
                displayInterstitial();
                toolbar.setTitle("Trends Videos");
                break;
            case R.id.item_02:
                toolbar.setTitle("Hot 360 Videos");
                categoryid = 1;
                break;
            case R.id.item_03:
                toolbar.setTitle("Best Vines");
                categoryid = 2;

                break;
            case R.id.item_04:
                toolbar.setTitle("New Videos - Games");
                categoryid = 3;

                break;
            case R.id.item_05:
                toolbar.setTitle("New Trailer");
                categoryid = 4;

                break;
            case R.id.item_06:
                displayInterstitial();
                toolbar.setTitle("Hot Music");
                categoryid = 5;

                break;
            case R.id.item_07:
                displayInterstitial();
                toolbar.setTitle("Hot Sports");

                break;

            case R.id.nav_sub_rate:
                goToApp();
                mDrawerLayout.closeDrawer(Gravity.START);
                return;
            default:
                break;
        }

        try {

            FragmentManager fm = getSupportFragmentManager();
            // The toolbar title doubles as the fragment's text, and categoryid picks its entry in
            // MyApplication.categoryList; replace discards the previous list fragment.
            fm.beginTransaction().replace(R.id.frame_content, ListVideoFragment.instance(toolbar.getTitle().toString(), categoryid)).commit();
            mDrawerLayout.closeDrawer(Gravity.START);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle in step with configuration changes the activity handles itself.
        drawerToggle.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Checks the item before switching; returning true keeps it shown as selected.
        menuItem.setChecked(true);
        selectMenuItem(menuItem.getItemId());
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Opens this app's store page and falls back to the web page if starting the market intent
     * throws.
     */
    public void goToApp() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));

        } catch (Exception anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }

    }

    /**
     * Same fallback for a publisher search, but only ActivityNotFoundException triggers it.
     */
    public void goToStore() {
        String marketURI = "market://search?q=pub:ExampleStudio";
        String playURI = "http://play.google.com/store/search?q=pub:ExampleStudio";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketURI)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playURI)));
        }
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly; ShowAppList decides whether to exit.
        ShowAppList();
    }

    public void ShowAppList() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int level = prefs.getInt(SHOW_OTHER_APP, 0);
        SharedPreferences.Editor editor = prefs.edit();
        Log.i("LEVEL", "" + (level + 1));
        // The counter is saved before the check, so it advances even when the activity exits. For
        // example, a stored 0 becomes 1 and exits; the next press saves 2 and shows the dialog if
        // apps has arrived.
        editor.putInt(SHOW_OTHER_APP, level + 1);
        editor.apply();
        if (((level + 1) % 2 == 0) && apps != null && apps.size() > 0) {

            showAppDialog(apps);
        } else {

            super.onBackPressed();
        }

    }

    /**
     * Builds a dialog with no title whose list is backed by CustomListAdapterDialog over apps;
     * requestWindowFeature has to come before setContentView.
     */
    private void showAppDialog(List<App> apps) {
        final Dialog dialog = new Dialog(MainActivity.this);
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.link_app_main, null);
        ListView lv = view.findViewById(R.id.custom_list);
        final CustomListAdapterDialog adapter = new CustomListAdapterDialog(this, apps);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lv.setAdapter(adapter);
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Same setup as the fragment's interstitial, bound to the activity and reloaded by
     * ActivityAdCloseListener after each close.
     */
    public void createInterstitial() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_unit_id));
        interstitialAd.setAdListener(new ActivityAdCloseListener());
        loadInterstitial();
    }

    public void loadInterstitial() {

        // Request a new Ad
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }

    public void displayInterstitial() {

        // item_01, item_06 and item_07 call this; if no ad has loaded, the switch goes ahead
        // without one.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

    }

    class ActivityAdCloseListener extends AdListener {

        @Override
        public void onAdClosed() {
            loadInterstitial();
        }
    }
}
