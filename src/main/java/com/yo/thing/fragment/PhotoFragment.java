/*
 * Shows one user's album clips in a staggered image grid and loads more pages as the user scrolls
 * to the bottom. SetUserID must set the user before any load; onResume and the scroll listener
 * call GetMyMore, and GetMy asks for newer clips. Both go through ClipDao with this fragment's
 * callback, and onHttpSuccess parses the reply and passes the clips to UpDataList. m_list holds
 * the clip objects and the adapter holds their URLs in the same order; getView reads the clip from
 * m_list by position, so every change must be made to both.
 */
package com.yo.thing.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.etsy.android.grid.StaggeredGridView;
import com.etsy.android.grid.util.DynamicHeightImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.yo.thing.R;
import com.yo.thing.activity.ClipDetailActivity;
import com.yo.thing.bean.clip.GetMyAlbumReqBean;
import com.yo.thing.bean.clip.GetMyAlbumRespBean;
import com.yo.thing.dao.ClipDao;
import com.yo.thing.utils.ColorTranslator;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.OSSThumbUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PhotoFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener
{
	private View contentView;

	protected static final String TAG = FavorFragment.class.getSimpleName();

	private StaggeredGridView mStaggeredGridView;
	private StaggeredListAdapter mAdapter;
	private int mCurrentPagerPos = 1;
	
	public String m_userId;
	
	/**
	 * Stays null until the first successful reply; UpDataList, removeClip and getView use it by
	 * position.
	 */
	List<GetMyAlbumRespBean.Clip> m_list;
	

	/**
	 * Remember the last visible position and its screen Y from the previous time the grid stopped
	 * at the bottom, so onScrollStateChanged can tell a first arrival from a second one.
	 */
	private int getLastVisiblePosition = 0, lastVisiblePositionY = 0;
	
	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = inflater.inflate(R.layout.fragment_favor, container, false);

        initView();
        return contentView;
    }
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Replaces the listener set in initView with one that also forwards to this fragment, so
		// onScroll and onScrollStateChanged are called from here on.
		mStaggeredGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
		
	}
	
	private void initView()
	{
		mStaggeredGridView = (StaggeredGridView) contentView.findViewById(R.id.id_stickynavlayout_innerscrollview);

        View placeHolderView = holderAct.getLayoutInflater().inflate(R.layout.view_header_placeholder, mStaggeredGridView, false);

        mStaggeredGridView.addHeaderView(placeHolderView);

        mStaggeredGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, null));
        mStaggeredGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				if(id>=0)
				{
					// The row id is used directly as an index into m_list; only non-negative ids
					// are used.
					GetMyAlbumRespBean.Clip clip = m_list.get((int) id);
					Intent intent = new Intent();
					intent.putExtra("clipId", clip.clipId);
					intent.putExtra("flag", "main");
					intent.setClass(holderAct, ClipDetailActivity.class);
					startActivityForResult(intent, 3);	
				}
			}
		});

        initAdapter();
	}

	/**
	 * Rebuilds the adapter from m_list when the view is created again, so rows already loaded stay
	 * in step with m_list.
	 */
	private void initAdapter()
	{
        mAdapter = new StaggeredListAdapter(holderAct, R.id.tv_user_name, ImageLoader.getInstance());
        if (m_list != null)
            for (GetMyAlbumRespBean.Clip clip : m_list)
                mAdapter.add(clip.url);// 视图重建时，已有的clip仍与m_list一一对应
        
        mStaggeredGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		/* 当lastItem的Y值不再变化时，证明不滑动了，这一点非常重要 */
		if (scrollState == SCROLL_STATE_IDLE)
		{
			// Runs only when the grid stops with its last item visible; the last child's screen Y
			// shows whether the list actually moved since the previous stop.
			if (view.getLastVisiblePosition() == view.getCount() - 1)
			{
				View v = view.getChildAt(view.getChildCount() - 1);
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int y = location[1];
				// First stop at the bottom: store position and Y, load the next page, and return
				// so the stored values survive for the next check.
				if (view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != y)
				{ // 第一次拖至底部
					getLastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = y;
					GetMyMore();
					return;

				} else if (view.getLastVisiblePosition() == getLastVisiblePosition && lastVisiblePositionY == y)
				{ // 第二次拖至底部
					GetMyMore();
				}

			}
			// 初始化值
			getLastVisiblePosition = 0;
			lastVisiblePositionY = 0;
		}
	}

	
	@Override
	public void onResume()
	{
		super.onResume();
		GetMyMore(); 
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mCurrentPagerPos);
	}

    @SuppressLint("NewApi")
    @Override
    public void adjustScroll(final int scrollHeight) {
        // When the first visible item is past the header, no offset is needed.
        if (mStaggeredGridView.getFirstVisiblePosition() >= 1) {
            return;
        }

        // Posting delays the shift until the grid's next pass, so children move by scrollHeight
        // after the current layout.
        mStaggeredGridView.post(new Runnable() {
			@Override
			public void run()
			{
				((ViewGroup) mStaggeredGridView).offsetChildrenTopAndBottom(scrollHeight);
			}
		});
    }
    
    public void SetUserID(String in_id)
    {
    	m_userId = in_id;
    }
    
    public void removeClip(String in_clipId)
    {
    	// Removes only the first clip with that id, from both the adapter and m_list, so positions
    	// stay matched.
    	for(int n=0;n<m_list.size();n++)
    	{
    		GetMyAlbumRespBean.Clip clip = m_list.get(n);
    		if(clip.clipId.equals(in_clipId))
    		{
    			mAdapter.remove(clip.url);
    			m_list.remove(clip);

    			mAdapter.notifyDataSetChanged();
    			break;
    		}
    	}
    }
    
	/* 获取更多 */
	public void GetMyMore()
	{
		GetMyAlbumReqBean myAlbum = new GetMyAlbumReqBean();
		myAlbum.userId = m_userId;
		// With clips loaded, asks for 10 more starting from the last clip's creation time with
		// needNew 0; with none loaded, sends fromTime -1, needNew 1 and needCount -1.
		if(m_list!=null && m_list.size()>0)
		{
			GetMyAlbumRespBean.Clip clip = m_list.get(m_list.size()-1);
			myAlbum.firstFrom = 0;
			myAlbum.fromTime = clip.createdTime;
			myAlbum.needNew =0;
			myAlbum.needCount = 10;
		}
		else
		{
			myAlbum.firstFrom = 0;
			myAlbum.fromTime = -1;
			myAlbum.needNew =1;
			myAlbum.needCount = -1;
		}
		
		try
		{
			ClipDao.getMyAblumn(myAlbum, getCallBack());	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/* 获取最新 */
	public void GetMy()
	{
		GetMyAlbumReqBean myAlbum = new GetMyAlbumReqBean();
		myAlbum.userId = m_userId;
		// With clips loaded, asks from the first clip's creation time with needNew 1; with none
		// loaded it asks for 10.
		if(m_list!=null && m_list.size()>0)
		{
			GetMyAlbumRespBean.Clip clip = m_list.get(0);
			myAlbum.firstFrom = 0;
			myAlbum.fromTime = clip.createdTime;
			myAlbum.needNew =1;
			myAlbum.needCount = -1;
		}
		else
		{
			myAlbum.firstFrom = 0;
			myAlbum.fromTime = -1;
			myAlbum.needNew =1;
			myAlbum.needCount = 10;
		}
		
		try
		{
			ClipDao.getMyAblumn(myAlbum, getCallBack());	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	

	@Override
	protected void onHttpFailure(HttpException e, String s)
	{
	}

	@Override
	protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo)
	{
		if ("/json/clip/getMy.json".equals(requestUrl))
		{
			GetMyAlbumRespBean myBean = GsonUtils.jsonToBean(responseInfo.result,
					new GetMyAlbumRespBean());
			List<GetMyAlbumRespBean.Clip> datalist = myBean.clips;
			
			// Creates the list on the first reply so UpDataList can add to it.
			if(m_list == null)
			{
				m_list   = new ArrayList<GetMyAlbumRespBean.Clip>();
			}
			
			if (datalist != null && datalist.size() >= 0) {
				UpDataList(datalist);
			}

		}
	}
	
	public void UpDataList(List<GetMyAlbumRespBean.Clip> in_list)
	{
		boolean bGetRefesh = false;
		if(in_list == null || in_list.size() ==0 )
		{
			return;
		}
		mStaggeredGridView.setAdapter(mAdapter);
		// If the last incoming clip is newer than the current first clip, the batch is treated as
		// new items for the top.
		GetMyAlbumRespBean.Clip dataClip = in_list.get(in_list.size()-1);
		if(m_list.size()>0)
		{
			GetMyAlbumRespBean.Clip currentClip = m_list.get(0);
			if(dataClip.createdTime > currentClip.createdTime)
			{
				bGetRefesh = true;
			}
		}
		for(int i = 0 ; i < in_list.size() ; i++ )
		{
			GetMyAlbumRespBean.Clip clip = in_list.get(i);
			GetMyAlbumRespBean.Clip clip1;
			
			if(bGetRefesh == true)
			{
				// New items are walked in reverse and each is inserted at index 0, so the batch
				// keeps its order: for [A, B, C] the top becomes A, B, C, then the old clips.
				clip1 = in_list.get(in_list.size()-i-1);
				
 			}
			else
			{
 				clip1 = in_list.get(i);
			}
			
			 String strIndex = clip1.url;
			{
				if(bGetRefesh == true)
				{
					m_list.add(0,clip1);
					mAdapter.insert(strIndex, 0);
				}
				else
				{
					m_list.add(clip1);
					mAdapter.add(strIndex);
				}
			 }
		}

		mAdapter.notifyDataSetChanged();
	}
	
	
	public class StaggeredListAdapter extends ArrayAdapter<String>
	{
		private final LayoutInflater mLayoutInflater;
		private final Random mRandom;

		private final ArrayList<Integer> mBackgroundColors;
		private Context mContext;
		private ImageLoader mImageLoader;

		public StaggeredListAdapter(Context context, int textViewResourceId,ImageLoader imageLoader)
		{
			super(context, textViewResourceId);

			mContext = context;
			
			mLayoutInflater = LayoutInflater.from(context);
			mRandom = new Random();

			mBackgroundColors = new ArrayList<Integer>();

			mBackgroundColors.add(R.color.theme_orange);
			mBackgroundColors.add(R.color.green);
			mBackgroundColors.add(R.color.blue);
			mBackgroundColors.add(R.color.theme_red);
			mBackgroundColors.add(R.color.light_gray);
			mImageLoader = imageLoader;
			

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
		try
		{
			// A position beyond m_list gives no view.
			if(position>m_list.size())
			{
				return null;
			}
				
			ViewHolder vh;
			if (convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.item_favor, parent, false);
				
				vh = new ViewHolder();
				vh.ivPic = (DynamicHeightImageView) convertView.findViewById(R.id.iv_dynamic_pic);
				
				convertView.setTag(vh);
			} else
			{
				vh = (ViewHolder) convertView.getTag();
			}

			// The clip comes from m_list at the same position as the adapter's URL, relying on the
			// two lists being in step.
			GetMyAlbumRespBean.Clip clip = m_list.get(position);
			double positionHeight = getPositionRatio(clip.attach.dpi);

			int colorIndex = position;
			// Cycles the five background colors: position 7 gives 7 % 5 = 2, the third color.
			if (colorIndex >= mBackgroundColors.size())
				colorIndex %= mBackgroundColors.size();

			convertView.setBackgroundResource(mBackgroundColors.get(colorIndex));

			vh.ivPic.setHeightRatio(positionHeight);
			// The placeholder color for loading, empty and failed images repeats every 10
			// positions.
			int colorPos = position%10;
			int color = ColorTranslator.translate(colorPos);
			DisplayImageOptions colorDisplayOpts = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(color).showImageOnLoading(color).
					bitmapConfig(Bitmap.Config.RGB_565).
			imageScaleType(ImageScaleType.IN_SAMPLE_INT).
			showImageOnFail(color).
			cacheOnDisk(true).cacheInMemory(true).
					build();
			
			String strThumbs = OSSThumbUtils.getClipThumb(clip.url);

			mImageLoader.displayImage(strThumbs, vh.ivPic, colorDisplayOpts);
			return convertView;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return convertView;
		}
			
		}

		private double getPositionRatio(final String dpi)
		{
			double ratio = 0;

			// The dpi text is "width*height" split on a literal asterisk: "640*480" gives 480 /
			// 640 = 0.75. Text with no asterisk gets a random ratio, and a height of 0 leaves the
			// ratio at 0.
			String[] size = dpi.split("\\*");
			if (size == null || size.length <= 1)
			{
				ratio = getRandomHeightRatio();
			} else
			{
				double iClipWidth = Double.parseDouble(size[0]);
				double iClipHeight = Double.parseDouble(size[1]);

				if (iClipHeight != 0)
				{
					ratio = iClipHeight / iClipWidth;
				}

			}

			return ratio;
		}

		private double getRandomHeightRatio()
		{
			// nextDouble is in [0, 1), so the result is in [1.0, 1.5).
			return (mRandom.nextDouble() / 2.0) + 1.0; // height will be 1.0 -
														// 1.5 the width
		}
		class ViewHolder
        {
            DynamicHeightImageView ivPic;
        }
	}



}
