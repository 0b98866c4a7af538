package com.yo.thing.base;

import java.io.Serializable;

/** Base of the request beans; its Gson form is the request body. */
public class BaseRequestBean implements Serializable {
}
