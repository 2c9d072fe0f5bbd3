/*
 * Creates a Retrofit client for the backend. BackendService declares two GET calls, and Retrofit
 * adds their query parameters to the base URL. Gson turns the JSON replies into a ResultDTO or a
 * list of strings.
 */
package com.hotvideos.redtube.api.service;

import com.hotvideos.redtube.api.model.ResultDTO;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Client of the app's own backend.
 */
public class ServiceBuilder {
    /**
     * JVM system property with the backend's base URL; read at each getService().
     */
    public static final String BASE_URL_PROPERTY = "hotvideos.backend.url";

    /**
     * Retrofit resolves each relative path, such as apps, against the base URL, so the base must
     * end with a slash, as the default does.
     */
    public interface BackendService {
        /**
         * The publisher's other apps, for the asking app's package.
         */
        @GET("apps")
        Call<ResultDTO> getData(@Query("package") String packageName);

        /**
         * The YouTube API keys, for the app's token.
         */
        @GET("youtube-keys")
        Call<List<String>> getYoutubeApi(@Query("token") String token);
    }

    /**
     * A new client is built on every call, so a change to the property takes effect on the next
     * call. A base URL that does not end in a slash makes baseUrl throw.
     */
    public static BackendService getService() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(BackendService.class);
    }
}
