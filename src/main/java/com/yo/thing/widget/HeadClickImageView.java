package com.yo.thing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可点击的头像, 记着用户的 id 和名字
 * (点击打开 activity.UserInfoActivity, 带 "userId" 和 "userName": 等 UserInfoActivity 写好后加上)
 */
public class HeadClickImageView extends ImageView {

    public String userId;
    public String userName;

    public HeadClickImageView(Context context) {
        super(context);
    }

    public HeadClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
