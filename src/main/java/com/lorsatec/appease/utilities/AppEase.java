/*
 * Lazily creates one shared AppEase through getInstance, which carries a public reloadList flag
 * that starts false.
 */
package com.lorsatec.appease.utilities;

public class AppEase {
    private static AppEase instance = null;

    public boolean reloadList = false;

    protected AppEase() {
        // Exists only to defeat instantiation.
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized AppEase getInstance() {
        if (instance == null) {
            instance = new AppEase();
        }
        return instance;
    }

}
