/*
 * Shows the users the current user follows as a checkable list and returns the chosen ones.
 * onCreate sets up a SocialStreamAdapter over row maps, reads the already-invited ids and requests
 * the follow list. onHttpSuccess turns each followed user into a row map whose USER_INVITED flag
 * is "1" or "0", with a click handler that flips it. The title-bar right button joins the flagged
 * rows' ids and names into comma-separated extras and finishes with RESULT_OK; back finishes with
 * RESULT_CANCELED.
 */
package com.yo.thing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.R;
import com.yo.thing.adapter.SocialStreamAdapter;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.bean.user.GetFocusRequestBean;
import com.yo.thing.bean.user.GetFocusResponseBean;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.widget.A3ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteUserActivity extends BaseActivity implements View.OnClickListener {

    private A3ListView mListView ;
    private SocialStreamAdapter mAdapter;
    /**
     * Row maps shared with the adapter; rows are added in place and the adapter is notified rather
     * than replaced.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    private int[] resId = {R.layout.item_invite};
    private final String USER_INVITED = "userInvited" ;
    private final String USER_ID = "userId" ;
    private final String FROM_USER_NAME = "userName";
    private final String FROM_USER_HEAD = "userHeadImg";
    private final String FROM_USER_CLICK = "userClick";
    private final String FROM_INVITE_BUTTON = "buttonImg";
    private String[] m_invitedUserId = null ;

    /**
     * Paired by index with to: name to tv_user_name, head to iv_avatar, button image to item_cb,
     * click handler to right_user_panel.
     */
    private String[] from = {FROM_USER_NAME,
            FROM_USER_HEAD,
            FROM_INVITE_BUTTON,
            FROM_USER_CLICK};

    private int[] to = {R.id.tv_user_name,
            R.id.iv_avatar,
            R.id.item_cb,
            R.id.right_user_panel};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        // The adapter must exist before the request, because onHttpSuccess calls
        // notifyDataSetChanged on it.
        initAdapter();

        TextView tv = (TextView)findViewById(R.id.tv_title_right);
        tv.setOnClickListener(this);
        
        String userId = getIntent().getStringExtra("invitedUser") ;
        if(userId != null && !userId.equals("")) {
            // Ids come from the comma-separated invitedUser extra; the array stays null when the
            // extra is absent or empty.
            m_invitedUserId = userId.split(",") ;
        }

        GetFocusRequestBean req = new GetFocusRequestBean() ;
        req.userId = UserDao.UserId;
        try {
            UserDao.GetFollows(req, this.getCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAdapter(){
        Map<Integer,String[]> fromMap = new HashMap<Integer,String[]>();
        fromMap.put(resId[0],from);
        Map<Integer, int[]> toMap = new HashMap<Integer, int[]>();
        toMap.put(resId[0], to);

        mAdapter = new SocialStreamAdapter(this, data, resId, fromMap, toMap, 32, 16);
        mListView = (A3ListView)findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
    	
    		if("/json/user/getFocusUser.json".equals(requestUrl)) {
    			
    			GetFocusResponseBean respBean = GsonUtils.jsonToBean(responseInfo.result, new GetFocusResponseBean());
    			if(respBean.errorCode != 0 ) {
    				return ;
    			}
    			
    			for(int i=0; i<respBean.focuses.size(); ++i) {
    		        GetFocusResponseBean.Focuses item = respBean.focuses.get(i);
    		        
    		        HashMap<String, Object> map = new HashMap<String, Object>();
    		        
    		        map.put(FROM_USER_NAME, item.name) ;
    		        map.put(FROM_USER_HEAD, item.head) ;
    		        map.put(USER_ID, item.userId) ;
    		        // Every row starts at "0" and becomes "1" when its id exactly equals one of
    		        // the split ids.
    		        map.put(USER_INVITED, "0") ;
    		        map.put(FROM_INVITE_BUTTON, R.drawable.invite_select) ;
    		        
    		        if(m_invitedUserId != null) {
    		            for(String id:m_invitedUserId) {
    		              if(id.equals(item.userId)) {
    		                  map.put(USER_INVITED, "1") ;
    		                  break ;
    		              }
    		                
    		            }
    		            
    		        }

                    // The handler closes over its own row map, so each click flips only that row's
                    // flag; this flag is the only selection state that confirm reads.
                    map.put(FROM_USER_CLICK,new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggle the invited state of this user
                            if (map.get(USER_INVITED).equals("1")) {
                                map.put(USER_INVITED, "0") ;
                            }
                            else {
                                map.put(USER_INVITED, "1") ;
                            }
                        }
                    });

    		        data.add(map) ;
    			}

    		}
        
        // Also runs for responses to other urls, but not when errorCode is non-zero, since that
        // branch returns first.
        mAdapter.notifyDataSetChanged() ;
    }

    /**
     * Rebuilt from scratch on each confirm click.
     */
    StringBuilder sbUserId;
    StringBuilder sbUserName;

	@Override
	protected void onHttpFailure(HttpException arg0, String arg1) {
		
	}

	@Override
	public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_right:
                sbUserId = new StringBuilder();
                sbUserName = new StringBuilder();
                for(Map<String, Object> item: data) {
                    if(item.get(USER_INVITED).equals("1")) {
                        sbUserId.append(item.get(USER_ID));
                        sbUserId.append(",");
                        sbUserName.append(item.get(FROM_USER_NAME));
                        sbUserName.append(",");
                    }
                }

                Intent intent = new Intent(this, CreateActivity.class) ;
                String id = sbUserId.toString();
                String name = sbUserName.toString();
                // Strips the trailing comma; with nothing selected both extras are empty strings.
                if(id.length() > 0) {
                	id = id.substring(0, id.length()-1);
                }
                if(name.length() > 0) {
                	name = name.substring(0, name.length()-1);
                }
                // Ids go back under userID and names under userName, in the order the rows were
                // loaded.
                intent.putExtra("userID", id) ;
                intent.putExtra("userName", name);
                setResult(Activity.RESULT_OK,intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_CANCELED with no data, discarding any toggles.
        this.setResult(Activity.RESULT_CANCELED);
        this.finish();
    }
}
