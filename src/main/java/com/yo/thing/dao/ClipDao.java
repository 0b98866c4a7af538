/*
 * Sends the server's clip requests, with one static method per action: fetching a clip, its
 * reviews, the user's own clips or favourites, and adding or removing clips, reviews, praise and
 * favourites, plus a report. Each method only hands a fixed relative path constant, the caller's
 * request bean and the callback to the inherited PostRequest. The callback is typed for a String
 * result, and every method returns void. The class keeps no state of its own, so one call does not
 * affect how another is built.
 */
package com.yo.thing.dao;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yo.thing.base.BaseDao;
import com.yo.thing.bean.clip.AddClipReviewReqBean;
import com.yo.thing.bean.clip.AddClipToEventRequestBean;
import com.yo.thing.bean.clip.AddPraiseToClipReqBean;
import com.yo.thing.bean.clip.DelClipPraiseReqBean;
import com.yo.thing.bean.clip.DelClipReviewReqBean;
import com.yo.thing.bean.clip.GetClipByIdReqBean;
import com.yo.thing.bean.clip.GetClipReviewReqBean;
import com.yo.thing.bean.clip.GetMyAlbumReqBean;
import com.yo.thing.bean.clip.GetMyFavorReqBean;
import com.yo.thing.bean.clip.addFavClipReqBean;
import com.yo.thing.bean.clip.addJuBaoReqBean;
import com.yo.thing.bean.clip.deleteClipReqBean;
import com.yo.thing.bean.clip.deleteFavClipReqBean;
import com.yo.thing.bean.clip.getEventClipListRequestBean;

/**
 * @explain clipAbout request
 */
public class ClipDao extends BaseDao {

    // //////////////////////////////public c////////////////////////////

    public final static String Get_Event_Clip_Url = "/json/clip/getClips.json";//获取event下的clip

    /**
     * The paths carry no scheme or host. They are compile-time constants, so any other class that
     * reads one gets the string inlined and must be recompiled when it changes.
     */
    public final static String Add_Clip_Review_Url = "/json/clip/addReview.json";//添加评论

    public final static String Get_Clip_By_Id = "/json/clip/getClipById.json";//根据id获取clip


    public final static String Del_Clip_Review_Url = "/json/clip/delReview.json";//删除评论

    public final static String Del_Clip_Priase_Url = "/json/clip/cancelPraise.json";//删除赞

    public final static String Add_Clip_Priase_Url = "/json/clip/addPraise.json";//添加赞

    public final static String Get_Clip_Reviews_Url = "/json/clip/getReviews.json";//获取评论列表


    /**
     * Every path in this class goes through the same PostRequest call, so the Get_ prefix on a
     * constant does not select a different kind of request.
     */
    public final static String Get_Add_Clip_Url = "/json/clip/add.json";//添加clip到event

    public final static String Get_My_Ablumn_Url = "/json/clip/getMy.json";//获取自己的clip

    /**
     * Both favourite paths sit one folder deeper, under /json/clip/favorite/, unlike the other
     * clip paths.
     */
    public final static String Get_My_Favor_Url = "/json/clip/favorite/get.json";//获取我的收藏

    public final static String Get_Event_DeleteClip_Url = "/json/clip/del.json";//删除clip

    public final static String Get_delFav_Url = "/json/clip/favorite/del.json";//取消收藏

    public final static String Get_addFav_Url = "/json/clip/favorite/add.json";//收藏

    public final static String Get_juBao_Url = "/json/clip/report.json";//举报

    // ///////////////////////////public m///////////////////////////

    /**
     * 获取clip
     */
    public static void getClipById(GetClipByIdReqBean requestBean,RequestCallBack<String> callBack) {
        // For example, getClipById(bean, cb) becomes PostRequest("/json/clip/getClipById.json",
        // bean, cb). The bean's fields say which clip is meant, and because the method is void,
        // any reply has to come back through cb.
        PostRequest(Get_Clip_By_Id,requestBean, callBack);
    }

    /**
     * 获取clip review
     */
    public static void getClipReviews(GetClipReviewReqBean requestBean,RequestCallBack<String> callBack) {
        PostRequest(Get_Clip_Reviews_Url, requestBean, callBack);
    }

    /**
     * 获取用户的favour
     */
    public static void getMyFavor(GetMyFavorReqBean requestBean,RequestCallBack<String> callBack) {
        PostRequest(Get_My_Favor_Url, requestBean, callBack);
    }

    /**
     * 获取用户的clip_list
     */
    public static void getMyAblumn(GetMyAlbumReqBean requestBean,RequestCallBack<String> callBack) {
        PostRequest(Get_My_Ablumn_Url, requestBean, callBack);
    }

    /**
     * 添加clip到event
     *
     * @param callBack
     */
    public static void AddClipToEvent(AddClipToEventRequestBean requestBean,
                    RequestCallBack<String> callBack) {
        // AddClipToEvent posts to Get_Add_Clip_Url (add.json) and not to any event path. This
        // class does not check the bean's fields before sending.
        PostRequest(Get_Add_Clip_Url, requestBean, callBack);
    }

    /**
     * 获取event下的clip列表
     */
    public static void getEventClipList(getEventClipListRequestBean requestBean,
                    RequestCallBack<String> callBack) {
        PostRequest(Get_Event_Clip_Url, requestBean, callBack);
    }

    /**
     * 添加点评
     */
    public static void addClipReview(AddClipReviewReqBean requestBean,
                    RequestCallBack<String> callBack) {
        // Adding and deleting a review take different bean types, AddClipReviewReqBean and
        // DelClipReviewReqBean. The compiler therefore rejects a bean passed to the wrong one of
        // the pair.
        PostRequest(Add_Clip_Review_Url, requestBean, callBack);
    }

    /**
     * 删除点评
     */
    public static void delClipReview(DelClipReviewReqBean requestBean,
                    RequestCallBack<String> callBack) {
        PostRequest(Del_Clip_Review_Url, requestBean, callBack);
    }

    /**
     * 添加赞
     */
    public static void addClipPraise(AddPraiseToClipReqBean requestBean,
                    RequestCallBack<String> callBack) {
        // The praise pair is typed the same way: the add and cancel requests each have their own
        // bean class and their own path.
        PostRequest(Add_Clip_Priase_Url, requestBean, callBack);
    }

    /**
     * 取消赞
     */
    public static void delClipPriase(DelClipPraiseReqBean requestBean,
                    RequestCallBack<String> callBack) {
        PostRequest(Del_Clip_Priase_Url, requestBean, callBack);
    }

    /**
     * 删除clip
     */
    public static void delClip(deleteClipReqBean requestBean, RequestCallBack<String> callBack) {
        // Deleting a clip uses Get_Event_DeleteClip_Url, whose path is /json/clip/del.json, so the
        // request goes to the clip endpoint even though the constant's name mentions an event.
        PostRequest(Get_Event_DeleteClip_Url, requestBean, callBack);
    }


    /**
     * 添加收藏
     */
    public static void addFav(addFavClipReqBean requestBean, RequestCallBack<String> callBack) {
        // Favouriting and unfavouriting take addFavClipReqBean and deleteFavClipReqBean, so each
        // bean type is tied to exactly one of the two favourite paths.
        PostRequest(Get_addFav_Url, requestBean, callBack);
    }


    /**
     * 删除收藏
     */
    public static void delFav(deleteFavClipReqBean requestBean, RequestCallBack<String> callBack) {
        PostRequest(Get_delFav_Url, requestBean, callBack);
    }


    /**
     * 添加举报
     */
    public static void juBao(addJuBaoReqBean requestBean, RequestCallBack<String> callBack) {
        // A report, like every call here, returns nothing to the caller, so the server's answer
        // can only be read in callBack.
        PostRequest(Get_juBao_Url, requestBean, callBack);
    }
}
