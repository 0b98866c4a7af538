// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics), written for this project: only the members the app calls.
package com.umeng.analytics;

import android.content.Context;

/** No analytics here: every call is a no-op. */
public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
