/*
 * Builds the emoticon keyboard: a horizontal strip of package tabs above an EmotionSelectPanel
 * that shows the chosen package. Arguments read in onCreate set the starting package and decide
 * whether only the single built-in set is offered, and getContentView then builds the strip
 * through initEmotionPanel. The selection is kept as a string key, either the decimal index of a
 * built-in set or a downloaded item's iconPath. Both tab clicks and the first build pass this key
 * through setmCurrentEmotionPackage to the panel. The edit text has to be set before the view is
 * built, because it is handed to the panel only at that point.
 */
package com.yo.thing.lib.emo;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yo.thing.R;
import com.yo.thing.base.BaseFragment;
import com.yo.thing.lib.imageloader.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EmotionFragment extends BaseFragment implements EmotionSelectPanel.OnEmotionClickListener {

    public static final String EMOTION_ADD_IS_NEW = "EMOTION_ADD_IS_NEW";


    /**
     * Holds "0" to "3" for built-in sets, as an index into defaultEmotionArr, or a downloaded
     * item's iconPath. onCreate replaces a null or empty value with "0".
     */
    private String mCurrentEmotionPackageIcon;//当前选中的表情包

    private RelativeLayout mEmoTypeSelPanel = null;
    private HorizontalScrollView mScrollView;
    private EmotionSelectPanel mCurrentSelectPaner;
    private LinearLayout mSelectorContainer;
    private RelativeLayout mAddEmotionView;
    private ImageView mNewIv;
    private EditText editText = null;//输入框
    /**
     * Scroll offset in pixels of the selected tab. It is written while the tabs are built and read
     * by the runnable posted at the end of initEmotionPanel.
     */
    private int pixes = 0;
    private LayoutInflater mInflater;

    /**
     * 表情包item 默认的几个
     */
    private List<Integer> defaultEmotionArr = new ArrayList<Integer>();

    /**
     * 当前选中表情包的参数key
     */
    public static final String KEY_SELECTED_EMOTION_PACKAGE_ICON = "KEY_SELECTED_EMOTION_PACKAGE";

    /**
     * just 表情包
     */
    public static final String KEY_JUST_DEFAULT = "KEY_JUST_DEFAULT";

    /**
     * When true, a single built-in tab is built, downloaded items are skipped, and the add and
     * type panels are hidden.
     */
    private boolean mIsJustDefault = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCurrentEmotionPackageIcon = getArguments().getString(KEY_SELECTED_EMOTION_PACKAGE_ICON);
            mIsJustDefault = getArguments().getBoolean(KEY_JUST_DEFAULT);
        }

        // The position of each icon in this list becomes its tab index and key. Clearing first
        // keeps a repeated onCreate from appending a second set.
        defaultEmotionArr.clear();
        if (mIsJustDefault) {
            defaultEmotionArr.add(R.drawable.emotion_default_focus);
        } else {
            defaultEmotionArr.add(R.drawable.emotion_default_focus);
            defaultEmotionArr.add(R.drawable.emotion_mao_focus);
            defaultEmotionArr.add(R.drawable.emotion_bang_focus);
            defaultEmotionArr.add(R.drawable.emotion_xiao_focus);
        }

        // Falls back to the first built-in set, so the equals calls made later on the key do not
        // meet a null value from the arguments.
        if (TextUtils.isEmpty(mCurrentEmotionPackageIcon)) {
            mCurrentEmotionPackageIcon = "0";
        }

        mInflater = LayoutInflater.from(getActivity());
    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.emotion_fragment, null);
        mSelectorContainer = (LinearLayout) mainView.findViewById(R.id.emotion_selector_container);
        mCurrentSelectPaner = (EmotionSelectPanel) mainView.findViewById(R.id.emotionSelectPanel);
        mScrollView = (HorizontalScrollView) mainView.findViewById(R.id.emotion_scrollview);
        mEmoTypeSelPanel = (RelativeLayout) mainView.findViewById(R.id.emotion_type_select_panel);
        mAddEmotionView = (RelativeLayout) mainView.findViewById(R.id.add_emotion_panel);

        // The panel fills the width, and its height comes from a dimension resource.
        mainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, holderAct.getResources().getDimensionPixelSize(R.dimen.bottom_fragment_height)));

        mAddEmotionView.setVisibility(mIsJustDefault ? View.GONE : View.VISIBLE);
        mEmoTypeSelPanel.setVisibility(mIsJustDefault ? View.GONE : View.VISIBLE);

        mNewIv = (ImageView) mainView.findViewById(R.id.new_img);

        mNewIv.setVisibility(View.GONE);
        mAddEmotionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mNewIv.setVisibility(View.GONE);
            }
        });

        // Depends on defaultEmotionArr, the key and editText, so onCreate and setInputEditText
        // must have run before this.
        initEmotionPanel();

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSelected(SmileyParser.SmileyInfo si) {

    }


    /**
     * Reaches the panel only if called before initEmotionPanel runs, because the reference is
     * passed along there once.
     */
    public void setInputEditText(EditText edit) {
        editText = edit;
    }

    /**
     * 表情类型显示的列表
     */
    private List<EmotionListItem> mEmotionListItems = new ArrayList<EmotionListItem>();

    /**
     * Adds a 60 dp tab and a 1 px gray divider for each built-in set, then for each downloaded
     * item. It marks the tab that matches the key as selected and records its offset, passes the
     * key to the panel, and scrolls the strip to that tab once layout is done.
     */
    private void initEmotionPanel() {

        DisplayMetrics dm = new DisplayMetrics();
        holderAct.getWindowManager().getDefaultDisplay().getMetrics(dm);

        //按照下载时间的先后顺序排序
        if (mEmotionListItems != null && !mEmotionListItems.isEmpty() && !mIsJustDefault) {
            // Sorts by ascending download time, so the earliest download comes right after the
            // built-in tabs.
            Collections.sort(mEmotionListItems, new EmotionComparator());
        }

        // Shared by every tab. It clears the selection on all ImageView children (dividers are
        // plain Views and are skipped), derives the key from the clicked tab's tag, and then
        // selects that tab.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int idx = 0; idx < mSelectorContainer.getChildCount(); ++idx) {

                    if (!(mSelectorContainer.getChildAt(idx) instanceof ImageView)) {
                        continue;
                    }

                    mSelectorContainer.getChildAt(idx).setSelected(false);
                }

                if (v.getTag() instanceof EmotionListItem) {
                    EmotionListItem e = (EmotionListItem) v.getTag();
                    mCurrentEmotionPackageIcon = e.iconPath;
                } else {
                    // Built-in tabs carry their Integer index as the tag, so toString gives "0",
                    // "1" and so on, the same form that onCreate and setmCurrentEmotionPackage
                    // use.
                    mCurrentEmotionPackageIcon = v.getTag().toString();
                }

                setmCurrentEmotionPackage(mCurrentEmotionPackageIcon);
                v.setSelected(true);
            }
        };


        //--先获取标示默认表情
        ImageView emotionSelector;
        for (int d = 0; d < defaultEmotionArr.size(); ++d) {
            emotionSelector = new ImageView(holderAct);
            emotionSelector.setLayoutParams(new ViewGroup.LayoutParams((int) (60 * dm.density), ViewGroup.LayoutParams.MATCH_PARENT));

            emotionSelector.setBackgroundResource(R.drawable.transparent);

            // The click listener turns this index tag back into the key.
            emotionSelector.setTag(d);

            if (mCurrentEmotionPackageIcon.equals(String.valueOf(d))) {
                // The offset ignores the 1 px dividers. For example, density 3 and key "2" give
                // 180 * 2 = 360 px.
                pixes = (int) (60 * dm.density) * d;
                emotionSelector.setSelected(true);
            } else {
                emotionSelector.setSelected(false);
            }

            emotionSelector.setImageResource(defaultEmotionArr.get(d));
            emotionSelector.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            emotionSelector.setOnClickListener(listener);

            mSelectorContainer.addView(emotionSelector);

            View devider = new View(holderAct);
            devider.setBackgroundColor(holderAct.getResources().getColor(R.color.gray));
            devider.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            mSelectorContainer.addView(devider);
        }

        if (!mIsJustDefault) {
            //--再添加用户下载的表情
            for (int i = 0; i < mEmotionListItems.size(); ++i) {
                emotionSelector = new ImageView(holderAct);
                emotionSelector.setLayoutParams(new ViewGroup.LayoutParams((int) (60 * dm.density), ViewGroup.LayoutParams.MATCH_PARENT));
                emotionSelector.setBackgroundResource(R.drawable.transparent);
                emotionSelector.setTag(mEmotionListItems.get(i));

                if (mEmotionListItems.get(i).iconPath.equals(mCurrentEmotionPackageIcon)) {
                    // Downloaded tabs follow the built-in ones, so their position adds
                    // defaultEmotionArr.size(). With 4 built-in sets, i = 1 and density 2, this
                    // gives 120 * 5 = 600 px.
                    pixes = (int) (60 * dm.density) * (defaultEmotionArr.size() + i);
                    emotionSelector.setSelected(true);
                } else {
                    emotionSelector.setSelected(false);
                }

                ImageLoaderUtils.displayImageForIv(emotionSelector, mEmotionListItems.get(i).labelIconPath);

                emotionSelector.setScaleType(ImageView.ScaleType.CENTER_INSIDE);


                emotionSelector.setOnClickListener(listener);
                mSelectorContainer.addView(emotionSelector);

                View devider = new View(holderAct);
                devider.setBackgroundColor(holderAct.getResources().getColor(R.color.gray));
                devider.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                mSelectorContainer.addView(devider);
            }


        }


        // Fills the panel for the starting key before the edit text and the click callback are
        // attached.
        setmCurrentEmotionPackage(mCurrentEmotionPackageIcon);
        mCurrentSelectPaner.setReceiveEditeText(editText);
        mCurrentSelectPaner.setOnEmotionClickListener(this);

        // Posted so the scroll runs after the strip has been laid out. scrollBy moves relative to
        // the current position.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollBy(pixes, 0);
            }
        });


    }

    public String getmCurrentEmotionPackage() {
        return mCurrentEmotionPackageIcon;
    }

    /**
     * Resolves a key to a panel setup. A decimal index of a built-in set matches first and is
     * passed on as the type argument itself. Next, a downloaded item whose iconPath matches is
     * shown as EMOTION_DOWNLOAD_BIG. The key must not be null, because equals is called on it.
     */
    public void setmCurrentEmotionPackage(String mCurrentEmotionPackage) {

        for (int i = 0; i < defaultEmotionArr.size(); ++i) {

            if (mCurrentEmotionPackage.equals(String.valueOf(i))) {
                mCurrentSelectPaner.setEmotionType(null, (i));
                return;
            }

        }

        //表情包
        for (int i = 0; i < mEmotionListItems.size(); ++i) {
            if (mCurrentEmotionPackage.equals(mEmotionListItems.get(i).iconPath)) {
                mCurrentSelectPaner.setEmotionType(mEmotionListItems.get(i), EmotionGridAdapter.EmotionType.EMOTION_DOWNLOAD_BIG.ordinal());
                return;
            }
        }


        // Reached for keys such as "7", or for an iconPath that is not in the list.
        mCurrentSelectPaner.setEmotionType(null, EmotionGridAdapter.EmotionType.EMOTION_SMALL.ordinal());

    }

    /**
     * 表情类型排序：按照下载时间的先后顺序排序
     */
    private class EmotionComparator implements Comparator<EmotionListItem> {

        /**
         * Download times that are missing or not all digits count as 0 and sort first. A digit
         * string too long for a long makes parseLong throw NumberFormatException.
         */
        @Override
        public int compare(EmotionListItem emotion1, EmotionListItem emotion2) {

            long sTime1 = 0;
            long sTime2 = 0;

            if (!TextUtils.isEmpty(emotion1.downloadTime) && TextUtils.isDigitsOnly(emotion1.downloadTime)) {
                sTime1 = Long.parseLong(emotion1.downloadTime);
            }
            if (!TextUtils.isEmpty(emotion2.downloadTime) && TextUtils.isDigitsOnly(emotion2.downloadTime)) {
                sTime2 = Long.parseLong(emotion2.downloadTime);
            }

            // Compares directly instead of subtracting, so large gaps between times cannot
            // overflow the int result.
            if (sTime1 > sTime2) {
                return 1;
            } else if (sTime1 < sTime2) {
                return -1;
            } else {
                return 0;
            }

        }
    }

}
