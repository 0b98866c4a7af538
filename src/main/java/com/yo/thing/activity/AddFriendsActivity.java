/*
 * Offers the entry points for adding friends. onCreate binds four rows to one click handler, which
 * opens the user search or the contact-matching list depending on the row tapped. onResume
 * rewrites the contact count from the "contactFriends" preference each time the screen comes to
 * the front, so a count changed on another screen shows on return.
 */
package com.yo.thing.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.R;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.utils.PrefUtils;

public class AddFriendsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout llSearchFriends;
    private RelativeLayout rlContactFriends;
    private RelativeLayout rlWeixinFriends;
    private RelativeLayout rlQQFriends;
    private TextView tvContactCount;

    /**
     * Reassigned on every click with a freshly built Intent, so extras from an earlier launch
     * never carry over.
     */
    private Intent intent;
    private SharedPreferences sharePre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        setIphoneTitle("添加好友");

        llSearchFriends = (RelativeLayout) findViewById(R.id.llSearchFriends);
        rlContactFriends = (RelativeLayout) findViewById(R.id.rlContactFriends);
        rlWeixinFriends = (RelativeLayout) findViewById(R.id.rlWeixinFriends);
        rlQQFriends = (RelativeLayout) findViewById(R.id.rlQQFriends);
        tvContactCount = (TextView) findViewById(R.id.tvContactCount);

        llSearchFriends.setOnClickListener(this);
        rlContactFriends.setOnClickListener(this);
        rlWeixinFriends.setOnClickListener(this);
        rlQQFriends.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows 0 when the preference has never been written, because 0 is the default passed to
        // PrefUtils.getInt.
        tvContactCount.setText(String.valueOf(PrefUtils.getInt(AddFriendsActivity.this,"contactFriends",0)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSearchFriends:
                intent = new Intent(AddFriendsActivity.this, SearchActivity.class);
                intent.putExtra("search_user", true);
                startActivity(intent);
                break;
            case R.id.rlContactFriends:
                // The contact row opens FollowersActivity with the string extra flag set to
                // "match", while the search row opens SearchActivity with the boolean extra
                // search_user set to true.
                intent = new Intent(AddFriendsActivity.this,FollowersActivity.class);
                intent.putExtra("flag","match");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {

    }

    @Override
    protected void onHttpFailure(HttpException e, String s) {
        // Keeps the base class's failure handling; nothing else is done here.
        super.onHttpFailure(e, s);
    }

}
