/*
 * Base class for screens. It places each screen's layout in a shared frame below a title bar and
 * offers helpers for that bar, toasts and HTTP callbacks. onCreate installs base_layout; the
 * overridden setContentView then fills frame_content, so subclasses must call super.onCreate
 * before their own setContentView. Each instance registers a receiver for APP_EXIT_NOTIFY that
 * finishes it, and unregisters it in onDestroy. onStart and onStop are reported to YoApp.
 * getCallBack routes replies to the abstract onHttpSuccess and the overridable onHttpFailure.
 */
package com.yo.thing.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yo.thing.EventManifest;
import com.yo.thing.R;
import com.yo.thing.YoApp;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.ToastUtils;

/**
 * 基础Activity: 标题栏、内容区和网络回调
 */
public abstract class BaseActivity extends FragmentActivity {

    protected final Logger logger = new Logger();
    protected ImageView ivLeftMenu;
    /**
     * Null until onCreate runs, so setContentView must not be called before super.onCreate.
     */
    private ViewGroup frameContent;

    /**
     * Lets one APP_EXIT_NOTIFY broadcast finish every open screen.
     */
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass method directly, because the override below needs frameContent,
        // which does not exist yet.
        super.setContentView(R.layout.base_layout);
        frameContent = (ViewGroup) findViewById(R.id.frame_content);
        ivLeftMenu = (ImageView) findViewById(R.id.title_left_menu);
        // The left title button and the Back key share onBackAction, so a subclass override covers
        // both.
        ivLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackAction()) finish();
            }
        });
        EventManifest.register(this, exitReceiver, EventManifest.APP_EXIT_NOTIFY);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clearing first means a second call replaces the content instead of stacking layouts.
        frameContent.removeAllViews();
        getLayoutInflater().inflate(layoutResID, frameContent);
    }

    @Override
    public void setContentView(View view) {
        frameContent.removeAllViews();
        frameContent.addView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        YoApp.getInstance().onBaseActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        YoApp.getInstance().onBaseActivityStopped();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing the registration done in onCreate.
        EventManifest.unregister(this, exitReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (onBackAction()) finish();
    }

    /**
     * @return false 表示已处理返回
     */
    protected boolean onBackAction() {
        // The default true means finish. Subclasses return false once they have handled Back
        // themselves.
        return true;
    }

    /**
     * 进程被回收后恢复
     */
    protected boolean isInAbnormalState(Bundle savedInstanceState) {
        // True only when the activity is re-created from saved state while UserDao.UserSession is
        // null.
        return savedInstanceState != null && UserDao.UserSession == null;
    }

    protected void setIphoneTitle(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    protected void hideToolbar() {
        // Hides the whole title bar; StartActivity uses this.
        findViewById(R.id.titlebar).setVisibility(View.GONE);
    }

    protected void createTitleRightMenu(int iconResId, String text, View.OnClickListener l) {
        View panel = findViewById(R.id.title_right_panel);
        panel.setVisibility(View.VISIBLE);
        panel.setOnClickListener(l);
        // -1 means no icon and null means no text. The panel itself is shown and clickable either
        // way.
        if (iconResId != -1) {
            ImageView icon = (ImageView) findViewById(R.id.iv_title_right);
            icon.setImageResource(iconResId);
            icon.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            TextView tv = (TextView) findViewById(R.id.tv_title_right);
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }

    protected void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }

    protected RequestCallBack<String> getCallBack() {
        return new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The request's user tag is passed on as requestUrl and cast to String.
                onHttpSuccess((String) getUserTag(), responseInfo);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                onHttpFailure(e, msg);
            }
        };
    }

    protected abstract void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo);

    protected void onHttpFailure(HttpException e, String msg) {
        // By default a failure is only logged.
        logger.error(msg);
    }

    protected class Logger {
        public void error(Object o) {
            // Inside Logger, getClass() refers to Logger itself, so the log tag is its simple name
            // "Logger".
            Log.e(getClass().getSimpleName(), String.valueOf(o));
        }
    }
}
