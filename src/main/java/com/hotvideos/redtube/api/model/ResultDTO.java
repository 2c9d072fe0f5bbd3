/*
 * The body of the backend's apps reply. Gson leaves listApp null when the reply has no such field.
 */
package com.hotvideos.redtube.api.model;

import java.util.List;

public class ResultDTO {
    private List<App> listApp;

    public List<App> getListApp() {
        return listApp;
    }
}
