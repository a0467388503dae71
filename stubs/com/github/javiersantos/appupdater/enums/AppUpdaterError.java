// Stand-in for the AppUpdater library (com.github.javiersantos:AppUpdater), written for this app.
package com.github.javiersantos.appupdater.enums;

public enum AppUpdaterError {
    NETWORK_NOT_AVAILABLE,
    PLAY_404
}
