// Stand-in for Umeng update's UpdateConfig (com.umeng.update), written for this project: only the members the app calls.
package com.umeng.update;

public class UpdateConfig {

    private UpdateConfig() {
    }

    /**
     * Ignores the flag here; in the Umeng update SDK it switches on debug mode.
     */
    public static void setDebug(boolean debug) {
    }
}
