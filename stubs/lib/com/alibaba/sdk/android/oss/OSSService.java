// Stand-in for Aliyun OSS Android SDK 1.x's OSSService (com.alibaba.sdk.android.oss), written for this project: only the members the app calls.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

/** Holds the OSS host ("host:port", no scheme) and makes buckets and files on it. */
public class OSSService {

    private Context applicationContext;
    private volatile String hostId;

    OSSService() {
    }

    public void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public void setGlobalDefaultHostId(String hostId) {
        this.hostId = hostId;
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(hostId, bucket, objectKey);
    }
}
