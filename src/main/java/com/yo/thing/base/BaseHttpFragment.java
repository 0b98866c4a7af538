/*
 * Fragment base whose getCallBack builds a string request callback that routes success and failure
 * to the two abstract handlers; getTitle gives null unless a subclass overrides it.
 */
package com.yo.thing.base;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 带网络回调的Fragment
 */
public abstract class BaseHttpFragment extends BaseFragment {

    public String getTitle(Context context) {
        return null;
    }

    protected RequestCallBack<String> getCallBack() {
        return new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The user tag is the relative URL that BaseDao.PostRequest set on the callback,
                // so one handler can tell responses apart.
                onHttpSuccess((String) getUserTag(), responseInfo);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                onHttpFailure(e, msg);
            }
        };
    }

    protected abstract void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo);

    protected abstract void onHttpFailure(HttpException e, String msg);
}
