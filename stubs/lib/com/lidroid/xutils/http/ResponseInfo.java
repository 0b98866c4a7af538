// Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils), written for this project: only the members the app calls.
package com.lidroid.xutils.http;

/** A successful HTTP answer: result is the response body. */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
