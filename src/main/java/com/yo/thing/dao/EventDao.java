/*
 * Sends the event requests. These cover listing hot, followed, expert and per-category events,
 * banner ads and tags, and fetching, creating, editing, updating, deleting and searching events.
 * They also cover the join flows for public and private events: apply, invite, agree, and removing
 * a user. Each method forwards a fixed relative path, the given request bean and a String-typed
 * callback to the inherited PostRequest and keeps no state. Several methods share one bean type,
 * so only the method chosen, and with it the path, tells those requests apart. Twelve of the
 * nineteen methods declare throws Exception.
 */
package com.yo.thing.dao;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yo.thing.base.BaseDao;
import com.yo.thing.base.BaseRequestBean;
import com.yo.thing.bean.event.AddToPrivateEventReqBean;
import com.yo.thing.bean.event.AddToPublicEventRequestBean;
import com.yo.thing.bean.event.AgreeInviteReqBean;
import com.yo.thing.bean.event.DelEventReqBean;
import com.yo.thing.bean.event.DelEventUserReqBean;
import com.yo.thing.bean.event.GetEventByIdReqBean;
import com.yo.thing.bean.event.GetEventEditReqBean;
import com.yo.thing.bean.event.GetHotEventReqBean;
import com.yo.thing.bean.event.UpdateEventReqBean;
import com.yo.thing.bean.request.AddEventRequestBean;
import com.yo.thing.bean.request.GetSummaryListByUIdBean;
import com.yo.thing.bean.request.SearchRequestBean;

/**
 * @explain eventAbout request
 */
public class EventDao extends BaseDao {

    // //////////////////////////////public content////////////////////////////

    public final static String Get_My_Focus_Event_Url = "/json/event/getMyFocusEvents.json";//获取Focus的event列表

    /**
     * Get_HotList_Url and Get_Hot_Event_Url are different paths. getHotEvent posts to
     * getHotList.json, while getHotEventByCat posts to getHotEventByCat.json.
     */
    public final static String Get_HotList_Url = "/json/event/getHotList.json";//获取热门的eventList

    public final static String Get_Event_By_Id_Url = "/json/event/getEventById.json";//获取event By Id

    public final static String Get_Summary_List_By_UId_Url = "/json/event/getSummaryListByUId.json";//获取关注的时候的页面

    public final static String Add_Event_Url = "/json/event/add.json"; //增加event

    /**
     * Used only by getHotEventExpert, which, like getHotEventByCat and getBannerAdvertise, accepts
     * a plain BaseRequestBean.
     */
    public final static String Get_Hot_Event_Expert_Url = "/json/event/getEventByBigGun.json";//获取专家event列表

    public final static String Get_Hot_Event_Url = "/json/event/getHotEventByCat.json"; //获取热门的event

    /**
     * Joining a public event has this single path. Private events use separate apply, invite and
     * agree paths further down.
     */
    public final static String Add_To_Public_Url = "/json/event/addToPublic.json";//添加到公开event

    public final static String Search_Event_Url = "/json/event/searchByName.json"; //搜索event

    public final static String Get_Event_Tags_Url = "/json/event/getTags.json"; //获取eventTags

    public final static String Get_Event_Edit_Url = "/json/event/getEventEdit.json"; //获取编辑event的基本资料

    public final static String Update_Event_Url = "/json/event/update.json";//更新event

    public final static String Del_Event_Url = "/json/event/del.json";//删除event

    public final static String Agree_Invite_Url = "/json/event/agreeInvite.json";//同意邀请

    public final static String Del_User_Url = "/json/event/delUser.json";//删除eventuser

    /**
     * The invite, agreeApply and apply paths are sent by inviteJoinInEvent,
     * agreeJoinInPrivateEvent and addToPrivateEvent. The first two of those methods take the same
     * AgreeInviteReqBean as agreeInvite.
     */
    public final static String Invite_Join_in_Event_Url = "/json/event/invite.json";//邀请加入private

    public final static String Agree_Apply_Url = "/json/event/agreeApply.json"; //同意申请加入

    public final static String Add_To_Private_Event_Url = "/json/event/apply.json";//申请加入private

    /**
     * The banner ad path is the only one here under /json/event/ad/, one folder below the other
     * event paths.
     */
    public final static String Get_Banner_Advertise_Url = "/json/event/ad/getAllAdModel.json"; //获取event Banner的Advertise

    // //////////////////////////////public method////////////////////////////

    /**
     * 获取event tags
     *
     * @param callBack
     * @throws Exception
     */
    public static void getEventTags(BaseRequestBean requestBean, RequestCallBack<String> callBack)
                    throws Exception {
        // The methods without a throws clause call this same PostRequest, so PostRequest declares
        // no checked exception. The throws Exception here only forces callers to catch or declare
        // it. The parameter is the base type BaseRequestBean, so no bean specific to tags is
        // enforced.
        PostRequest(Get_Event_Tags_Url, requestBean, callBack);
    }

    /**
     * 获取发现页面的所有数据
     *
     * @throws Exception
     */
    public static void getSummaryListByUId(GetSummaryListByUIdBean requestBean,
                    RequestCallBack<String> callBack) throws Exception {
        // Posts to getSummaryListByUId.json with a GetSummaryListByUIdBean. The bean's fields
        // select the user, since the path itself holds no id.
        PostRequest(Get_Summary_List_By_UId_Url, requestBean, callBack);
    }

    /**
     * 添加到公开event
     *
     * @throws Exception
     */
    public static void addToPublicEvent(AddToPublicEventRequestBean requestBean,
                    RequestCallBack<String> callBack) throws Exception {
        // Posts to Add_To_Public_Url (addToPublic.json). Unlike the private join, this single
        // request has no separate agree step among the paths in this class.
        PostRequest(Add_To_Public_Url, requestBean, callBack);
    }

    /**
     * 添加事件
     *
     * @throws Exception
     */
    public static void addEvent(AddEventRequestBean requestBean, RequestCallBack<String> callBack)
                    throws Exception {
        // Creating an event takes AddEventRequestBean from the request bean package, not from the
        // event bean package used by most methods here.
        PostRequest(Add_Event_Url, requestBean, callBack);
    }

    /**
     * 根据id获取event
     *
     * @param callBack
     * @throws Exception
     */
    public static void getEventById(GetEventByIdReqBean requestBean, RequestCallBack<String> callBack)
                    throws Exception {
        // For example, getEventById(bean, cb) becomes PostRequest("/json/event/getEventById.json",
        // bean, cb), and the event's data can only reach the caller through cb.
        PostRequest(Get_Event_By_Id_Url, requestBean, callBack);
    }

    /**
     * 获取热门内容
     *
     * @param callBack
     * @throws Exception
     */
    public static void getHotEvent(GetHotEventReqBean requestBean, RequestCallBack<String> callBack)
                    throws Exception {
        // getHotEvent and getForcusEvent both take GetHotEventReqBean. Only the path differs,
        // getHotList.json here and getMyFocusEvents.json in the next method.
        PostRequest(Get_HotList_Url, requestBean, callBack);
    }

    /**
     * 获取关注的列表
     *
     * @param callBack
     * @throws Exception
     */
    public static void getForcusEvent(GetHotEventReqBean requestBean, RequestCallBack<String> callBack)
                    throws Exception {
        PostRequest(Get_My_Focus_Event_Url, requestBean, callBack);
    }

    /**
     * 根据关键字查询Event
     *
     * @param callBack
     * @throws Exception
     */
    public static void searchEvent(SearchRequestBean requestBean, RequestCallBack<String> callBack)
                    throws Exception {
        // SearchRequestBean is also what UserDao.searchUser accepts, so one search bean can be
        // sent to either the event or the user search path.
        PostRequest(Search_Event_Url, requestBean, callBack);
    }

    /**
     * 删除eventuser
     * @param callBack
     * @throws Exception
     */
    public static void delUser(DelEventUserReqBean requestBean, RequestCallBack<String> callBack)
                    throws Exception {
        // Removing a user posts to delUser.json with its own bean, DelEventUserReqBean, separate
        // from delEvent, which removes the whole event.
        PostRequest(Del_User_Url, requestBean, callBack);
    }

    /**
     * 同意邀请
     * @param callBack
     */
    public static void agreeInvite(AgreeInviteReqBean reqBean, RequestCallBack<String> callBack) {
        // agreeInvite, agreeJoinInPrivateEvent and inviteJoinInEvent all accept
        // AgreeInviteReqBean. Passing a bean to the wrong one still compiles, so the method name
        // is the only thing that picks the path.
        PostRequest(Agree_Invite_Url, reqBean, callBack);
    }

    /**
     * 删除event
     * @param callBack
     * @throws Exception
     */
    public static void delEvent(DelEventReqBean reqBean, RequestCallBack<String> callBack)
                    throws Exception {
        // Deleting takes DelEventReqBean and posts to del.json. It declares throws Exception,
        // unlike the agree and invite methods around it.
        PostRequest(Del_Event_Url, reqBean, callBack);
    }

    /**
     * 更新event
     * @param callBack
     * @throws Exception
     */
    public static void updateEvent(UpdateEventReqBean reqBean, RequestCallBack<String> callBack)
                    throws Exception {
        PostRequest(Update_Event_Url, reqBean, callBack);
    }

    /**
     * 获取edit详细资料
     * @param callBack
     * @throws Exception
     */
    public static void getEventEdit(GetEventEditReqBean reqBean, RequestCallBack<String> callBack)
                    throws Exception {
        // getEventEdit and updateEvent use separate bean types, GetEventEditReqBean and
        // UpdateEventReqBean, and separate paths.
        PostRequest(Get_Event_Edit_Url, reqBean, callBack);
    }

    /**
     * 申请加入private
     * @param reqBean
     * @param callBack
     */
    public static void addToPrivateEvent(AddToPrivateEventReqBean reqBean, RequestCallBack<String> callBack) {
        // addToPrivateEvent posts to apply.json, not to an add path.
        PostRequest(Add_To_Private_Event_Url, reqBean, callBack);
    }

    /**
     * 同意申请加入private
     * @param reqBean
     * @param callBack
     */
    public static void agreeJoinInPrivateEvent(AgreeInviteReqBean reqBean, RequestCallBack<String> callBack) {
        PostRequest(Agree_Apply_Url, reqBean, callBack);
    }

    /**
     * 邀请加入private
     * @param reqBean
     * @param callBack
     */
    public static void inviteJoinInEvent(AgreeInviteReqBean reqBean, RequestCallBack<String> callBack) {
        PostRequest(Invite_Join_in_Event_Url, reqBean, callBack);
    }

    /**
     * 获取hot event
     * @param callBack
     */
    public static void getHotEventByCat(BaseRequestBean requestBean, RequestCallBack<String> callBack) {
        // Accepts any BaseRequestBean. Nothing here narrows which fields the server gets for the
        // category.
        PostRequest(Get_Hot_Event_Url, requestBean, callBack);
    }


    /**
     * 获取bannerAdvertise
     * @param callBack
     */
    public static void getBannerAdvertise(BaseRequestBean requestBean, RequestCallBack<String> callBack) {
        // Banner ads also take a bare BaseRequestBean and declare no checked exception.
        PostRequest(Get_Banner_Advertise_Url, requestBean, callBack);
    }


    /**
     * 获取专家event列表
     * @param requestBean
     * @param callBack
     */
    public static void getHotEventExpert(BaseRequestBean requestBean, RequestCallBack<String> callBack) {
        // Posts to getEventByBigGun.json. Despite the hot in the method name, this is a different
        // path from the two hot-list paths above.
        PostRequest(Get_Hot_Event_Expert_Url, requestBean, callBack);
    }
}
