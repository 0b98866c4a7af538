package com.yo.thing.activity;

import android.os.Bundle;

import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.base.BaseActivity;

/**
 * 活动详情
 */
public class EventDetailActivity extends BaseActivity {

    private String m_eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_eventId = getIntent().getStringExtra("eventId");
    }

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
    }
}
