/*
 * Which field holds the content depends on type. Each constructor leaves the other kind's field
 * null.
 */
package com.hotvideos.redtube.model;

/**
 * One drawer category: a playlist (url holds its id) or a keyword search (keySearch).
 */
public class CategoryItem {
    public enum Type {
        PLAYLIST, SEARCH
    }

    private String name;
    private String url;
    private String keySearch;
    private Type type;
    private int id;

    /**
     * Playlist constructor: keySearch stays null and type is always PLAYLIST.
     */
    public CategoryItem(String name, String url, int id) {
        this.name = name;
        this.url = url;
        this.type = Type.PLAYLIST;
        this.id = id;
    }

    /**
     * Search constructor: url stays null. The type is used as given, so passing PLAYLIST here
     * gives a playlist item whose url is null.
     */
    public CategoryItem(String name, String keySearch, Type type, int id) {
        this.name = name;
        this.keySearch = keySearch;
        this.type = type;
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getKeySearch() {
        return keySearch;
    }
}
