/*
 * Shared base for request classes: PostRequest tags the callback with the relative URL, prefixes
 * MyHttpUtils.HOST and posts the bean as JSON.
 */
package com.yo.thing.base;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.http.MyHttpUtils;

/**
 * 所有接口都是POST JSON
 */
public class BaseDao {

    protected static void PostRequest(String relativeUrl, Object requestBean, RequestCallBack<String> callBack) {
        callBack.setUserTag(relativeUrl);
        MyHttpUtils.PostRequest(MyHttpUtils.HOST + relativeUrl, GsonUtils.beanToJson(requestBean), callBack);
    }
}
