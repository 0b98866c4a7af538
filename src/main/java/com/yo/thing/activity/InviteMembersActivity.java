/*
 * Lets the user pick, from the people they follow, whom to invite: either to an existing event,
 * when launched from JoinMemberActivity with the event bean, or as a plain selection. onCreate
 * builds a comma-separated string of already-invited ids from the intent. initView requests the
 * followed users, and onHttpSuccess wraps each one in a CandidateType, pre-selecting those already
 * invited and locking them when the caller is not the owner. Row taps toggle isSelected. The
 * title-bar confirm button turns the selections into result extras on the launching intent and
 * finishes with RESULT_OK.
 */
package com.yo.thing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.A3Dispatcher;
import com.yo.thing.R;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.bean.event.GetEventByIdRespBean;
import com.yo.thing.bean.user.GetFocusRequestBean;
import com.yo.thing.bean.user.GetFocusResponseBean;
import com.yo.thing.bean.user.UserOftenBean;
import com.yo.thing.dao.UserDao;
import com.yo.thing.lib.imageloader.ImageLoaderUtils;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.widget.A3ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteMembersActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = InviteMembersActivity.class.getSimpleName();
    private A3ListView mListView;
    /**
     * Null until the follow list arrives; the adapter, the item-click handler and the confirm
     * button all read it, and confirm returns early while it is null.
     */
    private List<CandidateType> candidateList;
    private MyAdapter mAdapter;
    private Intent intent;
    private String fromAct;
    private boolean isOwner = true ;
    
    /**
     * Event handed in by JoinMemberActivity; confirm consumes entries of its users list while
     * computing the differences.
     */
    private GetEventByIdRespBean respBean;
    
    private final String FROM_COMENTER_HEAD = "IMAGE_HEAD_PATH";
    private final String FROM_USER_NAME = "commenter_name";
    private final String FROM_USER_TITLE = "title_name";
    private final String FROM_USER_ID = "userId";
    private final String FROM_BODY_CLICK = "head_clkick";
    /**
     * Filled only by UpdataAdapter, as row maps keyed by the FROM_ constants.
     */
    private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
    
    // Comma-separated ids of users that are already invited
    private String m_invitedUserId = null ;
    
    /**
     * isSelected mirrors the row's checkbox; isCannotChange makes the item-click handler ignore
     * the row.
     */
    public class CandidateType {
        public boolean isSelected = false ;
        public boolean isCannotChange = false ;
        public GetFocusResponseBean.Focuses userInfo ;
        
        public CandidateType(GetFocusResponseBean.Focuses in_user) {
            userInfo = in_user ;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_join_members);
        
        this.setIphoneTitle("邀请好友");
        
        intent = getIntent();
        fromAct = intent.getStringExtra("fromActivity");
        if(fromAct != null && fromAct.equals("JoinMemberActivity")) {
        	isOwner = intent.getBooleanExtra("IsOwner", false);
            respBean = (GetEventByIdRespBean) getIntent().getSerializableExtra("bean");
            if(respBean != null) {
            	
            	// The invited ids are the event's users followed by the event's own userId, e.g.
            	// users 7 and 9 with owner 3 give "7,9,3"; the owner comes last, so there is no
            	// trailing comma.
            	StringBuilder sb = new StringBuilder(respBean.event.users.size() * 2);
            	for(UserOftenBean item : respBean.event.users) {
            		sb.append(item.userId);
            		sb.append(",");
            	}
            	sb.append(respBean.event.userId) ;
            	m_invitedUserId = sb.toString();
            }
        }
        else {
        	// Otherwise the caller may pass an earlier selection in the same comma-joined form
        	// that the non-event branch of confirm writes back under userId.
        	String userId = intent.getStringExtra("userId");
            if(userId != null && !userId.equals("")) {
                m_invitedUserId = userId ;
            }
        	
        }
        
        initView();
    }
    
    
    @Override
    protected void onHttpFailure(HttpException arg0, String arg1) {
    	// On failure only the refresh indicator is stopped; candidateList stays as it was.
    	mListView.setPullRefreshing(false);
    }

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
    	
    		if("/json/user/getFocusUser.json".equals(requestUrl)) {
    			
    			GetFocusResponseBean respBean = GsonUtils.jsonToBean(responseInfo.result, new GetFocusResponseBean());
    			// A non-zero errorCode returns before the list is built, so no adapter is set.
    			if(respBean.errorCode != 0 ) {
    				return ;
    			}
    			
    			candidateList = new ArrayList<CandidateType>() ;
    			for(int i=0; i<respBean.focuses.size(); ++i) {
    				CandidateType item = new CandidateType(respBean.focuses.get(i));
    				// Wrapping both sides in commas makes contains match whole ids only: with
    				// "7,9,3", id 9 becomes ",9," inside ",7,9,3," and matches, while 79 or 1 do
    				// not.
    				if(m_invitedUserId != null && ("," + m_invitedUserId + ",").contains("," + item.userInfo.userId + ",")) {
    					item.isSelected = true ;
    					
    					if(!isOwner) {
    						// A non-owner can see existing members ticked but cannot untick them.
    						item.isCannotChange = true ;
    					}
    				}
    				candidateList.add(item) ;
    		        
    			}
    			
        		// The adapter is created only here, after candidateList exists, because getCount
        		// reads it.
        		initMyAdapter();
    		}
    }

    
    private void initView(){
    	
    	createTitleRightMenu(-1, "确定", new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(intent.getStringExtra("fromActivity") != null && intent.getStringExtra("fromActivity").equals("JoinMemberActivity")) {
					// Event path: instead of a plain selection, returns which ids were added,
					// which were removed, and the full resulting member list.
					ArrayList<String> removeId = new ArrayList<String>();
					ArrayList<String> addId = new ArrayList<String>() ;
					ArrayList<UserOftenBean> invited = new ArrayList<UserOftenBean>() ;
					
					if(candidateList == null) {
						return ;
					}
					
					// Selected candidates other than the event owner go into addId. If the
					// candidate is already among the event's users, it is taken out of that list
					// and either put into removeId (unticked) or taken back out of addId (still
					// ticked). E.g. users [7,9], candidates 7, 9 and 5, ticked {7,5}: addId=[5],
					// removeId=[9], users ends empty.
					for(CandidateType item: candidateList) {
						if(item.isSelected) {
							if(!item.userInfo.userId.equals(respBean.event.userId)) {
								addId.add(item.userInfo.userId) ;
							}
						}
						
						for(int i=respBean.event.users.size()-1 ; i>=0; --i) {
							if(respBean.event.users.get(i).userId.equals(item.userInfo.userId)) {
								if(!item.isSelected) {
									removeId.add(item.userInfo.userId);
								}
								else {
									addId.remove(item.userInfo.userId) ;
								}
								// Removing the match means that, after the loop, users holds only
								// members who were not among the followed candidates.
								respBean.event.users.remove(i) ;
								break ;
							}
						}
						
						if(item.isSelected) {
							invited.add(item.userInfo) ;
						}
						
					}
					// Those remaining members are kept as invited, appended after the ticked
					// candidates.
					if(respBean.event.users.size() > 0) {
						for(UserOftenBean old: respBean.event.users) {
							
							invited.add(old) ;
						}
					}
					
					intent.putExtra("InvitedUserObj", invited) ;
					intent.putExtra("addId", addId);
					intent.putExtra("removeId", removeId) ;
					// The event bean is dropped from the result, since its users list no longer
					// matches the event after the removals above.
					intent.removeExtra("bean") ;
					
				}
				else {
					// Plain path: the ticked candidates' ids and names are joined with commas, in
					// list order.
					StringBuilder sbUserId = new StringBuilder();
					StringBuilder sbUserName = new StringBuilder();
					if(candidateList == null) {
						return ;
					}
					for(CandidateType item: candidateList) {
						if(item.isSelected) {
							sbUserId.append(item.userInfo.userId);
							sbUserId.append(",");
							sbUserName.append(item.userInfo.name);
							sbUserName.append(",");
						}
					}
					
					String id = sbUserId.toString();
					String name = sbUserName.toString();
					// Strips the trailing comma; an empty selection yields empty strings.
					if(id.length() > 0) {
						id = id.substring(0, id.length()-1);
					}
					if(name.length() > 0) {
						name = name.substring(0, name.length()-1);
					}
					
					intent.putExtra("userId", id) ;
					intent.putExtra("userName", name);
					
				}
				
				// The launching intent is reused as the result, so extras it came in with, such as
				// fromActivity, go back too.
				setResult(Activity.RESULT_OK,intent);
				finish();
				
			}}) ;
    	
    	mListView = (A3ListView) findViewById(R.id.listview) ;
    	mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_color)));
    	// applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so the divider is 1
    	// pixel high.
    	mListView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, getResources().getDisplayMetrics())) ;
    	mListView.setHeaderDividersEnabled(false);
    	mListView.setPullRefreshEnable(false);
    	mListView.setCanLoadMore(false) ;
    	mListView.setOnPullRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				
			}
		});
    	
    		// Requests the current user's followed users; the reply arrives in onHttpSuccess under
    		// the getFocusUser url, and an exception is only printed, leaving the list empty.
    		GetFocusRequestBean req = new GetFocusRequestBean() ;
    	    req.userId = UserDao.UserId;
    	    try {
    	      UserDao.GetFollows(req, this.getCallBack());
    	     } catch (Exception e) {
    	       e.printStackTrace();
    	      }
        
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_edit_avatar:
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.v_user_name:
			A3Dispatcher.go2Input(this, "修改姓名", "", "李嘉诚", 50, "bbb",
					101, ContentInputActivity.CAN_NOT_BLANK_NULL, true, false);
			break;
		case R.id.btn_exit_login:
			Toast.makeText(this, "已退出", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Rebuilds mDataList from the given users, then notifies mAdapter, so it must run after
	 * initMyAdapter has created the adapter.
	 */
	public void UpdataAdapter(List<UserOftenBean> candidateList) {
		if (mDataList.size() > 0) {
			mDataList.clear();
		}

		for (int i = 0; i < candidateList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			UserOftenBean user = candidateList.get(i);

			map.put(FROM_USER_NAME, user.name);
			map.put(FROM_COMENTER_HEAD, user.head);
			map.put(FROM_USER_TITLE, user.signature);
			map.put(FROM_USER_ID, user.userId);

			mDataList.add(map);
		}

		mAdapter.notifyDataSetChanged();

	}
	
	 private void initMyAdapter() {

		 mAdapter = new MyAdapter();
		 mListView.setAdapter(mAdapter) ;
		 
		 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try
					{
						// Positions past the last candidate are ignored.
						if(position > candidateList.size() - 1) {
							return ;
						}
						
						if(candidateList.get(position).isCannotChange) {
							return ;
						}
						
						// The checkbox is toggled through the row's ViewHolder and its new state
						// is copied into isSelected, so getView shows the same state when the row
						// is redrawn.
						MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
						holder.cb.toggle();
						if(holder.cb.isChecked()){
							candidateList.get(position).isSelected = true;
						}else{
							candidateList.get(position).isSelected = false;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
	 }

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private HashMap<Integer, Boolean> isSelected;

		public MyAdapter() {
			inflater = LayoutInflater.from(InviteMembersActivity.this);
			isSelected = new HashMap<Integer, Boolean>();
		}

		public int getCount() {
			return candidateList.size();
		}

		public Object getItem(int position) {
			return candidateList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows are reused through the ViewHolder tag. The checkbox is always set from
		 * isSelected, because a recycled row still shows the previous candidate's state.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_invite, null);

				holder.tv = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			if (candidateList.get(position).isSelected) {
				holder.cb.setChecked(true);
			}else{
				holder.cb.setChecked(false);
			}
			holder.tv.setText(candidateList.get(position).userInfo.name);
            ImageLoaderUtils.displayImageForDefaultHead(holder.iv, candidateList.get(position).userInfo.head);
			
			return convertView;
		}
		
		public class ViewHolder {
			TextView tv;
			ImageView iv;
			CheckBox cb;
		}

		/**
		 * This map is only handed out here; getView takes the checked state from candidateList
		 * instead.
		 */
		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		}

	}
	
}
