package com.yo.thing;

import android.os.Bundle;

import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.base.BaseActivity;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YoApp.getInstance().mainActivity = this;
    }

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
    }
}
