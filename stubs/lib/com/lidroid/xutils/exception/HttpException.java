// Stand-in for xUtils 2's HttpException (com.lidroid.xutils), written for this project: only the members the app calls.
package com.lidroid.xutils.exception;

/** A failed HTTP request: an error status or an I/O error. */
public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }
}
