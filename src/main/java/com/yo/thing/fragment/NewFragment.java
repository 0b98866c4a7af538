package com.yo.thing.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.R;
import com.yo.thing.base.BaseHttpFragment;

public class NewFragment extends BaseHttpFragment
{
	protected static final String TAG = NewFragment.class.getSimpleName();

	// UI组件
	private View contentView;
	private String mTitleText;

	@Override
	public String getTitle(Context context)
	{
		return mTitleText;
	}

	@Override
	protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo)
	{

	}

	@Override
	protected void onHttpFailure(HttpException e, String msg)
	{

	}

	@Override
	public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		contentView = inflater.inflate(R.layout.fragment_new, container, false);
		initView();
		return contentView;
	}

	private void initView()
	{

	}
	
}
