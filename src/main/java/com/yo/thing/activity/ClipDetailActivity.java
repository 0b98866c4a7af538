/*
 * Shows one clip. It loads the clip by id through ClipDao; refreshClipInfo then rebuilds the
 * header and the comment rows from the parsed reply. The header holds the owner, the description,
 * a thumbnail sized from the dpi string and the praise avatars. playVideo streams clips of type 0
 * or 4 into a SurfaceView. Comments, praise toggles, deletes, favorites and report messages all go
 * out with getCallBack(), and their replies arrive in onHttpSuccess, which branches on the request
 * path. Comment rows live in mDataList and praisers in praiseList, and a posted comment waits in
 * tempReviewBean until its reply arrives. Playback state in postSize and isCurrentPlaying is
 * shared by the player listeners, the seek-bar thread and the surface callback.
 */
package com.yo.thing.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.MainActivity;
import com.yo.thing.R;
import com.yo.thing.YoApp;
import com.yo.thing.adapter.SocialStreamAdapter;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.base.BaseResponseBean;
import com.yo.thing.bean.clip.AddClipReviewReqBean;
import com.yo.thing.bean.clip.AddPraiseToClipReqBean;
import com.yo.thing.bean.clip.ClipDetailBean;
import com.yo.thing.bean.clip.DelClipPraiseReqBean;
import com.yo.thing.bean.clip.GetClipByIdReqBean;
import com.yo.thing.bean.clip.GetClipByIdRespBean;
import com.yo.thing.bean.clip.addFavClipReqBean;
import com.yo.thing.bean.clip.addJuBaoReqBean;
import com.yo.thing.bean.clip.addJuBaoResponseBean;
import com.yo.thing.bean.clip.deleteClipReqBean;
import com.yo.thing.bean.clip.deleteClipResponseBean;
import com.yo.thing.bean.clip.deleteFavClipReqBean;
import com.yo.thing.bean.product.DeleteProductReqBean;
import com.yo.thing.dao.ClipDao;
import com.yo.thing.dao.ProductDao;
import com.yo.thing.dao.UserDao;
import com.yo.thing.lib.emo.EmotionFragment;
import com.yo.thing.lib.imageloader.ImageLoaderUtils;
import com.yo.thing.utils.A3Utils;
import com.yo.thing.utils.DateTimeUtils;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.MyString;
import com.yo.thing.utils.OSSThumbUtils;
import com.yo.thing.utils.UMengUtils;
import com.yo.thing.utils.UiTool;
import com.yo.thing.widget.A3EditText;
import com.yo.thing.widget.A3ListView;
import com.yo.thing.widget.HeadClickImageView;
import com.yo.thing.widget.PopupAlert;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks itself for the input bar, emoji button, praise, comment, event title, thumbnail
 * and more button. initView has to run before any request, because getClipById and the reply
 * handlers use mListView and the header views.
 */
public class ClipDetailActivity extends BaseActivity implements OnClickListener {

    /**
     * Map keys for one comment row in mDataList. bindReview fills the keys listed in from, and the
     * adapter gets from and to together under the single layout id held in resId.
     */
    private final String FROM_CLIP_COMMENT_USER_HEAD_CLICK = "from_clip_user_comment_head_click";
    private final String FROM_CLIP_COMMENT_USER_HEAD = "clip_comment_user_head";
    private final String FROM_COMMENTER_NAME = "commenter_name";
    private final String FROM_COMMENTER_CLICK = "commenter_click";
    private final String FROM_COMMENT_CONTENT = "comment_content";
    private final String FROM_COMMENT_DATETIME = "comment_datetime";
    private final String FROM_CONTENT_CLICK = "content_click";
    private final String FROM_COMMENT_CLICK_ITEM = "comment_click_item";
    private final String FROM_CONTENT_TOUCH = "content_touch";
    private final String FROM_COMMENT_PANEL_CLICK = "comment_panel_click";
    protected static final String TAG = ClipDetailActivity.class.getSimpleName();

    private int[] resId = new int[] {
        R.layout.item_clip_detail_comment
    };
    /**
     * Kept in the same order as to. The head thumbnail URL and the head click listener both target
     * iv_clip_comment_user_head, and the panel click listener targets iv_clip_comments_panel.
     */
    private String[] from = {
            FROM_CLIP_COMMENT_USER_HEAD, FROM_CLIP_COMMENT_USER_HEAD_CLICK, FROM_COMMENTER_NAME,
            FROM_COMMENT_CONTENT, FROM_COMMENT_DATETIME, FROM_COMMENT_PANEL_CLICK
    };
    private int[] to = {
            R.id.iv_clip_comment_user_head, R.id.iv_clip_comment_user_head, R.id.tv_user_name,
            R.id.tv_comment, R.id.tv_datetime, R.id.iv_clip_comments_panel
    };

    /**
     * 数据集合
     */
    private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

    /**
     * updatePraisedList keeps at most one entry per user id here. The list is cleared and refilled
     * on each load, and edited in place when a praise is added or cancelled.
     */
    private List<GetClipByIdRespBean.Clip.Praise> praiseList = new ArrayList<GetClipByIdRespBean.Clip.Praise>();

    /**
     * video player
     */
    private MediaPlayer mediaPlayer;

    private HeaderHolder mHeaderViewHolder;

    private SocialStreamAdapter mAdapter;
    private A3ListView mListView;

    private View commentInputPanel;
    private A3EditText etInput;
    private ImageView ivEmotion;
    private TextView btnPostComment;

    private View headerView;
    private ImageView clipBgView;
    private TextView tvPraiseCount;

    /**
     * Optional "clip" extra. When present it supplies the id, the event title and an early
     * thumbnail before the network reply arrives.
     */
    private ClipDetailBean mClipBean;
    private String eventTitle;
    private String clipThumb;

    private String orderId;

    /**
     * Id used for loading, sharing, praising and commenting, taken from the intent.
     * m_currentclipId comes from the reply instead and drives the delete, favorite and report
     * requests.
     */
    private String currentClipId = "";
    private String eventId = "";
    private String clipOwnerUserId = "";
    private TextView btn_comment;
    TextView btnAddPraise;
    private TextView tvEventTitle;

    /**
     * Replaced by a new PopupAlert each time the more button is pressed.
     */
    private PopupAlert mMoreMenus;

    /**
     * 是否为点击评论按钮进入
     */
    boolean isToReview;
    /**
     * Loop condition for UpdateSeekBarThread. Pause, completion, surface loss and onPause set it
     * false, and the thread then leaves its loop after its current one-second sleep.
     */
    private boolean isCurrentPlaying;
    /**
     * Playback position in milliseconds. The seek-bar loop and surface loss write it, full screen
     * receives it as "pos", onPrepared seeks to it, and completion resets it to 0.
     */
    private int postSize;

    public String m_currentclipId;
    public String m_clipUrl;
    public String m_currentUserId;
    public String m_clipdpi;
    public int m_nType;
    /**
     * Holds the "flag" extra, or null when the extra is absent, because getStringExtra overwrites
     * the initial "". The values "main", "photo" and "fav" change the more menu and what a delete
     * does afterwards.
     */
    private String m_flag = "";
    RelativeLayout pic_panel;

    /**
     * Emo面板
     */
    private boolean isEmoFragmentShowing;
    /**
     * Created once. The first showEmo adds it to fragment_container, later calls only show or hide
     * it, and isEmoFragmentShowing tracks which.
     */
    private EmotionFragment mEmoFragment = new EmotionFragment();

    /**
     * Clip type from the last reply, 0 until one arrives. Types 0 and 4 play video and share
     * clipThumb; type 1 shows and shares its url as an image.
     */
    private int types;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_detail);

        Intent intent = getIntent();
        // The clip extra is optional. Without it only "clipId" is read, and the event title stays
        // null until refreshClipInfo sets it.
        mClipBean = (ClipDetailBean)intent.getSerializableExtra("clip");
        orderId = intent.getStringExtra("orderId");
        m_flag = intent.getStringExtra("flag");
        if (mClipBean == null) {
            currentClipId = intent.getStringExtra("clipId");
        } else {
            currentClipId = mClipBean.clipId;
            eventTitle = mClipBean.eventName;
        }

        // Defaults to false because the field starts false. A true value opens the keyboard once
        // the window gains focus.
        isToReview = intent.getBooleanExtra("isToReview", isToReview);

        // 设置标题
        setIphoneTitle("浏览详情");
        createTitleRightMenu(R.drawable.ic_share, null, new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The share source depends on types: 0 and 4 use clipThumb, 1 uses m_clipUrl, and
                // any other value shares nothing.
                if (types == 0 || types == 4) {

                    UMengUtils.share(ClipDetailActivity.this, currentClipId,
                            eventTitle, OSSThumbUtils
                                    .getClipThumb(clipThumb), "http://clips.example/clip_share.html?clipId=", types);

                } else if (types == 1) {

                    if (m_clipUrl != null) {
                        
                    }
                    UMengUtils.share(ClipDetailActivity.this, currentClipId,
                            eventTitle, OSSThumbUtils
                                    .getClipThumb(m_clipUrl), "http://clips.example/clip_share.html?clipId=", types);

                }

            }
        });

        // The views and the adapter must exist before getClipById, which turns the pull-refresh
        // spinner on straight away.
        initView();

        // 获取数据
        getClipById(currentClipId);
    }

    /**
     * Runs on every focus gain, not just the first, so with isToReview set the keyboard reopens
     * whenever the user returns to this screen. The empty tag clears any reply target, so the next
     * comment goes to the clip itself.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (hasFocus) {

            if (isToReview) {
                etInput.setTag("");
                etInput.setHint("说点什么吧");
                A3Utils.showIME(this, etInput);
            }
        }
    }

    /**
     * 初始化
     */
    private void initView() {

        // 列表
        mListView = (A3ListView)findViewById(R.id.clip_detail_listview);

        // 列表头
        headerView = getLayoutInflater().inflate(R.layout.clip_detail_top_panel, null);

        // 分隔线
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_color)));
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the divider is
        // exactly 1 pixel on every screen density.
        mListView.setDividerHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1,
                getResources().getDisplayMetrics()));
        // The header is added before setAdapter and with isSelectable false, so it takes list
        // position 0 and cannot be selected. Comment rows follow it.
        mListView.addHeaderView(headerView, null, false);
        mListView.setHeaderDividersEnabled(true);
        // A pull calls getClipById again, which reloads the whole clip and rebuilds both the rows
        // and the praise panel.
        mListView.setPullRefreshEnable(true);

        // 初始化列表头
        initHeader();

        // 适配器
        initAdapter();

        mListView.setOnPullRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // 刷新作品详情
                getClipById(currentClipId);

            }
        });
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {

        // The adapter gets one layout id, with its key array and view-id array in maps keyed by
        // that id. mDataList is passed as the backing list, so later adds and clears show up after
        // notifyDataSetChanged.
        Map<Integer, String[]> fromMap = new HashMap<Integer, String[]>();
        fromMap.put(resId[0], from);

        Map<Integer, int[]> toMap = new HashMap<Integer, int[]>();
        toMap.put(resId[0], to);

        mAdapter = new SocialStreamAdapter(this, mDataList, resId, fromMap, toMap,
                UiTool.convertDpToPixel(32, this), UiTool.convertDpToPixel(16, this));
        mAdapter.setEmptyResForHead(R.drawable.avatar_def);

        mListView.setAdapter(mAdapter);

        commentInputPanel = findViewById(R.id.comment_input_panel);

        // 输入框
        etInput = (A3EditText)findViewById(R.id.comment_input);
        // Caps comment text at 100 characters.
        etInput.setMaxLength(100);
        etInput.setOnClickListener(this);

        ivEmotion = (ImageView)findViewById(R.id.iv_emotion);
        ivEmotion.setOnClickListener(this);
        // 评论按钮
        btnPostComment = (TextView)findViewById(R.id.post_comment);
        btnPostComment.setOnClickListener(this);

        tvPraiseCount = (TextView)findViewById(R.id.tv_praise_count);

        clipBgView = (ImageView)findViewById(R.id.iv_clip_thumb);

        // Tapping the thumbnail clears the reply target; see onClick.
        clipBgView.setOnClickListener(this);
        // Shows the thumbnail from the extra at once; refreshClipInfo replaces it when the reply
        // arrives.
        if (mClipBean != null) {
            ImageLoaderUtils.displayImageForIv(clipBgView,
                    OSSThumbUtils.getClipThumb(mClipBean.thumb));
        }

        btnAddPraise = (TextView)findViewById(R.id.clip_detail_btn_like);
        btnAddPraise.setOnClickListener(this);

        btn_comment = (TextView)findViewById(R.id.btn_comment);
        btn_comment.setOnClickListener(this);

        tvEventTitle = (TextView)findViewById(R.id.tv_clip_event);
        tvEventTitle.setOnClickListener(this);
    }

    /**
     * 播放
     */
    private void playVideo(final String url) {

        // Created once per activity and reused across refreshes; onDestroy releases it and sets it
        // to null.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        final ImageView video_bg_iv = (ImageView)headerView.findViewById(R.id.iv_clip_thumb);
        mHeaderViewHolder.surfaceView = (SurfaceView)headerView.findViewById(R.id.video_play_view);
        mHeaderViewHolder.surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mHeaderViewHolder.surfaceView.getHolder().setKeepScreenOn(true);
        mHeaderViewHolder.surfaceView.getHolder().addCallback(new VideoSurfaceView());
        // The url rides in the SurfaceView tag and is read back from there for setDataSource
        // below.
        mHeaderViewHolder.surfaceView.setTag(url);

        final View btn_play_panel = headerView.findViewById(R.id.btn_play);
        final TextView tvVideoTime = (TextView)headerView.findViewById(R.id.tv_video_time);
        final SeekBar video_play_seek_bar = (SeekBar)headerView.findViewById(R.id.video_play_progress);
        final ProgressBar video_loading_progress = (ProgressBar)headerView
                .findViewById(R.id.video_loading_progress);
        final View controlView = headerView.findViewById(R.id.panel_video_control);
        final ImageButton playBtn = (ImageButton)headerView.findViewById(R.id.btn_video_play);
        ImageView btn_template_fullscreen = (ImageView)headerView
                .findViewById(R.id.btn_template_fullscreen);

        // The button shows the pause icon and stays disabled until onPrepared, so the user cannot
        // start a player that is still preparing.
        playBtn.setImageResource(R.drawable.pause);
        playBtn.setEnabled(false);

        controlView.setClickable(true);

        // Pauses local playback and passes the url and postSize to FullScreenVideoActivity, so it
        // can continue from the current position.
        btn_template_fullscreen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                Intent intent = new Intent(ClipDetailActivity.this, FullScreenVideoActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("pos", postSize);
                startActivity(intent);
            }
        });

        // Toggles play and pause. Each resume starts a new UpdateSeekBarThread, because the
        // previous thread ends once isCurrentPlaying turns false.
        playBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isCurrentPlaying) {
                    playBtn.setImageResource(R.drawable.play);
                } else {
                    playBtn.setImageResource(R.drawable.pause);
                }

                if (mediaPlayer != null && isCurrentPlaying) {
                    mediaPlayer.pause();
                    isCurrentPlaying = false;
                } else if (mediaPlayer != null) {
                    mediaPlayer.start();
                    isCurrentPlaying = true;
                    new UpdateSeekBarThread(video_play_seek_bar, tvVideoTime).start();
                }
            }
        });

        // While loading, the big play panel is hidden and the controls, cover image and spinner
        // are shown.
        btn_play_panel.setVisibility(View.GONE);
        controlView.setVisibility(View.VISIBLE);
        video_bg_iv.setVisibility(View.VISIBLE);
        video_loading_progress.setVisibility(View.VISIBLE);

        // Resetting postSize to 0 makes the next prepare start from the beginning. The cover and
        // the play panel come back, and both layers of the bar empty.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                postSize = 0;
                isCurrentPlaying = false;
                controlView.setVisibility(View.GONE);
                video_bg_iv.setVisibility(View.VISIBLE);
                btn_play_panel.setVisibility(View.VISIBLE);
                video_play_seek_bar.setProgress(0);
                video_play_seek_bar.setSecondaryProgress(0);
            }
        });

        // Shows the spinner only while the player reports buffering. Returning true marks the info
        // as handled.
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                        video_loading_progress.setVisibility(View.VISIBLE);
                        break;
                    }
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                        video_loading_progress.setVisibility(View.GONE);
                        break;
                    }
                }
                return true;
            }

        });

        // Only raises the buffered layer and never lowers it. percent is written as is, so it
        // lines up with the playback layer only when the bar's max is 100.
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

                if (percent > video_play_seek_bar.getSecondaryProgress()) {
                    video_play_seek_bar.setSecondaryProgress(percent);
                }

            }
        });

        // Playback starts by itself when preparing ends. The cover is hidden, and a saved postSize
        // above 0 is seeked to, so a clip cut off by surface loss resumes where it stopped.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                playBtn.setEnabled(true);
                btn_play_panel.setVisibility(View.GONE);
                int sMax = video_play_seek_bar.getMax();
                int mMax = mediaPlayer.getDuration();
                if (mediaPlayer.getDuration() > 0) {
                    // Scales the saved position to the bar. For example, postSize 30000 ms of a
                    // 120000 ms clip with a bar max of 100 gives 25.
                    video_play_seek_bar.setProgress(postSize * sMax / mMax);
                }
                video_loading_progress.setVisibility(View.GONE);
                if (mediaPlayer != null) {
                    isCurrentPlaying = true;
                    mediaPlayer.start();
                    new UpdateSeekBarThread(video_play_seek_bar, tvVideoTime).start();
                    video_bg_iv.setVisibility(View.GONE);
                    
                    if (postSize > 0) {
                        mediaPlayer.seekTo(postSize);
                    }

                    isCurrentPlaying = true;
                }
            }
        });
        video_bg_iv.setVisibility(View.VISIBLE);
        video_loading_progress.setVisibility(View.VISIBLE);

        video_play_seek_bar.setProgress(0);
        video_play_seek_bar.setSecondaryProgress(0);

        // Puts a reused player back in the idle state, so the same MediaPlayer can take a new data
        // source on every refresh.
        mediaPlayer.reset();

        try {
            mediaPlayer.setDisplay(mHeaderViewHolder.surfaceView.getHolder());
            mediaPlayer.setDataSource(mHeaderViewHolder.surfaceView.getTag().toString());
            // prepareAsync returns at once and playback continues in onPrepared. An IOException
            // from setDataSource is only printed, and the spinner stays visible.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only surface destruction is acted on; creation and size changes need nothing here.
     */
    private class VideoSurfaceView implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

            // Saves the position before stopping so onPrepared can seek back to it. A paused
            // player is not playing, so in that case postSize keeps whatever it last held.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                postSize = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
                isCurrentPlaying = false;
            }
        }

    }

    /**
     * Checks the player once a second on a background thread and posts each update to the main
     * handler. Views and the player are touched only inside the posted runnable.
     */
    private class UpdateSeekBarThread extends Thread {

        private ProgressBar mVideoPlayProgressBar;
        private TextView tvDurationTime;

        public UpdateSeekBarThread(ProgressBar progressBar, TextView textView) {
            mVideoPlayProgressBar = progressBar;
            tvDurationTime = textView;
        }

        @Override
        public void run() {

            super.run();
            while (isCurrentPlaying) {
                YoApp.getInstance().getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {

                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            postSize = mediaPlayer.getCurrentPosition();
                            int sMax = mVideoPlayProgressBar.getMax();
                            // Whole seconds for the time label. For example, 65000 ms played of a
                            // 185000 ms clip shows "01:05 / 03:05".
                            int currentSeconds = postSize / 1000;
                            int allSeconds = mediaPlayer.getDuration() / 1000;
                            tvDurationTime.setText(getTime(currentSeconds) + " / "
                                    + getTime(allSeconds));
                            if (sMax != 0) {
                                int position = mediaPlayer.getCurrentPosition();
                                int mMax = mediaPlayer.getDuration();
                                // A zero duration is replaced by 1 so the division below cannot
                                // throw.
                                if (mMax == 0) {
                                    mMax = 1;
                                }
                                // For example, position 45000 ms in a 90000 ms clip with a bar max
                                // of 100 gives 50.
                                mVideoPlayProgressBar.setProgress(position * sMax / mMax);
                            }
                        }
                    }
                });

                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Formats whole seconds as zero-padded minutes:seconds with no hour field. For example, 125
     * gives "02:05" and 3725 gives "62:05".
     */
    private String getTime(int time) {
        int seconds = time % 60;
        int minutes = time / 60;
        String str = "";
        if (minutes >= 10) {
            str += minutes;
        } else {
            str += "0" + minutes;
        }
        str += ":";
        if (seconds >= 10) {
            str += seconds;
        } else {
            str += "0" + seconds;
        }
        return str;
    }

    /**
     * Runs for any failed request, not only loading, so every failure stops the refresh spinner
     * and shows the retry toast.
     */
    @Override
    protected void onHttpFailure(HttpException e, String s) {
        mListView.setPullRefreshing(false);
        Toast.makeText(this, "获取数据失败，请刷新重试", Toast.LENGTH_SHORT).show();
        super.onHttpFailure(e, s);
    }

    /**
     * Dispatches on the request path once the shared errorCode is 0. A null result from GsonUtils
     * is dispatched the same way.
     */
    @Override
    protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
        BaseResponseBean responseBean = GsonUtils.jsonToBean(responseInfo.result,
                new BaseResponseBean());
        if (responseBean == null || responseBean.errorCode == 0) {
            if ("/json/clip/getClipById.json".equals(requestUrl)) {

                // Full reload: the rows and praisers are rebuilt from this reply.
                refreshClipInfo(responseInfo.result);

            } else if ("/json/clip/addReview.json".equals(requestUrl)) {

                addReviewToView();

            } else if ("/json/clip/addPraise.json".equals(requestUrl)) {

                // The reply body is parsed as a Praise, and addOrDelPraiseToView stamps the
                // current user on it before updating the list.
                addOrDelPraiseToView(new Gson().fromJson(responseInfo.result,
                        GetClipByIdRespBean.Clip.Praise.class), true);

            } else if ("/json/clip/cancelPraise.json".equals(requestUrl)) {

                addOrDelPraiseToView(new Gson().fromJson(responseInfo.result,
                        GetClipByIdRespBean.Clip.Praise.class), false);

            } else if ("/json/clip/del.json".equals(requestUrl)) {

                deleteClipResponseBean respBean = GsonUtils.jsonToBean(responseInfo.result,
                        new deleteClipResponseBean());
                // Parses the same body a second time, into the delete-specific bean.
                if (respBean.errorCode == 0) {
                    showMyToast(R.drawable.cb_photo_nor, "删除成功!");
                    // When the screen was opened with flag "main", it broadcasts "refesh_photo"
                    // with the clip id and closes. Otherwise the result intent carries orderId or
                    // the clip id under "clipId".
                    if (m_flag != null && m_flag.equals("main")) {
                        Intent msgIntent = new Intent("refesh_photo");
                        msgIntent.putExtra("clipId", m_currentclipId);
                        sendBroadcast(msgIntent);
                        finish();
                    } else {
                        Intent intent;
                        if (!TextUtils.isEmpty(orderId)) {
                            // 返回定单界面
                            intent = new Intent(this, MainActivity.class);
                            intent.putExtra("clipId", orderId);
                        } else {
                            // 返回作品集详情
                            intent = new Intent(this, EventDetailActivity.class);
                            intent.putExtra("clipId", m_currentclipId);
                        }
                        // The intent's component is not started here; setResult only hands the
                        // intent back to the caller as data.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    showMyToast(R.drawable.cb_photo_nor, "删除失败!");
                }

            } else if ("/json/clip/favorite/add.json".equals(requestUrl)) {

                // Only broadcasts, and the screen stays open after adding a favorite. Removing
                // one, in the next branch, also closes the screen.
                Intent msgIntent = new Intent("add_fav");
                sendBroadcast(msgIntent);

            } else if ("/json/clip/favorite/del.json".equals(requestUrl)) {

                Intent msgIntent = new Intent("del_fav");
                msgIntent.putExtra("clipId", m_currentclipId);
                sendBroadcast(msgIntent);
                finish();

            } else if ("/json/clip/report.json".equals(requestUrl)) {

                // Shows a toast only when errorCode is 0; other codes show nothing.
                addJuBaoResponseBean respBean = GsonUtils.jsonToBean(responseInfo.result,
                        new addJuBaoResponseBean());
                if (respBean.errorCode == 0) {
                    showToast("举报成功");
                }
            } else if ("/json/product/del.json".equals(requestUrl)) {
                BaseResponseBean bean = GsonUtils.jsonToBean(responseInfo.result,
                        new BaseResponseBean());
                if (bean.errorCode == 0) {
                    showToast("删除作品成功");
                }
            }
        }
    }

    /**
     * Called only with a getClipById reply that passed the errorCode check. It clears the rows and
     * praisers first so a pull-refresh does not duplicate them, then parses the body again into
     * GetClipByIdRespBean.
     */
    private void refreshClipInfo(String json) {
        mListView.setPullRefreshing(false);

        if (mDataList.size() > 0) {
            mDataList.clear();
        }

        if (praiseList.size() > 0) {
            praiseList.clear();
        }

        GetClipByIdRespBean respBean = GsonUtils.jsonToBean(json,
                new GetClipByIdRespBean());
        if (respBean != null && respBean.clip != null) {
            eventTitle = respBean.clip.eventName;
            eventId = respBean.clip.eventId;
            clipOwnerUserId = respBean.clip.userId;
            m_currentUserId = respBean.clip.userId;
            m_currentclipId = respBean.clip.clipId;
            m_clipUrl = respBean.clip.url;
            m_clipdpi = respBean.clip.attach.dpi;
            m_nType = respBean.clip.types;

            // Types 0 and 4 start inline playback on every load, pull-refreshes included.
            if (m_nType == 0 || m_nType == 4) {

                playVideo(respBean.clip.url);
            }

            // 作品归属人
            HeadClickImageView creatorHeadView = (HeadClickImageView)findViewById(R.id.iv_clip_user_head);
            creatorHeadView.userId = respBean.clip.userId;
            creatorHeadView.userName = respBean.clip.userName;
            ImageLoaderUtils.displayImageForDefaultHead(creatorHeadView,
                    OSSThumbUtils.getHeadThumb(respBean.clip.userHead));

            // 用户名
            TextView creatorNameView = (TextView)findViewById(R.id.tv_user_name);
            creatorNameView.setText(respBean.clip.userName);

            // 更新时间
            TextView tvClipCreatedTime = (TextView)findViewById(R.id.tv_datetime);
            tvClipCreatedTime.setText(DateTimeUtils.dateDiffStr(respBean.clip.createdTime));

            // 更新描述
            TextView tvClipContent = (TextView)findViewById(R.id.tv_clip_description);
            // An empty or null description hides the text view.
            if (!"".equals(respBean.clip.description) && respBean.clip.description != null) {
                tvClipContent.setText(respBean.clip.description);
            } else {
                tvClipContent.setVisibility(View.GONE);
            }

            // 作品封面
            ImageView clipBgView = (ImageView)findViewById(R.id.iv_clip_thumb);

            // 作品标题
            tvEventTitle.setText(respBean.clip.eventName);

            // clipThumb is the thumb for types 0 and 4 and the url for type 1, which is also what
            // the share button uses for those types.
            types = respBean.clip.types;
            clipThumb = respBean.clip.thumb;

            if (respBean.clip.types != 0) {

                if (types == 4) {

                    clipThumb = respBean.clip.thumb;

                } else if (types == 1) {

                    clipThumb = respBean.clip.url;
                }

            }

            // Resizes the thumbnail panel to the clip's aspect ratio before the image is loaded
            // into it.
            initClipBgView(respBean.clip.attach.dpi);
            ImageLoaderUtils.displayImageForIv(clipBgView, OSSThumbUtils.getClipThumb(clipThumb));

            // 处理评论
            for (int i = 0; i < respBean.clip.reviews.size(); i++) {
                GetClipByIdRespBean.Clip.Review review = respBean.clip.reviews.get(i);

                String comment = review.content;

                // Content that holds a literal backslash-u sequence goes through
                // MyString.unicode2String before display.
                if (comment.contains("\\u")) {
                    comment = MyString.unicode2String(review.content);
                }

                bindReview(review.createdTime, comment, review.userName, review.fromUid,
                        review.userHead, review.toUid, review.toUserName);
            }

            // Null praise entries are skipped, and updatePraisedList merges repeats from the same
            // user into one entry.
            if (respBean.clip.praises != null && respBean.clip.praises.size() > 0) {
                for (int i = 0; i < respBean.clip.praises.size(); i++) {
                    if (respBean.clip.praises.get(i) != null) {
                        updatePraisedList(respBean.clip.praises.get(i), true);
                    }
                }
            }

            // 处理点赞
            initPraise();

            // Footer dividers follow whether any rows exist after the rebuild.
            checkFooterDividerEnable();

            mAdapter.notifyDataSetChanged();

            mListView.setPullRefreshing(false);

            // The more button appears only after a clip has loaded, so its menu actions run with
            // the ids taken from this reply.
            mHeaderViewHolder.rightMore.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Sets pic_panel to the screen width and scales its height from a "W*H" dpi string. For
     * example, "1080*1920" on a 720 px wide screen gives 720 × 1920 / 1080 = 1280 px. A string
     * without '*', or with a zero side, leaves the panel as it is. Non-numeric parts make
     * Integer.parseInt throw.
     */
    private void initClipBgView(String dpi) {
        
        if(pic_panel == null){
            pic_panel = (RelativeLayout)findViewById(R.id.pic_panel);
        }
        
        int width = UiTool.getScreenSize(this).x;
        
        // The asterisk is escaped because split takes a regular expression.
        String[] strs = dpi.split("\\*");
        
        if(strs.length > 1){
            
            int iClipWidth = Integer.parseInt(strs[0]);
            int iClipHeight = Integer.parseInt(strs[1]);
            if(iClipWidth != 0 && iClipHeight != 0){
                
                pic_panel.getLayoutParams().height = width * iClipHeight / iClipWidth;
                pic_panel.getLayoutParams().width = width;
            }
            
        }
        
    }

    /**
     * Footer dividers are on only when at least one comment row exists.
     */
    private void checkFooterDividerEnable() {
        if (mDataList.size() > 0) {
            mListView.setFooterDividersEnabled(true);
        } else {
            mListView.setFooterDividersEnabled(false);
        }
    }

    /**
     * 获取作品详情
     */
    private void getClipById(String clipId) {
        // The spinner stays on until refreshClipInfo or onHttpFailure turns it off. Exceptions
        // thrown while sending are logged.
        mListView.setPullRefreshing(true);
        GetClipByIdReqBean getClipByIdReqBean = new GetClipByIdReqBean();
        getClipByIdReqBean.clipId = clipId;
        getClipByIdReqBean.maxPraiseCount = -1;
        getClipByIdReqBean.maxReviewCount = -1;
        getClipByIdReqBean.maxTagCount = 0;
        try {
            ClipDao.getClipById(getClipByIdReqBean, getCallBack());
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * 初始化头
     */
    private void initHeader() {
        // Fills only praisePanel and rightMore; playVideo fills surfaceView later.
        mHeaderViewHolder = new HeaderHolder();

        // 赞头像
        mHeaderViewHolder.praisePanel = (LinearLayout)findViewById(R.id.event_detail_clip_user_praise_panel);
        mHeaderViewHolder.rightMore = findViewById(R.id.btn_more);
        mHeaderViewHolder.rightMore.setOnClickListener(this);

    }

    /**
     * 初始化赞
     */
    private void initPraise() {

        // Hides the praise strip when nobody has praised. Otherwise it shows at most 9 avatars
        // plus the full count; for example, 12 praisers give 9 heads and the text "12".
        int praiseUserCount = praiseList.size();

        if (praiseUserCount == 0) {
            findViewById(R.id.user_praise_panel_parent).setVisibility(View.GONE);
        } else findViewById(R.id.user_praise_panel_parent).setVisibility(View.VISIBLE);

        int count = Math.min(9, praiseUserCount);

        // The strip was hidden above, so with no praisers only the heart needs resetting.
        if (count == 0) {
            changPraiseHeartToRed(false);
            return;
        }

        LinearLayout.LayoutParams params = getPraiseHeadLayoutParams();

        // Avatars are rebuilt from scratch on each call, so a praise toggle shows the new set.
        mHeaderViewHolder.praisePanel.removeAllViews();

        for (int i = 0; i < count; i++) {
            HeadClickImageView imageView = new HeadClickImageView(this);
            imageView.userId = praiseList.get(i).userId;
            imageView.userName = praiseList.get(i).userName;
            mHeaderViewHolder.praisePanel.addView(imageView, params);
            ImageLoaderUtils.displayImageForDefaultHead(imageView,
                    OSSThumbUtils.getHeadThumb(praiseList.get(i).userHead));
        }

        tvPraiseCount.setText(praiseUserCount + "");

        // 判断当前用户是否已赞
        changPraiseHeartToRed(!TextUtils.isEmpty(getHasPraisedId()));
    }

    /**
     * Cached after the first computation, since the size depends only on the screen width.
     */
    LinearLayout.LayoutParams praiseHeadLayoutParams;

    /**
     * Each head is a tenth of the width left after 60, 16, 6 and 18 dp are taken off the screen
     * width. For example, a 1080 px screen where those four come to 300 px gives (1080 − 300) / 10
     * = 78 px square heads, each with a 6 dp left margin.
     */
    private LinearLayout.LayoutParams getPraiseHeadLayoutParams() {
        if (praiseHeadLayoutParams == null) {
            int width = UiTool.getScreenSize(this).x;
            int linearLayoutWidht = width - UiTool.convertDpToPixel(60, this)
                    - UiTool.convertDpToPixel(16, this);
            int headWidth = (linearLayoutWidht - UiTool.convertDpToPixel(6, this) - UiTool
                    .convertDpToPixel(18, this)) / 10;
            praiseHeadLayoutParams = new LinearLayout.LayoutParams(headWidth, headWidth);
            praiseHeadLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            praiseHeadLayoutParams.leftMargin = UiTool.convertDpToPixel(6, this);
        }

        return praiseHeadLayoutParams;
    }

    /**
     * On first use it adds the fragment with KEY_JUST_DEFAULT true and etInput as its target.
     * etInput keeps focus while the soft keyboard is hidden and the panel shows in
     * fragment_container.
     */
    private void showEmo() {
        if (!mEmoFragment.isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("KEY_JUST_DEFAULT", true);
            mEmoFragment.setArguments(bundle);
            mEmoFragment.setInputEditText(etInput);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, mEmoFragment).commit();
        }
        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        etInput.requestFocus();

        A3Utils.hideIME(this);

        getSupportFragmentManager().beginTransaction().show(mEmoFragment).commit();
        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
        isEmoFragmentShowing = true;
    }

    /**
     * Hides the fragment but leaves fragment_container visible, and keeps focus on etInput.
     */
    private void hideEmo() {
        getSupportFragmentManager().beginTransaction().hide(mEmoFragment).commit();
        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        etInput.requestFocus();
        isEmoFragmentShowing = false;
    }

    /**
     * Back first closes the emoji panel and returns false. Only when the panel is already hidden
     * does the base back behaviour run.
     */
    @Override
    protected boolean onBackAction() {

        if (isEmoFragmentShowing) {
            hideEmo();
            return false;
        } else {
            return super.onBackAction();
        }
    }

    /**
     * On each touch-down outside a focused EditText the keyboard is hidden. The event is still
     * passed on unchanged either way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                A3Utils.hideIME(v.getContext());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The bounds check is strict, so a touch exactly on the field's edge counts as outside. Focus
     * on anything other than an EditText, or no focus at all, keeps the keyboard.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {
                    0, 0
            };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 焦点不是EditText则忽略
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_emotion:
                if (isEmoFragmentShowing) {
                    hideEmo();
                } else {
                    showEmo();
                }
                break;
            case R.id.comment_input:
                if (isEmoFragmentShowing) {
                    hideEmo();
                }
                break;
            // Hides the emoji panel before sending; postComment reads both the text and the reply
            // target from etInput.
            case R.id.post_comment:
                hideEmo();
                postComment();
                break;
            case R.id.iv_clip_thumb:
                etInput.setTag("");
                etInput.setHint("说点什么吧");
                break;
            case R.id.tv_clip_event: {
                Intent intent = new Intent();
                intent.putExtra("eventId", eventId);
                intent.setClass(this, EventDetailActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.clip_detail_btn_like:
                addPraise();
                break;
            case R.id.btn_comment:
                etInput.setTag("");
                etInput.setHint("说点什么吧");
                A3Utils.showIME(this, etInput);
                break;
            // Menu entries depend on how the screen was opened and who owns the clip. "photo" and
            // the owner get save, delete and report; "fav" gets save, cancel-favorite and report;
            // other users get save, favorite and report. Save is also left out whenever orderId is
            // set.
            case R.id.btn_more:
            	if(m_flag!=null && m_flag.equals("photo")){
            		showMorePopupMenus_1(true,true,false,true,false);
            	}else if(m_flag!=null && m_flag.equals("fav")){
            		showMorePopupMenus_1(true,false,true,true,true);
            	}
            	else if(m_currentUserId!=null && m_currentUserId.equals(UserDao.UserId)){
            		showMorePopupMenus_1(true,true,false,true,false);
            	}else if(!m_currentUserId.equals(UserDao.UserId)){
            		showMorePopupMenus_1(true,false,true,true,false);
            	}
            	else{
            		showMorePopupMenus();
            	}
            	break;
            default:
                break;
        }
    }

	/**
	 * Measures the view with unbounded specs, lays it out at that size and returns its drawing
	 * cache. That bitmap belongs to the view's cache rather than being a separate copy.
	 */
	public static Bitmap convertViewToBitmap(View view){
	      view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	                   View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	      view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	      view.buildDrawingCache();
	      Bitmap bitmap = view.getDrawingCache();
	      return bitmap;
	}

    /**
     * The flags are, in order, save, delete, favorite, report and cancel-favorite; the last one
     * picks which favorite entry appears. Names and listeners are added in step, so index i of one
     * list matches index i of the other.
     */
    private void showMorePopupMenus_1(boolean in_bSaveAlbm,boolean in_bdeletet,boolean in_bfav,boolean in_bjubao,boolean in_bCancelFav) {
        List<String> nameList = new ArrayList<String>();
        List<OnClickListener> listenerList = new ArrayList<OnClickListener>();
        if(in_bSaveAlbm && TextUtils.isEmpty(orderId)){
        	nameList.add("保存到相册");
            listenerList.add(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	try{
	                	// Copies the thumbnail view's drawing cache into a new bitmap, writes it
	                	// under DCIM with the name from getPhotoFileName, and asks the media
	                	// scanner to index the file. Any exception shows the failure toast
	                	// instead.
	                	clipBgView.setDrawingCacheEnabled(true);
	                	Bitmap tempBmp = Bitmap.createBitmap(clipBgView.getDrawingCache());
	                	
	                	String path = Environment.getExternalStorageDirectory().toString() + "/DCIM/";
	                	String strFilename = getPhotoFileName();
	                	 
	                	saveBitmap(path, tempBmp, strFilename);
	                	sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
	                	Uri.fromFile(new File(path + strFilename))));
	                	showMyToast(R.drawable.cb_photo_nor,"保存到系统相册");
	                	// Recycles the copy after saving; the drawing cache itself stays with the
	                	// view.
	                	tempBmp.recycle();
	                	System.gc();
                	}catch (Exception e) {
            			e.printStackTrace();
            			showMyToast(R.drawable.cb_photo_nor,"保存到系统相册失败！");
            		}  
                    
                }
            });
        }
        
        
        if (in_bdeletet) {
        	nameList.add("删除");
            listenerList.add(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	// With an orderId, both a product delete and a clip delete are sent, and
                	// onHttpSuccess handles each reply on its own path.
                	if (!TextUtils.isEmpty(orderId)) {
                		deleteProduce();
    				}
                	deleteClip();
                }
            });
        }
        
        if(in_bfav){
        	if(in_bCancelFav){
        		 nameList.add("取消收藏");
                 listenerList.add(new OnClickListener() {

                     @Override
                     public void onClick(View v) {
                         // The toast shows at once, before the server replies. A successful reply
                         // then broadcasts "del_fav" and closes the screen.
                         cancelFav();
                         showMyToast(R.drawable.cb_photo_nor, "取消收藏");
                     }
                 });
        	}
        	else{
        		 nameList.add("收藏");
                 listenerList.add(new OnClickListener() {

                     @Override
                     public void onClick(View v) {
                         // The toast shows before the reply; a successful reply broadcasts
                         // "add_fav".
                         addFav();
                         showMyToast(R.drawable.cb_photo_nor, "已收藏");
                     }
                 });
        	}
        }        
        
        if(in_bjubao){
        	nameList.add("举报");
            listenerList.add(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showInputDialog();
                }
            });
        }

        mMoreMenus = new PopupAlert(this, nameList, listenerList);
    }
    /**
     * Does nothing until a load has set m_currentclipId.
     */
    private void deleteClip(){
    	if(m_currentclipId != null){
	        deleteClipReqBean deleteClipBean = new deleteClipReqBean();
	        deleteClipBean.clipId = m_currentclipId;
			try {
				ClipDao.delClip(deleteClipBean, getCallBack());
			} catch (Exception e) {
			} 
    	}
    }
    
    /**
     * Wraps orderId in a one-element id list; the reply comes back on the product delete path.
     */
    private void deleteProduce() {
    	ArrayList<String> idList = new ArrayList<String>();
    	DeleteProductReqBean deleteProductReqBean = new DeleteProductReqBean();
    	idList.add(orderId);
    	deleteProductReqBean.idList= idList;
    	try {
    		ProductDao.getDeleteProduce(deleteProductReqBean, getCallBack());
    	} catch (Exception e) {
    	}    

	}
    
    /**
     * Sends the id, url, dpi and type recorded by the last load.
     */
    private void addFav(){
    	if(m_currentclipId != null){
    		addFavClipReqBean addFClipBean = new addFavClipReqBean();
	        addFClipBean.clipId = m_currentclipId;
	        addFClipBean.url = m_clipUrl;
	        addFClipBean.dpi = m_clipdpi;
	        addFClipBean.types = m_nType;
	        try{
	        	ClipDao.addFav(addFClipBean, getCallBack());
	        }catch(Exception e){
	        	
	        }
    	}
    }
    private void cancelFav(){
    	if(m_currentclipId != null){
	    	deleteFavClipReqBean delFClipBean = new deleteFavClipReqBean();
	    	delFClipBean.clipId = m_currentclipId;
	        try{
	        	ClipDao.delFav(delFClipBean, getCallBack());
	        }catch(Exception e){
	        	
	        }
    	}
    }
    
    /**
     * Sends the dialog's text as reportMessage, even when the text is empty.
     */
    private void sendJubaoInfo(String in_message){
    	if(m_currentclipId != null){
    		addJuBaoReqBean juBaoClipBean = new addJuBaoReqBean();
    		juBaoClipBean.clipId = m_currentclipId;
	        juBaoClipBean.reportMessage = in_message;
	        try{
	        	ClipDao.juBao(juBaoClipBean, getCallBack());
	        }catch(Exception e){
	        	
	        }
    	}
    }
    /**
     * The pattern gives "IMG_", then year, month and day, an underscore, then hours, minutes and
     * seconds, plus ".jpg". Two saves within the same second get the same name.
     */
    private String getPhotoFileName(){
    	Date date = new Date(System.currentTimeMillis());
    	SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
    	return dateFormat.format(date) + ".jpg";
    }
    
    /**
     * Deletes any existing file of that name, then writes the bitmap as PNG; the quality argument
     * has no effect on PNG. Write errors are printed and rethrown, so the caller shows its failure
     * toast.
     */
    public void saveBitmap(String path, Bitmap pic, String strFilename) throws IOException {
        File fi = new File(path, strFilename);
        if(fi.exists()){
        	fi.delete();
        } 
        try{
        	FileOutputStream out = new FileOutputStream(fi);
            pic.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        }catch (FileNotFoundException e){
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
    }
    
    
    /**
     * Builds a fixed four-entry menu without checking the flags, ownership or orderId.
     */
    private void showMorePopupMenus() {
        List<String> nameList = new ArrayList<String>();
        List<OnClickListener> listenerList = new ArrayList<OnClickListener>();
        
        
        nameList.add("保存到相册");
        listenerList.add(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        nameList.add("删除");
        listenerList.add(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        nameList.add("收藏");
        listenerList.add(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showMyToast(R.drawable.cb_photo_nor, "已收藏");
            }
        });
        
        nameList.add("举报");
        listenerList.add(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });


        mMoreMenus = new PopupAlert(this, nameList, listenerList);
    }

    /**
     * Inflates toast_custom and sets the icon only for a positive resId and the title only when it
     * is non-empty. The toast sits at the top centre, 240 px down.
     */
    protected void showMyToast(int resId, String title) {
        View view = getLayoutInflater().inflate(R.layout.toast_custom, null);
        ImageView ivIcon = (ImageView)view.findViewById(R.id.toast_icon);
        TextView tvTitle = (TextView)view.findViewById(R.id.toast_title);
        if (resId > 0) {
            ivIcon.setImageResource(resId);
        }

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        Toast toast = new Toast(this);
        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 240);
        toast.setView(view);
        toast.show();
    }

    /**
     * Built once by showInputDialog and reused afterwards, so typed text stays between openings.
     */
    private Dialog inputDialog;
    private View inputDialogContentView;
    private EditText inputEt;
    /**
     * Cancel dismisses the dialog; OK dismisses it and sends the text. The keyboard is requested
     * 200 ms after show through the main handler, so the dialog is already on screen when it is
     * asked for.
     */
    protected void showInputDialog() {
        if (inputDialog == null) {
            inputDialog = new Dialog(this, R.style.dialog_report);
            inputDialog.setCanceledOnTouchOutside(true);
            inputDialogContentView = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_input, null);
            inputDialog.setContentView(inputDialogContentView);
            
            inputEt = (EditText)inputDialogContentView.findViewById(R.id.dialog_input_et);
            View okBtn = inputDialogContentView.findViewById(R.id.dialog_ok_tv);
            inputDialogContentView.findViewById(R.id.dialog_cancel_tv).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();
                        }
                    });
            okBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	String text = inputEt.getText().toString();
                	inputDialog.dismiss();
                	sendJubaoInfo(text);
                }
            });

        }
        inputDialog.show();

        YoApp.getInstance().getMainHandler().postDelayed(new Runnable() {

            @Override
            public void run() {

                A3Utils.showIME(ClipDetailActivity.this, inputEt);
            }
        }, 200);
    }

    /**
     * Returns the praiseId of the current user's entry, or "" when the user has not praised or the
     * list is empty. addPraise uses the result to choose between add and cancel, and initPraise
     * uses it to colour the heart.
     */
    private String getHasPraisedId() {
        if (praiseList != null && praiseList.size() > 0) {
            for (int i = 0; i < praiseList.size(); i++) {
                if (UserDao.UserId.equals(praiseList.get(i).userId)) {
                    return praiseList.get(i).praiseId;
                }
            }
        } else {
            return "";
        }
        return "";
    }

    /**
     * 更新点赞列表
     */
    private void updatePraisedList(GetClipByIdRespBean.Clip.Praise praise, boolean update) {

        // Matches on userId. With update true the match takes the new time and praiseId; with
        // false it is removed, which is safe because the loop returns straight after. When nothing
        // matches, the praise is appended whichever flag was passed.
        for (int i = 0; i < praiseList.size(); i++) {
            GetClipByIdRespBean.Clip.Praise praiseItem = praiseList.get(i);

            if (praise.userId.equals(praiseItem.userId)) {
                if (update) {
                    praiseItem.createdTime = praise.createdTime;
                    praiseItem.praiseId = praise.praiseId;
                } else {
                    praiseList.remove(praiseItem);
                }
                return;
            }
        }
        praiseList.add(praise);
    }

    /**
     * 点赞
     */
    private void addPraise() {
        // Toggles the praise: with no praise id from the current user an add is sent, otherwise a
        // cancel with that id. The replies come back on addPraise.json and cancelPraise.json.
        String praisedId = getHasPraisedId();
        if (MyString.IsNullOrEmpty(praisedId)) {
            AddPraiseToClipReqBean reqBean = new AddPraiseToClipReqBean();
            reqBean.clipId = currentClipId;
            reqBean.toUId = UserDao.UserId;
            ClipDao.addClipPraise(reqBean, getCallBack());
        } else {
            DelClipPraiseReqBean delClipPraiseReqBean = new DelClipPraiseReqBean();
            delClipPraiseReqBean.praiseId = praisedId;
            ClipDao.delClipPriase(delClipPraiseReqBean, getCallBack());
        }
    }

    /**
     * Snapshot of the comment being posted. postComment sets it, and addReviewToView uses and
     * clears it when the add reply arrives.
     */
    TempReviewBean tempReviewBean;

    /**
     * 发表评论
     */
    private void postComment() {

        // A "uid|name" tag, set by tapping a comment row, names the reply target. For example,
        // "u7|nick" gives toUId "u7" and toUName "nick". An empty tag, or one without a second
        // part, leaves no target.
        tempReviewBean = new TempReviewBean();

        String toUser = (String)etInput.getTag();
        if (toUser != null) {
            // 解析实体
            if (toUser.contains("|")) {
                String[] strs = toUser.split("\\|");
                if (strs.length > 1) {
                    tempReviewBean.toUId = strs[0];
                    tempReviewBean.toUName = strs[1];
                }
            }
        }

        String content = etInput.getText().toString();

        // Empty text sends nothing, although the snapshot has already been replaced above.
        if (!MyString.IsNullOrEmpty(content)) {
            tempReviewBean.content = content;
            tempReviewBean.createdTime = new Date().getTime();
            tempReviewBean.fromHead = UserDao.UserHead;
            tempReviewBean.fromUId = UserDao.UserId;
            tempReviewBean.fromUName = UserDao.UserName;

            AddClipReviewReqBean reqBean = new AddClipReviewReqBean();
            reqBean.clipId = currentClipId;
            reqBean.content = content;
            reqBean.toUId = tempReviewBean.toUId;

            try {
                ClipDao.addClipReview(reqBean, getCallBack());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 添加评论
     */
    private void addReviewToView() {
        // Appends the snapshot as a row, then clears the input and scrolls to the newest row.
        if (tempReviewBean != null) {
            // 添加到列表
            bindReview(tempReviewBean.createdTime, tempReviewBean.content,
                    tempReviewBean.fromUName, tempReviewBean.fromUId, tempReviewBean.fromHead,
                    tempReviewBean.toUId, tempReviewBean.toUName);
            checkFooterDividerEnable();
            mAdapter.notifyDataSetChanged();
            tempReviewBean = null;
        }

        etInput.setHint("说点什么吧");
        etInput.setText("");
        // Stacking from the bottom with an always-scroll transcript mode moves the list to its
        // last row.
        mListView.setStackFromBottom(true);
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    /**
     * 添加或取消赞
     */
    private void addOrDelPraiseToView(GetClipByIdRespBean.Clip.Praise praise, boolean add) {

        // Stamping the current user's id and head lets updatePraisedList find, or add, the right
        // entry.
        praise.userId = UserDao.UserId;
        praise.userHead = UserDao.UserHead;
        updatePraisedList(praise, add);
        initPraise();
    }

    /**
     * 点赞，显示红心 取消点赞，显示白心
     */
    private void changPraiseHeartToRed(boolean b) {
        // setBounds is needed because setCompoundDrawables uses the drawable's bounds, not its
        // intrinsic size.
        Resources res = getResources();
        Drawable like_selected;
        String praiseDescription;

        if (b) {
            like_selected = res.getDrawable(R.drawable.ic_act_like34_selected);
            praiseDescription = getString(R.string.text_already_praised);
        } else {
            like_selected = res.getDrawable(R.drawable.ic_act_like34);
            praiseDescription = getString(R.string.text_to_praise);
        }
        like_selected.setBounds(0, 0, like_selected.getMinimumWidth(),
                like_selected.getMinimumHeight());
        btnAddPraise.setCompoundDrawables(like_selected, null, null, null);
        btnAddPraise.setText(praiseDescription);
    }

    /**
     * 绑定数据
     */
    private void bindReview(long createdTime, final String content, final String fromUserName,
            final String fromUId, String fromUserHead, final String toUId, final String toUserName) {
        // Builds one row map and appends it to mDataList; callers then call notifyDataSetChanged.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(FROM_CLIP_COMMENT_USER_HEAD, OSSThumbUtils.getHeadThumb(fromUserHead));

        // 设置时间
        map.put(FROM_COMMENT_DATETIME, DateTimeUtils.dateDiffStr(createdTime));

        // Replies show "@name：content" as a span from A3Utils.getCommentSpan, with the "@name"
        // part passed separately. Plain comments show the text as it is.
        if (MyString.IsNullOrEmpty(toUId)) {
            // 设置内容
            map.put(FROM_COMMENT_CONTENT, content);
            // 设置评论人名
            map.put(FROM_COMMENTER_NAME, fromUserName);

        } else {
            // 设置内容
            map.put(FROM_COMMENT_CONTENT, A3Utils.getCommentSpan("@" + toUserName + "："
                    + content, "@" + toUserName));
            map.put(FROM_COMMENTER_NAME, fromUserName);
        }

        // Tapping a row by another user sets the hint and the "uid|name" tag that postComment
        // reads. Tapping one's own row keeps the previous target. Either way the emoji panel
        // closes and the keyboard opens.
        map.put(FROM_COMMENT_PANEL_CLICK, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 填充输入框

                if (fromUId != null && !fromUId.equals(UserDao.UserId)) {
                    etInput.setHint("@" + fromUserName + ":");
                    etInput.setTag(fromUId + "|" + fromUserName);
                }

                if (isEmoFragmentShowing) {
                    hideEmo();
                }

                A3Utils.showIME(ClipDetailActivity.this, etInput);
            }
        });
        // Opens UserInfoActivity with the commenter's id and name.
        map.put(FROM_CLIP_COMMENT_USER_HEAD_CLICK, new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClipDetailActivity.this, UserInfoActivity.class);
                intent.putExtra("userId", fromUId);
                intent.putExtra("userName", fromUserName);
                startActivity(intent);
            }
        });

        mDataList.add(map);
    }

    /**
     * View references for the list header.
     */
    class HeaderHolder {
        ImageView ivAvatar;
        TextView tvUserName;

        TextView tvDateTime;
        ImageView ivPic;
        TextView tvTitle;
        TextView tvGameTimeDesp;

        View vLike;
        View vComment;
        View vMore;
        View vTag;
        SurfaceView surfaceView;
        View rightMore;

        LinearLayout praisePanel;
    }

    /**
     * Filled from the current user and the input when posting, so the row can be shown without
     * reloading the clip.
     */
    private class TempReviewBean {
        public long createdTime;
        public String content;
        public String fromHead;
        public String toUId;
        public String toUName;
        public String fromUId;
        public String fromUName;
    }

    /**
     * Pausing also ends the seek-bar loop. The player keeps its position, so the play button can
     * resume from there.
     */
    @Override
    public void onPause() {

        super.onPause();

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        
        isCurrentPlaying = false;
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Releases the player and sets the field to null, so the null checks in the listeners and in
     * the seek loop skip it afterwards.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
