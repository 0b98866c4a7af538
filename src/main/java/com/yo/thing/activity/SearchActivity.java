/*
 * Runs a search screen for events or users, with both result lists as fragments in one container
 * where only one is shown at a time. The boolean Intent extra "search_user" picks the starting
 * mode; when it is set, the mode toggle is hidden. Pressing the keyboard's search key sends the
 * typed text through EventDao or UserDao, depending on the checked radio button. Replies come back
 * through the base activity's callback into onHttpSuccess, which matches the request path and
 * hands the parsed list to that fragment's BindData. A touch outside the focused A3EditText closes
 * the soft keyboard.
 */
package com.yo.thing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.OSS.NxOssTransferSyncTask;
import com.yo.thing.R;
import com.yo.thing.adapter.SocialStreamAdapter;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.base.IUploadCallBack;
import com.yo.thing.bean.event.EventSummaryListBean;
import com.yo.thing.bean.request.SearchRequestBean;
import com.yo.thing.bean.user.SearchUserResponseBean;
import com.yo.thing.dao.EventDao;
import com.yo.thing.dao.UserDao;
import com.yo.thing.fragment.SearchEventResultFragment;
import com.yo.thing.fragment.SearchUserResultFragment;
import com.yo.thing.utils.A3Utils;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.widget.A3EditText;
import com.yo.thing.widget.A3ListView;
import com.yo.thing.widget.A3RadioGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements View.OnClickListener,IUploadCallBack{

	protected static final String TAG = SearchActivity.class.getSimpleName();

	private A3ListView listView;

	private A3EditText editText;

	private View vCancel;
	
	private A3RadioGroup rg;

	private SocialStreamAdapter mAdapter;
	private int resId[] = { R.layout.item_search_event };
	private final static String FROM_EVENT_PIC = "event_pic";
	private final static String FROM_EVENT_NAME = "event_name";
	private final static String FROM_EVENT_TIME = "event_time";
	private final static String FROM_BODY_CLICK = "body_click";

	// 定义填充从Map的key
	private String[] from = { FROM_EVENT_PIC, // 活动图片
			FROM_EVENT_NAME, // 活动名称
			FROM_EVENT_TIME, // 时间
			FROM_BODY_CLICK // 点击
	};

	private int[] to = { R.id.iv_pic, R.id.tv_event_name, R.id.tv_create_time// 时间
	};

	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	/**
	 * Public upload task holder; the upload callback onUploaded below does nothing with it.
	 */
	public NxOssTransferSyncTask task;

	private SearchUserResultFragment userResultFragment;
	private SearchEventResultFragment eventResultFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		hideToolbar();
		initView();
	}
	
	private void initView(){
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Fragments are looked up by tag first because after the activity is recreated the manager
		// restores them, and adding new ones would stack duplicates in frame_content.
		eventResultFragment = (SearchEventResultFragment) fm.findFragmentByTag("event");
		userResultFragment = (SearchUserResultFragment) fm.findFragmentByTag("user");
		
		if(eventResultFragment == null){
			eventResultFragment = new SearchEventResultFragment();
			transaction.add(R.id.frame_content, eventResultFragment, "event");
		}
		
		if(userResultFragment == null){
			userResultFragment = new SearchUserResultFragment();
			transaction.add(R.id.frame_content, userResultFragment, "user");
		}
		
		rg = (A3RadioGroup)findViewById(R.id.money_group);
		
		// Defaults to false, so a caller that passes no extra gets event search with the toggle
		// visible.
		boolean bSearchUser = getIntent().getBooleanExtra("search_user", false);
		if(bSearchUser){
			rg.check(R.id.btn_search_user);
			rg.setVisibility(View.GONE);
			
			transaction.show(userResultFragment);
			transaction.hide(eventResultFragment);
		}else{
			rg.check(R.id.btn_search_activity); 
			transaction.hide(userResultFragment);
			transaction.show(eventResultFragment);
		}
		
		// A single commit applies the adds and show/hide steps together, so the first frame
		// already shows exactly one fragment.
		transaction.commit();
		
		rg.setOnCheckedChangeListener(new A3RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(A3RadioGroup pMoneyGroup, int checkedId) {
				if(pMoneyGroup.getCheckedRadioButtonId() == checkedId){
					return;
				}
				
				// Each switch uses its own transaction; the null checks let a missing fragment be
				// skipped instead of throwing.
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				
				if(checkedId == R.id.btn_search_activity){
					if(userResultFragment != null){
						transaction.hide(userResultFragment);
					}
					
					if(eventResultFragment != null){
						transaction.show(eventResultFragment);
					}
					
				}else{
					if(eventResultFragment != null){
						transaction.hide(eventResultFragment);
					}
					
					if(userResultFragment != null){
						transaction.show(userResultFragment);
					}
				}
				
				transaction.commit();
			}
		});
		
		vCancel = findViewById(R.id.tv_cancel);
		vCancel.setOnClickListener(this);

		listView = (A3ListView) findViewById(R.id.listview);

		editText = (A3EditText) findViewById(R.id.et_search);
		// Setting the search action with single-line mode makes the keyboard show a search key,
		// whose action id the listener below checks.
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editText.setSingleLine(true);
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean bAction = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearch();
					A3Utils.hideIME(v.getContext());
					bAction = true;
				}
				
				// Returning true only for the search action consumes it; other actions go on to
				// default handling.
				return bAction;
			}
		});

		A3Utils.showIME(this, editText);

	}

	/**
	 * Reads the text at call time; an empty field only shows a prompt toast and sends nothing. The
	 * radio button checked at that moment decides the endpoint, and any exception from the DAO
	 * call is printed, so the user sees no error.
	 */
	private void onSearch() {
		if (TextUtils.isEmpty(editText.getText().toString())) {
			showToast("请输入关键字");
		} else {
	
			 SearchRequestBean req = new SearchRequestBean();
			 req.name = editText.getText().toString();
			 
			if(rg.getCheckedRadioButtonId() == R.id.btn_search_activity){
				try {
					EventDao.searchEvent(req, getCallBack());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				try {
					UserDao.searchUser(req, getCallBack());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Opens the system image picker with request code 2; onActivityResult below ignores every
		// result.
		case R.id.tv_edit_pic:
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 2);
			break;
		case R.id.tv_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 触摸屏幕，软键盘消失
	 */
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
		// Runs only on ACTION_DOWN and always calls super afterwards, so the touch still reaches
		// its target view while the keyboard closes.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				A3Utils.hideIME(v.getContext());
			}
		}
		return super.dispatchTouchEvent(ev);
	};

	/**
	 * Returns true only when the focused view is an A3EditText and the touch lies outside its
	 * window bounds. Example: a field at left 20, top 100, 300 wide, 40 high spans x 20..320 and y
	 * 100..140; a touch at (50, 120) returns false, one at (50, 200) returns true. The comparisons
	 * are strict, so a touch exactly on an edge counts as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof A3EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 焦点不是EditText则忽略
		return false;
	}
	
	@Override
	public void onUploaded(String objKey, boolean bSuccess,Object result) {
	}

	@Override
	protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
		
		// Responses are told apart only by request path; a path matching neither branch is
		// dropped.
		if ("/json/event/searchByName.json".equals(requestUrl)) {
			if(eventResultFragment != null){
				EventSummaryListBean summaryBean = GsonUtils.jsonToBean(
						responseInfo.result, new EventSummaryListBean());
				// Parses the JSON body with GsonUtils into a fresh bean and passes its events list
				// to the event fragment.
				eventResultFragment.BindData(summaryBean.events);
			}
		}else if("/json/user/getUsersLikeName.json".equals(requestUrl)){
			if(userResultFragment != null){
				SearchUserResponseBean summaryBean = GsonUtils.jsonToBean(
						responseInfo.result, new SearchUserResponseBean());
				userResultFragment.BindData(summaryBean.users);
			}
		}
	}

	@Override
	protected void onHttpFailure(HttpException pE, String pS) {
		
	}
}
