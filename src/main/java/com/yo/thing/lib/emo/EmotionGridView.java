/*
 * Turns touches on a grid of emotion cells into a long-press preview popup and a selection or
 * delete callback. A DOWN finds the touched cell with getPositionByXY, takes that child's tag as
 * the SmileyInfo and starts a 300 ms LongPressTimer; when it finishes, showPopWindow places a
 * preview over that cell. While the preview is up, MOVE events follow the finger from cell to
 * cell, and UP reports the last cell to OnStateChangeListener before reset clears the touch state.
 * isInPopShowing is shared by the touch handler and the timer callback, and setIsPosShowing pushes
 * each change of it to the listener.
 */
package com.yo.thing.lib.emo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yo.thing.R;
import com.yo.thing.lib.gifview.GifImageView;
import com.yo.thing.utils.UiTool;

public class EmotionGridView extends GridView {

	private static final String TAG = EmotionGridView.class.getName();
	/**
	 * Adapter position under the finger, or -1 when no cell was hit or after reset.
	 */
	private int mCurrentTouchPosition = -1;
	private int mDownX = -1;
	private int mDownY = -1;

	/**
	 * Tag of the touched child, or null when the hit missed or the child has no tag.
	 */
	private SmileyParser.SmileyInfo mCurrentSmileyInfo;

	private GifImageView mCurrentGifImageView;

	private PopupWindow emoPop;

	private LongPressTimer mLongPressTimer;

	private OnStateChangeListener onStateChangeListener;

	/**
	 * Set by the long-press timeout or by dragging onto a new tagged cell, cleared on UP or
	 * CANCEL; it switches MOVE from gesture filtering to preview tracking.
	 */
	private boolean isInPopShowing = false;
	
	

	public EmotionGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public EmotionGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EmotionGridView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		
	}
	


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Logs the previously recorded point, because mDownX and mDownY are updated only further
		// down.
		Log.i(TAG, "onTouchEvent:" + event.getAction() + " position is "
				+ getPositionByXY(mDownX, mDownY));
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = (int) event.getX();
			mDownY = (int) event.getY();
			mCurrentTouchPosition = getPositionByXY(mDownX, mDownY);
			if (isEnabled()) {
				// getChildAt takes a child index, so the adapter position is shifted by the first
				// visible position; a -1 miss gives a negative index and a null child.
				int itemNum = mCurrentTouchPosition - getFirstVisiblePosition();
				View selectedView = getChildAt(itemNum);
				if (selectedView == null) {
					mCurrentSmileyInfo = null;
				} else {
					if (selectedView.getTag() != null) {
						mCurrentSmileyInfo = (SmileyParser.SmileyInfo) selectedView
								.getTag();
					} else {
						mCurrentSmileyInfo = null;
					}
				}
			}
			startCountTime(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// Before any preview, a jump of more than 50 px on either axis cancels the long press
			// and returns false without passing the event to GridView.
			if (!isInPopShowing
					&& (Math.abs(event.getX() - mDownX) > 50 || Math.abs(event
							.getY() - mDownY) > 50)) {
				stopCountTime();
				return false;
			}
			// While previewing, the popup tracks the finger, and returning false keeps GridView
			// from acting on the move.
			if (isInPopShowing) {
				mDownX = (int) event.getX();
				mDownY = (int) event.getY();
				int position = getPositionByXY(mDownX, mDownY);
				// Only a change of cell rebuilds the popup; an empty or untagged spot dismisses it
				// but leaves the flag set, so moving back onto a tagged cell shows a preview
				// again.
				if(position != mCurrentTouchPosition){
					int itemNum = position - getFirstVisiblePosition();
					View selectedView = getChildAt(itemNum);
					mCurrentTouchPosition = position;
					if (selectedView == null) {
						mCurrentSmileyInfo = null;
						dismissPopWindow();
					} else {
						if (selectedView.getTag() != null) {
							setIsPosShowing(true);
							mCurrentSmileyInfo = (SmileyParser.SmileyInfo) selectedView
									.getTag();
							showPopWindow();
						} else {
							mCurrentSmileyInfo = null;
							dismissPopWindow();
						}
					}
				}
				return false;
			}
			// Storing each move point makes the 50 px check compare consecutive events rather than
			// the distance from DOWN.
			mDownX = (int) event.getX();
			mDownY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A plain tap also selects, since UP reports the cell whether or not the long press
			// fired.
			stopCountTime();
			setIsPosShowing(false);
			dismissPopWindow();
			if (mCurrentSmileyInfo != null) {
				if (onStateChangeListener != null) {
					onStateChangeListener.onEmotionSelected(mCurrentSmileyInfo);
				}
			} else {
				// Requires the adapter to be an EmotionGridAdapter; an untagged cell counts only
				// when the adapter marks its position as the delete position.
				if (((EmotionGridAdapter) getAdapter())
						.isDeletePosition(mCurrentTouchPosition)) {
					if (onStateChangeListener != null) {
						onStateChangeListener.onEmotionDeleteSelected();
					}
				}
			}
			reset();
			break;
		case MotionEvent.ACTION_CANCEL:
			stopCountTime();
			setIsPosShowing(false);
			reset();
			break;
		}

		// Reached for DOWN, UP, CANCEL and moves under the threshold, so GridView still sees those
		// events.
		return super.onTouchEvent(event);

	}

	private void reset() {
		mCurrentTouchPosition = -1;
		mCurrentSmileyInfo = null;
		if (emoPop != null && emoPop.isShowing()) {
			emoPop.dismiss();
			emoPop = null;
		}
		mDownX = -1;
		mDownY = -1;
	}

	/**
	 * CountDownTimer calls back on the thread that created it, here the UI thread of onTouchEvent,
	 * so onFinish can show the popup directly; onTick is empty, so only the 300 ms total matters.
	 */
	private class LongPressTimer extends CountDownTimer {

		private MotionEvent mEvent;

		public LongPressTimer(MotionEvent event, long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
			mEvent = event;
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			setIsPosShowing(true);
			showPopWindow();

		}

	}

	private void startCountTime(MotionEvent ev) {
		mLongPressTimer = new LongPressTimer(ev, 300, 10);
		mLongPressTimer.start();
	}

	private void stopCountTime() {
		if (mLongPressTimer != null) {
			mLongPressTimer.cancel();
			mLongPressTimer = null;
		}
	}

	/**
	 * Returns the first attached child whose bounds strictly contain the point, as an adapter
	 * position; points on a border or outside every child give -1. Example: first visible position
	 * 0 and a point inside the third child gives 2.
	 */
	public int getPositionByXY(int x, int y) {
		int mLastPosition = -1;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (x > child.getLeft() && x < child.getRight()
					&& y > child.getTop() && y < child.getBottom()) {
				mLastPosition = i + getFirstVisiblePosition();
				break;
			}
		}
		return mLastPosition;
	}

	private void showPopWindow() {
		if (mCurrentSmileyInfo != null && mCurrentTouchPosition != -1) {

			// Dismissing first keeps at most one preview on screen.
			dismissPopWindow();
			emoPop = new PopupWindow(View.inflate(getContext(),
					((EmotionGridAdapter) getAdapter()).getPopupWindowLayout(),
					null), LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			emoPop.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			emoPop.setAnimationStyle(android.R.style.Animation_Dialog);
			emoPop.update();
			emoPop.setOutsideTouchable(true);
			View popView = emoPop.getContentView();
			TextView popTv = (TextView) popView.findViewById(R.id.emo_pop_tv);
			final ImageView popIv = (ImageView) popView
					.findViewById(R.id.emo_pop_iv);
			if (mCurrentSmileyInfo.type == SmileyParser.RESOURCE_TYPE_DRAWABLE_RES_ID) {
				popIv.setImageResource((Integer) mCurrentSmileyInfo.res);
			}
			if (popIv instanceof GifImageView) {
				mCurrentGifImageView = ((GifImageView) popIv);
				mCurrentGifImageView.start();
			}

			popTv.setText(mCurrentSmileyInfo.smileyText);
			popTv.setTextColor(Color.BLACK);
			// Offsets are dp values scaled by density and chosen by emotion type; any other type
			// leaves them 0, so the popup's top-left lands on the cell's top-left.
			int xOffset = 0;
			int yOffest = 0;
			EmotionGridAdapter.EmotionType type = ((EmotionGridAdapter) getAdapter())
					.getEmotionType();
			if (type == EmotionGridAdapter.EmotionType.EMOTION_MEDIA) {
				xOffset = (int) (34 * UiTool.getDensity(getContext()));
				yOffest = (int) (148 * UiTool.getDensity(getContext()));
			} else if (type == EmotionGridAdapter.EmotionType.EMOTION_SMALL) {
				xOffset = (int) (29 * UiTool.getDensity(getContext()));
				yOffest = (int) (106 * UiTool.getDensity(getContext()));
			}else if(type == EmotionGridAdapter.EmotionType.EMOTION_DOWNLOAD_BIG){
				xOffset = (int) (32 * UiTool.getDensity(getContext()));
				yOffest = (int) (148 * UiTool.getDensity(getContext()));
			}

			// rowSize is the cells per row (the panel passes it to setNumColumns), so position %
			// rowSize is the column and position / rowSize the row. Example: rowSize 7, position 9
			// and 100 px cells give column 2, row 1, placing the popup 200 px right and 100 px
			// down from the grid's screen origin, minus the offsets.
			int rowSize = ((EmotionGridAdapter) getAdapter()).getRowSize();
			View view = getChildAt(mCurrentTouchPosition);
			final int[] location = new int[2];
			getLocationOnScreen(location);
			emoPop.showAtLocation(EmotionGridView.this, Gravity.TOP | Gravity.LEFT,
					location[0]
							+ (mCurrentTouchPosition % rowSize * view
									.getWidth()) - xOffset,
					location[1]
							+ (mCurrentTouchPosition / rowSize * view
									.getHeight()) - yOffest);
		}
	}
	
	/**
	 * Each call is forwarded, including repeated true values while dragging across cells.
	 */
	private void setIsPosShowing(boolean flag){
		isInPopShowing = flag;
		if (onStateChangeListener != null) {
			onStateChangeListener.onStateChange(flag);
		}
	}

	private void dismissPopWindow() {
		if (mCurrentGifImageView != null) {
			mCurrentGifImageView.stop();
		}
		if (emoPop != null && emoPop.isShowing()) {
			emoPop.dismiss();
			emoPop = null;
		}
	}

	/**
	 * onStateChange(true) marks a preview starting and false its end on UP or CANCEL.
	 */
	public interface OnStateChangeListener {
		public void onStateChange(boolean flag);

		public void onEmotionSelected(SmileyParser.SmileyInfo smileyInfo);
		
		public void onEmotionDeleteSelected();
	}

	public OnStateChangeListener getOnStateChangeListener() {
		return onStateChangeListener;
	}

	public void setOnStateChangeListener(
			OnStateChangeListener onStateChangeListener) {
		this.onStateChangeListener = onStateChangeListener;
	}
}
