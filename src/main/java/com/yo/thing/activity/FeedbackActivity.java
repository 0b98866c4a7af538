/*
 * Collects a feedback text and sends it through UserDao with the base activity's callback. The
 * title-bar Send action closes at once when the trimmed text is empty, and posts it otherwise. A
 * success reply for the feedback path shows a thank-you toast and closes the screen. A failure
 * shows an error toast and keeps the screen open with the text, so it can be sent again.
 */
package com.yo.thing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.R;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.bean.request.UserFeedbackReqBean;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.UMengUtils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    protected static final String TAG = FeedbackActivity.class.getSimpleName();
    private EditText dialog_input_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setIphoneTitle("意见反馈");
        dialog_input_et = (EditText) findViewById(R.id.dialog_input_et);

        initView();
    }

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
        // Only the feedback path closes the screen, and replies for any other path do nothing
        // here.
        if ("/json/userreview/add.json".equals(requestUrl)) {
            Toast.makeText(FeedbackActivity.this, "反馈信息已发送，谢谢", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onHttpFailure(HttpException e, String s) {
        Toast.makeText(FeedbackActivity.this, "发送失败,请检查网络重新发送", Toast.LENGTH_SHORT).show();
    }

    private void initView() {
        createTitleRightMenu(-1, "发送", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Because of the trim, text made only of spaces counts as empty and nothing is
                // sent.
                String info = dialog_input_et.getText().toString().trim();

                // 内容为空则直接关闭
                if ("".equals(info)) {
                    finish();
                } else {
                    UserFeedbackReqBean feedbackReqBean = new UserFeedbackReqBean();
                    feedbackReqBean.uReviewText = info;
                    try {
                        // The reply arrives later in onHttpSuccess or onHttpFailure, not here.
                        UserDao.userFeedback(feedbackReqBean, getCallBack());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // About only shows a toast, and Share hands a download page link to UMengUtils.share.
        switch (v.getId()) {
            case R.id.v_about:
                Toast.makeText(this, "关于", Toast.LENGTH_SHORT).show();

                break;
            case R.id.v_share:
                UMengUtils.share(this, "", "", "", "http://app.example/download.html", -2);
                break;
        }
    }


}
