/*
 * Shows one event, chosen by the "eventId" extra, as a list: a header holds the event details and
 * each row is one of the event's clips. Members can also add photos or videos and start an
 * automatic movie. onCreate sends two requests, getEvent and getClips, and onHttpSuccess tells the
 * replies apart by request URL. Event-shaped replies (fetch, public join, apply) replace m_bean
 * and redraw the header through showEvent, and clip-list replies rebuild mDataList through
 * showClips. An upload goes to OSS first and adds the clip to the event only on success; the add
 * reply triggers a fresh clip list. Returning from the edit, members or clip screens refetches the
 * affected data, and a "deleteEvent" broadcast naming this event closes the screen.
 */
package com.yo.thing.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.OSS.NxOssTransferSyncTask;
import com.yo.thing.OSS.NxOssTransferTaskManager;
import com.yo.thing.R;
import com.yo.thing.YoApp;
import com.yo.thing.adapter.SocialStreamAdapter;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.base.BaseResponseBean;
import com.yo.thing.base.IUploadCallBack;
import com.yo.thing.bean.clip.AddClipToEventRequestBean;
import com.yo.thing.bean.clip.GetClipByIdRespBean;
import com.yo.thing.bean.clip.GetEventClipListRespBean;
import com.yo.thing.bean.clip.getEventClipListRequestBean;
import com.yo.thing.bean.event.AddToPrivateEventReqBean;
import com.yo.thing.bean.event.AddToPublicEventRequestBean;
import com.yo.thing.bean.event.GetEventByIdReqBean;
import com.yo.thing.bean.event.GetEventByIdRespBean;
import com.yo.thing.bean.product.AutoMixdownRequestBean;
import com.yo.thing.bean.user.UserOftenBean;
import com.yo.thing.dao.ClipDao;
import com.yo.thing.dao.EventDao;
import com.yo.thing.dao.ProductDao;
import com.yo.thing.dao.UserDao;
import com.yo.thing.lib.album.AlbumListActivity;
import com.yo.thing.lib.album.AlbumManager;
import com.yo.thing.lib.album.LocalMediaInfo;
import com.yo.thing.lib.imageloader.ImageLoaderUtils;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.OSSThumbUtils;
import com.yo.thing.widget.A3ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 活动详情
 */
public class EventDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult to decide what
     * to reload.
     */
    private static final int REQUEST_EDIT = 1;
    private static final int REQUEST_MEMBERS = 2;
    private static final int REQUEST_CLIP = 3;

    /**
     * Event id from the launching intent; each request this screen sends carries it, and the
     * delete broadcast is matched against it.
     */
    private String m_eventId;
    /**
     * Last successful event reply. It stays null until the first good getEventById answer, and
     * onClick ignores clicks while it is null.
     */
    private GetEventByIdRespBean m_bean;

    private A3ListView mListView;
    private ImageView iv_event_back;
    private ImageView iv_event_user_head;
    private TextView tv_event_name;
    private TextView tv_event_user_name;
    private TextView tag_item;
    private TextView tv_privacy;
    private TextView mtvEventDesc;
    private TextView tv_joined_count;
    private LinearLayout joined_user_panel;
    private View panel_bottom_area;
    private TextView btn_join;

    /**
     * Keys of each row map: from[i] pairs with the view to[i] in the single row layout, so the
     * three arrays must keep the same order. The FROM_CLICK entry stores an OnClickListener, not
     * text.
     */
    private final String FROM_THUMB = "thumb";
    private final String FROM_USER_NAME = "userName";
    private final String FROM_CLICK = "click";
    private int[] resId = new int[]{R.layout.item_event_detail_clip};
    private String[] from = new String[]{FROM_THUMB, FROM_USER_NAME, FROM_CLICK};
    private int[] to = new int[]{R.id.iv_clip_thumb, R.id.tv_clip_user_name, R.id.pic_panel};
    /**
     * Backing list handed to mAdapter; showClips refills this same list and then notifies the
     * adapter.
     */
    private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
    private SocialStreamAdapter mAdapter;

    // 活动被删除(CreateActivity)后关闭
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        // Finishes only when the broadcast names this screen's event; a null m_eventId never
        // matches.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (m_eventId != null && m_eventId.equals(intent.getStringExtra("eventId"))) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        setIphoneTitle("活动详情");
        // Read before the requests below because getEvent and getClips both send it.
        m_eventId = getIntent().getStringExtra("eventId");
        initView();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(deleteReceiver, new IntentFilter("deleteEvent"));
        // Each reply redraws its own part of the screen, so neither request waits on the other.
        getEvent();
        getClips();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(deleteReceiver);
        super.onDestroy();
    }

    private void initView() {
        mListView = (A3ListView) findViewById(R.id.event_detail_listview);
        // Inflated against the list without attaching (false), so its layout params resolve;
        // addHeaderView attaches it below.
        View head = getLayoutInflater().inflate(R.layout.event_detail_head_show, mListView, false);
        iv_event_back = (ImageView) head.findViewById(R.id.iv_event_back);
        iv_event_user_head = (ImageView) head.findViewById(R.id.iv_event_user_head);
        tv_event_name = (TextView) head.findViewById(R.id.tv_event_name);
        tv_event_user_name = (TextView) head.findViewById(R.id.tv_event_user_name);
        tag_item = (TextView) head.findViewById(R.id.tag_item);
        tv_privacy = (TextView) head.findViewById(R.id.tv_privacy);
        mtvEventDesc = (TextView) head.findViewById(R.id.mtvEventDesc);
        tv_joined_count = (TextView) head.findViewById(R.id.tv_joined_count);
        joined_user_panel = (LinearLayout) head.findViewById(R.id.joined_user_panel);
        head.findViewById(R.id.joins_panel_click).setOnClickListener(this);
        // Added as a non-selectable header, so only its click panel reacts to taps.
        mListView.addHeaderView(head, null, false);
        // No paging requests are made here, so load-more is switched off.
        mListView.setCanLoadMore(false);

        // The adapter takes maps keyed by row layout id; with one layout, each map has one entry.
        Map<Integer, String[]> fromMap = new HashMap<Integer, String[]>();
        fromMap.put(resId[0], from);
        Map<Integer, int[]> toMap = new HashMap<Integer, int[]>();
        toMap.put(resId[0], to);
        mAdapter = new SocialStreamAdapter(this, mDataList, resId, fromMap, toMap, 32, 16);
        mListView.setAdapter(mAdapter);

        panel_bottom_area = findViewById(R.id.panel_bottom_area);
        btn_join = (TextView) findViewById(R.id.panel_bottom_area_applyevent);
        btn_join.setOnClickListener(this);
        findViewById(R.id.addClipBtn).setOnClickListener(this);
        findViewById(R.id.btn_make_movie).setOnClickListener(this);
    }

    /**
     * The reply is handled in onHttpSuccess; the try only logs an exception thrown while sending.
     */
    private void getEvent() {
        GetEventByIdReqBean req = new GetEventByIdReqBean();
        req.eventId = m_eventId;
        try {
            EventDao.getEventById(req, getCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getClips() {
        getEventClipListRequestBean req = new getEventClipListRequestBean();
        req.eventId = m_eventId;
        ClipDao.getEventClipList(req, getCallBack());
    }

    /**
     * Fills the header from m_bean.event and sets the title menu and bottom bar from the join
     * state. It runs again after every event-shaped reply, so it redraws over earlier content.
     */
    private void showEvent() {
        GetEventByIdRespBean.Event e = m_bean.event;
        ImageLoaderUtils.displayImageForIv(iv_event_back, OSSThumbUtils.getEventBg(e.bgUrl));
        tv_event_name.setText(e.name);
        tag_item.setText(e.tag);
        // isPrivate 0 means public; any other value is shown as private.
        tv_privacy.setText(e.isPrivate == 0 ? "公开" : "私密");
        ImageLoaderUtils.displayImageForDefaultHead(iv_event_user_head, e.userHead);
        tv_event_user_name.setText(e.userName);
        // A null description, or one equal to a fixed placeholder text, is shown as blank.
        if (e.description != null && !"活动描述是空的公告没有输入".equals(e.description)) {
            mtvEventDesc.setText(e.description);
        } else {
            mtvEventDesc.setText("");
        }
        tv_joined_count.setText(e.userCount + "人参与");
        // Cleared first because showEvent runs again after joins, edits and member changes;
        // without this, avatars would pile up.
        joined_user_panel.removeAllViews();
        for (UserOftenBean user : e.users) {
            ImageView iv = new ImageView(this);
            // Each avatar is a square whose side is the panel's layout height; for example, a 40px
            // panel gives 40x40 icons.
            iv.setLayoutParams(new LinearLayout.LayoutParams(joined_user_panel.getLayoutParams().height,
                    joined_user_panel.getLayoutParams().height));
            ImageLoaderUtils.displayImageForDefaultHead(iv, user.head);
            joined_user_panel.addView(iv);
        }

        // Only the creator, matched against the logged-in UserDao.UserId, gets the Edit menu.
        if (e.userId.equals(UserDao.UserId)) {
            createTitleRightMenu(-1, "编辑", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CreateActivity opens in edit mode with the current reply to prefill from;
                    // its result returns under REQUEST_EDIT.
                    Intent intent = new Intent(EventDetailActivity.this, CreateActivity.class);
                    intent.putExtra("flag_edit", true);
                    intent.putExtra("eventid", m_eventId);
                    intent.putExtra("bean", m_bean);
                    startActivityForResult(intent, REQUEST_EDIT);
                }
            });
        }
        // 成员可以添加照片、一键成片; 其他人加入或申请加入
        if (e.joinState == 1) {
            panel_bottom_area.setVisibility(View.VISIBLE);
            btn_join.setVisibility(View.GONE);
        } else {
            panel_bottom_area.setVisibility(View.GONE);
            btn_join.setVisibility(View.VISIBLE);
            // joinState 3 means an application is pending; a public event or joinState 2 allows a
            // direct join; any other case needs an application. For example, a private event with
            // joinState 0 shows the apply text.
            if (e.joinState == 3) {
                btn_join.setText("已申请，等待同意");
            } else if (e.isPrivate == 0 || e.joinState == 2) {
                btn_join.setText("加入活动");
            } else {
                btn_join.setText("申请加入");
            }
        }
    }

    /**
     * Replaces every row with rows built from the reply; an empty list clears the grid.
     */
    private void showClips(List<GetClipByIdRespBean.Clip> clips) {
        mDataList.clear();
        for (GetClipByIdRespBean.Clip clip : clips) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(FROM_THUMB, clip.thumb);
            map.put(FROM_USER_NAME, clip.userName);
            // Copied into a final local so each row's listener keeps its own clip id.
            final String clipId = clip.clipId;
            map.put(FROM_CLICK, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EventDetailActivity.this, ClipDetailActivity.class);
                    intent.putExtra("clipId", clipId);
                    // A RESULT_OK return under REQUEST_CLIP makes onActivityResult reload the
                    // clips.
                    startActivityForResult(intent, REQUEST_CLIP);
                }
            });
            mDataList.add(map);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Most actions read m_bean, so every click is dropped until the first event reply arrives.
        if (m_bean == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.joins_panel_click: {
                Intent intent = new Intent(this, JoinMembersActivity.class);
                intent.putExtra("bean", m_bean);
                startActivityForResult(intent, REQUEST_MEMBERS);
            }
            break;
            case R.id.panel_bottom_area_applyevent:
                joinEvent();
                break;
            case R.id.addClipBtn: {
                // The listener is set on the shared AlbumManager before the picker opens. When
                // selection completes, each chosen item starts its own upload.
                YoApp.albumManager.setOnSelectCompleteListener(new AlbumManager.OnSelectCompleteListener() {
                    @Override
                    public void onSelectComplete(List<LocalMediaInfo> selectList) {
                        for (LocalMediaInfo info : selectList) {
                            uploadClip(info);
                        }
                    }
                });
                Intent intent = new Intent(this, AlbumListActivity.class);
                intent.putExtra("select_mode", 222);
                intent.putExtra("is_for_zone", true);
                intent.putExtra("can_rechoose", true);
                startActivity(intent);
            }
            break;
            case R.id.btn_make_movie:
                showMakeMovieDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while an application is pending. Public events (isPrivate 0) use the public
     * join request; any other value sends the private apply request.
     */
    private void joinEvent() {
        if (m_bean.event.joinState == 3) {
            return;
        }
        if (m_bean.event.isPrivate == 0) {
            AddToPublicEventRequestBean req = new AddToPublicEventRequestBean();
            req.eventId = m_eventId;
            try {
                EventDao.addToPublicEvent(req, getCallBack());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AddToPrivateEventReqBean req = new AddToPrivateEventReqBean();
            req.eventId = m_eventId;
            EventDao.addToPrivateEvent(req, getCallBack());
        }
    }

    /**
     * 上传到OSS, 完成后加到活动里
     */
    private void uploadClip(final LocalMediaInfo info) {
        YoApp app = (YoApp) getApplication();
        // Each call builds its own task with a random UUID key, so several picked files do not
        // share an object key.
        final NxOssTransferSyncTask task = new NxOssTransferSyncTask();
        task.Initialise(app.m_ossManager.m_strhBacketName, NxOssTransferTaskManager.ossService);
        // Key is the folder, a slash, a UUID, then .mp4 for video or .jpg otherwise; for example,
        // folder f gives f/ followed by the UUID and .jpg for a photo.
        task.m_Key = app.m_ossManager.m_strhFolder + "/" + UUID.randomUUID().toString()
                + (info.mimeType == LocalMediaInfo.MIME_TYPE_VIDEO ? ".mp4" : ".jpg");
        task.m_strLocakFilePath = info.dataPath;
        task.DoUpload(new IUploadCallBack() {
            @Override
            public void onUploaded(final String objectKey, final boolean success, Object userObj) {
                // The work is moved to the main thread because it shows toasts and starts a
                // request.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!success) {
                            showToast("上传失败");
                            return;
                        }
                        AddClipToEventRequestBean req = new AddClipToEventRequestBean();
                        req.eventId = m_eventId;
                        // The key used for the upload tells the server which stored object belongs
                        // to the new clip.
                        req.key = task.m_Key;
                        // types is 0 for video and 1 for anything else. dpi is width*height, for
                        // example 1080*1920.
                        req.types = info.mimeType == LocalMediaInfo.MIME_TYPE_VIDEO ? 0 : 1;
                        req.dpi = info.width + "*" + info.height;
                        req.description = "";
                        // The clip add reply makes onHttpSuccess reload the clip list.
                        ClipDao.AddClipToEvent(req, getCallBack());
                    }
                });
            }
        });
    }

    /**
     * Asks for the movie name, prefilled with the event name, and sends the automatic mixdown
     * request only on OK; the toast for the reply is chosen in onHttpSuccess.
     */
    private void showMakeMovieDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_onekeymake);
        final EditText etName = (EditText) dialog.findViewById(R.id.dialog_input_et);
        etName.setText(m_bean.event.name);
        dialog.findViewById(R.id.dialog_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoMixdownRequestBean req = new AutoMixdownRequestBean();
                req.eventId = m_eventId;
                req.name = etName.getText().toString();
                try {
                    ProductDao.quickMixdown(req, getCallBack());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
        // Fetch, public join and apply replies all carry a full event, so they share one parse and
        // redraw.
        if ("/json/event/getEventById.json".equals(requestUrl) || "/json/event/addToPublic.json".equals(requestUrl)
                || "/json/event/apply.json".equals(requestUrl)) {
            GetEventByIdRespBean respBean = GsonUtils.jsonToBean(responseInfo.result, new GetEventByIdRespBean());
            // A reply with an error or with no event leaves the screen and the previous m_bean
            // unchanged.
            if (respBean.errorCode != 0 || respBean.event == null) {
                return;
            }
            m_bean = respBean;
            showEvent();
            // After a public join the user is always in; after an apply, joinState 1 means
            // admitted and anything else means pending. Both cases refetch the clips.
            if ("/json/event/addToPublic.json".equals(requestUrl)) {
                showToast("已加入活动");
                getClips();
            } else if ("/json/event/apply.json".equals(requestUrl)) {
                showToast(m_bean.event.joinState == 1 ? "已加入活动" : "已申请，等待创建者同意");
                getClips();
            }
        } else if ("/json/clip/add.json".equals(requestUrl)) {
            getClips();
        } else if ("/json/product/create/auto.json".equals(requestUrl)) {
            BaseResponseBean respBean = GsonUtils.jsonToBean(responseInfo.result, new BaseResponseBean());
            // Any non-zero error code is reported as the event having no photos yet.
            showToast(respBean.errorCode == 0 ? "已开始制作，完成后在作品中查看" : "活动里还没有照片，无法成片");
        } else if ("/json/clip/getClips.json".equals(requestUrl)) {
            GetEventClipListRespBean respBean = GsonUtils.jsonToBean(responseInfo.result, new GetEventClipListRespBean());
            // A reply without a clips list leaves the current rows in place.
            if (respBean.clips != null) {
                showClips(respBean.clips);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An edit that reports isUpdate shows the new tag at once, then refetches the whole event.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK && data != null && data.getBooleanExtra("isUpdate", false)) {
            tag_item.setText(data.getStringExtra("tag"));
            getEvent();
        } else if (requestCode == REQUEST_MEMBERS) {
            // Any return from the members screen refetches the event, whatever its result code.
            getEvent();
        } else if (requestCode == REQUEST_CLIP && resultCode == RESULT_OK) {
            getClips();
        }
    }
}
