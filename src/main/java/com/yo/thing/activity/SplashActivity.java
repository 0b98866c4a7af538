/*
 * Shows the splash layout, sets up Umeng analytics and an update check, and then sends the user
 * on. The next screen depends on the stored "is_app_first_open" flag: GuidActivity when it is true
 * or was never stored, StartActivity otherwise. Navigation happens when the update check returns
 * codes 1 to 3, or when any button in the update dialog is pressed. Each path starts one activity
 * and finishes the splash.
 */
package com.yo.thing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;
import com.yo.thing.R;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.bean.request.LoginRequestBean;
import com.yo.thing.utils.PrefUtils;

/**
 * @title	欢迎界面
 */
public class SplashActivity extends BaseActivity implements Runnable,UmengUpdateListener,UmengDialogButtonListener {
	
	/** 此键用于判断程序是否是第一次启动 */
	public static final String IS_APP_FIRST_OPEN = "is_app_first_open";
	
	private LoginRequestBean loginRequestBean;
	private Animation animation;
	private Intent intent;
	private View layout;

	/**
	 * Starts the layout animation when the message posted by run arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			layout.startAnimation(animation);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Turns off Umeng's automatic per-activity duration tracking.
		MobclickAgent.openActivityDurationTrack(false);
		//检测是否有在线参数
		MobclickAgent.updateOnlineConfig(this);
		//设置是否以Wi-Fi状态下更新提示
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		//设置更新回调监听器
		UmengUpdateAgent.setUpdateListener(this);
		//设置是否自动弹窗提示
		UmengUpdateAgent.setUpdateAutoPopup(true);
		//检查更新
		UmengUpdateAgent.update(this);
		//设置普通更新的弹出层按钮的点击监听器
		UmengUpdateAgent.setDialogListener(this);
		
		UpdateConfig.setDebug(true);

		hideToolbar();

	}

	@Override
	public void onClick(int which) {
		switch (which) {
		default:
			accessApp();
			break;
		}
		
	}

	private void accessApp(){
		// Defaults to true, so a fresh install with no stored value goes to the guide screen.
		boolean isFist = PrefUtils.getBoolean(getApplicationContext(), IS_APP_FIRST_OPEN, true);
		if (isFist) {
			System.out.println("跳转到引导界面");
			startActivity(new Intent(getApplicationContext(), GuidActivity.class));
			finish();
		}else {
			System.out.println("跳转到主界面");
			startActivity(new Intent(getApplicationContext(), StartActivity.class));
			finish();
		}
	}
	
	@Override
	protected void onHttpSuccess(String mUrl, ResponseInfo<String> responseInfo) {
	}

	@Override
	protected void onHttpFailure(HttpException e, String mUrl) {
		
	}
	
	@Override
	public void onUpdateReturned(int statusCode, UpdateResponse updateResponse) {
		// Only codes 1, 2 and 3 move on here; any other code leaves the splash open until the
		// update dialog's button is pressed.
		switch (statusCode) {
		case 1:
			accessApp();
			break;
		case 2:
			accessApp();
			break;
		case 3:
			accessApp();
			break;
		default:
			break;
		}
	}


	@Override
	public void run() {
		try {
			// Posts message 0 after 600 ms to the handler above, which runs the animation on the
			// main thread.
			handler.sendEmptyMessageDelayed(0, 600);
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the same first-open check as accessApp, moving on when the animation ends.
	 */
	private class AnimListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			boolean isFist = PrefUtils.getBoolean(getApplicationContext(),IS_APP_FIRST_OPEN, true);

			if (isFist) {
				System.out.println("跳转到引导界面");
				startActivity(new Intent(getApplicationContext(),
						GuidActivity.class));
				finish();
			} else {
				System.out.println("跳转到主界面");
				startActivity(new Intent(getApplicationContext(),
						StartActivity.class));
				finish();
			}
		}
	}
}
