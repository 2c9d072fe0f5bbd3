/*
 * A holder with no setters or constructor. Its fields are filled by the Gson converter that
 * ServiceBuilder installs.
 */
package com.hotvideos.redtube.api.model;

/**
 * Another app of the publisher, as the backend lists it.
 */
public class App {
    private String name;
    private String packageName;

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
