/*
 * Shows a paged emotion picker and applies picks to an EditText. setEmotionType inflates the panel
 * layout, loads the smiley array for a built-in set, builds one dot per page and fills an
 * A3ViewPager with pre-built EmotionGridView pages, each with its own EmotionGridAdapter over the
 * same array. Grid callbacks insert the smiley text at the cursor of the EditText given to
 * setReceiveEditeText, route package-type smileys to OnEmotionClickListener and hand deletes to
 * SmileyParser. Each grid's preview state is passed to the pager's setScrollable.
 */
package com.yo.thing.lib.emo;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yo.thing.R;
import com.yo.thing.YoApp;
import com.yo.thing.utils.UiTool;

import java.util.ArrayList;
import java.util.List;

public class EmotionSelectPanel extends RelativeLayout implements ViewPager.OnPageChangeListener {
	private static final String TAG = "EmotionSelectPanel";

	private LayoutInflater inflater;
	private EmotionGridAdapter.EmotionType emotionType;
	private SmileyParser parser;
	private EditText contentEt;
	private Context context;
	private OnEmotionClickListener mOnEmotionClickListener = null;
    private A3ViewPager vp;
    
	
	private List<View> views;
	private ImageView[] dots;
	private int pageCount;

	private View showPanel;

	private SmileyParser.SmileyInfo[] smileyInfos;

	

	public EmotionSelectPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public EmotionSelectPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public EmotionSelectPanel(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Must be set before a non-package smiley or delete is picked, since those callbacks use
	 * contentEt without a null check.
	 */
	public void setReceiveEditeText(EditText et) {
		contentEt = et;
	}

	private void init() {
		YoApp applicationContext = (YoApp) this.context.getApplicationContext();
		inflater = LayoutInflater.from(getContext());
		parser = SmileyParser.getInstance();
	}

	/**
	 * 设置要显示的表情
	 */
	public void setEmotionType(Object obj, int index) {
		System.out.println("======================================"+System.currentTimeMillis());
		// Each call inflates a fresh layout and removes the old one, so pages and dots are rebuilt
		// every time.
		showPanel = LayoutInflater.from(this.getContext()).inflate(R.layout.emotion_select_panel_layout, null);
		vp = (A3ViewPager) showPanel.findViewById(R.id.talk_emotion_vPager);
		if (obj == null) {
			// Index 0 selects the small set and any other index the media set.
			if (index == 0)
				emotionType = EmotionGridAdapter.EmotionType.EMOTION_SMALL;
			else
				emotionType = EmotionGridAdapter.EmotionType.EMOTION_MEDIA;
			smileyInfos = parser.getSmileyInfosByIndex(index);
			// showPanel has to be attached before initDots, whose findViewById searches this
			// panel's children for the dot container.
			removeAllViews();
			addView(showPanel);
			// Twenty smileys per page, rounded up: 45 gives 44/20 + 1 = 3 pages, 20 gives 1, and
			// an empty array still gives 1 because -1/20 truncates to 0.
			int count = (smileyInfos.length - 1) / 20 + 1;
			initDots(count);
			initEmotionViewPager();
		} else {
			EmotionListItem item = (EmotionListItem) obj;
			removeAllViews();
			addView(showPanel);
			initEmotionViewPager();
		}
	}

	/**
	 * 开始动态显示cursor
	 * 
	 * @param count
	 */
	private void initDots(int count) {
		pageCount = count;
		LinearLayout cousorLayout = (LinearLayout) findViewById(R.id.talk_emotion_sec);
		dots = new ImageView[pageCount];
		double density = UiTool.getDensity(context);
		// Dots are 4 dp square with 10 dp between neighbours; the first has no left margin.
		int dotSize = (int) (4.0D * density);
		for (int i = 0; i < pageCount; ++i) {

			dots[i] = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
			if (i != 0)
				params.leftMargin = ((int) (10.0D * density));

			// The selector's enabled state marks the current page, which setCurDot sets.
			dots[i].setImageResource(R.drawable.emotion_selector_style);
			cousorLayout.addView(dots[i], params);
		}

		setCurDot(0);
	}

	private void initEmotionViewPager() {
		// All page grids are built up front and kept in views; the pager adapter only attaches and
		// detaches them.
		views = new ArrayList<View>();
		for (int i = 0; i < pageCount; ++i) {
			views.add(newEmoGrid(i));
		}

		vp.setAdapter(new EmoPagerAdapter(views));
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(this);
		System.out.println("======================================"+System.currentTimeMillis());
	}
	
	
	private GridView newEmoGrid(int index){
		EmotionGridView gv = new EmotionGridView(context);
		EmotionGridAdapter adapter = new EmotionGridAdapter(smileyInfos,context,emotionType);
		// The adapter counts pages from 1, while pager positions start at 0.
		adapter.setCurrentPage(index+1);
		gv.setAdapter(adapter);
		gv.setVerticalSpacing(0);
		gv.setHorizontalSpacing(0);
		gv.setSelector(R.drawable.transparent);
		// The same getRowSize value is what EmotionGridView uses to map a position to its row and
		// column for the popup.
		gv.setNumColumns(adapter.getRowSize());
		gv.setOnStateChangeListener(new EmotionGridView.OnStateChangeListener(){
			@Override
			public void onStateChange(boolean flag) {
				// Passes the inverse of the preview flag, so setScrollable(false) while a preview
				// is up.
				vp.setScrollable(!flag);
			}

			@Override
			public void onEmotionSelected(SmileyParser.SmileyInfo smileyInfo) {
				// Package-type smileys go to the panel listener and are not inserted into the
				// text.
				if (smileyInfo.type == SmileyParser.RESOURCE_TYPE_EMOTION_PACKAGE) {
					if (mOnEmotionClickListener != null) {
						mOnEmotionClickListener.onSelected(smileyInfo);
					}
				}else {
					// Inserts at the selection start; a selected range is not replaced.
					int position = contentEt.getSelectionStart();
					contentEt.getEditableText().insert(position,
						smileyInfo.smileyText);
					
					Object object = contentEt.getTag();
					// Only an untagged EditText and an Integer resource cause the whole text to be
					// redrawn with spans at 16f; setText moves the cursor, so it is put back after
					// the inserted text, e.g. position 5 plus a 4-character smiley text gives 9.
					if (object == null && smileyInfo.res != null && smileyInfo.res instanceof Integer  ) {
						Spannable smiledText = SmileyParser.getInstance()
								.addSmileySpansEqualsFontSize(context,
										contentEt.getText(), 16f);
						contentEt.setText(smiledText);
						contentEt
								.setSelection(position + smileyInfo.smileyText.length());
					}
					Log.i(TAG, "context.class.name="+context.getClass().getSimpleName());
				}
			}

			@Override
			public void onEmotionDeleteSelected() {
				SmileyParser.getInstance().onDeletedClicked(contentEt);
			}
		});
		return gv;
	}
	
	

	/**
	 * 设置当前位置
	 * @param positon
	 */
	private void setCurDot(int positon) {
	
		Log.d("mq", "setCurDot : " + positon);
		
		// Out-of-range positions are ignored and leave the dots as they were.
		if ((positon < 0) || (positon > pageCount - 1))
			return;

		// Exactly one dot ends up enabled.
		for (int i = 0; i < pageCount; ++i) {
			if (i == positon){
				dots[i].setEnabled(true);		
			}
			else{
				dots[i].setEnabled(false);
			}
				
		}
		
	}


	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int positon, float off, int offpx) {

	}

	@Override
	public void onPageSelected(int index) {
		setCurDot(index);
	}

	/**
	 * Serves the pre-built views; instantiateItem returns the view itself, so isViewFromObject
	 * compares by identity, and destroyItem detaches the view at that position.
	 */
	final class EmoPagerAdapter extends PagerAdapter {
		private List<View> views;

		public EmoPagerAdapter(List<View> views) {
			this.views = views;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		public void finishUpdate(View container) {

		}

		public int getCount() {
			return views != null ? views.size() : 0;
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);

			return views.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
			
		}
	}
	
	/**
	 * Receives smileys of the package resource type instead of having them inserted as text.
	 */
	public interface OnEmotionClickListener{
		public void onSelected(SmileyParser.SmileyInfo smileyInfo);
	}

	public void setOnEmotionClickListener(
			OnEmotionClickListener l) {
		this.mOnEmotionClickListener = l;
	}
}
