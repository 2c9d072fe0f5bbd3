/*
 * Sets up app-wide state at startup: MultiDex support and a fixed list of seven categories, whose
 * indexes the drawer and the list fragment share. Each entry pairs a name from the channels_name
 * array with a playlist id. The exception is index 2, which is a keyword search. getYouTube lazily
 * builds one shared YouTube client.
 */
package com.talvinix.hotvideos;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.services.youtube.YouTube;
import com.hotvideos.redtube.model.CategoryItem;
import com.hotvideos.redtube.service.Auth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    private static YouTube youTube;
    /**
     * Each entry's last constructor argument matches its index here; onCreate expects
     * channels_name to have at least seven names.
     */
    public static List<CategoryItem> categoryList=new ArrayList<>();
    @Override
    public void onCreate() {
        super.onCreate();
        String[] channelNames = getResources().getStringArray(R.array.channels_name);

        categoryList.add(new CategoryItem(channelNames[0],"PLrEnWoR732-BHrPp_Pm8_VleD68f9s14-",0));
        categoryList.add(new CategoryItem(channelNames[1],"PLU8wpH_LfhmvMokgsfQtiHNsP96bU7cnr",1));
        categoryList.add(new CategoryItem(channelNames[2],"vines", CategoryItem.Type.SEARCH,2));
        categoryList.add(new CategoryItem(channelNames[3],"PLiCvVJzBupKnKoAJR3T8NxXwA5mPeBD8W",3));
        categoryList.add(new CategoryItem(channelNames[4],"PLScC8g4bqD47c-qHlsfhGH3j6Bg7jzFy-",4));
        categoryList.add(new CategoryItem(channelNames[5],"PLrEnWoR732-D67iteOI6DPdJH1opjAuJt",5));
        categoryList.add(new CategoryItem(channelNames[6],"PL8fVUTBmJhHJDAtZwiIOooPRurN0hna-j",6));

    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so secondary dex files are loadable before onCreate runs.
        MultiDex.install(this);
    }

    public static YouTube getYouTube() {
        // Built on the first call and reused afterwards.
        if(youTube==null) {
            youTube= new YouTube.Builder(Auth.HTTP_TRANSPORT, Auth.JSON_FACTORY, new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest request) throws IOException {

                }
            }).setRootUrl(Auth.rootUrl()).setApplicationName("Video Collector").build();
        }

        return youTube;

    }
}
