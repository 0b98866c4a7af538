package com.yo.thing.base;

import java.io.Serializable;

/** Base of the response beans: errorCode 0 means OK. */
public class BaseResponseBean implements Serializable {
    public int errorCode;
}
