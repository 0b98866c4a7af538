/*
 * Shows one of two HTML pages bundled in the app assets in a WebView, choosing the page and the
 * title from the "str" extra.
 */
package com.yo.thing.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yo.thing.R;
import com.yo.thing.base.BaseActivity;

/**
 * 用户协议 / 隐私政策 (extra "str" = "协议" 或 "隐私")
 */
public class WebViewActivity extends BaseActivity {
	@ViewInject(R.id.webView)
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		ViewUtils.inject(this);
		// Calling equals on the constant keeps a missing extra from throwing. Only the exact value
		// "隐私" picks the privacy page; anything else, including no extra, shows the agreement.
		if ("隐私".equals(getIntent().getStringExtra("str"))) {
			setIphoneTitle("隐私政策");
			webView.loadUrl("file:///android_asset/privacy.html");
		} else {
			setIphoneTitle(getString(R.string.user_agreement));
			webView.loadUrl("file:///android_asset/agreement.html");
		}
	}

	/**
	 * Required by BaseActivity as an abstract method; this screen ignores replies.
	 */
	@Override
	protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
	}
}
