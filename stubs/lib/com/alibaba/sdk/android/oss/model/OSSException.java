// Stand-in for Aliyun OSS Android SDK 1.x's OSSException (com.alibaba.sdk.android.oss.model), written for this project: only the members the app calls.
package com.alibaba.sdk.android.oss.model;

/** A failed upload: an error status or an I/O error. */
public class OSSException extends Exception {

    public OSSException(String message) {
        super(message);
    }

    public OSSException(String message, Throwable cause) {
        super(message, cause);
    }
}
