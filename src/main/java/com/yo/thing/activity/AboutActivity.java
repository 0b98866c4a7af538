/*
 * Shows an about screen: onCreate hides the toolbar, binds the views, then fills them, so initView
 * must run before initData or the lookups in initData would hit null views. The version line comes
 * from A3Utils.getVersionName, and the back button simply closes the screen. getVersion is a
 * separate lookup through PackageManager.
 */
package com.yo.thing.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.R;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.utils.A3Utils;

public class AboutActivity extends BaseActivity {
    private TextView tv_title, tv, tv_versionName;
    private ImageButton ib_back;
    private Object version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        hideToolbar();
        initView();
        initData();
    }

    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_Title);
        tv = (TextView) findViewById(R.id.tv);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_versionName = (TextView) findViewById(R.id.tv_versionName);
    }

    /**
     * Hides the secondary title text, styles the back button and sets the title and version label.
     * Every view used here is bound in initView.
     */
    public void initData() {
        tv.setVisibility(View.GONE);
        ib_back.setImageResource(R.drawable.ic_title_back);
        ib_back.setBackgroundResource(R.drawable.left_btn_selector);
        tv_title.setText("关于");
        tv_versionName.setText("版本号" + A3Utils.getVersionName(AboutActivity.this));
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {

    }

    /**
     * 返回当前程序版本名
     */
    public String getVersion() {
        // Starts empty so that a failed package lookup returns "" rather than null.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            // Flag 0 asks for no extra package details; only versionName is read.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
