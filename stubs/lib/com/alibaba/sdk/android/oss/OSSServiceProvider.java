// Stand-in for Aliyun OSS Android SDK 1.x's OSSServiceProvider (com.alibaba.sdk.android.oss), written for this project: only the members the app calls.
package com.alibaba.sdk.android.oss;

/** Hands out the one OSSService of the process. */
public class OSSServiceProvider {

    private static final OSSService service = new OSSService();

    private OSSServiceProvider() {
    }

    public static OSSService getService() {
        return service;
    }
}
