// Stand-in for Aliyun OSS Android SDK 1.x's OSSBucket (com.alibaba.sdk.android.oss.storage), written for this project: only the members the app calls.
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {

    private final String bucketName;

    public OSSBucket(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }
}
