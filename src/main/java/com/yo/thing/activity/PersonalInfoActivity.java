/*
 * Lets the user edit a profile and send it to the server. A portrait is chosen from the gallery or
 * camera, cropped to 320x320, saved as a JPEG under the app's files directory and uploaded on a
 * worker thread through an OSS transfer task, whose progress comes back to the UI thread through
 * mHandler. Submit gathers the name, sex, birth date, region and signature, plus the upload key
 * when a task exists, into a ChangeUserRqBean. On a zero errorCode the tel and pwd extras are
 * stored and MainActivity is started. The task, path, photo and personalSex fields link the steps.
 */
package com.yo.thing.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yo.thing.MainActivity;
import com.yo.thing.OSS.NxOssTransferSyncTask;
import com.yo.thing.OSS.NxOssTransferTaskManager;
import com.yo.thing.R;
import com.yo.thing.YoApp;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.base.IUploadCallBack;
import com.yo.thing.bean.request.ChangeUserRqBean;
import com.yo.thing.bean.user.ChangeUserInfoBean;
import com.yo.thing.bean.user.UserInfoBean;
import com.yo.thing.dao.UserDao;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.PrefUtils;
import com.yo.thing.utils.ToastUtils;
import com.yo.thing.utils.store.StoreUtils;
import com.yo.thing.widget.CircleImageView;
import com.yo.thing.widget.CustomProgress;
import com.yo.thing.widget.DateTimePickDialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Implements IUploadCallBack so that task.DoUpload(this) reports its result through onUploaded.
 */
public class PersonalInfoActivity extends BaseActivity implements IUploadCallBack {
	@ViewInject(R.id.imgViewUserPortrait) CircleImageView imgViewUserPortrait;
	@ViewInject(R.id.radioBtnMan) RadioButton radioBtnMan;
	@ViewInject(R.id.radioBtnWoman) RadioButton radioBtnWoman;
	@ViewInject(R.id.tvPersonalAge) TextView tvPersonalAge;
	@ViewInject(R.id.tvPersonalAddress) EditText tvPersonalAddress;
	@ViewInject(R.id.btnExperience) Button btnExperience;
	@ViewInject(R.id.etPersonalName) EditText etPersonalName;
	@ViewInject(R.id.etPersonalSign) EditText etPersonalSign;
	@ViewInject(R.id.tv_Title) TextView tv_Title;
	@ViewInject(R.id.tv)  TextView tv;
	@ViewInject(R.id.ib_back) ImageButton ib_back;
	/**
	 * Read from the launching intent, then both stored and forwarded to MainActivity after a
	 * successful save.
	 */
	private String tel; 
	private String pwd;
	/**
	 * Index 0 opens the gallery and index 1 the camera; these indexes are also the request codes
	 * checked in onActivityResult.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * Message codes for mHandler; they must stay distinct so handleMessage can tell them apart.
	 */
	private static int UPLOAD_Head_FAILED = 665;
	private static int UPLOAD_Head_Success = 666;
	private static int UPLOAD_Head_Uploading = 667;
	/**
	 * Set by UploadHead, so non-null means an upload was started; onUploaded nulls its m_Key on
	 * failure.
	 */
	public NxOssTransferSyncTask task;
	private ChangeUserRqBean changeUserRqBean;
	/**
	 * Directory of the saved portrait, assigned on the worker thread in getImageToView.
	 */
	private String path;
	/**
	 * 1 for man and 0 for woman; the default of 1 matches radioBtnMan being checked in onCreate.
	 */
	private int personalSex = 1;
	private String initDate = "2015年7月27日 ";
	private boolean isSetHeadImg = false;
	private Bitmap photo;
	/**
	 * Created with the activity on the main thread, so messages sent from the upload thread are
	 * handled where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPLOAD_Head_FAILED) {
				CustomProgress.close();
				Toast.makeText(PersonalInfoActivity.this, "网络异常上载头像失败，请重试", Toast.LENGTH_SHORT).show();
			} else if (msg.what == UPLOAD_Head_Success) {
				CustomProgress.close();
			} else if (msg.what == UPLOAD_Head_Uploading) {
				CustomProgress.show(PersonalInfoActivity.this, "正在上传头像", true, null);
			}
		}	
	};			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		// Must follow setContentView so the @ViewInject fields resolve against the inflated layout
		// and the @OnClick methods are bound.
		ViewUtils.inject(this);
		tv_Title.setText("个人中心");
		tv.setVisibility(View.GONE);
		hideToolbar();
		radioBtnMan.setChecked(true);
		radioBtnMan.setButtonDrawable(R.drawable.woman_red);
		Intent intent = getIntent();
		tel = intent.getStringExtra("tel");
		pwd = intent.getStringExtra("pwd");
		setHeadImage();
	}

	@Override
   protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo) {
       // Only the change-user-info response is handled; other request URLs are ignored.
       if ("/json/user/changeUserInfo.json".equals(requestUrl)) {
       		CustomProgress.close();
       		String json = responseInfo.result;
       		ChangeUserInfoBean changeUserInfoBean = GsonUtils.jsonToBean(json, new ChangeUserInfoBean());
       		// A zero errorCode is treated as success; any other value only shows a toast and keeps
       		// the user on this screen.
       		if (changeUserInfoBean.errorCode == 0) {
       			UserInfoBean userInfoBean = new UserInfoBean();
       			userInfoBean.tel = tel;
       			userInfoBean.pwd = pwd;
       			// Only tel and pwd are stored under "userInfo", not the edited profile fields.
       			StoreUtils<UserInfoBean> userStore = new StoreUtils<UserInfoBean>(
							"UserInfoMessage", this);
					userStore.set("userInfo",userInfoBean );
       			
       			Intent intent = new Intent(this, MainActivity.class);
       			intent.putExtra("tel", tel);
       			intent.putExtra("pwd", pwd);
       			startActivity(intent);
       			finish();
       		} else {
       			Toast.makeText(PersonalInfoActivity.this, "服务器连接失败", Toast.LENGTH_LONG).show();
       		}
       }
   }
	@Override
   protected void onHttpFailure(HttpException error, String msg) {
       CustomProgress.close();
       Toast.makeText(this, "网络连接失败", Toast.LENGTH_LONG).show();
   }
	@OnClick(R.id.ib_back)
	public void back(View v){
		finish();
	}
	
	@OnClick(R.id.imgViewUserPortrait)
	public void faceClick(View view){
		showDialog();
	}
	
	private void showDialog() {
		new AlertDialog.Builder(this)
		.setTitle("设置头像")
		.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
					intentFromGallery.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intentFromGallery, 0);
					break;
				case 1:
					Intent intenFromCapture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera starts only when external storage is mounted, because it writes
					// faceImage.jpg there; otherwise choosing the item does nothing.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						intenFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										"faceImage.jpg")));
						startActivityForResult(intenFromCapture, 1);
					}
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled pick, capture or crop stops the chain. Codes 0 and 1 lead to the crop, which
		// returns with code 2.
		if (resultCode == RESULT_CANCELED)
			return;
		// 从相册选取
		if (requestCode == 0) {
			// Relies on the gallery result carrying a content Uri in data.
			startphotoZoom(data.getData());
		}
		// 拍照
		else if (requestCode == 1) {
			// Reads back the same faceImage.jpg that the capture intent was told to write.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 获取SD卡中的临时图片
				File tempFile = new File(Environment
						.getExternalStorageDirectory(), "faceImage.jpg");
				// 要裁剪的图片
				startphotoZoom((Uri.fromFile(tempFile)));
			}
		}
		// 处理结果
		else if (requestCode == 2) {
			if (data != null) {
				getImageToView(data);
			}
		}
	}

	/**
	 * Requests a 1:1 crop scaled to 320x320 with return-data, so the bitmap arrives in the result
	 * extras under "data" rather than as a file.
	 */
	public void startphotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();

		if (extras != null) {
			// Kept in a field so the worker thread below can read it.
			photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(getResources(), photo);
			imgViewUserPortrait.setImageDrawable(drawable);
			isSetHeadImg = true;
			// File writing and upload run off the UI thread. An empty path from saveHeadImg means
			// the save failed, so the upload is skipped.
			new Thread() {
				public void run() {
					path = getFilesDir().getAbsolutePath() + File.separator + "headImg" + File.separator;
					System.out.println("图片路径" + path);
					String saveHeadImg = saveHeadImg(path, photo);
					if (!"".equals(saveHeadImg)) {
						// Stores the directory, not the full file path.
						PrefUtils.putString(getApplication(), "filepath",path);
						UploadHead(saveHeadImg);
					}
				}

			}.start();
		}
	}
	
	/**
	 * Creates the directory if needed and overwrites touxiang.jpg each time at JPEG quality 100.
	 * Returns the file path, or "" on any exception; the stream is closed in finally either way.
	 */
	private static String saveHeadImg(String filedir, Bitmap photo) {
		File dir = new File(filedir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = null;
		FileOutputStream fos = null;
		try {
			file = new File(filedir, "touxiang.jpg");
			fos = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			return file.getPath();
		} catch (Exception e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";

	}
	private void setHeadImage(){
    }
	
	/**
	 * Checked state and drawables of both buttons are set by hand so that only one button appears
	 * selected.
	 */
	@OnClick(R.id.radioBtnMan)
	public void clickMan(View v){
		//点击男性
		personalSex = 1;
		radioBtnMan.setChecked(true);
		radioBtnWoman.setChecked(false);
		radioBtnMan.setButtonDrawable(R.drawable.woman_red);
		radioBtnWoman.setButtonDrawable(R.drawable.man);
	}
	@OnClick(R.id.radioBtnWoman)
	public void clickWoman(View v){
		//点击女性
		personalSex = 0;
		radioBtnWoman.setChecked(true);
		radioBtnMan.setChecked(false);
		radioBtnMan.setButtonDrawable(R.drawable.woman);
		radioBtnWoman.setButtonDrawable(R.drawable.man_red);
	}
	@OnClick(R.id.tvPersonalAge)
	public void birthday(View v){
	// The picker opens at initDate and writes the chosen date into tvPersonalAge, which Submit
	// later parses.
	DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(PersonalInfoActivity.this,initDate);
		dateTimePicKDialog.dateTimePicKDialog(tvPersonalAge);
	}
	@OnClick(R.id.btnExperience)
	public void Submit(View v){
		// A fresh request bean per tap, so fields left over from an earlier attempt are not
		// resent.
		changeUserRqBean = new ChangeUserRqBean();
		if (null != etPersonalName) {
			if (TextUtils.isEmpty(etPersonalName.getText().toString())) {
				ToastUtils.showToast(PersonalInfoActivity.this, "请输入用户名");
				return;
			}
			// The progress dialog is closed in onHttpSuccess or onHttpFailure.
			CustomProgress.show(this, "登录中...", true,null);
		changeUserRqBean.name = etPersonalName.getText().toString().trim();
		changeUserRqBean.tel = getIntent().getStringExtra("phone");
		}
		// Upload fields are sent only if an upload was started; after a failed upload headKey is
		// null.
		if (task != null) { 
			changeUserRqBean.headKey = task.m_Key;
			changeUserRqBean.head = path;
		}
		changeUserRqBean.sex = personalSex;
		// Must match the picker's text. For example "2015年7月27日" parses to midnight of that day in
		// the device time zone and is sent as epoch milliseconds. If parsing fails, birthDate
		// stays unset and the request is still sent.
		String formatType="yyyy年MM月dd日"; 
		if (null != tvPersonalAge) {
			String strTime = tvPersonalAge.getText().toString().trim();
			SimpleDateFormat format = new SimpleDateFormat(formatType);
			Date date;
			try {
				date = format.parse(strTime);
				long time = date.getTime();
				changeUserRqBean.birthDate = time + "";
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (null != tvPersonalAddress) {
			changeUserRqBean.region = tvPersonalAddress.getText().toString().trim();
		}
		if (null != etPersonalSign) {
			changeUserRqBean.signature = etPersonalSign.getText().toString().trim();
		}
		try {
			// Exceptions thrown here are only printed.
			UserDao.changeUserInfo(changeUserRqBean, getCallBack());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Called on the worker thread, so the progress dialog is requested through mHandler rather
	 * than shown directly.
	 */
	private void UploadHead(String saveHeadImg) {
		  Message m = new Message();
		  m.what = UPLOAD_Head_Uploading;
		  mHandler.sendMessage(m);
		  final YoApp myApplication = (YoApp)getApplication();
		  task = new NxOssTransferSyncTask();
		  task.Initialise(myApplication.m_ossManager.m_strhBacketName,NxOssTransferTaskManager.ossService);
		  UUID guid = UUID.randomUUID();
		  // A random UUID gives every upload its own object key under the configured folder, e.g.
		  // folder/<uuid>.jpg.
		  task.m_Key = myApplication.m_ossManager.m_strhFolder + "/" + guid.toString() + ".jpg";
		  task.m_type = "upinterface";
		  task.m_strLocakFilePath = saveHeadImg;      
		  task.DoUpload(this);
	}
	 /**
	  * Only posts to mHandler instead of touching views, so it does not matter which thread calls
	  * it.
	  */
	 public void onUploaded(final String key, final boolean bSuccess, final Object userobj) {
		  Message m = new Message();						
		  if (!bSuccess) {
			  // Clearing the key makes a later Submit send a null headKey rather than the key of
			  // the failed object.
			  task.m_Key = null;
			  m.what = UPLOAD_Head_FAILED;
			  mHandler.sendMessage(m);
		  } else {
			  m.what = UPLOAD_Head_Success;
			  mHandler.sendMessage(m);					   						    
		  }
	 }
}
