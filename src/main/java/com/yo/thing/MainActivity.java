package com.yo.thing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yo.thing.activity.CreateActivity;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.bean.user.LoginBean;
import com.yo.thing.dao.UserDao;
import com.yo.thing.fragment.DiscoveryFragment;
import com.yo.thing.fragment.IndexFragment;
import com.yo.thing.fragment.MessageFragment;
import com.yo.thing.fragment.NewFragment;
import com.yo.thing.fragment.SelfFragment;
import com.yo.thing.jpush.NxJpushMessageManager;
import com.yo.thing.jpush.NxJpushMessageObj;
import com.yo.thing.utils.GsonUtils;

/**
 * 主界面: 底部标签 事记 / 新建 / 消息 / 我
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled by ViewUtils.inject in onCreate; null before that call.
     */
    @ViewInject(R.id.main_radiogroup)
    LinearLayout main_radiogroup;
    @ViewInject(R.id.red_point)
    View red_point;

    /** 标签View的id -> 它的Fragment; 没有Fragment的标签不显示 */
    private final SparseArray<Fragment> m_tabFragments = new SparseArray<Fragment>();
    /**
     * Login phone and password from the starting intent, kept so onHttpSuccess can pass them to
     * initLogin.
     */
    private String m_strTel;
    private String m_strPwd;
    /**
     * Total unread shown by the bottom red point; onClickMessageAndNotify keeps it from going
     * below 0.
     */
    private int m_unreadCount;
    /**
     * Final, so the receivers and tab map always refer to the same fragment instances.
     */
    private final IndexFragment m_indexFragment = new IndexFragment();
    private final MessageFragment m_messageFragment = new MessageFragment();
    private final SelfFragment m_selfFragment = new SelfFragment();
    /**
     * Created on first showDiscovery and reused; it is not a tab, so it is not in m_tabFragments.
     */
    private DiscoveryFragment m_discoveryFragment;
    /**
     * Fragment last passed to showFragment; hidden when another is shown.
     */
    private Fragment m_current;

    /** 照片删除("refesh_photo")、取消收藏("del_fav")后(ClipDetailActivity 的广播)从我的照片、收藏里去掉 */
    private final BroadcastReceiver m_clipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String clipId = intent.getStringExtra("clipId");
            // mF2 and mF3 stay null until the self page has built them; a broadcast before that is
            // dropped.
            if ("refesh_photo".equals(intent.getAction()) && m_selfFragment.mF2 != null) {
                m_selfFragment.mF2.removeClip(clipId);
            } else if ("del_fav".equals(intent.getAction()) && m_selfFragment.mF3 != null) {
                m_selfFragment.mF3.DelFavority(clipId);
            }
        }
    };

    /** 活动删除后(CreateActivity 的 "deleteEvent" 广播)从事记里去掉 */
    private final BroadcastReceiver m_deleteEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            m_indexFragment.deleteEvent(intent.getStringExtra("eventId"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // 标签页的Fragment每次新建(见下), 不恢复旧的
        // Cleared in onDestroy only while this instance is still the registered one.
        YoApp.getInstance().mainActivity = this;
        setContentView(R.layout.activity_main);
        // Must run before initTabs, which reads main_radiogroup.
        ViewUtils.inject(this);
        hideToolbar();

        // 其余标签随各自的Fragment加入: layout_index -> IndexFragment, layout_msg -> MessageFragment, layout_me -> SelfFragment(m_userID = UserDao.UserId)
        m_tabFragments.put(R.id.layout_index, m_indexFragment);
        m_tabFragments.put(R.id.layout_new, new NewFragment());
        // Set before initTabs adds the fragment.
        m_messageFragment.mMainActivity = this;
        m_messageFragment.m_jPushMessage = new NxJpushMessageManager(this);
        m_tabFragments.put(R.id.layout_msg, m_messageFragment);
        m_tabFragments.put(R.id.layout_me, m_selfFragment);
        initTabs();
        // Registered here and unregistered in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerReceiver(m_deleteEventReceiver, new IntentFilter("deleteEvent"));
        IntentFilter clipFilter = new IntentFilter("refesh_photo");
        clipFilter.addAction("del_fav");
        registerReceiver(m_clipReceiver, clipFilter);

        m_strTel = getIntent().getStringExtra("tel");
        m_strPwd = getIntent().getStringExtra("pwd");
        // 注册、绑定手机后进来的还没登录过(UserTel为空): 也登录一次, 设推送别名和用户信息
        if (UserDao.UserSession == null || UserDao.UserTel == null) {
            YoApp.getInstance().login(m_strTel, m_strPwd, getCallBack());
        }
    }

    /**
     * Tabs without a fragment are hidden and get no click listener; the first tab with one, in
     * child order, is shown. View ids are never 0, so 0 means no tab.
     */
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

    /**
     * Only tabId stays selected; onJPushMessage reads the selected state of layout_msg.
     */
    private void showTab(int tabId) {
        for (int i = 0; i < main_radiogroup.getChildCount(); i++) {
            View tab = main_radiogroup.getChildAt(i);
            tab.setSelected(tab.getId() == tabId);
        }
        showFragment(m_tabFragments.get(tabId));
    }

    /** 标签页只加一次, 之后隐藏/显示(带子Fragment的页不能移除后再加) */
    private void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Hidden rather than removed, so the old page keeps its state. The same fragment is not
        // hidden and shown again.
        if (m_current != null && m_current != fragment) {
            ft.hide(m_current);
        }
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.container, fragment);
        }
        // The commit runs later; callers that need the fragment's view call
        // executePendingTransactions first.
        ft.commit();
        m_current = fragment;
    }

    @Override
    public void onClick(View v) {
        // "新建" 标签: 发起活动
        if (v.getId() == R.id.layout_new) {
            startActivity(new Intent(this, CreateActivity.class));
            return;
        }
        showTab(v.getId());
        if (v.getId() == R.id.layout_msg) {
            onOpenMessageTab();
        }
        if (v.getId() == R.id.layout_me) {
            // Runs the commit now so getView() below is not reached before the self page is added.
            getSupportFragmentManager().executePendingTransactions();
            m_selfFragment.m_userID = UserDao.UserId;
            m_selfFragment.GetUserInfo();
            // 像选中页一样加载正显示的页(作品页会开始查询进度)
            m_selfFragment.onPageSelected(((ViewPager) m_selfFragment.getView().findViewById(R.id.pager)).getCurrentItem());
        }
    }

    /** 事记标题栏左边的按钮(title_bar_index 的 android:onClick): 发现, 热门/关注 */
    public void showDiscovery(View v) {
        // The tab selection is left as it was; only the container content changes.
        if (m_discoveryFragment == null) {
            m_discoveryFragment = new DiscoveryFragment();
        }
        showFragment(m_discoveryFragment);
    }

    @Override
    protected void onDestroy() {
        // A newer MainActivity may already have registered itself, so it is not overwritten with
        // null.
        if (YoApp.getInstance().mainActivity == this) {
            YoApp.getInstance().mainActivity = null;
        }
        unregisterReceiver(m_deleteEventReceiver);
        unregisterReceiver(m_clipReceiver);
        super.onDestroy();
    }

    /**
     * 消息页看过的未读数: 底部红点随剩余未读显示
     */
    public void onClickMessageAndNotify(int unreadCount) {
        // Example: 2 unread, a page with 5 seen gives 0, and the red point is hidden.
        m_unreadCount = Math.max(0, m_unreadCount - unreadCount);
        red_point.setVisibility(m_unreadCount > 0 ? View.VISIBLE : View.GONE);
        // Only the counter of the page being viewed is reset.
        if (m_messageFragment.m_bInMessage) {
            m_messageFragment.m_unreadMessage = 0;
        } else {
            m_messageFragment.m_unreadNotify = 0;
        }
    }

    /** 打开消息标签: 正显示的页(MessageFragment.m_bInMessage)看过了, 另一页的红点留着 */
    private void onOpenMessageTab() {
        getSupportFragmentManager().executePendingTransactions();
        // Reads the shown page's count before onClickMessageAndNotify zeroes it; the two calls
        // after it then light only the page with unread left.
        onClickMessageAndNotify(m_messageFragment.m_bInMessage ? m_messageFragment.m_unreadMessage : m_messageFragment.m_unreadNotify);
        m_messageFragment.setHasNewMsg(m_messageFragment.m_unreadMessage > 0);
        m_messageFragment.setHasNewNotice(m_messageFragment.m_unreadNotify > 0);
    }

    /**
     * 收到推送(jpush.MyReceiver): 不在看的那一页记未读, 亮红点; 加到消息页和事记的活动消息数
     */
    public void onJPushMessage(NxJpushMessageObj message) {
        boolean isMessage = "message".equals(message.strMessageKind);
        // Counted as unread only when the message tab is not selected, or it shows the other page.
        // Example: a notice arriving while message page is open is counted.
        if (!findViewById(R.id.layout_msg).isSelected() || m_messageFragment.m_bInMessage != isMessage) {
            m_unreadCount++;
            red_point.setVisibility(View.VISIBLE);
            if (isMessage) {
                m_messageFragment.m_unreadMessage++;
                m_messageFragment.setHasNewMsg(true);
            } else {
                m_messageFragment.m_unreadNotify++;
                m_messageFragment.setHasNewNotice(true);
            }
        }
        // Until the message list exists the push is only counted, not listed.
        if (m_messageFragment.mMsgFragment != null) {
            m_messageFragment.addNewMessage(message);
        }
        // Every push adds 1 to the count of its parent event.
        m_indexFragment.showMsgCountByEventId(message.parentId, 1);
    }

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
        // Only the login response is handled here; other urls are ignored.
        if (UserDao.User_Login_Url.equals(requestUrl)) {
            LoginBean loginBean = GsonUtils.jsonToBean(responseInfo.result, new LoginBean());
            // A nonzero errorCode leaves the user logged out, and the index is not loaded.
            if (loginBean.errorCode == 0) {
                YoApp.getInstance().initLogin(loginBean, m_strTel, m_strPwd);
                m_indexFragment.firstLoad();
            }
        }
    }
}
