/*
 * Hosts a text-entry screen that is opened for a result and returns the trimmed text under
 * KEY_RESULT with RESULT_OK. The caller's extras choose the layout, title, hint, tips, length
 * limit and validation mode. onCreate first installs a RESULT_CANCELED result that echoes those
 * extras. It then builds either an edit field with a remaining-count label or a date row that
 * opens a picker, and wires the confirm button to handleInput. The label's "N字" text is shared
 * state: the change listener writes it, and both commit paths parse its number to refuse over-long
 * input. The left menu button and the back key use one exit rule, which asks for confirmation only
 * when the text differs from what was passed in.
 */
package com.yo.thing.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.ResponseInfo;
import com.yo.thing.R;
import com.yo.thing.base.BaseActivity;
import com.yo.thing.utils.A3Utils;
import com.yo.thing.widget.A3EditText;
import com.yo.thing.widget.A3PickerPopupWindow;
import com.yo.thing.widget.ArrowItemView;

/**
 * 有另外一种场合:可修改或选择和输入文字内容的地方
 */
public class ContentInputActivity extends BaseActivity {

	private static final String TAG = ContentInputActivity.class.getName();
	private A3EditText mInputEt = null;
	private TextView mNumberTipTv = null;
	/**
	 * Validation modes, read from KEY_CAN_COMMIT_NULL into returnKey. The commit paths switch on
	 * them, and a mode with no case there, such as CAN_RETURN_ALL, accepts any text.
	 */
	public static final int CAN_RETURN_ALL = 0;
	public static final int CAN_NOT_RETURN_BLANK = 1;
	public static final int CAN_NOT_RETURN_NULL = 2;
	public static final int CAN_NOT_BLANK_NULL = 3;
	public static final int CAN_RETURN_EMAIL = 4;
	public static final int CAN_RETURN_CELL_PHONE = 5;
	public static final int CAN_RETURN_LAND_LINE = 6;
	public static final int SEX = 7;
	/**
	 * Extra keys shared with callers. KEY_RESULT is added to the result; the others are read in
	 * onCreate, and all incoming extras are copied back into the result Intent.
	 */
	public static final String KEY_TEXT_STYLE = "KEY_TEXT_STYLE";
	public static final String KEY_TITLE = "Title";
	public static final String KEY_RESULT = "TextContent";
	public static final String KEY_HINT_TEXT = "HintText";
	public static final String KEY_CONTENT = "Content";
	public static final String KEY_MAX_TEXT_LENGTH = "MaxTextLength";
	public static final String KEY_ACTION_NAME = "ActionName";
	public static final String KEY_TIPS = "Tips";
	public static final String KEY_IS_SINGLE_LINE = "isSingleLine";
	public static final String KEY_CAN_TURN_LINE = "canTurnLine";
	public static final String KEY_CAN_COMMIT_NULL = "canCommitNull";
	private TextView mTipsView = null;
	private View mTipsParent;
	private String tipsText;
	private String btnText;
	private String hintText;
	/**
	 * Layout chosen by KEY_TEXT_STYLE: 0 is the multi-line field with a counter, 1 the one-line
	 * field with the counter hidden, and 2 the date row. The commit paths read the date row when
	 * this is 2 or 3.
	 */
	private int style;
	private ArrowItemView detailView;
	/**
	 * Replaced in onCreate by KEY_MAX_TEXT_LENGTH whenever extras exist, falling back to
	 * MAX_INPUT_NUMBER_DEFAULT, so 12 only remains when there are no extras.
	 */
	private int maxTextLength = 12;
	private int returnKey = 0;
	public final int MAX_INPUT_NUMBER_DEFAULT = 999;
	private boolean isSingleLine = false;
	private boolean canTurnLine = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ivLeftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null field means the edit setup never ran, as in the date layout, so there is
				// no draft to lose and the screen closes at once.
				if (mInputEt == null) {
					finish();
				} else if (getIntent().getExtras().getString(KEY_CONTENT) == null) {
					if ("".equals(mInputEt.getText().toString())) {
						finish();
					} else {
						new AlertDialog.Builder(ContentInputActivity.this).setMessage("退出当前编辑").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setNegativeButton("取消", null).show();

					}
				} else {
					// With initial content, any difference from it, including clearing it
					// entirely, asks before leaving.
					if (mInputEt.getText().toString().equals(getIntent().getExtras().getString(KEY_CONTENT))) {
						finish();
					} else {
						new AlertDialog.Builder(ContentInputActivity.this).setMessage("退出当前编辑").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setNegativeButton("取消", null).show();
					}
				}

			}
		});

		if (!isInAbnormalState(savedInstanceState)) {
			Intent intent = getIntent();
			// A missing extra means CAN_RETURN_ALL, so no content check runs on commit.
			returnKey = intent.getIntExtra(KEY_CAN_COMMIT_NULL, CAN_RETURN_ALL);
			// Setting a cancelled result that carries the caller's extras up front means a plain
			// finish still hands them back. handleInput later replaces this result with RESULT_OK.
			Intent rt = new Intent();
			rt.putExtras(intent);
			this.setResult(RESULT_CANCELED, rt);

			style = intent.getIntExtra(KEY_TEXT_STYLE, 0);
			if (style == 0) {
				setContentView(R.layout.content_input_layout);
				mNumberTipTv = (TextView) findViewById(R.id.NumberTip);
			} else if (style == 1) {
				setContentView(R.layout.content_input_one_line_layout);
				mNumberTipTv = (TextView) findViewById(R.id.NumberTip);
				// The counter is only hidden. handleInput still parses its text on commit, so this
				// layout must keep a NumberTip view.
				mNumberTipTv.setVisibility(View.GONE);
			} else if (style == 2) {
				setContentView(R.layout.content_input_select_layout);
				detailView = (ArrowItemView) findViewById(R.id.inputEt);
				detailView.setTitle(intent.getStringExtra(KEY_TITLE));
				setIphoneTitle(detailView.getTitle().toString());
				mTipsView = (TextView) findViewById(R.id.tips);
				mTipsView.setText(intent.getStringExtra(KEY_TIPS));
				// The date layout has no text field, so the keyboard is hidden instead of shown.
				A3Utils.hideIME(this);

				detailView.setContent(intent.getStringExtra(KEY_CONTENT));
				detailView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Defaults used when the row is empty or not in year-month-day form. For
						// "2001-07-05", the split gives three parts and the picker opens at 2001,
						// 7, 5. A parse failure is caught after any earlier parts were already
						// assigned, so those parts keep their new values.
						int year = 1993;
						int month = 1;
						int day = 1;
						try {
							String date = detailView.getContent().toString();
							if (!TextUtils.isEmpty(date)) {
								String[] strs = date.split("-");
								if (strs.length == 3) {
									year = Integer.parseInt(strs[0]);
									month = Integer.parseInt(strs[1]);
									day = Integer.parseInt(strs[2]);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						A3PickerPopupWindow pp = new A3PickerPopupWindow(ContentInputActivity.this, year, month, day);
						pp.setOnDateSelectedListener(new A3PickerPopupWindow.OnDateSelectedListenr() {

							@Override
							public void onDateSelected(int year, int month, int dayOfMonth) {
								// Month and day are zero-padded to two digits, so 2001, 7, 5
								// becomes "2001-07-05". This is the same dash form that the click
								// handler splits.
								detailView.setContent(year + "-" + String.format("%02d", month) + "-" + String.format("%02d", dayOfMonth));
							}
						});
					}
				});
				// Returning here skips the edit-field setup and the confirm button. mInputEt stays
				// null, so the exit rule closes the screen directly.
				return;
			}
			// Shared setup for styles 0 and 1. Both layouts must supply inputEt, tips and
			// NumberTip; tips_parent is optional and null-checked.
			mInputEt = (A3EditText) findViewById(R.id.inputEt);
			mTipsParent = findViewById(R.id.tips_parent);
			mTipsView = (TextView) findViewById(R.id.tips);
			Bundle extras = intent.getExtras();
			if (extras != null) {
				isSingleLine = extras.getBoolean(KEY_IS_SINGLE_LINE, false);
				canTurnLine = extras.getBoolean(KEY_CAN_TURN_LINE, true);
				mInputEt.setSingleLine(isSingleLine);
				hintText = extras.getString(KEY_HINT_TEXT);
				tipsText = extras.getString(KEY_TIPS);
				if (!TextUtils.isEmpty(tipsText)) {
					mTipsView.setText(tipsText);
					if (mTipsParent != null) {
						mTipsParent.setVisibility(View.VISIBLE);
					}
				} else if (mTipsParent != null) {
					mTipsParent.setVisibility(View.GONE);
				}

				String inputTitle = extras.getString(KEY_TITLE);
				if (inputTitle != null) {
					setIphoneTitle(inputTitle);
				}
				// Must be set before setMaxLength below and before setText, which both use the
				// limit.
				maxTextLength = extras.getInt(KEY_MAX_TEXT_LENGTH, MAX_INPUT_NUMBER_DEFAULT);
				mInputEt.setHint(hintText);
				String content = extras.getString(KEY_CONTENT);

				mInputEt.setMaxLength(maxTextLength);
				mInputEt.setInputLimited(true);
				// Colours the counter red when the remaining length is already negative, and uses
				// the hint colour otherwise.
				if (mInputEt.getRemainLengthNew() < 0) {
					mNumberTipTv.setTextColor(getResources().getColor(R.color.time_count_red));
				} else {
					mNumberTipTv.setTextColor(getResources().getColor(R.color.comment_edit_hint));
				}

				// Returning true consumes the Done action and a hardware Enter, so neither can add
				// a line break or trigger a default editor action.
				if (canTurnLine == false) {
					mInputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

							if (actionId == EditorInfo.IME_ACTION_DONE) {
								return true;
							}
							if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
								return true;
							}
							return false;
						}
					});
				}
				// Pre-filled text is cut to the limit and the cursor is placed at its end. Both
				// branches write the "N字" form that later code parses up to the 字.
				if (!TextUtils.isEmpty(content)) {
					mInputEt.setText(content, maxTextLength);
					mInputEt.setSelection(mInputEt.getText().length());
					mNumberTipTv.setText(String.valueOf(mInputEt.getRemainLengthNew()) + "字");
				} else {
					mNumberTipTv.setText(String.valueOf(mInputEt.getRemainLengthNew()) + "字");
				}
			}

			// Rounds remainLength divided by 3 away from zero before showing it. Negative values
			// round down and positive values round up.
			mInputEt.addCharChangeListener(new A3EditText.OnCharChangeListener() {
				@Override
				public void onCharChangedCalled(String result, int remainLength, EditText editText) {

					// Reads the count shown before this change, before it is overwritten below.
					int index = mNumberTipTv.getText().toString().indexOf("字");
					String str = mNumberTipTv.getText().toString().substring(0, index);
					int length = 0;

					if (remainLength < 0) {
						// For remainLength -4, -4 % 3 is -1, so -4 / 3 - 1 gives -2 and the label
						// turns red.
						if (remainLength % 3 == 0) {
							length = remainLength / 3;
						} else {
							length = remainLength / 3 - 1;
						}
						mNumberTipTv.setTextColor(getResources().getColor(R.color.time_count_red));
					} else {
						// For remainLength 7, 7 % 3 is 1, so 7 / 3 + 1 gives 3.
						if (remainLength % 3 == 0) {
							length = remainLength / 3;
						} else {
							length = remainLength / 3 + 1;

						}
						mNumberTipTv.setTextColor(getResources().getColor(R.color.comment_edit_hint));
						// The toast fires when the previously shown count was 0 and the new
						// remaining length is not negative.
						if (Integer.parseInt(str) == 0) {
							Toast.makeText(ContentInputActivity.this, "字数超出上限", Toast.LENGTH_SHORT).show();
						}
					}
					mNumberTipTv.setText(String.valueOf(length) + "字");

				}

			});
			A3Utils.showIME(this, mInputEt);

			// 创建右上角确定按钮
			createTitleRightMenu(-1, "确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleInput();
				}
			});

		}
	}

	@Override
	protected void onHttpSuccess(String reqUrl, ResponseInfo<String> responseInfo) {

	}

	private void handleInput() {
		String content = "";
		// Styles 2 and 3 take the date row's text and skip the length check, since no counter is
		// involved.
		if (style == 3 || style == 2) {
			if (detailView != null) {
				content = detailView.getContent().toString();
			}
		} else {
			if (content != null) {
				content = mInputEt.getText().toString();
			}
			// Parses the number before 字 in the label. A negative count means the text is over the
			// limit, and the screen stays open.
			int index = mNumberTipTv.getText().toString().indexOf("字");
			String str = mNumberTipTv.getText().toString().substring(0, index);
			if (Integer.parseInt(str) < 0) {
				Toast.makeText(this, R.string.content_too_long, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Checks run in order empty, blank, then format. The first failure shows a toast and keeps
		// the screen open.
		switch (returnKey) {
		case CAN_NOT_RETURN_BLANK:
			// Empty text passes here; only whitespace-only text such as "  " is rejected.
			if (!TextUtils.isEmpty(content) && content.trim().length() == 0) {
				Toast.makeText(this, R.string.content_input_blank, Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		// Rejects only zero-length text. "  " passes and is returned as "" after trimming.
		case CAN_NOT_RETURN_NULL:
			if (content.length() == 0) {
				Toast.makeText(this, R.string.content_input_null, Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case CAN_NOT_BLANK_NULL:
			if (content.length() == 0) {
				Toast.makeText(this, R.string.content_input_null, Toast.LENGTH_SHORT).show();
				return;
			}
			if (content.trim().length() == 0) {
				Toast.makeText(this, R.string.content_input_blank, Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		// Rejects empty and blank input before asking A3Utils.checkEmail about the format.
		case CAN_RETURN_EMAIL:
			if (content.length() == 0) {
				Toast.makeText(this, R.string.content_input_null, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!TextUtils.isEmpty(content) && content.trim().length() == 0) {
				Toast.makeText(this, R.string.content_input_blank, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!A3Utils.checkEmail(content)) {
				Toast.makeText(this, R.string.content_input_email, Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case CAN_RETURN_CELL_PHONE:
			if (content.length() == 0) {
				Toast.makeText(this, R.string.content_input_null, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!TextUtils.isEmpty(content) && content.trim().length() == 0) {
				Toast.makeText(this, R.string.content_input_blank, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!A3Utils.checkPhoneNum(content)) {
				Toast.makeText(this, R.string.content_input_cell_phone, Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		// Landline mode accepts any text without checks.
		case CAN_RETURN_LAND_LINE:
			break;
		}
		Intent data = new Intent();
		data.putExtras(getIntent());
		// The result keeps every incoming extra and adds the trimmed text, so callers can read
		// back their own keys, such as KEY_TITLE.
		data.putExtra(KEY_RESULT, content.trim());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected boolean onBackAction() {
		// Replaces the earlier result with RESULT_CANCELED and no data, so the echoed extras are
		// not returned on this path.
		setResult(RESULT_CANCELED);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		// Runs the same flow as handleInput, but the email and phone cases skip the empty and
		// blank pre-checks and leave those to A3Utils. res stays true even when input is rejected,
		// so the item still counts as handled.
		case R.id.act_panel:
			String content = "";
			if (style == 3 || style == 2) {
				if (detailView != null) {
					content = detailView.getContent().toString();
				}
			} else {
				if (content != null) {
					content = mInputEt.getText().toString();
				}
				int index = mNumberTipTv.getText().toString().indexOf("字");
				String str = mNumberTipTv.getText().toString().substring(0, index);
				if (Integer.parseInt(str) < 0) {
					Toast.makeText(this, R.string.content_too_long, Toast.LENGTH_SHORT).show();
					return res;
				}
			}
			switch (returnKey) {
			case CAN_NOT_RETURN_BLANK:
				if (!TextUtils.isEmpty(content) && content.trim().length() == 0) {
					Toast.makeText(this, R.string.content_input_blank, Toast.LENGTH_SHORT).show();
					return res;
				}
				break;
			case CAN_NOT_RETURN_NULL:
				if (content.length() == 0) {
					Toast.makeText(this, R.string.content_input_null, Toast.LENGTH_SHORT).show();
					return res;
				}
				break;
			case CAN_NOT_BLANK_NULL:
				if (content.length() == 0) {
					Toast.makeText(this, R.string.content_input_null, Toast.LENGTH_SHORT).show();
					return res;
				}
				if (content.trim().length() == 0) {
					Toast.makeText(this, R.string.content_input_blank, Toast.LENGTH_SHORT).show();
					return res;
				}
				break;
			case CAN_RETURN_EMAIL:
				if (!A3Utils.checkEmail(content)) {
					Toast.makeText(this, R.string.content_input_email, Toast.LENGTH_SHORT).show();
					return res;
				}
				break;
			case CAN_RETURN_CELL_PHONE:
				if (!A3Utils.checkPhoneNum(content)) {
					Toast.makeText(this, R.string.content_input_cell_phone, Toast.LENGTH_SHORT).show();
					return res;
				}
				break;
			case CAN_RETURN_LAND_LINE:
				break;
			}
			Intent data = new Intent();
			data.putExtras(getIntent());
			data.putExtra(KEY_RESULT, content.trim());
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}

		return res;
	}

	private void setNumberTipText() {
		Editable mText = mInputEt.getText();
		if (mText != null) {
			String noString = mText.toString();
			if (noString != null) {
				int displayNum = maxTextLength - noString.length();
				mNumberTipTv.setText("" + displayNum);

				if (mNumberTipTv != null) {
					if (noString != null) {
						if (noString.length() > 0) {

							mNumberTipTv.setEnabled(true);
						} else {
							mNumberTipTv.setEnabled(false);
						}
					}
				}
			}
		}
	}

	public void showClearMessage(final View v) {

		showDialog(0);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns true for every key code. Only the back key does work, using the same exit rule
		// as the left menu button.
		boolean retBool = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// No field means no draft, so the screen closes. Otherwise a confirm dialog appears
			// when the draft differs from the initial content, or when there was no initial
			// content and the draft is non-empty.
			if (mInputEt == null) {
				finish();
			} else if (getIntent().getExtras().getString(KEY_CONTENT) == null) {
				if ("".equals(mInputEt.getText().toString())) {
					finish();
				} else {
					new AlertDialog.Builder(ContentInputActivity.this).setMessage("退出当前编辑").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton("取消", null).show();

				}
			} else {
				if (mInputEt.getText().toString().equals(getIntent().getExtras().getString(KEY_CONTENT))) {
					finish();
				} else {
					new AlertDialog.Builder(ContentInputActivity.this).setMessage("退出当前编辑").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton("取消", null).show();
				}
			}
			break;

		}
		return retBool;
	}

}
