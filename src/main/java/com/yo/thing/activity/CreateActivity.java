/*
 * Runs a screen that either creates a new event or edits the one passed in, depending on the
 * "flag_edit" extra. A background picture comes from the gallery or the camera and is cropped,
 * then uploaded through an NxOssTransferSyncTask. The finished task's key is what lets a create
 * request go out. Tags are fetched from the server and laid out as rows of radio buttons kept to a
 * single choice. Add, update and delete requests go through EventDao, and onHttpSuccess routes
 * each reply by its request path. Much of the flow runs through shared fields such as task, path,
 * eventDesc, mInvitedUserID, radioGroups and isPublic, which several callbacks read and write.
 */
package com.yo.thing.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.yo.thing.MainActivity;
import com.yo.thing.OSS.NxOssTransferSyncTask;
import com.yo.thing.OSS.NxOssTransferTaskManager;
import com.yo.thing.R;
import com.yo.thing.YoApp;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.base.BaseRequestBean;
import com.yo.thing.base.IUploadCallBack;
import com.yo.thing.bean.event.AddEventRespBean;
import com.yo.thing.bean.event.DelEventReqBean;
import com.yo.thing.bean.event.GetEventByIdRespBean;
import com.yo.thing.bean.event.GetEventTagRespBean;
import com.yo.thing.bean.event.UpdateEventReqBean;
import com.yo.thing.bean.request.AddEventRequestBean;
import com.yo.thing.dao.EventDao;
import com.yo.thing.lib.imageloader.ImageLoaderUtils;
import com.yo.thing.utils.A3Utils;
import com.yo.thing.utils.FileUtils;
import com.yo.thing.utils.GsonUtils;
import com.yo.thing.utils.OSSThumbUtils;
import com.yo.thing.widget.A3EditText;
import com.yo.thing.widget.CustomProgress;
import com.yo.thing.widget.PopupAlert;
import com.yo.thing.widget.switchbutton.SwitchButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class CreateActivity extends BaseActivity implements View.OnClickListener,IUploadCallBack,CompoundButton.OnCheckedChangeListener
{
	private Button btn_create;

	protected static final String TAG = CreateActivity.class.getSimpleName();
	/**
	 * Request codes for the crop and camera results; the description editor and the invite screen
	 * use the literal codes 0 and 3 instead.
	 */
	private static final int REQUEST_CROP_IMAGE = 1000;
	private static final int REQUEST_TAKE_PHOTO = 1001;
	/**
	 * Static, so it is shared by every instance; getCropImageIntent writes the crop output path
	 * here and the crop result reads it back.
	 */
	private static String mTempImgPath;
	/**
	 * Message codes that onUploaded posts to mHandler, so the progress dialog and image view are
	 * handled in handleMessage.
	 */
	private static final int UPLOAD_BG_SUCCESS = 666;
	private static final int UPLOAD_BG_FAILED = 665;

	private TextView tv_edit_pic;
	private A3EditText etInput;
	/**
	 * Event passed in the "bean" extra, read by initView; edit mode reads its fields, and the
	 * confirm menu does nothing while it is null.
	 */
	GetEventByIdRespBean bean = null;
	/**
	 * Kept as a field so that when the update reply arrives, onHttpSuccess can return the tag that
	 * was sent.
	 */
	UpdateEventReqBean updateEvent = null;
	/**
	 * Comma-separated user ids from the invite screen; it is passed back to that screen so the
	 * current choice is shown.
	 */
	private String mInvitedUserID = null;

	private TextView etEventDesc;

	/**
	 * Local path of the cropped picture; it is shown after upload and sent as bgUrl in an update.
	 */
	private String path = null;

	/**
	 * Tag id picked by default when a new event is created.
	 */
	private static final String DEFAULT_TAG_ID = "190";

	ImageView iv_upPic;

	private String m_eventId;
	protected boolean isEdit = false;

	/**
	 * One group per row of tags, null until the tags reply has been laid out; addEvent refuses to
	 * send while it is null, and updateEvent treats it as no tag picked.
	 */
	private RadioGroup[] radioGroups = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create);

		isEdit = getIntent().getBooleanExtra("flag_edit", false);
		m_eventId = getIntent().getStringExtra("eventid");

		if(isEdit)
			setIphoneTitle("编辑活动");
		else
			setIphoneTitle("发起活动");

		btn_create = (Button) findViewById(R.id.btn_create);
		btn_create.setOnClickListener(this);
		sbIsPrivate = (SwitchButton) findViewById(R.id.sbIsPrivate);
		sbIsPrivate.setOnCheckedChangeListener(this);
		sbIsPrivate.setChecked(true);


		// In edit mode the bottom button becomes delete-and-leave, and a title-bar confirm button
		// sends the update.
		if (isEdit)
		{
			setIphoneTitle("编辑活动"); 
			btn_create.setText("删除并退出");

			createTitleRightMenu(-1, "确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (bean != null)
						updateEvent();
				}
			});
		} else
		{
			setIphoneTitle("发起活动");
			btn_create.setText("发起");

		}

		// initView must run first because it loads bean from the intent, which setTags reads in
		// edit mode once the tags reply arrives.
		initView();

		getTags();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// A checked switch means public, which the requests send as isPrivate 0.
		if (isChecked)
			isPublic = true;
		else
			isPublic = false;
	}

	/**
	 * Placeholder text sent when no description was entered; initView filters it out when editing,
	 * so the field stays empty.
	 */
	public String eventDesc = "活动描述是空的公告没有输入";
	private boolean isPublic;
	private SwitchButton sbIsPrivate;
	private void initView()
	{
		tv_edit_pic = (TextView) findViewById(R.id.tv_edit_pic);
		tv_edit_pic.setOnClickListener(this);

		etEventDesc = (TextView) findViewById(R.id.etEventDesc);

		bean = (GetEventByIdRespBean) getIntent().getSerializableExtra("bean");

		etInput = (A3EditText) findViewById(R.id.et_title);

		// Event names are capped at 15 characters.
		etInput.setInputLimited(true);
		etInput.setMaxLength(15);
		etInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// The hint is cleared on first focus and is not restored when focus leaves.
				if (hasFocus)
				{
					etInput.setHint("");
				}
			}
		});

		iv_upPic = (ImageView) findViewById(R.id.iv_pic);


		if (isEdit)
		{
			((LinearLayout) findViewById(R.id.invite_friend_panel)).setVisibility(View.GONE);

			// Posting to the view queues the image load until the view has been attached and laid
			// out.
			iv_upPic.post(new Runnable()
			{

				@Override
				public void run()
				{

					ImageLoaderUtils.displayImageForIv(iv_upPic,OSSThumbUtils.getEventBg(bean.event.bgUrl));

				}
			});

			etInput.setText(bean.event.name);
			// isPrivate 0 maps to a checked (public) switch, the reverse of the mapping addEvent
			// uses.
			if(bean.event.isPrivate==0){
				sbIsPrivate.setChecked(true);
			}else{
				sbIsPrivate.setChecked(false);
			}
			if (bean.event.description != null && !"活动描述是空的公告没有输入".equals(bean.event.description))
			{
				etEventDesc.setText(bean.event.description);
				eventDesc = bean.event.description;
			}
		}

		// Opens the description editor with request code 0; its result fills both the field and
		// eventDesc.
		etEventDesc.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(CreateActivity.this, EventDescriptionActivity.class);
				if (!TextUtils.isEmpty(etEventDesc.getText().toString()))
				{
					intent.putExtra("eventDesc", etEventDesc.getText().toString());
				}
				startActivityForResult(intent, 0);

			}
		});

		LinearLayout invite = (LinearLayout) findViewById(R.id.invited_friends_panel);
		// Opens member selection with request code 3, passing the ids already chosen.
		invite.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("userId", mInvitedUserID);
				intent.setClass(CreateActivity.this, InviteMembersActivity.class);
				startActivityForResult(intent, 3);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_edit_pic:
			{
				showAlertSelect();
			}
			break;

			// The button is disabled to block a second submit; every early return in addEvent and
			// onHttpFailure enable it again.
			case R.id.btn_create:// 发起
			{
				if (isEdit)
				{
					showExitDialog();
				} else
				{
					btn_create.setEnabled(false);
					addEvent();
				}
			} break;

			default:
				break;
		}
	}

	private void showExitDialog()
	{
		new AlertDialog.Builder(this).setMessage("确定删除并退出活动？").setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				deleteEvent();
			}

		}).setNegativeButton("取消", null).show();
	}

	/**
	 * Deletes by the "eventid" extra rather than by bean; a thrown exception is swallowed, so
	 * nothing happens on screen.
	 */
	private void deleteEvent()
	{
		DelEventReqBean deleteEventBean = new DelEventReqBean();
		deleteEventBean.eventId = m_eventId;
		try
		{
			EventDao.delEvent(deleteEventBean, getCallBack());
		} catch (Exception e)
		{

		}
	}

	// 隐藏键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// On touch-down, hides the keyboard when the touch lands outside the focused A3EditText,
		// and still passes the event on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev))
			{
				A3Utils.hideIME(v.getContext());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Compares the touch with the view's window bounds, with edges counted as outside. For a view
	 * at left 20, top 100, 200 wide and 50 high, only x in (20,220) and y in (100,150) count as
	 * inside, so a touch at (220,120) hides the keyboard. A focused view that is not an A3EditText
	 * never does.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event)
	{
		if ((v != null) && (v instanceof A3EditText))
		{
			int[] l =
			{ 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)
			{
				return false;
			} else
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks run in order: an upload task exists, it has finished, its key survived (onUploaded
	 * clears it on failure), the name is not empty, the tags have loaded and one is picked. Each
	 * failure re-enables the button and shows a toast.
	 */
	public void addEvent()
	{

		if (task == null)
		{
			btn_create.setEnabled(true);
			Toast.makeText(this, R.string.create_activity_bgImg_null, Toast.LENGTH_SHORT).show();
			return;
		} else if (!task.m_bIsFinish)
		{
			btn_create.setEnabled(true);
			Toast.makeText(this, R.string.create_activity_bgImg_notfinish, Toast.LENGTH_SHORT).show();
			return;
		} else if (task.m_Key == null)
		{
			btn_create.setEnabled(true);
			Toast.makeText(this, R.string.create_activity_bgImg_fail, Toast.LENGTH_SHORT).show();
			return;
		} else if (etInput.getText() == null || etInput.getText().toString().equals(""))
		{
			btn_create.setEnabled(true);
			Toast.makeText(this, R.string.create_activity_name_null, Toast.LENGTH_SHORT).show();
			return;
		}
		// 添加活动描述
		else
		{
			if (radioGroups!=null)
			{
				if (!"".equals(etEventDesc.getText().toString()) && etEventDesc.getText() != null)
				{
					eventDesc = etEventDesc.getText().toString();
				}
				Integer buttonId=-1;
				String tagContent="";
				// getCheckedRadioButtonId is -1 for a group with nothing checked; the first row
				// with a checked button wins, and the row listeners keep it to at most one.
				for(int i=0;i<radioGroups.length;i++)
					if (radioGroups[i].getCheckedRadioButtonId()>0)
					{
						buttonId=radioGroups[i].getCheckedRadioButtonId();
						break;
					}
				if (buttonId<0)
				{
					btn_create.setEnabled(true);
					Toast.makeText(this, "请选择标签", Toast.LENGTH_SHORT).show();
					return;		
				}
				else
				{
					// The tag is sent by its shown text, not its tagId.
					RadioButton rb = (RadioButton) findViewById(buttonId);
					if (rb!=null)
						tagContent = rb.getText().toString();
				}

				AddEventRequestBean addEvent = new AddEventRequestBean();
				addEvent.description = eventDesc;
				addEvent.bgKey = task.m_Key;
				if (isPublic) {
					addEvent.isPrivate = 0;
				}else{
					addEvent.isPrivate = 1;
				}
				addEvent.name = etInput.getText().toString();
				addEvent.tag = tagContent;
				addEvent.types = 0;
				if (mInvitedUserID != null && !mInvitedUserID.equals(""))
				{
					// "12,34" becomes ["12","34"]; with no invitees, users is left unset.
					List<String> listUser = Arrays.asList(mInvitedUserID.split(","));
					addEvent.users = listUser;
				}
				try
				{
					EventDao.addEvent(addEvent, getCallBack());
				} catch (Exception e)
				{

				}
			}
			else
			{
				btn_create.setEnabled(true);
				Toast.makeText(this, "选择标签失败", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	/**
	 * Unlike addEvent, a new picture is optional here: with no task the old background is kept,
	 * and only an unfinished or failed upload blocks the update. The button is not disabled.
	 */
	public void updateEvent()
	{
		if (task != null && !task.m_bIsFinish)
		{
			Toast.makeText(this, R.string.create_activity_bgImg_notfinish, Toast.LENGTH_SHORT).show();
			return;
		} else if (task != null && task.m_Key == null)
		{
			Toast.makeText(this, R.string.create_activity_bgImg_fail, Toast.LENGTH_SHORT).show();
			return;
		} else if (etInput.getText() == null || etInput.getText().toString().equals(""))
		{
			Toast.makeText(this, R.string.create_activity_name_null, Toast.LENGTH_SHORT).show();
			return;
		} else
		{
			String des = etEventDesc.getText().toString();
			if (!"".equals(des) && des != null)
			{
				eventDesc = des;
			}		
			Integer buttonId=-1;
			String tagContent="";
			// 标签未加载时按未选择处理
			if (radioGroups != null)
				for(int i=0;i<radioGroups.length;i++)
					if (radioGroups[i].getCheckedRadioButtonId()>0)
					{
						buttonId=radioGroups[i].getCheckedRadioButtonId();
						break;
					}
			if (buttonId<0)
			{
				Toast.makeText(this, "请选择标签", Toast.LENGTH_SHORT).show();
				return;		
			}
			else
			{
				RadioButton rb = (RadioButton) findViewById(buttonId);
				if (rb!=null)
					tagContent = rb.getText().toString();
			}

			updateEvent = new UpdateEventReqBean();
			// bgUrl and bgKey are only set when a new picture was uploaded in this session.
			if (task != null)
			{
				updateEvent.bgUrl = path;
				updateEvent.bgKey = task.m_Key;
			}
			updateEvent.eventId = m_eventId;
			updateEvent.name = etInput.getText().toString();
			updateEvent.tag = tagContent;
			// An empty description is sent as the placeholder, matching what addEvent sends by
			// default.
			if ("".equals(eventDesc))
			{
				eventDesc = "活动描述是空的公告没有输入";
			}

			updateEvent.description = eventDesc;
			if (isPublic) {
				updateEvent.isPrivate = "0";
			}else{
				updateEvent.isPrivate = "1";	
			}

			if (mInvitedUserID != null && !mInvitedUserID.equals(""))
			{
				Arrays.asList(mInvitedUserID.split(","));
			}
			try
			{
				EventDao.updateEvent(updateEvent, getCallBack());
			} catch (Exception e)
			{

			}
		}

	}

	/**
	 * Replies are matched by request path. Add opens the new event's detail and closes. Delete
	 * broadcasts "deleteEvent" with the id and returns to MainActivity. Update hands the tag back
	 * to the caller as RESULT_OK. getTags builds rows of five.
	 */
	@Override
	protected void onHttpSuccess(String requestUrl, ResponseInfo<String> responseInfo)
	{
		if ("/json/event/add.json".equals(requestUrl))
		{ // 创建活动成功
			AddEventRespBean respBean = GsonUtils.jsonToBean(responseInfo.result, new AddEventRespBean());

			Intent intent = new Intent(CreateActivity.this, EventDetailActivity.class);
			intent.putExtra("eventId", respBean.eventId);
			startActivity(intent);
			finish();

		} else if ("/json/event/del.json".equals(requestUrl))
		{
			Intent msgIntent = new Intent("deleteEvent");
			msgIntent.putExtra("eventId", m_eventId);
			sendBroadcast(msgIntent);
			// 跳转到首页
			Intent i = new Intent(CreateActivity.this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();

		} else if ("/json/event/update.json".equals(requestUrl))
		{
			Intent intent = new Intent(CreateActivity.this, EventDetailActivity.class);
			intent.putExtra("isUpdate", true);
			// 返回TAG
			intent.putExtra("tag", updateEvent.tag);
			setResult(RESULT_OK, intent);
			finish();
		} else if ("/json/event/getTags.json".equals(requestUrl))
		{
			// 设置标签
			GetEventTagRespBean respBean = GsonUtils.jsonToBean(responseInfo.result, new GetEventTagRespBean());

			if (null != respBean && null != respBean.tags && respBean.tags.size() != 0)
			{
				setTags(respBean, 5);
			}
		}

	}
	private void getTags()
	{
		try
		{
			EventDao.getEventTags(new BaseRequestBean(), getCallBack());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	private void setTags(GetEventTagRespBean tagBean,Integer columCount)
	{
		// Ceiling division: 12 tags in 5 columns give 12%5 = 2 > 0, so 12/5 + 1 = 3 rows; 10 tags
		// give exactly 2.
		Integer lineCount=0;
		if (tagBean.tags.size()%columCount>0)
			lineCount = (tagBean.tags.size()/columCount)+1;
		else
			lineCount = tagBean.tags.size()/columCount;
		if (lineCount!=0)
		{
			LinearLayout layout = (LinearLayout) findViewById(R.id.ll_tag);
			//每一行都是一个group
			RadioGroup[] lstRg = new RadioGroup[lineCount];
			for(int i=0;i<tagBean.tags.size();i++)
			{
				//到一行的第一个了
				if (i%columCount==0)
				{
					RadioGroup rgItem = new RadioGroup(this);
					// i/columCount is the row index; for example, tag 7 goes in row 1 at column
					// 7%5 = 2.
					lstRg[i/columCount] = rgItem;
					//设置为横向排列
					rgItem.setOrientation(RadioGroup.HORIZONTAL);
					//添加change事件，确保所有行中只有一个被选中
					rgItem.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							try {
								// clearCheck on the other rows calls their listeners with nothing
								// checked, which this > 0 test ignores, so the clearing does not
								// cascade.
								if (group.getCheckedRadioButtonId()>0)
								{
									for(RadioGroup rg:lstRg)
										if (rg!=null && rg!=group)
											rg.clearCheck();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					//添加到linearLayout中
					layout.addView(lstRg[i/columCount]);
				}
				RadioButton rb = new RadioButton(this);
				
				// An empty StateListDrawable hides the radio circle, leaving the background
				// drawable to show the checked state.
				rb.setButtonDrawable(new StateListDrawable());  
				rb.setBackgroundResource( R.drawable.sel_tag_bg);//设置状态图片
				RadioGroup.LayoutParams  params= new RadioGroup.LayoutParams(this, null);
				params.setMargins(10, 10, 10, 10);
				rb.setLayoutParams(params);
				rb.setGravity(Gravity.CENTER);  
				rb.setPadding(10, 10, 10, 10);
				 
				try{  
					// If the color list cannot be read, the button keeps its default text color.
					XmlResourceParser parser = getResources().getXml(R.xml.color_sel_tag);
		            ColorStateList colors = ColorStateList.createFromXml(getResources(), parser);  
		            rb.setTextColor(colors);  
		        }catch(Exception e){                         
		        }  
				// Clicking a tag that is already checked leaves it checked, so a row can't be
				// cleared by tapping.
				rb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!rb.isChecked())
							rb.toggle();
					}
				});
				rb.setText(tagBean.tags.get(i).name);
				//添加到RadioGroup中
				lstRg[i/columCount].addView(rb);
				// The check is made after addView because RadioGroup gives a child without an id a
				// generated one when it is added. In edit mode the tag is matched by name against
				// the event's tag; when creating, it is matched by DEFAULT_TAG_ID.
				if (isEdit&&tagBean.tags.get(i).name.equals(bean.event.tag))	
					lstRg[i/columCount].check(rb.getId());
				else if (!isEdit&&tagBean.tags.get(i).tagId.equals(DEFAULT_TAG_ID))
					lstRg[i/columCount].check(rb.getId());
			}
			// Published only once every row exists, so a null value still means the tags are not
			// ready.
			this.radioGroups = lstRg;
		}
	}
	
	@Override
	protected void onHttpFailure(HttpException e, String s)
	{
		// Runs for any failed request, including the tag load, so the create button is re-enabled
		// in every case.
		btn_create.setEnabled(true);
		// 提示用户获取失败
		Toast.makeText(this, "获取数据失败，请刷新重试", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 图片裁剪
	 */
	private Intent getCropImageIntent(Uri srcUri)
	{
		Intent intent = new Intent();
		if (srcUri != null)
		{
			intent.setAction("com.android.camera.action.CROP");
			intent.setDataAndType(srcUri, "image/*");
		} else
		{
			intent.setAction(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		}

		intent.putExtra("crop", "true");

		// The output size matches the ImageView, so the view must already be laid out for these to
		// be non-zero.
		intent.putExtra("outputX", iv_upPic.getWidth());
		intent.putExtra("outputY", iv_upPic.getHeight());

		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);

		float viewWidth = iv_upPic.getWidth();
		float viewHeight = iv_upPic.getHeight();
		int aspectX = 1;
		int aspectY = 1;

		// The aspect ratio is rounded to whole numbers: a 720×300 view gives aspectX round(2.4) =
		// 2 and aspectY 1, while a square view stays 1:1.
		if (viewWidth > viewHeight)
		{
			aspectX = Math.round(viewWidth / viewHeight);
		} else
		{
			aspectY = Math.round(viewHeight / viewWidth);
		}

		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);

		File tempImgFile = FileUtils.getTempImageFile(this);
		mTempImgPath = tempImgFile.getPath();
		intent.putExtra("output", Uri.fromFile(tempImgFile));

		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// A new crop replaces any earlier task. The key is the account folder plus a random UUID
		// and .jpg, and the progress dialog stays open until the handler gets the upload result.
		if (requestCode == REQUEST_CROP_IMAGE && resultCode == RESULT_OK)
		{
			path = mTempImgPath;

			YoApp myApplication = (YoApp) getApplication();
			// Without an OSS manager no task is made, so a later create request is refused for a
			// missing picture.
			if (myApplication.m_ossManager == null)
			{
				Toast.makeText(this, getString(R.string.error_upload_img_without_login), Toast.LENGTH_SHORT).show();
			} else
			{
				this.task = new NxOssTransferSyncTask();

				this.task.Initialise(myApplication.m_ossManager.m_strhBacketName, NxOssTransferTaskManager.ossService);
				UUID uuid = UUID.randomUUID();
				task.m_Key = myApplication.m_ossManager.m_strhFolder + "/" + uuid.toString() + ".jpg";
				task.m_type = "upinterface";
				task.m_strLocakFilePath = path;
				CustomProgress.show(this, getString(R.string.msg_img_uploading), true, null);
				task.DoUpload(this);
			}
		} else if (requestCode == 3 && resultCode != RESULT_CANCELED && data != null)
		{
			mInvitedUserID = data.getStringExtra("userId");
			String userName = data.getStringExtra("userName");
			TextView tv = (TextView) findViewById(R.id.invited_name);
			tv.setText(userName);
		} else if (requestCode == 0 && resultCode == RESULT_OK)
		{
			if (data == null)
			{
				return;
			}
			String desc = data.getStringExtra("desc");
			if (desc != null && !"".equals(desc))
			{
				eventDesc = desc;
				etEventDesc.setText(desc);
			}

		} else if ((requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK))
		{
			Uri source = Uri.fromFile(FileUtils.getTempImageFile(this));
			startActivityForResult(getCropImageIntent(source), REQUEST_CROP_IMAGE);
		}
	}

	public NxOssTransferSyncTask task;

	/**
	 * Routes the upload result through mHandler. The handler was made together with the activity,
	 * so its messages are handled on the thread that built the activity. On failure the key is
	 * cleared so that addEvent and updateEvent report a failed picture.
	 */
	public void onUploaded(String objKey, boolean bSuccess, Object result)
	{
		Message msg = Message.obtain();
		if (bSuccess)
		{
			msg.what = UPLOAD_BG_SUCCESS;
			mHandler.sendMessage(msg);

		} else
		{
			task.m_Key = null;
			msg.what = UPLOAD_BG_FAILED;
			mHandler.sendMessage(msg);

		}
	}

	private Handler mHandler = new H(this);

	/**
	 * Static and holding only a weak reference, so pending upload messages don't keep a closed
	 * activity alive; messages for a collected activity are dropped.
	 */
	static class H extends Handler
	{
		WeakReference<CreateActivity> mActivityReference;

		H(CreateActivity activity)
		{
			mActivityReference = new WeakReference<CreateActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final CreateActivity activity = mActivityReference.get();
			if (activity != null)
			{

				switch (msg.what)
				{
					case UPLOAD_BG_FAILED:
					{
						CustomProgress.close();
						Toast.makeText(activity, activity.getString(R.string.error_connect_network), Toast.LENGTH_SHORT).show();
					}
					break;
					case UPLOAD_BG_SUCCESS:
					{
						CustomProgress.close();
						// 加载显示
						ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(activity.path), activity.iv_upPic);
					}
					break;
				}
			}

		}
	}

	/**
	 * Names and listeners are paired by index in the popup. The gallery option picks and crops in
	 * one step, while the camera option shoots into the temp file and is cropped when
	 * REQUEST_TAKE_PHOTO returns.
	 */
	private void showAlertSelect()
	{
		List<String> nameList = new ArrayList<String>();
		List<View.OnClickListener> listenerList = new ArrayList<View.OnClickListener>();
		nameList.add(getString(R.string.text_gallery));
		listenerList.add(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startActivityForResult(getCropImageIntent(null), REQUEST_CROP_IMAGE);
			}
		});
		nameList.add(getString(R.string.text_take_photo));
		listenerList.add(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 照片的临时目录
				Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils.getTempImageFile(CreateActivity.this)));

				startActivityForResult(takePhotoIntent, REQUEST_TAKE_PHOTO);
			}
		});

		new PopupAlert(CreateActivity.this, nameList, listenerList);
	}
}
