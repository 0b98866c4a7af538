/*
 * Password-reset screen that reuses the registration layout, hiding the agreement row and
 * relabelling the title, hint and submit button. The user enters a phone number and taps the code
 * button; checkNumber validates it, a 60-second countdown locks the button, and getRegCode is
 * sent, with a successful reply storing seId in UserDao.UserSession. Submitting checks the code
 * and a 6–24 character password, then sends the phone number, code, clientType "2" and the
 * password's MD5 hash through forgetPwd. On errorCode 0 the screen closes, and -102 shows an
 * invalid-code toast.
 */
package com.yo.thing.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.R;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.base.BaseResponseBean;
import com.yo.thing.bean.request.ForgetPwdReqBean;
import com.yo.thing.bean.user.GetRegCodeRepsBean;
import com.yo.thing.bean.user.GetRegCodeRqBean;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.MD5;
import com.yo.thing.utils.RegexUtils;
import com.yo.thing.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton ib_back;
	private TextView tv, tv_title;
	/**
	 * etCode holds the new password and etVerCode holds the SMS code, as onClick reads them.
	 */
	private EditText etPhoneNum, etVerCode, etCode;
	private Button btnVerCode, btnRegister;
	private LinearLayout ll_code, ll_agreement;
	private List<String> areaList = null;
	private List<String> phoneList = null;
	private Spinner spinArea;
	private GetRegCodeRepsBean getRegCodeRepsBean;
	private GetRegCodeRqBean getRegCodeRqBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		hideToolbar();
		initView();
		initData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_Title);
		tv = (TextView) findViewById(R.id.tv);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
		etVerCode = (EditText) findViewById(R.id.etVerCode);
		btnVerCode = (Button) findViewById(R.id.btnVerCode);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		ll_code = (LinearLayout) findViewById(R.id.ll_code);
		ll_agreement = (LinearLayout) findViewById(R.id.ll_agreement);
		spinArea = (Spinner) findViewById(R.id.spinArea);
		etCode = (EditText) findViewById(R.id.etCode);
	}

	private void initData() {
		tv_title.setText("忘记密码");
		tv.setVisibility(View.GONE);

		areaList = new ArrayList<String>();
		// The area spinner has a single entry; the number is checked only by
		// RegexUtils.isMobileNO.
		areaList.add("中国大陆");

		phoneList = new ArrayList<String>();
		phoneList.add("+86");

		ArrayAdapter<String> adapt = new ArrayAdapter<String>(this, R.layout.cdv_spinner_item, areaList);
		adapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinArea.setAdapter(adapt);

		etCode.setHint("请重新设置6-24位密码");
		ll_agreement.setVisibility(View.GONE);
		btnRegister.setText("重置密码");
		ib_back.setOnClickListener(this);
		btnVerCode.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
	}


	@Override
	protected void onHttpSuccess(String url, ResponseInfo<String> responseInfo) {
		String result = responseInfo.result;
		BaseResponseBean baseResponseBean = new BaseResponseBean();
		// Only codes 0 and -102 get feedback here; any other error code leaves the screen open
		// without a message.
		if ("/json/user/changePwdByCode.json".equals(url)) {
			baseResponseBean = GsonUtils.jsonToBean(result, baseResponseBean);
			if (baseResponseBean.errorCode == 0) {
				Toast.makeText(ForgetPwdActivity.this, "重置密码成功", Toast.LENGTH_SHORT).show();
				finish();
			} else if (baseResponseBean.errorCode == -102) {
				Toast.makeText(ForgetPwdActivity.this, "输入的验证码无效", Toast.LENGTH_SHORT).show();
			}
		} else if ("/json/user/getRegCode.json".equals(url)) {
			getRegCodeRepsBean = new GetRegCodeRepsBean();
			getRegCodeRepsBean = GsonUtils.jsonToBean(result, getRegCodeRepsBean);

			if (getRegCodeRepsBean.errorCode == 0) {
				// The session id is stored only on errorCode 0 and replaces any earlier value.
				UserDao.UserSession = getRegCodeRepsBean.seId;
			}

		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btnVerCode:
			String number = checkNumber();
			if (!"".equals(number)) {
				// The countdown starts before the request is sent, so the button stays locked even
				// if sending throws.
				timer.start();
				getRegCodeRqBean = new GetRegCodeRqBean();
				getRegCodeRqBean.tel = number;

				try {
					UserDao.getRegCode(getRegCodeRqBean, getCallBack());
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			break;
		case R.id.btnRegister:
			String number1 = checkNumber();
			if (!"".equals(number1)) {
				String pwd = etCode.getText().toString().trim();
				String pwdVertify = etVerCode.getText().toString().trim();
				// An empty code is checked before the password length. The length counts the
				// trimmed text, so 5 characters are rejected and 6 through 24 are accepted.
				if (TextUtils.isEmpty(pwdVertify)) {
					Toast.makeText(ForgetPwdActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else if (pwd.length() >= 6 && pwd.length() <= 24) {
					ForgetPwdReqBean forgetPwdReqBean = new ForgetPwdReqBean();
					forgetPwdReqBean.tel = etPhoneNum.getText().toString().trim();
					forgetPwdReqBean.clientType = "2";
					forgetPwdReqBean.verCode = etVerCode.getText().toString().trim();
					// Only the MD5 hash of the trimmed password is sent.
					forgetPwdReqBean.pwd = MD5.getMD5(etCode.getText().toString().trim());

					try {
						UserDao.forgetPwd(forgetPwdReqBean, getCallBack());
					} catch (Exception e) {

						e.printStackTrace();
					}
				} else {
					Toast.makeText(ForgetPwdActivity.this, "请输入6-24位的密码", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the trimmed number, or "" after showing a toast when it is empty or fails the
	 * mobile-number regex. Callers treat "" as invalid.
	 */
	public String checkNumber() {
		String number = etPhoneNum.getText().toString().trim();
		boolean matchStr = RegexUtils.isMobileNO(number);
		if (TextUtils.isEmpty(number)) {
			ToastUtils.showToast(getApplicationContext(), "请输入手机号");
			number = "";
		} else {
			if (!matchStr) {
				ToastUtils.showToast(getApplicationContext(), "请输入正确的手机号");
				number = "";
			}
		}
		return number;
	}

	/**
	 * The countdown runs for 60 seconds in 1-second ticks: each tick shows the remaining seconds
	 * and blocks clicks, and finishing re-enables the button. Its callbacks only touch btnVerCode
	 * after start(), which happens after initView.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			btnVerCode.setText(millisUntilFinished / 1000 + "秒后失效");
			btnVerCode.setClickable(false);
		}

		@Override
		public void onFinish() {
			btnVerCode.setEnabled(true);
			btnVerCode.setText("重获验证码");
			btnVerCode.setClickable(true);
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from reaching the button after the activity is destroyed.
		timer.cancel();
		super.onDestroy();
	}
}
