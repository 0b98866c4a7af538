/*
 * Base fragment that keeps the host activity and the YoApp instance from attach onward, and lets
 * subclasses return a content view that may be cached and reused between creations.
 */
package com.yo.thing.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yo.thing.YoApp;

/**
 * 基础Fragment: 内容View可被缓存复用
 */
public abstract class BaseFragment extends Fragment {

    protected Activity holderAct;
    protected YoApp fanrApp;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        holderAct = activity;
        fanrApp = YoApp.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = getContentView(inflater, container, savedInstanceState);
        // A cached view still attached to its old parent would fail when added again, so it is
        // detached first; null and parentless views pass straight through.
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        return v;
    }

    public abstract View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
