/*
 * Signs the user in with a phone number and password or with a third-party account, then routes
 * the server reply. The password is hashed with MD5 before it is kept or sent, and both paths show
 * a progress dialog before sending. A third-party reply with error code 0 hands the saved request
 * to YoApp; any other code opens RegisterActivity to bind a phone. A phone-login reply with code 0
 * saves the credentials, opens MainActivity and finishes.
 */
package com.yo.thing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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
import com.yo.thing.dao.UserDao;
import com.yo.thing.login3rd.ThirdPartySignIn;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.MD5;
import com.yo.thing.utils.ToastUtils;
import com.yo.thing.utils.store.StoreUtils;
import com.yo.thing.widget.CustomProgress;

/**
 * 登录: 手机号+密码, 或QQ/新浪/微信
 */
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.etUserName)
	EditText etUserName;
	@ViewInject(R.id.etUserCode)
	EditText etUserCode;

	private String m_strTel;
	private String m_strPwd;
	private Login3rdReqBean m_login3rdReqBean;
	private String m_strSex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		setIphoneTitle(getString(R.string.login));
		String tel = getIntent().getStringExtra("tel");
		// Prefills the phone field when the caller passes "tel".
		if (tel != null) {
			etUserName.setText(tel);
		}
	}

	@OnClick(R.id.btnLogin)
	public void login(View v) {
		String tel = etUserName.getText().toString().trim();
		String pwd = etUserCode.getText().toString().trim();
		// Both fields are trimmed first, so input of only spaces counts as empty.
		if (TextUtils.isEmpty(tel)) {
			ToastUtils.showToast(this, "请输入手机号");
			return;
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtils.showToast(this, "请输入密码");
			return;
		}
		m_strTel = tel;
		// Only the MD5 hash is kept; the same hash is sent, saved and passed to MainActivity.
		m_strPwd = MD5.getMD5(pwd);
		CustomProgress.show(this, getString(R.string.logining), true, null);
		YoApp.getInstance().login(m_strTel, m_strPwd, getCallBack());
	}

	@OnClick({ R.id.btnQQ, R.id.btnSina, R.id.btnWeiXin })
	public void login3rd(View v) {
		// Any button other than the first two maps to WEIXIN.
		String platform = v.getId() == R.id.btnQQ ? ThirdPartySignIn.QQ
				: v.getId() == R.id.btnSina ? ThirdPartySignIn.SINA : ThirdPartySignIn.WEIXIN;
		// The result is read at once: uid, screen name, avatar and token are copied into the
		// request bean, which is kept for the reply and for registration.
		ThirdPartySignIn me = ThirdPartySignIn.signIn(this, platform);
		m_login3rdReqBean = new Login3rdReqBean();
		m_login3rdReqBean.userId = me.uid;
		m_login3rdReqBean.clientType = "2";
		m_login3rdReqBean.userName = me.screenName;
		m_login3rdReqBean.userHead = me.profileImageUrl;
		m_login3rdReqBean.loginType = platform;
		m_login3rdReqBean.token3rd = me.accessToken;
		m_strSex = me.gender;
		CustomProgress.show(this, getString(R.string.logining), true, null);
		UserDao.login3rd(m_login3rdReqBean, getCallBack());
	}

	@OnClick(R.id.tv_forgetPwd)
	public void forgetPwd(View v) {
		startActivity(new Intent(this, ForgetPwdActivity.class));
	}

	@OnClick(R.id.regBtn)
	public void register(View v) {
		startActivity(new Intent(this, RegisterActivity.class));
	}

	@Override
	protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
		// Both login replies are parsed as LoginBean before being told apart by URL.
		LoginBean loginBean = GsonUtils.jsonToBean(responseInfo.result, new LoginBean());
		if ("/json/user/login3rd.json".equals(requestUrl)) {
			if (loginBean.errorCode == 0) {
				// 已绑定的账号: 由YoApp登录并进入主界面
				YoApp.getInstance().login3rd(this, m_login3rdReqBean);
			} else {
				// 新用户: 绑定手机号
				CustomProgress.close();
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("flag", "bound");
				intent.putExtra("bean", m_login3rdReqBean);
				intent.putExtra("sex", m_strSex);
				startActivity(intent);
			}
			// The return keeps a third-party reply out of the phone-login handling below.
			return;
		}
		CustomProgress.close();
		if (loginBean.errorCode == 0) {
			// The phone and hashed password are also persisted under "userInfo" and passed to
			// MainActivity as extras.
			YoApp.getInstance().initLogin(loginBean, m_strTel, m_strPwd);
			UserInfoBean userInfoBean = new UserInfoBean();
			userInfoBean.tel = m_strTel;
			userInfoBean.pwd = m_strPwd;
			new StoreUtils<UserInfoBean>("UserInfoMessage", this).set("userInfo", userInfoBean);
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("tel", m_strTel);
			intent.putExtra("pwd", m_strPwd);
			startActivity(intent);
			finish();
		} else if (loginBean.errorCode == -2) {
			ToastUtils.showToast(this, "密码错误");
		} else if (loginBean.errorCode == -101) {
			ToastUtils.showToast(this, "该手机号尚未注册");
		} else {
			ToastUtils.showToast(this, "登录失败");
		}
	}

	@Override
	protected void onHttpFailure(HttpException e, String msg) {
		// Closes the progress dialog for either login path before reporting the network error.
		CustomProgress.close();
		ToastUtils.showToast(this, "访问网络失败！");
	}
}
