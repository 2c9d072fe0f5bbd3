/*
 * Shared parts for building YouTube clients: one HTTP transport, one JSON factory, and the root
 * URL to use.
 */
package com.hotvideos.redtube.service;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;

/**
 * What every YouTube client of the app is built with.
 */
public class Auth {
    /**
     * Created once for the process and used by every client.
     */
    public static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    public static final JsonFactory JSON_FACTORY = new JacksonFactory();
    /**
     * JVM system property that points the YouTube clients at another root URL; read when a client
     * is built.
     */
    public static final String ROOT_URL_PROPERTY = "hotvideos.youtube.url";

    /**
     * Falls back to YouTube.DEFAULT_ROOT_URL when the property is unset. Start.startServer sets it
     * to the local server's URL before any client is built.
     */
    public static String rootUrl() {
        return System.getProperty(ROOT_URL_PROPERTY, YouTube.DEFAULT_ROOT_URL);
    }
}
