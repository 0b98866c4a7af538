/*
 * An ImageView that, when clicked, opens UserInfoActivity with its userId and userName fields as
 * the extras "userId" and "userName".
 */
package com.yo.thing.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.yo.thing.activity.UserInfoActivity;

/**
 * 可点击的头像, 记着用户的 id 和名字; 点击打开 activity.UserInfoActivity, 带 "userId" 和 "userName"
 */
public class HeadClickImageView extends ImageView {

    /**
     * These fields are read at click time, not when the listener is set, so callers can change
     * them later, such as when a list row is reused. Fields left unset go out as null extras.
     */
    public String userId;
    public String userName;

    public HeadClickImageView(Context context) {
        super(context);
        init();
    }

    public HeadClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), UserInfoActivity.class)
                        .putExtra("userId", userId).putExtra("userName", userName));
            }
        });
    }
}
