/*
 * Runs phone-number sign-up and, when started with the "bound" flag, binds a phone number to an
 * account that came from a third-party login. The user asks for a verification code, which starts
 * a 60-second countdown that locks the code button and the phone field. The register button then
 * checks the input and sends either a plain registration request or a bind request. Every request
 * uses the callback from getCallBack, so replies arrive in onHttpSuccess, which branches on the
 * request path. On success it stores the token, session, user id and storage settings before
 * opening the next screen, while onHttpFailure closes the progress dialog and unlocks the code
 * controls.
 */
package com.yo.thing.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yo.thing.MainActivity;
import com.yo.thing.OSS.NxOssTransferTaskManager;
import com.yo.thing.R;
import com.yo.thing.YoApp;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.base.BaseResponseBean;
import com.yo.thing.bean.user.GetRegCodeRepsBean;
import com.yo.thing.bean.user.GetRegCodeRqBean;
import com.yo.thing.bean.user.Login3rdReqBean;
import com.yo.thing.bean.user.Modify3rdPassBean;
import com.yo.thing.bean.user.Reg3rdReqBean;
import com.yo.thing.bean.user.RegUserRespBean;
import com.yo.thing.bean.user.RegUserRqBean;
import com.yo.thing.bean.user.UserInfoBean;
import com.yo.thing.constant.EJsonErrorCodes;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.ActivityUtils;
import com.yo.thing.utils.ConfirmCallBack;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.MD5;
import com.yo.thing.utils.RegexUtils;
import com.yo.thing.utils.ToastUtils;
import com.yo.thing.utils.store.StoreUtils;
import com.yo.thing.widget.CustomProgress;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.tv_Title)
	TextView tv_Title;
	@ViewInject(R.id.tv)
	TextView tv;
	@ViewInject(R.id.etPhoneNum)
	EditText etPhoneNum;						//电话
	@ViewInject(R.id.etVerCode)
	EditText etVerCode;							//验证码
	@ViewInject(R.id.etCode)
	EditText etCode;							//密码
	@ViewInject(R.id.btnVerCode)
	Button btnVerCode;	
	@ViewInject(R.id.spinArea)
	Spinner spinArea;
	
	/**
	 * Clickable rows that open WebViewActivity with "协议" or "隐私" as the str extra; both are wired
	 * to onClick in onCreate.
	 */
	private LinearLayout ll_xieyi,ll_yinsi;

	/**
	 * Found with findViewById rather than injection, because its label is changed to "绑定" in bind
	 * mode.
	 */
	private Button btnRegister;					// 注册按钮
	/**
	 * Single-entry region list shown by spinArea, built in initData.
	 */
	private List<String> areaList = null;
	private List<String> phoneList = null;
	/**
	 * Last verification-code reply; its seId becomes the session before its error code is checked.
	 */
	private GetRegCodeRepsBean getRegCodeRepsBean;
	/**
	 * Parsed reply of either registration request; initAppData reads its token, seId, detail and
	 * keyInfo, so it must be set before that call.
	 */
	private RegUserRespBean registBean;			// 注册信息
	/**
	 * Kept after sending so the reply handler can pass its tel and password hash on to the next
	 * screen.
	 */
	private RegUserRqBean registRequestBean;
	private GetRegCodeRqBean getRegCodeRqBean;
	
	/**
	 * Application instance that receives the logged-in user id and the storage manager.
	 */
	YoApp myApplication ;
	/**
	 * Version code as text and the OS release, filled in initData and copied into both request
	 * types.
	 */
	private String clientAppVersion;
	private String clientOSVersion;
	/**
	 * Gender text from the starting Intent in bind mode; it is mapped to 1 or 0 when the bind
	 * request is built.
	 */
	private String sex;

	//倒计时类
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		// Integer division drops the remainder, so with 42300 ms left the button reads "42秒后失效".
		public void onTick(long millisUntilFinished) {
			btnVerCode.setText((millisUntilFinished / 1000) + "秒后失效");
		}

		// On expiry, unlocks the phone field and the code button so a new code can be requested.
		public void onFinish() {
			btnVerCode.setEnabled(true);
			etPhoneNum.setEnabled(true);
			btnVerCode.setText("重获验证码");
		}
	};
	/**
	 * True only when the Intent flag is "bound"; register uses it to choose between the bind path
	 * and plain registration.
	 */
	private boolean isLogin3rd;
	/**
	 * Built in register; jump2Main and modifiyBoundPass read its tel, pwd hash and clientType, so
	 * register must run before either of them.
	 */
	private Reg3rdReqBean reg3rdReqBean;
	/**
	 * Third-party login data passed in the Intent as "bean"; copied into the bind request and
	 * saved by jump2Main.
	 */
	private Login3rdReqBean login3rdReqBean;
	/**
	 * Cleaned code sent with the bind request and sent again if the user agrees to change the
	 * password.
	 */
	private String verfyCode="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Fills the @ViewInject fields and binds the @OnClick methods; every injected view used
		// below depends on this call.
		ViewUtils.inject(this);
		ll_xieyi = (LinearLayout) this.findViewById(R.id.ll_xieyi);
		ll_yinsi = (LinearLayout) this.findViewById(R.id.ll_yinsi);
		btnRegister=(Button) this.findViewById(R.id.btnRegister);
		ll_xieyi.setOnClickListener(this);
		ll_yinsi.setOnClickListener(this);
		
		//获取上下文
		myApplication = (YoApp)getApplication();
		hideToolbar();
		tv_Title.setText("注册");
		tv.setVisibility(View.GONE);
		
		String regType= getIntent().getStringExtra("flag");
		// Only the exact flag "bound" turns on bind mode; null or any other value keeps plain
		// registration.
		if(regType!=null&&!"".equals(regType)&& "bound".equals(regType)){
			isLogin3rd=true;
			login3rdReqBean = (Login3rdReqBean) getIntent().getSerializableExtra("bean");
			sex = getIntent().getStringExtra("sex");
			btnRegister.setText("绑定");
			tv_Title.setText("绑定手机号");
		}
		initData();
	}

	@Override
	protected void onHttpSuccess(String requsetUrl, ResponseInfo<String> responseInfo) {
		
		// Replies are told apart by their request path; a path not listed here is ignored.
		if ("/json/user/getRegCode.json".equals(requsetUrl)){
			getRegCodeRepsBean = GsonUtils.jsonToBean(responseInfo.result,new GetRegCodeRepsBean());
			// 设置sessionid值
			UserDao.initSession(getRegCodeRepsBean.seId);
			// The session id is stored whatever the error code is. On the two named limit errors
			// the countdown keeps running, and only other errors stop it and unlock the controls
			// at once.
			if (getRegCodeRepsBean.errorCode == EJsonErrorCodes.NO_ERROR.ToInt()) {
				etVerCode.setText(getRegCodeRepsBean.testVer);
				Toast.makeText(this, "获取验证码成功", Toast.LENGTH_SHORT).show();
			} else if (getRegCodeRepsBean.errorCode == EJsonErrorCodes.GET_VERIFICATION_CODE_EXCEED_MAX_ERROR.ToInt()) {
				Toast.makeText(this, "该手机号获取验证码的次数已超过当天最大限制", Toast.LENGTH_SHORT).show();
			} else if (getRegCodeRepsBean.errorCode == EJsonErrorCodes.GET_VERIFICATION_CODE_WUYI_SERVER_ERROR.ToInt()) {
				Toast.makeText(this, "验证码服务器连接失败", Toast.LENGTH_SHORT).show();	
			} else {
				Toast.makeText(this, "获取验证码失败", Toast.LENGTH_SHORT).show();
				timer.cancel();
				btnVerCode.setEnabled(true);
				etPhoneNum.setEnabled(true);
				btnVerCode.setText("重获验证码");
				btnVerCode.setClickable(true);
			}
		}else if("/json/user/reg.json".equals(requsetUrl)){
			CustomProgress.close();// 关闭进度条
			registBean = new RegUserRespBean();
			registBean = GsonUtils.jsonToBean(responseInfo.result, registBean);
			// -102 and -100 are compared as raw numbers; -100 sends the user to LoginActivity with
			// the phone number filled in.
			if (registBean.errorCode==-102){
				ToastUtils.showToast(getApplicationContext(), "验证码失效,请重新获取");
	        }else if(registBean.errorCode==-100){
	        	Toast.makeText(this, "该号码已被注册,请直接登录", Toast.LENGTH_LONG).show();
	    		Intent intent  = new Intent(this,LoginActivity.class);
	    		intent.putExtra("tel", registRequestBean.tel);
	    		startActivity(intent);
	        }else if(registBean.errorCode ==EJsonErrorCodes.INVALID_VERCODE_TEL.ToInt()){
	        	ToastUtils.showToast(getApplicationContext(), "该手机号码与获取验证码的手机号码不一致");
	        }else if (registBean.errorCode == 0) {
	            initAppData();
	            ToastUtils.showToast(getApplicationContext(), "注册成功");
	            Intent intent = new Intent(this,PersonalInfoActivity.class);
	            intent.putExtra("tel", registRequestBean.tel);
	            intent.putExtra("pwd", registRequestBean.pwd);
	            startActivity(intent);
	        } else {
	        	Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show();
	        }
		}else if("/json/user/reg3rd.json".equals(requsetUrl)){
			CustomProgress.close();// 关闭进度条
			if(responseInfo!=null){
				registBean = new RegUserRespBean();
				registBean = GsonUtils.jsonToBean(responseInfo.result, registBean);
				if (registBean.errorCode == 0) {
		        	Toast.makeText(this, "绑定成功",Toast.LENGTH_SHORT).show();
		        	// 0 goes straight to main. 1 asks whether to keep the new password: confirm
		        	// sends changePwdByCode and cancel goes to main. Any other value shows only
		        	// the toast.
		        	if(registBean.isPwdChanged==0){
		        		jump2Main();
		        	}else if(registBean.isPwdChanged==1){
		        		YoApp myApp = new YoApp();
		        		myApp.showConfirmDialog(RegisterActivity.this,"与原密码不一致，是否修改为新密码", true,
								new ConfirmCallBack() {
									
									@Override
									public void onConfirm() {
										modifiyBoundPass();
									}
									@Override
									public void onCancel() {
										jump2Main();
									}
								});
		        	}
		        		
		        } else {
		        	Toast.makeText(this, "绑定失败",Toast.LENGTH_SHORT).show();
		        }
			}else{
				Toast.makeText(this, "绑定手机号返回值为空",Toast.LENGTH_SHORT).show();
			}
		}else if("/json/user/changePwdByCode.json".equals(requsetUrl)){//修改第三方密码
			BaseResponseBean responseBean = GsonUtils.jsonToBean(responseInfo.result, new BaseResponseBean());
			if(responseBean.errorCode==0){
				Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
				jump2Main();
			}else{
				Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Sets up session data from registBean and saves the user (phone, hash, third-party flag) and
	 * the third-party login data in separate StoreUtils stores. It then opens MainActivity and
	 * closes this screen.
	 */
	private void jump2Main(){
		initAppData();
    	UserInfoBean userInfoBean = new UserInfoBean();
    	userInfoBean.tel =reg3rdReqBean.tel;
		userInfoBean.pwd = reg3rdReqBean.pwd;
		userInfoBean.isLogin3rd = true;
		UserDao.is3rdLogin=true;
		StoreUtils<UserInfoBean> st = new StoreUtils<UserInfoBean>("UserInfoMessage",RegisterActivity.this);
		st.set("userInfo", userInfoBean);
		StoreUtils<Login3rdReqBean> login3rdReqBeanst = new StoreUtils<Login3rdReqBean>("Login3rdReqBean",RegisterActivity.this);
		login3rdReqBeanst.set("loginInfo",login3rdReqBean);
    	Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
    	intent.putExtra("tel", userInfoBean.tel);
        intent.putExtra("pwd", userInfoBean.pwd);
    	startActivity(intent);
    	finish();
	}
	/**
	 * Asks the server to set the bound account's password to the hash just entered, proving
	 * ownership with the same verification code; the reply comes back under changePwdByCode.
	 */
	private void modifiyBoundPass(){
		Modify3rdPassBean bean = new Modify3rdPassBean();
    	bean.tel = reg3rdReqBean.tel;
    	bean.pwd = reg3rdReqBean.pwd;
    	bean.verCode = verfyCode;
    	bean.clientType=reg3rdReqBean.clientType;
    	UserDao.modify3rdPass(bean, getCallBack());
	}
	/**
	 * Copies the token, session and user id into UserDao, builds the storage manager from keyInfo,
	 * and hands it to the application together with the user id.
	 */
	private void initAppData(){
    	//取回后续操作需要使用的数据
		UserDao.UserToken = registBean.token;// 登录凭证
		UserDao.UserSession = registBean.seId;// 登录Session
        UserDao.UserId=registBean.detail.userId;// 用户Id

        NxOssTransferTaskManager m_ossManager  = new NxOssTransferTaskManager();
        
        if(registBean.keyInfo.endPoint.contains("http://")){
        	registBean.keyInfo.endPoint = registBean.keyInfo.endPoint.substring(7);
        }
        
        m_ossManager.m_strhostId = registBean.keyInfo.endPoint;
		m_ossManager.m_strhBacketName =registBean.keyInfo.bucket;
		m_ossManager.m_strhFolder = registBean.keyInfo.folder;
		m_ossManager.screctKey =registBean.keyInfo.secret;
		m_ossManager.accessKey = registBean.keyInfo.key;		
		// Called only after all five connection settings have been assigned.
		m_ossManager.InitialiseOSS(getApplicationContext());
	    myApplication.m_strLoginUserId = registBean.detail.userId;// 放登录用户Id
	    myApplication.m_ossManager = m_ossManager;

	}
	
	@Override
	protected void onHttpFailure(HttpException error, String msg) {
		// Runs for any failed request, registration included: closes the dialog only if one
		// exists, then stops the countdown and unlocks the code controls.
		if (CustomProgress.dialog !=null) {
			CustomProgress.close();// 关闭进度条
		}
		ToastUtils.showToast(getApplicationContext(), "访问网络失败！");
		//定时器的处理
		if(timer!=null){
			timer.cancel();
			btnVerCode.setEnabled(true);
			btnVerCode.setText("重获验证码");
			btnVerCode.setClickable(true);
			etPhoneNum.setEnabled(true);
		}
	}
	
	/**
	 * Sets up the region spinner with one entry and records the version strings that both request
	 * types send.
	 */
	private void initData() {
		areaList = new ArrayList<String>();
		areaList.add("中国大陆");
		phoneList  = new ArrayList<String>();
		phoneList.add("+86");
		//填充适配器
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.cdv_spinner_item, areaList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinArea.setAdapter(adapter);
		//版本信息
		clientAppVersion = String.valueOf(ActivityUtils.getAppVersionCode(this));
		clientOSVersion = Build.VERSION.RELEASE;
	}
	

	/**
	 * Checks run in order: phone present, code present, password present, then password length 6
	 * to 24 after trimming. The first failure shows a toast and stops, so "abc12" (5 characters)
	 * is rejected.
	 */
	@OnClick(R.id.btnRegister)
	public void register(View v) {
		String pwd = etCode.getText().toString().trim();
		if (TextUtils.isEmpty(etPhoneNum.getText().toString())) {
			ToastUtils.showToast(getApplicationContext(), "请输入手机号");
			return;
		}else if(TextUtils.isEmpty(etVerCode.getText().toString().trim())){
			ToastUtils.showToast(this, "请输入验证码");
			return;
		}else if(TextUtils.isEmpty(pwd)){
			ToastUtils.showToast(this, "请输入密码");
			return;
		}else if(pwd.length() < 6 || pwd.length() > 24) {
			ToastUtils.showToast(this, "请输入6-24位密码");
			return;
		}else{
			if(isLogin3rd){
				CustomProgress.show(this,"正在绑定中...",true,null);
				reg3rdReqBean = new Reg3rdReqBean();
				// The bind request is filled and sent only when a login bean came with the Intent.
				if(login3rdReqBean!=null){
					reg3rdReqBean.userId = login3rdReqBean.userId;
					reg3rdReqBean.clientType = login3rdReqBean.clientType;
					reg3rdReqBean.userHead = login3rdReqBean.userHead;
					reg3rdReqBean.userName = login3rdReqBean.userName;
					reg3rdReqBean.loginType = login3rdReqBean.loginType;
					reg3rdReqBean.signature = login3rdReqBean.signature;
					reg3rdReqBean.token3rd = login3rdReqBean.token3rd;
					// Bind mode removes every space from the phone number and password before
					// hashing, while plain mode only trims the ends.
					reg3rdReqBean.tel  = etPhoneNum.getText().toString().replaceAll(" ", "");
					reg3rdReqBean.pwd = MD5.getMD5(pwd.replaceAll(" ", ""));
					verfyCode = etVerCode.getText().toString().trim().replaceAll(" ", "");
					reg3rdReqBean.verCode = verfyCode;
					reg3rdReqBean.clientAppVersion=clientAppVersion;
					reg3rdReqBean.clientOSVersion=clientOSVersion;
					// "男" or "1" maps to 1, and "女" or "2" maps to 0; any other value leaves sex
					// at its default.
					if("男".equals(sex) || "1".equals(sex)){
						reg3rdReqBean.sex=1;
					}else if("女".equals(sex) || "2".equals(sex)){
						reg3rdReqBean.sex=0;
					}
					UserDao.reg3rd(reg3rdReqBean, getCallBack());
				}
			}else{
				CustomProgress.show(this, "正在注册中...", true, null);
				registRequestBean = new RegUserRqBean();
				// Plain registration always sends client type "2".
				registRequestBean.clientType="2";
				registRequestBean.pwd = MD5.getMD5(pwd);
				registRequestBean.tel = etPhoneNum.getText().toString().trim();
				registRequestBean.verCode = etVerCode.getText().toString().trim();
				registRequestBean.clientAppVersion=clientAppVersion;
				registRequestBean.clientOSVersion=clientOSVersion;
				try {
					UserDao.regUser(registRequestBean, getCallBack());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@OnClick(R.id.btnVerCode)
	public void getCode(View v) {
		// Locks the button and phone field before the check so the number can't change while a
		// code is requested; both are unlocked at once if the number is rejected.
		btnVerCode.setEnabled(false);
		etPhoneNum.setEnabled(false);
		boolean check = checkNumber();
		if (check) { //判断手机号是否有效
			// The timer starts before the request is sent, so the failure handlers have a running
			// countdown to cancel.
			timer.start();
			getRegCodeRqBean = new GetRegCodeRqBean();
			getRegCodeRqBean.tel = etPhoneNum.getText().toString().trim();
			try {
				UserDao.getRegCode(getRegCodeRqBean, getCallBack());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			btnVerCode.setEnabled(true);
			etPhoneNum.setEnabled(true);
		}
	}
	@OnClick(R.id.ib_back)
	public void back(View v){
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks don't update views after the activity is destroyed.
		timer.cancel();
		super.onDestroy();
	}

	//检测输入的电话是否规范
	public boolean checkNumber() {
		// Empty input gets its own message before the format result is used; only a non-empty
		// number that passes RegexUtils.isMobileNO returns true.
		boolean valid = false;
		String tel = etPhoneNum.getText().toString().trim();
		boolean isNumber = RegexUtils.isMobileNO(tel);
		if (TextUtils.isEmpty(tel)) {
			ToastUtils.showToast(getApplicationContext(), "请输入手机号");
		} else if (!isNumber) {
			ToastUtils.showToast(getApplicationContext(), "请输入正确的手机号");
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public void onClick(View v) {
		// Both rows open the same WebViewActivity and differ only in the str extra.
		Intent intent = new Intent(this, WebViewActivity.class);
		switch (v.getId()) {
		case R.id.ll_xieyi:
			intent.putExtra("str", "协议");
			startActivity(intent);
			break;
		case R.id.ll_yinsi:
			intent.putExtra("str", "隐私");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
