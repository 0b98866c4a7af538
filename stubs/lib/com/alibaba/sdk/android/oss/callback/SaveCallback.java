// Stand-in for Aliyun OSS Android SDK 1.x's SaveCallback (com.alibaba.sdk.android.oss.callback), written for this project: only the members the app calls.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

/** Upload events; they arrive on the upload's background thread. */
public interface SaveCallback {
    void onSuccess(String objectKey);

    void onProgress(String objectKey, int byteCount, int totalSize);

    void onFailure(String objectKey, OSSException ossException);
}
