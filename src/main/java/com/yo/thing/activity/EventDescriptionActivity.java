/*
 * Lets the user edit an event description and hands it back to the calling screen. Text passed in
 * under the "eventDesc" extra fills the field at start. Confirm returns the edited text under the
 * "desc" extra with RESULT_OK and closes. Back closes without setting a result.
 */
package com.yo.thing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yo.thing.R;
import com.yo.thing.utils.UiTool;

public class EventDescriptionActivity extends Activity{
	private EditText etEventDesc;
	private ImageButton ib_back ;
	private TextView btnConfirm ;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_desc);
		etEventDesc = (EditText)findViewById(R.id.etEventDesc) ;
		tv_title = (TextView) findViewById(R.id.tv_Title) ;
		ib_back = (ImageButton) findViewById(R.id.ib_back) ;
		btnConfirm = (TextView) findViewById(R.id.btnConfirm) ;
		
		//设置文本框高度
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) etEventDesc.getLayoutParams() ;
		Point p=UiTool.getScreenSize(this);
		// The height is half of the x value of the screen size, so 1080 gives 540 pixels.
		params.height = p.x/2;
		
		tv_title.setText("活动描述") ;
		String desc = getIntent().getStringExtra("eventDesc");
		// Without the extra, the field keeps whatever its layout gives it.
		if (desc != null)
		   etEventDesc.setText(desc) ;
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult call is made here, so the caller receives RESULT_CANCELED and no
				// data.
				EventDescriptionActivity.this.finish();
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回修改后的描述
				String desc = etEventDesc.getText().toString() ;
				Intent intent = new Intent() ;
				intent.putExtra("desc",desc) ;
				EventDescriptionActivity.this.setResult(Activity.RESULT_OK,intent) ;
				EventDescriptionActivity.this.finish();
			}
		});
	}
}
