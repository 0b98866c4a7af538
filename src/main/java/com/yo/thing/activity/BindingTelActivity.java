/*
 * Binds a phone number to the account in two requests. Tapping the code button validates the
 * number, starts a 60-second countdown and sends getRegCode. Tapping the submit button then sends
 * updateTel with that number and the typed code. Both replies arrive in onHttpSuccess and are told
 * apart by request URL. getRegCodeRqBean and getRegCodeRepsBean carry state between the two steps,
 * and the shared CountDownTimer locks the code button until it finishes, the code request fails or
 * the activity is destroyed. On a successful bind the number goes back to the caller under the
 * extra "tel" with RESULT_OK.
 */
package com.yo.thing.activity;

import android.content.Intent;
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

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.R;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.base.BaseResponseBean;
import com.yo.thing.bean.request.BindingTelReqBean;
import com.yo.thing.bean.user.GetRegCodeRepsBean;
import com.yo.thing.bean.user.GetRegCodeRqBean;
import com.yo.thing.constant.EJsonErrorCodes;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.RegexUtils;
import com.yo.thing.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :绑定手机页面
 */
public class BindingTelActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title, tv;
    private ImageButton ib_back;
    private EditText etPhoneNum;//电话号码
    private Spinner spinArea;

    private EditText etVerCode;//验证码
    private Button btnVerCode;//获取验证码
    private Button btnRegister;//提交绑定
    private LinearLayout ll_code, ll_agreement;

    /**
     * Kept after the code request so the submit step sends the same number the code was sent to,
     * even if the field is edited afterwards.
     */
    private GetRegCodeRqBean getRegCodeRqBean; //获取验证码请求参数
    private GetRegCodeRepsBean getRegCodeRepsBean;  //获取验证码返回结果

    /**
     * Each holds one entry, mainland China and +86, built in initData; only areaList feeds the
     * spinner.
     */
    private List<String> areaList = null;//地区列表
    private List<String> phoneList = null;//区号列表

    private final int OK = 109;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the registration layout; initData hides its code and agreement rows and relabels
        // the submit button for binding.
        setContentView(R.layout.activity_register);
        hideToolbar();
        initView();
        initData();

        ib_back.setOnClickListener(this);
        btnVerCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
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
    }

    private void initData() {
        tv_title.setText("绑定手机");
        tv.setVisibility(View.GONE);
        btnRegister.setText("绑定手机");
        ll_code.setVisibility(View.GONE);
        ll_agreement.setVisibility(View.GONE);
        ib_back.setImageResource(R.drawable.ic_title_back);
        ib_back.setBackgroundResource(R.drawable.left_btn_selector);

        areaList = new ArrayList<String>();
        areaList.add("中国大陆");
        phoneList = new ArrayList<String>();
        phoneList.add("+86");

        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(this, R.layout.cdv_spinner_item, areaList);
        //设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter添加到spinner中
        spinArea.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btnVerCode:
                String phone = checkNumber();//检测电话号码
                // checkNumber returns an empty string on bad input after showing its own toast, so
                // nothing is sent and the countdown does not start.
                if (!"".equals(phone)) {
                    // The countdown starts before the request so the button locks at once; a
                    // failed reply or an HTTP failure cancels it and re-enables the button.
                    timer.start();
                    getRegCodeRqBean = new GetRegCodeRqBean();
                    getRegCodeRqBean.tel = phone;
                    try {
                        UserDao.getRegCode(getRegCodeRqBean, getCallBack());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btnRegister:
                // 尚未获取验证码时不提交
                if (getRegCodeRqBean == null || getRegCodeRepsBean == null) {
                    break;
                }
                BindingTelReqBean telReqBean=new BindingTelReqBean();
                telReqBean.tel=getRegCodeRqBean.tel;
                telReqBean.verCode=etVerCode.getText().toString().trim();
                try {
                    UserDao.updateTel(telReqBean, getCallBack());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
        String json = responseInfo.result;
        if ("/json/user/getRegCode.json".equals(requestUrl)) {
            // Stored whatever errorCode it carries, so the submit guard passes after any parsed
            // code reply. On a failure code the countdown is cancelled and the button offers a
            // retry.
            getRegCodeRepsBean = GsonUtils.jsonToBean(json, new GetRegCodeRepsBean());
            if (getRegCodeRepsBean.errorCode == EJsonErrorCodes.NO_ERROR.ToInt()) {
                Toast.makeText(BindingTelActivity.this, "获取验证码成功", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(BindingTelActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                timer.cancel();
                btnVerCode.setEnabled(true);
                btnVerCode.setText("重获验证码");
                btnVerCode.setClickable(true);
            }
        }else if ("/json/user/updateTel.json".equals(requestUrl)) {
            BaseResponseBean baseResponseBean=GsonUtils.jsonToBean(json, new BaseResponseBean());
            // Only errorCode 0 counts as success; any other reply leaves the screen open with no
            // message.
            if(baseResponseBean.errorCode==0){
                Toast.makeText(BindingTelActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                Intent intent=new Intent();
                // Returns the number the code was requested for, not the current field text, to
                // the activity that started this one.
                intent.putExtra("tel",getRegCodeRqBean.tel);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }

    @Override
    protected void onHttpFailure(HttpException e, String s) {
        // Runs for any failed request, code or bind, and resets the code button so the user can
        // ask again.
        if (timer != null) {
            timer.cancel();
            btnVerCode.setEnabled(true);
            btnVerCode.setText("重获验证码");
            btnVerCode.setClickable(true);
        }
    }

    //计时
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left: with 59,500 ms remaining this prints 59.
            // setClickable(false) is repeated on each tick, which keeps the button locked for the
            // full 60 seconds.
            btnVerCode.setText(millisUntilFinished / 1000 + "秒后失效");
            btnVerCode.setClickable(false);
        }

        @Override
        public void onFinish() {
            // Restores the button after 60 seconds so a new code can be requested.
            btnVerCode.setEnabled(true);
            btnVerCode.setText("重获验证码");
            btnVerCode.setClickable(true);
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelled here so no tick or finish callback touches the views after the activity is
        // gone.
        timer.cancel();
        super.onDestroy();
    }


    /**
     * 验证电话号码
     */
    public String checkNumber() {

        // The regex runs before the emptiness check, but an empty number still gets its own
        // message, because that branch is tested first.
        String phoneNum = etPhoneNum.getText().toString().trim();
        boolean result = RegexUtils.isMobileNO(phoneNum);
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showToast(getApplicationContext(), "请输入手机号");
            phoneNum = "";
        } else if (!result) {
            ToastUtils.showToast(getApplicationContext(), "请输入正确的手机号");
            phoneNum = "";
        }
        // Returns the trimmed number, or "" when it is empty or fails RegexUtils.isMobileNO.
        return phoneNum;
    }
}
