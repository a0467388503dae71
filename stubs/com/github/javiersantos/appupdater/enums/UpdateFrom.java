// Stand-in for the AppUpdater library (com.github.javiersantos:AppUpdater), written for this app.
package com.github.javiersantos.appupdater.enums;

/** Where the update check looks. Only the store details page is supported. */
public enum UpdateFrom {
    GOOGLE_PLAY
}
