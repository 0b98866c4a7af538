/*
 * Shows another user's profile: the user id and name arrive as intent extras, the name becomes the
 * title, and a UserInfoFragment in frame_content is pointed at that id.
 */
package com.yo.thing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.R;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.fragment.UserInfoFragment;

/**
 * Description :点击某人头像看基本信息
 */
public class UserInfoActivity extends BaseActivity {
    private UserInfoFragment mMeFragment;
    private FrameLayout mMePanel;
    public String m_userId;
    public String m_userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        m_userId = it.getStringExtra("userId");
        m_userName = it.getStringExtra("userName");
        this.setIphoneTitle(m_userName);
        CreatControl();
    }

    public void CreatControl() {
        // After recreation the fragment manager already holds the fragment, so it is looked up
        // first and only added when absent, which avoids stacking a second copy.
        mMeFragment = (UserInfoFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content);
        if (mMeFragment == null) {
            mMeFragment = new UserInfoFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.frame_content, mMeFragment).commit();
        }
        // Set on both new and reused fragments. commit only schedules the add, so for a new
        // fragment these fields are in place before it is attached.
        mMeFragment.m_userID = m_userId;
        mMeFragment.m_showMeTitle = false;
    }

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {

    }

    @Override
    protected void onHttpFailure(HttpException e, String s) {

    }
}
