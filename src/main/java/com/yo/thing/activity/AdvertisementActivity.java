/*
 * Web page screen that titles itself from the "title" extra and loads the "adUrl" extra into the
 * web view set up by the parent activity.
 */
package com.yo.thing.activity;

import android.os.Bundle;

/**
 * 广告页: 显示 "adUrl", 标题 "title"
 */
public class AdvertisementActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIphoneTitle(getIntent().getStringExtra("title"));
		webView.loadUrl(getIntent().getStringExtra("adUrl"));
	}
}
