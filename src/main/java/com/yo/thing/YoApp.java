/*
 * Application subclass that holds app-wide state: a static singleton, the OSS transfer manager,
 * the album manager, shared worker and main-thread handlers, and a count of started activities.
 * onCreate sets these up along with image loading, the crash handler and push. Login requests go
 * out through UserDao or MyHttpUtils. A successful login bean is passed to initLogin, which copies
 * session, token and profile into UserDao and MyHttpUtils static fields, configures and
 * initialises the OSS manager, and registers a push alias. It also builds a shared confirm dialog
 * and ends the process when font scale or locale changes.
 */
package com.yo.thing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yo.thing.OSS.NxOssTransferTaskManager;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.bean.request.LoginRequestBean;
import com.yo.thing.bean.user.Login3rdReqBean;
import com.yo.thing.bean.user.LoginBean;
import com.yo.thing.bean.user.UserInfoBean;
import com.yo.thing.dao.UserDao;
import com.yo.thing.jpush.ExampleUtil;
import com.yo.thing.lib.album.AlbumManager;
import com.yo.thing.lib.imageloader.ImageLoaderUtils;
import com.yo.thing.utils.ConfirmCallBack;
import com.yo.thing.utils.CrashHandler;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.MyString;
import com.yo.thing.utils.http.MyHttpUtils;
import com.yo.thing.utils.store.StoreUtils;
import com.yo.thing.widget.CustomProgress;

import java.util.Locale;
import java.util.Set;

public class YoApp extends Application {
    private final static String TAG = YoApp.class.getSimpleName();

    public MainActivity mainActivity;

    public static AlbumManager albumManager;
    public NxOssTransferTaskManager m_ossManager;
    public String m_strLoginUserId;

    /**
     * Set only in onCreate, so getInstance returns null before the Application is created.
     */
    private static YoApp instance = null;

    // 公用线程
    private Handler workHandler, mainHandler;

    private Context mCurrentContext;

    /**
     * Raised by onBaseActivityStarted and lowered by onBaseActivityStopped. checkCurrentStatus
     * turns it into currentStatus, but only when it is called.
     */
    private int mActCount = 0;
    public ApplicationStatus currentStatus;

    /**
     * Snapshot taken in onCreate; onConfigurationChanged compares each new configuration against
     * it.
     */
    private float oldFontScale;
    private Locale oldLocale;


    public enum ApplicationStatus {
        READY,
        RUNNING,
        BACKGROUND,
        FOREGROUND// 表示手机界面，运行应用程序
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created here so that initLogin can fill in its endpoint, bucket, folder and keys after
        // login.
        m_ossManager = new NxOssTransferTaskManager();
        instance = this;
        ImageLoaderUtils.initImageLoader(this);

        oldFontScale = getResources().getConfiguration().fontScale;
        oldLocale = getResources().getConfiguration().locale;

        // 获取系统实体（异常捕获类）
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册异常捕获类（将CrashHandler注册，程序crash会回调CrashHandler）
        crashHandler.init(instance);

        HandlerThread workreaThread = new HandlerThread("global_worker_thread");
        // The thread must be started before getLooper, because a HandlerThread only has a looper
        // once it runs. It is never quit, so it lives as long as the process.
        workreaThread.start();
        this.workHandler = new Handler(workreaThread.getLooper());
        this.mainHandler = new Handler(Looper.getMainLooper());

        albumManager = AlbumManager.getInstance(this);

        //Yo推送
        JPushInterface.init(this);


    }

    public static YoApp getInstance() {
        return instance;
    }

    /**
     * 登陆
     */
    public void login(String tel, String pwd, RequestCallBack<String> callBack) {

        // Empty tel or pwd returns silently, and the callback is never called.
        if (MyString.IsNullOrEmpty(tel) || MyString.IsNullOrEmpty(pwd)) {
            return;
        }
        LoginRequestBean loginRequestBean = new LoginRequestBean();
        loginRequestBean.clientType = 2;
        loginRequestBean.password = pwd;
        loginRequestBean.tel = tel;
        UserDao.login(loginRequestBean, callBack);

    }

    LoginBean loginRespBean = null;

    /**
     * 第三方平台登陆 调用接口是同一个
     */
    public void login3rd(final Context context, final Login3rdReqBean login3rdReqBean) {
        String json = GsonUtils.beanToJson(login3rdReqBean);
        MyHttpUtils.PostRequest(MyHttpUtils.HOST + UserDao.User_Login3rd_Url, json, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The request bean is stored before the response is checked, so it stays saved
                // even if the profile check in loginSuccess later fails.
                StoreUtils storeUtils = new StoreUtils<>("Login3rdReqBean", context);
                storeUtils.set("loginInfo", login3rdReqBean);
                // A null response does nothing: no toast and no navigation.
                if (responseInfo != null) {
                    loginRespBean = new LoginBean();
                    loginRespBean = GsonUtils.jsonToBean(responseInfo.result, loginRespBean);
                    loginSuccess(context, loginRespBean, login3rdReqBean);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loginSuccess(Context contxt, LoginBean loginBean, Login3rdReqBean login3rdReqBean) {
        // The login only counts as complete when detail, the head and the name are all present and
        // non-empty. Any other response shows a toast and stays on the current screen.
        if (loginBean.detail != null && loginBean.detail.often.head != null && loginBean.detail.often.name != null && !"".equals(loginBean.detail.often.head) && !"".equals(loginBean.detail.often.name)) {
            CustomProgress.close();
            if (login3rdReqBean != null) {
                // Global session and OSS setup happen only when a request bean was passed in. The
                // user info marked as a third-party login and the navigation to MainActivity
                // happen either way.
                getInstance().initLogin(loginBean);
            }
            UserInfoBean userInfo = new UserInfoBean();
            userInfo.isLogin3rd = true;
            StoreUtils storeUtils = new StoreUtils<>("UserInfoMessage", contxt);
            storeUtils.set("userInfo", userInfo);
            Intent intent = new Intent(contxt, MainActivity.class);
            contxt.startActivity(intent);
        } else {
            Toast.makeText(contxt, "登录获取信息失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 通用 dialog 类型 组建
     *
     * @param content 内容
     * @param isCancel 是否显示取消按钮
     */
    public void showConfirmDialog(Context context, String content, boolean isCancel, final ConfirmCallBack back) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.dialog_confirm, null);
            Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
            Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
            LinearLayout llBackground = (LinearLayout) view.findViewById(R.id.llBackground);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rlLoginOut);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setText(content);

            RelativeLayout.LayoutParams llbgLayoutParams = (RelativeLayout.LayoutParams) llBackground.getLayoutParams();
            // The dialog background takes 70% of screen width; for example, a 1080 px wide screen
            // gives 756 px.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7);
            llbgLayoutParams.width = width;

            final Dialog dialog = new Dialog(context, R.style.dialog);
            dialog.setContentView(view);
            // Back and outside taps cannot close the dialog, so it ends only through a button,
            // which dismisses it before running the callback.
            dialog.setCancelable(false);
            dialog.show();

            if (isCancel) {
                btnCancel.setVisibility(View.VISIBLE);
            } else {
                btnCancel.setVisibility(View.GONE);
            }

            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    back.onCancel();
                }
            });

            btnConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    back.onConfirm();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 推送别名相关，必须是登录成功后才可调用
     *
     * @param loginBean
     */
    public void initLogin(LoginBean loginBean, String tel, String pwd) {
        if (loginBean.keyInfo.endPoint.contains("http://")) {
            loginBean.keyInfo.endPoint = loginBean.keyInfo.endPoint.substring(7);
        }

        String sessionId = loginBean.seId;
        MyHttpUtils.JSESSIONID = sessionId;
        String token = loginBean.token;
        String id = loginBean.detail.userId;
        UserDao.UserSession = sessionId;
        UserDao.UserToken = token;
        UserDao.UserName = loginBean.detail.often.name;
        UserDao.UserId = loginBean.detail.userId;
        UserDao.UserHead = loginBean.detail.often.head;

        // Login listeners are notified after the UserDao fields are set but before the OSS manager
        // is configured below.
        EventManifest.notify(this, EventManifest.LOGIN_NOTIFY);

        m_ossManager.m_strhostId = loginBean.keyInfo.endPoint;
        m_ossManager.m_strhBacketName = loginBean.keyInfo.bucket;
        m_ossManager.m_strhFolder = loginBean.keyInfo.folder;
        m_ossManager.screctKey = loginBean.keyInfo.secret;
        m_ossManager.accessKey = loginBean.keyInfo.key;
        // InitialiseOSS runs only after every OSS field above is assigned, so it sees this login's
        // endpoint, bucket, folder and keys.
        m_ossManager.InitialiseOSS(YoApp.getInstance().getApplicationContext());

        m_strLoginUserId = loginBean.detail.userId;

        //推送
        setAlias(UserDao.UserId);

        // Only this overload records the phone and password; the third-party overload leaves the
        // previous values in place.
        UserDao.UserTel = tel;
        UserDao.UserPwd = pwd;
    }

    /**
     * 第三方登陆
     *
     * @param loginBean
     */
    public void initLogin(LoginBean loginBean) {
        if (loginBean.keyInfo.endPoint.contains("http://")) {
            loginBean.keyInfo.endPoint = loginBean.keyInfo.endPoint.substring(7);
        }
        String sessionId = loginBean.seId;
        MyHttpUtils.JSESSIONID = sessionId;
        String token = loginBean.token;
        String id = loginBean.detail.userId;
        UserDao.UserSession = sessionId;
        UserDao.UserToken = token;
        UserDao.UserName = loginBean.detail.often.name;
        UserDao.UserId = loginBean.detail.userId;
        UserDao.UserHead = loginBean.detail.often.head;

        EventManifest.notify(this, EventManifest.LOGIN_NOTIFY);

        m_ossManager.m_strhostId = loginBean.keyInfo.endPoint;
        m_ossManager.m_strhBacketName = loginBean.keyInfo.bucket;
        m_ossManager.m_strhFolder = loginBean.keyInfo.folder;
        m_ossManager.screctKey = loginBean.keyInfo.secret;
        m_ossManager.accessKey = loginBean.keyInfo.key;
        m_ossManager.InitialiseOSS(YoApp.getInstance().getApplicationContext());

        m_strLoginUserId = loginBean.detail.userId;

        //推送
        setAlias(UserDao.UserId);
    }

    /**
     * 调用极光推送设置 推送别名
     *
     * @param in_aliasId
     */
    private void setAlias(String in_aliasId) {

        // An empty alias is skipped, and an alias that fails ExampleUtil's check returns without
        // any log, so no alias is registered.
        if (!TextUtils.isEmpty(in_aliasId)) {
            if (!ExampleUtil.isValidTagAndAlias(in_aliasId)) {
                return;
            }
            // 调用JPush API设置Aliass
            JPushInterface.setAliasAndTags(getApplicationContext(), in_aliasId, null, mAliasCallback);
        }
    }

    /**
     * Only logs the result: 0 means success, 6002 logs a timeout and notes when there is no
     * network, and any other code is logged as an error. No retry is scheduled here.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (!ExampleUtil.isConnected(getApplicationContext())) {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }

    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A change in font scale or locale since onCreate ends the whole process with
        // System.exit(0). Other configuration changes, such as rotation, only run the default
        // handling.
        if (oldFontScale != newConfig.fontScale || !oldLocale.equals(newConfig.locale)) {
            System.exit(0);
        }
    }


    /**
     * 记录启动的activity并增加计数
     *
     * @param current 表示启动的本方法的activity实例
     */
    public void onBaseActivityStarted(Activity current) {
        mActCount++;
        // Keeps the most recently started activity, so it still points to an activity after that
        // activity stops, until clear() drops it.
        mCurrentContext = current;
    }

    public void clear() {
        mCurrentContext = null;
    }

    /**
     * 减少activity计数
     */
    public void onBaseActivityStopped() {
        mActCount--;
    }


    private void checkCurrentStatus() {
        // A count of zero or less means no started activity remains, which is treated as
        // background.
        if (mActCount <= 0) {
            currentStatus = ApplicationStatus.BACKGROUND;
        } else {
            currentStatus = ApplicationStatus.FOREGROUND;
        }
    }

    /**
     * 返回当前的activity context
     *
     * @return 最近启动的activity
     */
    public BaseActivity getCurrentContext() {
        // Returns null before any activity starts or after clear(). The cast fails with
        // ClassCastException if the stored activity is not a BaseActivity.
        return (BaseActivity) mCurrentContext;
    }

    /**
     * 返回APP公用工作线程的Handler
     *
     * @return
     */
    public Handler getWorkHandler() {
        // Runnables posted here run one at a time on the single global_worker_thread, in post
        // order.
        return workHandler;
    }

    /**
     * 返回应用程序主线程
     *
     * @return
     */
    public Handler getMainHandler() {
        // Handler bound to the main looper, for posting UI work back from the worker thread or SDK
        // callbacks.
        return mainHandler;
    }

}
