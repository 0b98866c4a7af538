/*
 * Changes the signed-in user's password. The form takes the old password and the new one twice,
 * checks them locally, and sends MD5 hashes of the old and new passwords through
 * UserDao.changePwd. The reply comes back to onHttpSuccess, which closes the screen on success and
 * reports a wrong old password on -2; other codes show nothing.
 */
package com.yo.thing.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.R;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.base.BaseResponseBean;
import com.yo.thing.bean.request.ChangePwdReqBean;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.MD5;

/**
 * 重置密码页面
 */
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton ib_back;
	private Button btnReset;
	private TextView tv_title;
	private TextView tv;
	/**
	 * Old password, new password, and the repeated new password, in that order.
	 */
	private EditText et_code;
	private EditText et_newCode;
	private EditText et_new_code;
	private RelativeLayout rl_root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		hideToolbar();
		// The views must be found before initData sets the title and before the listeners are
		// attached.
		initView();
		initData();
		ib_back.setOnClickListener(this);
		btnReset.setOnClickListener(this);
	}
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_Title);
		tv = (TextView) findViewById(R.id.tv);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		et_code = (EditText) findViewById(R.id.et_code);
		et_newCode = (EditText) findViewById(R.id.et_newCode);
		et_new_code = (EditText) findViewById(R.id.et_new_code);
		btnReset = (Button) findViewById(R.id.btnReset);
	}
	private void initData() {
		tv_title.setText("重置密码");
		tv.setVisibility(View.GONE);
	    ib_back.setImageResource(R.drawable.ic_title_back);
	    ib_back.setBackgroundResource(R.drawable.left_btn_selector);
	}
	@Override
	protected void onHttpSuccess(String requsetUrl,
			ResponseInfo<String> responseInfo) {
		// Every reply is handled as the password change, since that is the only request this
		// screen sends.
		String json = responseInfo.result;
		BaseResponseBean responseBean = GsonUtils
				.jsonToBean(json, new BaseResponseBean());
		if(responseBean.errorCode==0){
			Toast.makeText(this, "修改成功",Toast.LENGTH_SHORT)
					.show();
			finish();
		}else if(responseBean.errorCode==-2){
			Toast.makeText(this, "原始密码不正确，请重新修改",Toast.LENGTH_SHORT)
			.show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btnReset:
			ResetCode();
			break;
		default:
			break;
		}
	}
	private void ResetCode(){
		String old_code = et_code.getText().toString().trim();
		String new_code = et_newCode.getText().toString().trim();
		String new_code2 = et_new_code.getText().toString().trim();
		// Checks run in order: each field non-empty, then all three 6 to 24 characters after
		// trimming, then the two new entries equal. For example, "abcdef" and "abcdeg" pass the
		// length check but fail the match.
		if (TextUtils.isEmpty(old_code)) {
			Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(new_code)){
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(new_code2)){
			Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
		}else{
			if(old_code.length()<6 || old_code.length()>24 || new_code.length()<6 || 
					new_code.length()>24 || new_code2.length()<6 || new_code2.length()>24){
				Toast.makeText(this, "请输入6-24位的密码", Toast.LENGTH_SHORT).show();
			}else if(!new_code.equals(new_code2)){
				Toast.makeText(this, "两次输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
			}else{
				ChangePwdReqBean requestBean = new ChangePwdReqBean();
				// Only MD5 hashes go into the request.
				requestBean.oldPwd = MD5.getMD5(old_code);
				requestBean.newPwd = MD5.getMD5(new_code);
				try {
					UserDao.changePwd(requestBean, getCallBack());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
