package com.yo.thing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.bean.user.LoginBean;
import com.yo.thing.dao.UserDao;
import com.yo.thing.fragment.NewFragment;
import com.yo.thing.utils.GsonUtils;

/**
 * 主界面: 底部标签 事记 / 新建 / 消息 / 我
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_radiogroup)
    LinearLayout main_radiogroup;
    @ViewInject(R.id.red_point)
    View red_point;

    /** 标签View的id -> 它的Fragment; 没有Fragment的标签不显示 */
    private final SparseArray<Fragment> m_tabFragments = new SparseArray<Fragment>();
    private String m_strTel;
    private String m_strPwd;
    private int m_unreadCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YoApp.getInstance().mainActivity = this;
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        hideToolbar();

        // 其余标签随各自的Fragment加入: layout_index -> IndexFragment, layout_msg -> MessageFragment, layout_me -> SelfFragment(m_userID = UserDao.UserId)
        m_tabFragments.put(R.id.layout_new, new NewFragment());
        initTabs();

        m_strTel = getIntent().getStringExtra("tel");
        m_strPwd = getIntent().getStringExtra("pwd");
        if (UserDao.UserSession == null) {
            YoApp.getInstance().login(m_strTel, m_strPwd, getCallBack());
        }
    }

    private void initTabs() {
        int first = 0;
        for (int i = 0; i < main_radiogroup.getChildCount(); i++) {
            View tab = main_radiogroup.getChildAt(i);
            if (m_tabFragments.get(tab.getId()) == null) {
                tab.setVisibility(View.GONE);
            } else {
                tab.setOnClickListener(this);
                first = first == 0 ? tab.getId() : first;
            }
        }
        if (first != 0) {
            showTab(first);
        }
    }

    private void showTab(int tabId) {
        for (int i = 0; i < main_radiogroup.getChildCount(); i++) {
            View tab = main_radiogroup.getChildAt(i);
            tab.setSelected(tab.getId() == tabId);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, m_tabFragments.get(tabId)).commit();
    }

    @Override
    public void onClick(View v) {
        showTab(v.getId());
    }

    /**
     * 消息页看过的未读数: 底部红点随剩余未读显示
     */
    public void onClickMessageAndNotify(int unreadCount) {
        m_unreadCount = Math.max(0, m_unreadCount - unreadCount);
        red_point.setVisibility(m_unreadCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
        if ("/json/user/login.json".equals(requestUrl)) {
            LoginBean loginBean = GsonUtils.jsonToBean(responseInfo.result, new LoginBean());
            if (loginBean.errorCode == 0) {
                YoApp.getInstance().initLogin(loginBean, m_strTel, m_strPwd);
            }
        }
    }
}
