/*
 * Shows the user's profile from a getUserInfo reply and lets each field be edited, with links to
 * password, phone binding, feedback, about, share and logout. Every profile edit follows one path:
 * newChange copies the loaded detail into a fresh ChangeUserRqBean, one field is overwritten, and
 * submit sends the whole bean, so untouched fields go back as they were. A successful change reply
 * reloads the profile, which refreshes detail and the screen. An avatar change goes from gallery
 * or camera to crop, then to a file written on a worker thread, an OSS upload, and a submit of the
 * object key from onUploaded. Logout clears stored and in-memory session data before opening
 * StartActivity.
 */
package com.yo.thing.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yo.thing.A3Dispatcher;
import com.yo.thing.EventManifest;
import com.yo.thing.OSS.NxOssTransferSyncTask;
import com.yo.thing.OSS.NxOssTransferTaskManager;
import com.yo.thing.R;
import com.yo.thing.YoApp;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.base.BaseResponseBean;
import com.yo.thing.base.IUploadCallBack;
import com.yo.thing.bean.request.ChangeUserRqBean;
import com.yo.thing.bean.user.GetOtherUserInfoResponseBean;
import com.yo.thing.bean.user.GetUserInfoRequestBean;
import com.yo.thing.bean.user.GetUserInfoResponseBean;
import com.yo.thing.bean.user.Login3rdReqBean;
import com.yo.thing.bean.user.UserInfoBean;
import com.yo.thing.dao.UserDao;
import com.yo.thing.lib.imageloader.ImageLoaderUtils;
import com.yo.thing.utils.A3Utils;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.MyString;
import com.yo.thing.utils.ToastUtils;
import com.yo.thing.utils.UMengUtils;
import com.yo.thing.utils.http.MyHttpUtils;
import com.yo.thing.utils.store.StoreUtils;
import com.yo.thing.widget.A3PickerPopupWindow;
import com.yo.thing.widget.ArrowItemView;
import com.yo.thing.widget.CustomProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

/**
 * 设置: 修改个人资料, 修改密码, 绑定手机, 意见反馈, 关于, 分享, 退出登录
 */
public class SettingActivity extends BaseActivity implements IUploadCallBack {
    @ViewInject(R.id.iv_avatar) ImageView iv_avatar;
    @ViewInject(R.id.v_user_name) ArrowItemView v_user_name;
    @ViewInject(R.id.v_user_gender) ArrowItemView v_user_gender;
    @ViewInject(R.id.v_user_age) ArrowItemView v_user_age;
    @ViewInject(R.id.v_user_location) ArrowItemView v_user_location;
    @ViewInject(R.id.v_user_motto) ArrowItemView v_user_motto;
    @ViewInject(R.id.v_bind_mobile) ArrowItemView v_bind_mobile;

    // 0 相册, 1 拍照, 2 裁剪 (同 PersonalInfoActivity)
    private static final int REQ_NAME = 11, REQ_LOCATION = 12, REQ_MOTTO = 13, REQ_TEL = 14;
    /**
     * Whose profile is loaded, taken from the "userId" extra.
     */
    private String userId;
    /**
     * Last loaded profile; null until the first successful reply, and profile edits are ignored
     * until then.
     */
    private GetOtherUserInfoResponseBean.Detail detail;
    /**
     * Bean for the next submit; each newChange call replaces it.
     */
    private ChangeUserRqBean changeUserRqBean;
    /**
     * Task of the latest avatar upload; onUploaded reads its key once the upload ends.
     */
    public NxOssTransferSyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ViewUtils.inject(this);
        setIphoneTitle("设置");
        userId = getIntent().getStringExtra("userId");
        loadUserInfo();
    }

    private void loadUserInfo() {
        GetUserInfoRequestBean requestBean = new GetUserInfoRequestBean();
        requestBean.userId = userId;
        try {
            UserDao.getUserInfo(requestBean, getCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
        // Replies are told apart by UserDao's URL constants.
        if (UserDao.Get_User_Info_Url.equals(requestUrl)) {
            GetUserInfoResponseBean bean = GsonUtils.jsonToBean(responseInfo.result, new GetUserInfoResponseBean());
            if (bean.errorCode == 0 && bean.user != null) {
                detail = bean.user.detail;
                // Each load also refreshes the shared name and head kept in UserDao.
                UserDao.UserName = detail.often.name;
                UserDao.UserHead = detail.often.head;
                showUserInfo();
            }
        } else if (UserDao.Change_User_Info_Url.equals(requestUrl)) {
            CustomProgress.close();
            BaseResponseBean bean = GsonUtils.jsonToBean(responseInfo.result, new BaseResponseBean());
            // On success the caller is told something changed, and the profile is fetched again so
            // the screen shows what the server now holds.
            if (bean.errorCode == 0) {
                setResult(RESULT_OK);
                ToastUtils.showToast(this, "修改成功");
                loadUserInfo();
            } else {
                ToastUtils.showToast(this, "修改失败");
            }
        }
    }

    @Override
    protected void onHttpFailure(HttpException e, String msg) {
        CustomProgress.close();
        ToastUtils.showToast(this, "网络连接失败");
    }

    private void showUserInfo() {
        v_user_name.setContent(MyString.formatEmptyStr(detail.often.name));
        v_user_gender.setContent(A3Utils.getGenderString(detail.sex));
        // A missing or unparsable birthday shows as an empty field.
        v_user_age.setContent(birthday() == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(birthday()));
        v_user_location.setContent(MyString.formatEmptyStr(detail.region));
        v_user_motto.setContent(MyString.formatEmptyStr(detail.often.signature));
        v_bind_mobile.setContent(MyString.formatEmptyStr(detail.tel));
        ImageLoaderUtils.displayImageForDefaultHead(iv_avatar, detail.often.head);
    }

    /**
     * birthDate holds epoch milliseconds as text; any parse failure, including null, gives null.
     */
    private Date birthday() {
        try {
            return new Date(Long.parseLong(detail.birthDate));
        } catch (Exception e) {
            return null;
        }
    }

    /** 当前资料加上一项修改, 提交 */
    private ChangeUserRqBean newChange() {
        // Starts from the loaded values so fields not being edited are sent unchanged; headKey
        // stays unset unless the caller sets it.
        changeUserRqBean = new ChangeUserRqBean();
        changeUserRqBean.name = detail.often.name;
        changeUserRqBean.signature = detail.often.signature;
        changeUserRqBean.sex = detail.sex;
        changeUserRqBean.birthDate = detail.birthDate;
        changeUserRqBean.region = detail.region;
        return changeUserRqBean;
    }

    private void submit() {
        // Must follow newChange, which builds the bean this sends.
        UserDao.changeUserInfo(changeUserRqBean, getCallBack());
    }

    @OnClick({R.id.v_edit_avatar, R.id.v_user_name, R.id.v_user_gender, R.id.v_user_age, R.id.v_user_location,
            R.id.v_user_motto, R.id.v_change_password, R.id.v_bind_mobile, R.id.v_feedback, R.id.v_about,
            R.id.v_share, R.id.btn_exit_login})
    public void onClick(View v) {
        // Actions that do not need the profile are handled first and return.
        switch (v.getId()) {
            case R.id.v_change_password:
                startActivity(new Intent(this, ResetPwdActivity.class));
                return;
            case R.id.v_bind_mobile:
                startActivityForResult(new Intent(this, BindingTelActivity.class), REQ_TEL);
                return;
            case R.id.v_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                return;
            case R.id.v_about:
                startActivity(new Intent(this, AboutActivity.class));
                return;
            case R.id.v_share:
                UMengUtils.share(this, "", "", "", "http://app.example/download.html", -2);
                return;
            case R.id.btn_exit_login:
                exitLogin();
                return;
        }
        // 资料未加载时不能修改
        if (detail == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.v_edit_avatar:
                new AlertDialog.Builder(this).setTitle("设置头像").setItems(new String[]{"选择本地图片", "拍照"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 picks from the gallery with request code 0; the other
                                // item has the camera write faceImage under code 1. Both lead to
                                // the crop step in onActivityResult.
                                if (which == 0) {
                                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                    startActivityForResult(intent, 0);
                                } else {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(faceImage()));
                                    startActivityForResult(intent, 1);
                                }
                            }
                        }).setNegativeButton("取消", null).show();
                break;
            case R.id.v_user_name:
                // Opens the input screen prefilled with the current name; the text returns under
                // REQ_NAME and is applied in onActivityResult.
                A3Dispatcher.go2Input(this, "昵称", "请输入昵称", "确定", 12, detail.often.name, REQ_NAME,
                        ContentInputActivity.CAN_NOT_BLANK_NULL, true, false);
                break;
            case R.id.v_user_location:
                A3Dispatcher.go2Input(this, "地区", "请输入地区", "确定", 20, detail.region, REQ_LOCATION,
                        ContentInputActivity.CAN_RETURN_ALL, true, false);
                break;
            case R.id.v_user_motto:
                A3Dispatcher.go2Input(this, "个性签名", "请输入个性签名", "确定", 60, detail.often.signature, REQ_MOTTO,
                        ContentInputActivity.CAN_RETURN_ALL, false, false);
                break;
            case R.id.v_user_gender:
                new AlertDialog.Builder(this).setTitle("性别").setItems(new String[]{"男", "女"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The first item, male, is sent as sex 1 and the second as 0.
                                newChange().sex = which == 0 ? 1 : 0;
                                submit();
                            }
                        }).show();
                break;
            case R.id.v_user_age:
                Calendar c = Calendar.getInstance();
                // Default picker date is 1 January 1993 (Calendar months count from 0), replaced
                // by the stored birthday when it parses.
                c.set(1993, 0, 1);
                if (birthday() != null) {
                    c.setTime(birthday());
                }
                // The picker takes a 1-based month, so Calendar's 0-based month is raised by one;
                // January passes 1.
                A3PickerPopupWindow picker = new A3PickerPopupWindow(this, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                        c.get(Calendar.DAY_OF_MONTH));
                picker.setOnDateSelectedListener(new A3PickerPopupWindow.OnDateSelectedListenr() {
                    @Override
                    public void onDateSelected(int year, int month, int day) {
                        // The month is lowered back to 0-based, and the local midnight of that day
                        // is stored as millisecond text.
                        newChange().birthDate = new GregorianCalendar(year, month - 1, day).getTimeInMillis() + "";
                        submit();
                    }
                });
                break;
        }
    }

    private File faceImage() {
        // One fixed external-storage file serves as both the camera output and the crop input.
        return new File(Environment.getExternalStorageDirectory(), "faceImage.jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 0 || requestCode == 1) {
            // 裁剪
            Intent intent = new Intent("com.android.camera.action.CROP");
            // A gallery result carries the picked image's URI; a camera result uses the file it
            // was told to write.
            intent.setDataAndType(requestCode == 0 ? data.getData() : Uri.fromFile(faceImage()), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // Asks for a square 320x320 crop returned inline as a bitmap in the "data" extra.
            intent.putExtra("outputX", 320);
            intent.putExtra("outputY", 320);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 2);
        } else if (requestCode == 2 && data != null && data.getExtras() != null) {
            uploadHead((Bitmap) data.getExtras().getParcelable("data"));
        } else if (requestCode == REQ_TEL) {
            String tel = data.getStringExtra("tel");
            v_bind_mobile.setContent(tel);
            // The stored record gets the new phone only when it exists and is not a third-party
            // login.
            UserDao.UserTel = tel;
            StoreUtils<UserInfoBean> userStore = new StoreUtils<UserInfoBean>("UserInfoMessage", this);
            UserInfoBean userInfo = userStore.get("userInfo");
            if (userInfo != null && !userInfo.isLogin3rd) {
                userInfo.tel = tel;
                userStore.set("userInfo", userInfo);
            }
            setResult(RESULT_OK);
        } else if (requestCode >= REQ_NAME && requestCode <= REQ_MOTTO) {
            String text = data.getStringExtra(ContentInputActivity.KEY_RESULT);
            ChangeUserRqBean bean = newChange();
            if (requestCode == REQ_NAME) {
                bean.name = text;
            } else if (requestCode == REQ_LOCATION) {
                bean.region = text;
            } else {
                bean.signature = text;
            }
            submit();
        }
    }

    /** 保存裁剪后的头像并上传到OSS, 成功后提交 headKey */
    private void uploadHead(final Bitmap photo) {
        if (photo == null) {
            return;
        }
        // The preview is shown at once, before the upload result is known.
        iv_avatar.setImageBitmap(photo);
        CustomProgress.show(this, "正在上传头像", true, null);
        // The file write and upload start off the main thread; the result arrives in onUploaded.
        new Thread() {
            public void run() {
                try {
                    File dir = new File(getFilesDir(), "headImg");
                    dir.mkdirs();
                    // The same file name is used every time, so each new avatar overwrites the
                    // previous local copy.
                    File file = new File(dir, "touxiang.jpg");
                    FileOutputStream fos = new FileOutputStream(file);
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    NxOssTransferTaskManager ossManager = YoApp.getInstance().m_ossManager;
                    task = new NxOssTransferSyncTask();
                    task.Initialise(ossManager.m_strhBacketName, NxOssTransferTaskManager.ossService);
                    // Key is the folder, a random UUID and .jpg; onUploaded submits it as headKey
                    // on success.
                    task.m_Key = ossManager.m_strhFolder + "/" + UUID.randomUUID().toString() + ".jpg";
                    task.m_type = "upinterface";
                    task.m_strLocakFilePath = file.getPath();
                    // This activity is the callback, so the result lands in onUploaded.
                    task.DoUpload(SettingActivity.this);
                } catch (Exception e) {
                    // Any write or setup error is reported like a failed upload, which closes the
                    // progress dialog and shows the retry toast.
                    onUploaded("", false, null);
                }
            }
        }.start();
    }

    @Override
    public void onUploaded(final String key, final boolean success, Object userObj) {
        // Moved to the main thread because both branches touch dialogs, toasts or requests.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    // The progress dialog stays open on success; the change reply in onHttpSuccess
                    // closes it.
                    newChange().headKey = task.m_Key;
                    submit();
                } else {
                    CustomProgress.close();
                    ToastUtils.showToast(SettingActivity.this, "网络异常上载头像失败，请重试");
                }
            }
        });
    }

    /** 退出登录: 清除保存的用户和会话, 关闭所有页面, 回到启动页 */
    private void exitLogin() {
        // Clears the stored user and third-party login records first, then UserDao's session
        // fields, the JSESSIONID cookie value and YoApp's login id.
        new StoreUtils<UserInfoBean>("UserInfoMessage", this).set("userInfo", null);
        new StoreUtils<Login3rdReqBean>("Login3rdReqBean", this).set("loginInfo", null);
        UserDao.UserSession = null;
        UserDao.UserToken = null;
        UserDao.UserId = null;
        UserDao.UserName = null;
        UserDao.UserHead = null;
        UserDao.UserTel = null;
        UserDao.UserPwd = null;
        MyHttpUtils.JSESSIONID = null;
        YoApp.getInstance().m_strLoginUserId = null;
        EventManifest.notify(this, EventManifest.APP_EXIT_NOTIFY);
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }
}
