// Stand-in for the AppUpdater library (com.github.javiersantos:AppUpdater), written for this app.
package com.github.javiersantos.appupdater.enums;

/** Failures reported by AppUpdaterUtils. */
public enum AppUpdaterError {
    /** The store page could not be fetched (I/O failure, timeout, bad address). */
    NETWORK_NOT_AVAILABLE,
    /** The store page answered 404 or carries no version marker. */
    PLAY_404
}
