/*
 * Logs in automatically on launch when a saved user exists; otherwise it leaves the login and
 * register buttons on screen. It reads the saved UserInfoBean from StoreUtils. A third-party user
 * replays the saved Login3rdReqBean through YoApp.login3rd. A phone user hides the buttons and
 * sends tel and pwd with getCallBack, so the reply arrives in onHttpSuccess or onHttpFailure. On
 * errorCode 0 the session is set up and MainActivity replaces this screen; on any other code or a
 * network failure the buttons come back.
 */
package com.yo.thing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yo.thing.MainActivity;
import com.yo.thing.R;
import com.yo.thing.YoApp;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.bean.user.Login3rdReqBean;
import com.yo.thing.bean.user.LoginBean;
import com.yo.thing.bean.user.UserInfoBean;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.MyString;
import com.yo.thing.utils.store.StoreUtils;

/**
 * 启动页: 有保存的用户则自动登录, 否则登录或注册
 */
public class StartActivity extends BaseActivity {
	@ViewInject(R.id.bocStartLayout)
	LinearLayout bocStartLayout;

	private UserInfoBean m_userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		ViewUtils.inject(this);
		hideToolbar();
		// Kept in a field because onHttpSuccess needs the same tel and pwd again once the reply
		// arrives.
		m_userInfo = new StoreUtils<UserInfoBean>("UserInfoMessage", this).get("userInfo");
		// Checked before the phone branch, so a third-party user never takes the tel/pwd path. The
		// button layout is not hidden here.
		if (m_userInfo != null && m_userInfo.isLogin3rd) {
			Login3rdReqBean loginInfo = new StoreUtils<Login3rdReqBean>("Login3rdReqBean", this).get("loginInfo");
			if (loginInfo != null) {
				YoApp.getInstance().login3rd(this, loginInfo);
			}
		} else if (m_userInfo != null && !MyString.IsNullOrEmpty(m_userInfo.tel) && !MyString.IsNullOrEmpty(m_userInfo.pwd)) {
			// Hidden only while the automatic login runs; both onHttpSuccess with a non-zero code
			// and onHttpFailure show it again.
			bocStartLayout.setVisibility(View.GONE);
			YoApp.getInstance().login(m_userInfo.tel, m_userInfo.pwd, getCallBack());
		}
	}

	@Override
	protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
		LoginBean loginBean = GsonUtils.jsonToBean(responseInfo.result, new LoginBean());
		// Only errorCode 0 counts as logged in; every other code falls back to the buttons.
		if (loginBean.errorCode == 0) {
			YoApp.getInstance().initLogin(loginBean, m_userInfo.tel, m_userInfo.pwd);
			startActivity(new Intent(this, MainActivity.class));
			// finish() removes this screen, so Back from MainActivity does not return to it.
			finish();
		} else {
			bocStartLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onHttpFailure(HttpException e, String msg) {
		bocStartLayout.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.btnLogin)
	public void login(View v) {
		startActivity(new Intent(this, LoginActivity.class));
	}

	@OnClick(R.id.btnReg)
	public void register(View v) {
		startActivity(new Intent(this, RegisterActivity.class));
	}
}
