package com.yo.thing.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.R;
import com.yo.thing.activity.ClipDetailActivity;
import com.yo.thing.activity.UserInfoActivity;
import com.yo.thing.adapter.SocialStreamAdapter;
import com.yo.thing.base.BaseHttpFragment;
import com.yo.thing.dao.UserDao;
import com.yo.thing.jpush.NxJpushMessageManager;
import com.yo.thing.jpush.NxJpushMessageObj;
import com.yo.thing.utils.OSSThumbUtils;
import com.yo.thing.widget.A3ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息
 */
public class MsgFragment extends BaseHttpFragment
{
	protected static final String TAG = NoticeFragment.class.getSimpleName();
	private final String FROM_COMENTER_HEAD = "IMAGE_HEAD_PATH"; // 发出评论者的头像路径
	private final String FROM_USER_NAME = "commenter_name"; // 发出评论者的名字
	private final String FROM_IMAGE = "image"; // 发出评论者的图片路径
	private final String FROM_DATA_TIME = "tv_datetime";
	private final String FROM_TITLE = "tv_event_name";
	private final String FROM_USERHEADER_CLICK = "header_click";
	private final String FROM_BODY = "clickbody";
	private final String FROM_EVENT_TITLE = "event_title";
	private int[] resId = { R.layout.item_notice_new };
	private String[] from = new String[] { FROM_COMENTER_HEAD, FROM_USER_NAME, FROM_IMAGE, FROM_DATA_TIME, FROM_TITLE, FROM_USERHEADER_CLICK, FROM_BODY, FROM_EVENT_TITLE };
	private int[] to = { R.id.iv_avatar, R.id.tv_user_name, R.id.iv_pic, R.id.tv_datetime, R.id.tv_event_name, R.id.iv_avatar, R.id.right_user_panel, R.id.tv_title };
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	// UI组件
	private View contentView;
	private A3ListView mListView;
	private SocialStreamAdapter mAdapter;
	private ImageView ivNoMsgNotice;
	private boolean hasMsg;
	public NxJpushMessageManager m_jPushMessage;

	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (contentView == null)
		{
			contentView = inflater.inflate(R.layout.fragment_notice, container, false);
			initView();
		}
		return contentView;
	}

	@Override
	protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo)
	{

	}

	@Override
	protected void onHttpFailure(HttpException e, String msg)
	{
	}

	private void initView()
	{
		Log.i("Index", "show");
		mListView = (A3ListView) contentView.findViewById(R.id.listview);
		mListView.setPullRefreshEnable(false);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_color)));
		mListView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, getResources().getDisplayMetrics()));
		mListView.setHeaderDividersEnabled(false);
		ivNoMsgNotice = (ImageView) contentView.findViewById(R.id.ivNoMsgNotice);
		ivNoMsgNotice.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_no_msg));
		initAdapter();
	}

	private void initAdapter()
	{
		Map<Integer, String[]> fromMap = new HashMap<Integer, String[]>();
		fromMap.put(resId[0], from);

		Map<Integer, int[]> toMap = new HashMap<Integer, int[]>();
		toMap.put(resId[0], to);

		mAdapter = new SocialStreamAdapter(holderAct, data, resId, fromMap, toMap, 32, 16);
		if (data.size() > 0)
		{
			data.clear();
		}

		mListView.setAdapter(mAdapter);

		if (m_jPushMessage != null)
		{
			List<NxJpushMessageObj> list = m_jPushMessage.getAll();

			for (int n = 0; n < list.size(); n++)
			{
				NxJpushMessageObj messObj = list.get(n);
				if (messObj.strMessageKind.equals("message")
						&& UserDao.UserId.equals(messObj.curUserId))
				{
					addNeMessage(messObj, true);
				}
			}

		}

		mAdapter.setViewBinder(new SocialStreamAdapter.ViewBinder()
		{
			@Override
			public boolean setViewValue(View view, Object data, Object socialStreamEntity)
			{
				boolean isHandle = false;

				if ((data instanceof Integer))
				{
					if (view.getId() == R.id.iv_pic)
					{
						if (((Integer) data).intValue() == 0)
						{
							view.setVisibility(View.INVISIBLE);
						}
						else
						{
							view.setVisibility(View.VISIBLE);
						}

						isHandle = true;

					}
				}

				return isHandle;
			}

		});

		if (!hasMsg)
		{
			if (View.GONE == ivNoMsgNotice.getVisibility())
			{
				ivNoMsgNotice.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		}
	}

	public void addNeMessage(final NxJpushMessageObj in_message, boolean bCache)
	{
		if (in_message != null && in_message.nType != 10 && in_message.nType != 11)
		{
			if (ivNoMsgNotice == null)
			{
				return;
			}
			hasMsg = true;
			if (ivNoMsgNotice.getVisibility() == View.VISIBLE)
			{
				if (ivNoMsgNotice != null)
				{
					ivNoMsgNotice.setVisibility(View.GONE);
				}
				if (mListView != null)
				{
					mListView.setVisibility(View.VISIBLE);
				}
			}
		}

		if (in_message == null || in_message.nType == 10 || in_message.nType == 11)
		{
			return;
		}

		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("itemType", 0);
		map.put(FROM_USER_NAME, in_message.strUserName);
		map.put(FROM_COMENTER_HEAD, OSSThumbUtils.getHeadThumb(in_message.strHeaderIcon)); // 头像

		if (in_message.nType == 12)
		{
			map.put(FROM_IMAGE, 0);
			map.put(FROM_EVENT_TITLE, false);
		}
		else if (in_message.nType == 5)
		{
			map.put(FROM_EVENT_TITLE, false);
			map.put(FROM_IMAGE, OSSThumbUtils.getHeadThumb(in_message.strThumbs));
		}
		else
		{
			map.put(FROM_EVENT_TITLE, true);

			map.put(FROM_IMAGE, OSSThumbUtils.getHeadThumb(in_message.strThumbs)); // 大图
			map.put(FROM_EVENT_TITLE, in_message.strDesc);
		}
		// 日期
		map.put(FROM_DATA_TIME, getFormatTime(in_message.strCreatTime));
		map.put(FROM_TITLE, in_message.strTitle.substring(in_message.strUserName.length()));

		if (in_message.nType != 13)
		{
			map.put(FROM_USERHEADER_CLICK, new View.OnClickListener()
			{
				String userId = in_message.strUserId;
				String userName = in_message.strUserName;

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.putExtra("userId", userId);
					intent.putExtra("userName", userName);
					intent.setClass(holderAct, UserInfoActivity.class);
					startActivity(intent);
				}
			});
		}

		map.put(FROM_BODY, new View.OnClickListener()
		{
			int nType = in_message.nType;
			String strId = in_message.strId;
			String strUserId = in_message.strUserId;
			String strUserName = in_message.strUserName;

			@Override
			public void onClick(View v)
			{
				if (in_message.nType == 12)
				{
					Intent intent = new Intent(holderAct, UserInfoActivity.class);
					intent.putExtra("userId", strUserId);
					intent.putExtra("userName", strUserName);
					startActivity(intent);

				}
				else
				{
					Intent intent = new Intent();
					intent.putExtra("clipId", strId);
					intent.setClass(holderAct, ClipDetailActivity.class);
					startActivity(intent);
				}
			}

		});

		if (!bCache)
		{
			data.add(0, map);
		}
		else
		{
			data.add(map);
		}

		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	private String getFormatTime(String timeStr)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String resultTime = "";
		try
		{
			long time = sdf.parse(timeStr).getTime();
			long now = new Date().getTime();
			long temp = now - time;

			if (temp / 1000 <= 60)
			{
				resultTime = "刚刚";
			}
			else
			{
				long minute = temp / (1000 * 60);
				if (minute < 60)
				{
					resultTime = minute + "分钟前";
				}
				else
				{

					long hour = temp / (1000 * 60 * 60);
					if (hour < 24)
					{
						resultTime = hour + "小时前";
					}
					else
					{
						long day = temp / (1000 * 60 * 60 * 24);
						if (day <= 6)
						{
							resultTime = day + "天前";
						}
						else
						{
							if (day == 7)
							{
								resultTime = "1周前";
							}
							else
							{
								// "MM-dd" -> "MM月dd日"
								String tempStr = timeStr.substring(5, 10);
								tempStr = tempStr.replace("-", "月");
								resultTime = tempStr + "日";
							}
						}
					}
				}
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return resultTime;
	}
}
