// Stand-in for the AppUpdater library (com.github.javiersantos:AppUpdater), written for this app.
package com.github.javiersantos.appupdater.objects;

import java.net.URL;

public class Update {
    private final URL urlToDownload;

    public Update(URL urlToDownload) {
        this.urlToDownload = urlToDownload;
    }

    public URL getUrlToDownload() {
        return urlToDownload;
    }
}
