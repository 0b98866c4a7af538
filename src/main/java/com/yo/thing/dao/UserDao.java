/*
 * Holds the signed-in user's details in public static fields and sends every user request. These
 * include plain and third-party registration and login, verification codes, profile and other
 * users' summaries, fans and follows, focus and cancel, name search, password and phone changes,
 * contact matching and feedback. The static fields are shared across the whole process, and no
 * locking appears here. Each request method forwards a fixed relative path, its bean and a
 * String-typed callback to the inherited PostRequest, and none of them reads or writes the static
 * fields. initSession is the method here that writes UserSession.
 */
package com.yo.thing.dao;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yo.thing.base.BaseDao;
import com.yo.thing.bean.request.BindingTelReqBean;
import com.yo.thing.bean.request.ChangePwdReqBean;
import com.yo.thing.bean.request.ChangeUserRqBean;
import com.yo.thing.bean.request.ForgetPwdReqBean;
import com.yo.thing.bean.request.LoginRequestBean;
import com.yo.thing.bean.request.SearchRequestBean;
import com.yo.thing.bean.request.UserFeedbackReqBean;
import com.yo.thing.bean.user.AddFocusUserRequestBean;
import com.yo.thing.bean.user.CancelFocusUserRequestBean;
import com.yo.thing.bean.user.GetFansRequestBean;
import com.yo.thing.bean.user.GetFocusRequestBean;
import com.yo.thing.bean.user.GetRegCodeRqBean;
import com.yo.thing.bean.user.GetUserInfoRequestBean;
import com.yo.thing.bean.user.GetUserRelativeRequestBean;
import com.yo.thing.bean.user.Login3rdReqBean;
import com.yo.thing.bean.user.LoginBean;
import com.yo.thing.bean.user.MatchContactReqBean;
import com.yo.thing.bean.user.Modify3rdPassBean;
import com.yo.thing.bean.user.Reg3rdReqBean;
import com.yo.thing.bean.user.RegUserRqBean;

/**
 * All members are static, so the class is used without an instance. A value set on any field stays
 * visible to all code in the process until something overwrites it.
 */
public class UserDao extends BaseDao {

    // /////////////////////////////////////////user related
    // content////////////////////////////////////////////////////

    public static int retryLoginCount = 0;// 重连次数
    /**
     * Starts null, and no method in this class assigns it, so any reader must allow null.
     */
    public static String testVerCode = null;// 验证码
    /**
     * Starts null, and nothing in this class sets it.
     */
    public static String UserToken = null;
    /**
     * Written by initSession. It stays null until that method runs, and each later call replaces
     * the previous value.
     */
    public static String UserSession = null;// session

    /**
     * Not initialised, so it holds the default false until assigned, and neither login nor
     * login3rd sets it.
     */
    public static boolean is3rdLogin;// 是不是第三方登录
    /**
     * UserId, UserName, UserHead, UserTel and UserPwd start as null, and none of the request
     * methods fills them in.
     */
    public static String UserId;
    public static String UserName;// userName
    public static String UserHead;
    public static String UserTel;// tel
    public static String UserPwd;// 密码
    // ///////////////////////////////////request url content////////////////////////////////////////////

    public static final String User_Reg3rd_Url = "/json/user/reg3rd.json";//第三方注册

    public static final String User_Login3rd_Url = "/json/user/login3rd.json";//第三方登录

    public static final String Get_Key_Url = "/json/user/getKey.json";//获取key

    public static final String User_Login_Url = "/json/user/login.json"; // 登录

    public static final String User_Query_Email_Url = "/json/user/queryEmail.json"; // 查询账号Email

    public static final String User_Query_Name_Url = "/json/user/queryName.json"; // 查询用户名

    public static final String Get_User_Info_Url = "/json/user/getUserInfo.json"; // 获取用户信息

    public static final String Get_User_Summary_Url = "/json/user/summary.json"; // 获取其他用户信息

    public static final String Get_Reg_Code_Url = "/json/user/getRegCode.json"; // 获取注册验证码

    public static final String Reg_Url = "/json/user/reg.json"; // 注册

    public static final String User_Feedback = "/json/userreview/add.json"; // 用户反馈

    public static final String Get_Users_Like_Name_Url = "/json/user/getUsersLikeName.json"; // 搜索关键字

    /**
     * Posted to by addPraise.
     */
    public static final String Get_Relative_Url = "/json/user/getRelative.json"; // 是否点赞

    public static final String Get_Fans_User_Url = "/json/user/getFansUser.json"; // 获取粉丝

    public static final String Get_Focus_User_Url = "/json/user/getFocusUser.json"; // 获取偶像

    /**
     * Holds the same string as Get_Relative_Url. GetUserRelative posts to this constant.
     */
    public static final String Get_User_Relative = "/json/user/getRelative.json"; // 获取相关

    /**
     * Holds the same path as Get_Add_Focuse, and Cancel_Focus_Url matches Get_Cancel_Focuse. The
     * methods here post to Focus_User_Url and Cancel_Focus_Url, so editing one string of a pair
     * leaves its twin unchanged.
     */
    public static final String Focus_User_Url = "/json/user/focusUser.json"; // 关注用户

    public static final String Cancel_Focus_Url = "/json/user/cancelFocus.json"; // 取消关注

    public static final String Change_User_Info_Url = "/json/user/changeUserInfo.json"; // 修改用户数据

    public static final String Change_Pwd_Url = "/json/user/changePwd.json"; // 修改用户密码

    public static final String Update_Tel_Url = "/json/user/updateTel.json"; // 绑定用户电话

    public static final String Get_Users_By_Tel_Url = "/json/user/getUsersByTel.json"; // 用电话号码搜索User

    public static final String User_Modify_Pass3rd_Url = "/json/user/changePwdByCode.json";//修改密码(第三方)

    /**
     * Same path as User_Modify_Pass3rd_Url, so forgetPwd and modify3rdPass reach one endpoint with
     * different bean types.
     */
    public static final String FORGET_PWD = "/json/user/changePwdByCode.json"; // 忘记密码

    public static final String User_Match_Contact_Url = "/json/user/getUsersByTeles.json";// 匹配通讯录

    public static final String Get_Add_Focuse = "/json/user/focusUser.json"; //关注

    public static final String Get_Cancel_Focuse = "/json/user/cancelFocus.json"; //取消关注

    // /////////////////////////////////////////init loged user info////////////////////////////////////////////

    /**
     * 初始化session
     *
     * @param session
     */
    @SuppressWarnings("static-access")
    public static void initSession(String session) {
        // Stores the argument as given, with no null or empty check. Every later reader in the
        // process sees the new value.
        UserSession = session;
    }

    @SuppressWarnings("static-access")
    public static void initLoginedInfo(LoginBean loginBean) {
    }

    // ///////////////////////////////////////request content///////////////////////////////////////////

    /**
     * 匹配通讯录
     *
     * @param callBack
     */
    public static void matchUserContact(MatchContactReqBean reqBean, RequestCallBack<String> callBack) {
        // Contact matching posts to getUsersByTeles.json with the numbers carried in
        // MatchContactReqBean.
        PostRequest(User_Match_Contact_Url, reqBean, callBack);
    }

    /**
     * 修改密码(第三方)
     *
     * @param reqBean
     * @param callBack
     */
    public static void modify3rdPass(Modify3rdPassBean reqBean, RequestCallBack<String> callBack) {
        PostRequest(User_Modify_Pass3rd_Url, reqBean, callBack);
    }

    /**
     * 第三方注册
     * @param requestBean
     * @param callBack
     */
    public static void reg3rd(Reg3rdReqBean requestBean, RequestCallBack<String> callBack) {
        PostRequest(User_Reg3rd_Url, requestBean, callBack);
    }

    /**
     * 第三方登录
     * @param requestBean
     * @param callBack
     */
    public static void login3rd(Login3rdReqBean requestBean, RequestCallBack<String> callBack) {
        // Third-party login uses its own path and Login3rdReqBean. Like login, it does not call
        // initSession or touch the static fields.
        PostRequest(User_Login3rd_Url, requestBean, callBack);
    }

    /**
     * 登录
     * @param requestBean
     * @param callBack
     */
    public static void login(LoginRequestBean requestBean, RequestCallBack<String> callBack) {
        // Only sends the request. Keeping a session from the reply requires a separate call to
        // initSession.
        PostRequest(User_Login_Url, requestBean, callBack);
    }

    /**
     * 获取用户信息
     *
     * @throws Exception
     */
    public static void getUserInfo(GetUserInfoRequestBean requestBean,
                    RequestCallBack<String> callBack) throws Exception {
        // getUserInfo and getOtherUserInfo take the same GetUserInfoRequestBean. The path,
        // getUserInfo.json or summary.json, is the only difference.
        PostRequest(Get_User_Info_Url, requestBean, callBack);
    }

    /**
     * 获取其他用户信息
     *
     * @throws Exception
     */
    public static void getOtherUserInfo(GetUserInfoRequestBean requestBean,
                    RequestCallBack<String> callBack) throws Exception {
        PostRequest(Get_User_Summary_Url, requestBean, callBack);
    }


    /**
     * 获取验证码
     *
     * @param callBack
     * @throws Exception
     */
    public static void getRegCode(GetRegCodeRqBean requestBean, RequestCallBack<String> callBack)
                    throws Exception {
        // The code fetched here is not stored in testVerCode by this method.
        PostRequest(Get_Reg_Code_Url, requestBean, callBack);
    }

    /**
     * 注册用户
     *
     * @throws Exception
     */
    public static void regUser(RegUserRqBean requestBean, RequestCallBack<String> callBack)
                    throws Exception {
        PostRequest(Reg_Url, requestBean, callBack);
    }

    /**
     * 改变user信息
     */
    public static void changeUserInfo(ChangeUserRqBean requestBean, RequestCallBack<String> callBack) {
        // One of six request methods here without throws Exception. The other fifteen declare it
        // around the same PostRequest call.
        PostRequest(Change_User_Info_Url, requestBean, callBack);
    }

    /**
     * 获取粉丝列表
     *
     * @throws Exception
     */
    public static void GetFans(GetFansRequestBean requestBean, RequestCallBack<String> callBack)
                    throws Exception {
        // Fans and follows use distinct beans, GetFansRequestBean and GetFocusRequestBean, and
        // distinct paths.
        PostRequest(Get_Fans_User_Url, requestBean, callBack);
    }

    /**
     * 获取偶像列表
     *
     * @throws Exception
     */
    public static void GetFollows(GetFocusRequestBean requestBean, RequestCallBack<String> callBack)
                    throws Exception {
        PostRequest(Get_Focus_User_Url, requestBean, callBack);
    }

    /**
     * 关注用户
     *
     * @throws Exception
     */
    public static void AddFocus(AddFocusUserRequestBean requestBean, RequestCallBack<String> callBack)
                    throws Exception {
        // Posts to Focus_User_Url, not to its duplicate Get_Add_Focuse.
        PostRequest(Focus_User_Url, requestBean, callBack);
    }

    /**
     * 取消关注
     *
     * @throws Exception
     */
    public static void CancelFocus(CancelFocusUserRequestBean requestBean,
                    RequestCallBack<String> callBack) throws Exception {
        // Posts to Cancel_Focus_Url, not to its duplicate Get_Cancel_Focuse.
        PostRequest(Cancel_Focus_Url, requestBean, callBack);
    }

    /**
     * 获取关联信息
     *
     * @throws Exception
     */
    public static void GetUserRelative(GetUserRelativeRequestBean requestBean,
                    RequestCallBack<String> callBack) throws Exception {
        PostRequest(Get_User_Relative, requestBean, callBack);
    }

    /**
     * 添加点赞
     *
     * @throws Exception
     */
    public static void addPraise(GetUserRelativeRequestBean requestBean,
                    RequestCallBack<String> callBack) throws Exception {
        PostRequest(Get_Relative_Url, requestBean, callBack);
    }

    /**
     * 搜索user
     *
     * @throws Exception
     */
    public static void searchUser(SearchRequestBean requestBean, RequestCallBack<String> callBack)
                    throws Exception {
        // Searches users by name at getUsersLikeName.json with the same SearchRequestBean type
        // that EventDao.searchEvent uses.
        PostRequest(Get_Users_Like_Name_Url, requestBean, callBack);
    }

    /**
     * 修改用户密码
     *
     * @throws Exception
     */
    public static void changePwd(ChangePwdReqBean requestBean, RequestCallBack<String> callBack)
                    throws Exception {
        // changePwd posts to changePwd.json, while forgetPwd and modify3rdPass both post to
        // changePwdByCode.json.
        PostRequest(Change_Pwd_Url, requestBean, callBack);
    }

    /**
     * 绑定手机号
     *
     * @throws Exception
     */
    public static void updateTel(BindingTelReqBean requestBean, RequestCallBack<String> callBack)
                    throws Exception {
        // Binding a phone does not update the static UserTel field.
        PostRequest(Update_Tel_Url, requestBean, callBack);
    }

    /**
     * 意见反馈
     *
     * @throws Exception
     */
    public static void userFeedback(UserFeedbackReqBean requestBean,
                    RequestCallBack<String> callBack) throws Exception {
        // Feedback is the one path here outside /json/user/, under /json/userreview/.
        PostRequest(User_Feedback, requestBean, callBack);
    }

    /**
     * 忘记密码
     *
     * @throws Exception
     */
    public static void forgetPwd(ForgetPwdReqBean requestBean, RequestCallBack<String> callBack)
                    throws Exception {
        // FORGET_PWD equals User_Modify_Pass3rd_Url, so this reaches the same endpoint as
        // modify3rdPass.
        PostRequest(FORGET_PWD, requestBean, callBack);
    }
}
