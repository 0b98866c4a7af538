/*
 * Shows the members of the event passed in under the "bean" extra and lets the user invite or
 * remove people. onCreate reads the event, builds the list and requests the event's member list.
 * onHttpSuccess turns that response into row maps through UpdateAdapter. The invite screen returns
 * lists of added and removed ids, which updateEvent sends to the server before it rebuilds the
 * rows and patches the event bean. onBackPressed hands the patched bean back to the caller only
 * when something changed.
 */
package com.yo.thing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.A3Dispatcher;
import com.yo.thing.R;
import com.yo.thing.adapter.SocialStreamAdapter;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.bean.event.AgreeInviteReqBean;
import com.yo.thing.bean.event.DelEventUserReqBean;
import com.yo.thing.bean.event.GetEventByIdRespBean;
import com.yo.thing.bean.event.GetEventEditReqBean;
import com.yo.thing.bean.event.GetEventEditRespBean;
import com.yo.thing.bean.user.UserOftenBean;
import com.yo.thing.dao.EventDao;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.widget.A3ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinMembersActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = JoinMembersActivity.class.getSimpleName();

    private A3ListView mListView;
    private SocialStreamAdapter mAdapter;
    /**
     * Holds the user list returned by the invite screen; updateEvent uses it to rebuild the rows
     * and then sets it to null.
     */
    ArrayList<UserOftenBean> users;
    private GetEventByIdRespBean respBean;
    List<UserOftenBean> joinedUserList;
    /**
     * Set by updateEvent once an add or remove list arrives and never cleared, so any later back
     * press returns the modified event bean.
     */
    boolean isNeedUpdate=false;
    /**
     * Added and removed user ids from the invite screen's result; each is null when the result
     * carried no such list.
     */
    private List<String> addId,removeId;
    private final String FROM_COMENTER_HEAD = "IMAGE_HEAD_PATH";
    private final String FROM_USER_NAME = "commenter_name";
    private final String FROM_USER_TITLE = "title_name";
    private final String FROM_USER_ID = "userId";
    private final String FROM_BODY_CLICK="head_clkick";
    private int[] resId = new int[]{
            R.layout.item_joins, };
    /**
     * Pairs with to by index: the head goes to the avatar, the name to the user-name view, the
     * signature to the event-name view, and the click listener to right_panel; FROM_USER_ID is
     * stored in each row but bound to nothing.
     */
    private String[] from = new String[]{ FROM_COMENTER_HEAD,FROM_USER_NAME, FROM_USER_TITLE, FROM_BODY_CLICK};
    private int[] to = new int[]{R.id.iv_avatar, R.id.tv_user_name, R.id.tv_event_name, R.id.right_panel};
    /**
     * Shared with the adapter; UpdateAdapter edits this same instance and then notifies, so it
     * must never be replaced by a new list.
     */
    private List<Map<String, Object>> mDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_members);
        setIphoneTitle("参与");
        // The caller must supply this extra, because respBean.event is read without checks here
        // and in every later step.
        respBean = (GetEventByIdRespBean) this.getIntent().getSerializableExtra("bean");
        // This must run before the request so that mListView and mAdapter exist when a response
        // callback uses them.
        initView();
        GetEventEditReqBean req=new GetEventEditReqBean();
        req.eventId=respBean.event.eventId;
        try {
            EventDao.getEventEdit(req,getCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onHttpFailure(HttpException error, String msg) {
        mListView.setPullRefreshing(false);
    }

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> info) {
        // The invite and delete requests share this callback, but only the getEventEdit response
        // changes the screen.
        if(requestUrl.equals("/json/event/getEventEdit.json")){
            GetEventEditRespBean resp= GsonUtils.jsonToBean(info.result,new GetEventEditRespBean());
            if(resp.event!=null&&resp.event.users!=null){
                joinedUserList=resp.event.users;
                UpdateAdapter(resp.event.users);
            }
        }
    }

    private void initView() {
        createTitleRightMenu(-1, "邀请", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2InviteActivity();
            }
        });
        mListView = (A3ListView) this.findViewById(R.id.listview);
        mListView.setDivider(new ColorDrawable(this.getResources().getColor
                (R.color.divider_color)));
        // A value of 1 in COMPLEX_UNIT_PX stays 1 pixel, so the divider does not scale with screen
        // density.
        mListView.setDividerHeight((int) TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_PX, 1, this.getResources().getDisplayMetrics()));
        mListView.setHeaderDividersEnabled(false);
        mListView.setPullRefreshEnable(true);
        mListView.setCanLoadMore(false);
        mListView.setOnPullRefreshListener(new SwipeRefreshLayout
                .OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
        mListView.setPullRefreshEnable(false);
        mListView.setCanLoadMore(false);
        initAdapter();

    }
    private void jump2InviteActivity(){
        Intent i=new Intent();
        i.setClass(this,InviteMembersActivity.class);
        i.putExtra("bean",respBean);
        i.putExtra("fromActivity", "JoinMemberActivity");
        // The invite screen is told the user is the owner only when the event creator's id equals
        // the signed-in user's id.
        if(respBean.event.userId.equals(UserDao.UserId)){
            i.putExtra("IsOwner",true);
        }else{
            i.putExtra("IsOwner",false);
        }

        // Request code 2 is the one onActivityResult reacts to.
        startActivityForResult(i, 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_edit_avatar:
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();

                break;
            case R.id.v_user_name:
                A3Dispatcher.go2Input(this, "修改姓名", "", "李嘉诚", 50, "bbb", 101, ContentInputActivity.CAN_NOT_BLANK_NULL, true, false);
                break;
            case R.id.btn_exit_login:
                Toast.makeText(this, "已退出", Toast.LENGTH_SHORT).show();
                break;
            default:

                break;
        }
    }

    /**
     * Rebuilds every row: it clears the old rows, adds one map per user, then adds the owner's
     * row. For example, 3 users give 4 rows; a null list leaves the rows untouched.
     */
    public void UpdateAdapter(List<UserOftenBean> users){
        if(users!=null){
            if(mDataList.size()>0){
                mDataList.clear();
            }
            for(int i=0;i<users.size();i++){
                final HashMap<String, Object> map = new HashMap<>();
                final UserOftenBean user=users.get(i);
                map.put(FROM_USER_NAME,user.name);
                map.put(FROM_COMENTER_HEAD, user.head);
                map.put(FROM_USER_TITLE, user.signature);
                map.put(FROM_USER_ID,user.userId);
                // Each listener copies its own user's id and name, so a tap opens the profile of
                // the row's user; onActivityResult ignores request code 1.
                map.put(FROM_BODY_CLICK,new View.OnClickListener() {
                    String userId=user.userId;
                    String userName=user.name;
                    @Override
                    public void onClick(View v) {
                        Intent i=new Intent();
                        i.putExtra("userId",userId);
                        i.putExtra("userName",userName);
                        i.setClass(JoinMembersActivity.this,UserInfoActivity.class);
                        startActivityForResult(i, 1);

                    }
                });
                mDataList.add(map);
            }
            // the event owner is always appended after the joined users
            final HashMap<String, Object> map = new HashMap<>();
            map.put(FROM_USER_NAME,respBean.event.userName);
            map.put(FROM_COMENTER_HEAD, respBean.event.userHead);
            map.put(FROM_USER_TITLE, "");
            map.put(FROM_USER_ID,respBean.event.userId);
            map.put(FROM_BODY_CLICK,new View.OnClickListener() {
                String userId=respBean.event.userId;
                String userName=respBean.event.userName;
                @Override
                public void onClick(View v) {
                    Intent i=new Intent();
                    i.putExtra("userId",userId);
                    i.putExtra("userName",userName);
                    i.setClass(JoinMembersActivity.this,UserInfoActivity.class);
                    startActivityForResult(i, 1);

                }
            });
            mDataList.add(map);
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Uses a single row layout, so both maps have one entry keyed by that layout id.
     */
    private void initAdapter() {
        Map<Integer, String[]> fromMap = new HashMap<>();
        fromMap.put(resId[0], from);
        Map<Integer, int[]> toMap = new HashMap<>();
        toMap.put(resId[0], to);
        mAdapter = new SocialStreamAdapter(this, mDataList, resId, fromMap, toMap, 32, 16);

        mListView.setAdapter(mAdapter);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the invite screen's result is handled, and a result with no intent data changes
        // nothing.
        if(requestCode==2){
            if(data!=null) {
                users = (ArrayList<UserOftenBean>) data.getSerializableExtra("InvitedUserObj");
                addId = (ArrayList<String>) data.getSerializableExtra("addId");
                removeId=(ArrayList<String>)data.getSerializableExtra("removeId");
                updateEvent();
            }
        }
    }
    private void updateEvent(){
        // All added ids go out in one invite request for this event.
        if(addId!=null){
            isNeedUpdate=true;
            AgreeInviteReqBean req=new AgreeInviteReqBean();
            req.eventId=respBean.event.eventId;
            req.users=addId;
            try {
                EventDao.inviteJoinInEvent(req,getCallBack());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(removeId!=null){
            isNeedUpdate=true;
            DelEventUserReqBean req=new DelEventUserReqBean();
            req.eventId=respBean.event.eventId;
            // One delete request goes out per removed id, reusing the same request object with its
            // userId overwritten before each call.
            for(String id:removeId) {
                req.userId=id;
                try {
                    EventDao.delUser(req, getCallBack());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // Once anything changed, the rows and the event bean are rebuilt from the invite screen's
        // list, not from a server reply. A list longer than ten is stored on the bean as a leading
        // subList view of users.
        if(isNeedUpdate){
            UpdateAdapter(users);
            if (users.size() > 10) {
                respBean.event.users = users.subList(0, 9);
            } else {
                respBean.event.users = users;
            }
            // The +1 counts the owner, who is not in users: 4 invited users give a userCount of 5.
            respBean.event.userCount = users.size()+1;

        }
        // This drops only this field; respBean.event.users may still refer to the same list or a
        // view of it.
        users=null;
    }
    @Override
    public void onBackPressed() {
        try {
            // After changes, the updated bean goes back under "users" on the launching intent with
            // RESULT_OK; otherwise the normal back action runs.
            if (isNeedUpdate) {
                Intent i = getIntent().putExtra("users", respBean);
                setResult(Activity.RESULT_OK, i);
                finish();
            } else {
                super.onBackPressed();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
